/*
 * Drives an expandable navigation drawer with six groups whose child rows are AccountInfo items
 * from ModelRegistry, grouped by level in childrenMap. Group titles come from string resources.
 * Group 0 has an empty title, so its header is hidden. One child is selected by a (type, subtype)
 * pair set through setSelection or updateSelection. Binding highlights the matching row and stores
 * its layout position in selectedPosition. Callers can refresh a group with updateSelection, whose
 * bundle tells how the group's size changed, remove a child with removeChild, and receive child
 * clicks through OnPositionClickListener. The expand state of each titled group is saved to
 * preferences whenever its header is bound.
 */
package obbetra.filexpert.view.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.view.activity.setting.SettingHelper;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class LeftDrawerAdapter extends AbstractExpandableItemAdapter implements View.OnClickListener {
    /**
     * Maps group positions 0 to 5 to the List of AccountInfo shown under each. It is filled once
     * in initChildren and replaced one group at a time by reloadChildren.
     */
    private android.support.v4.util.ArrayMap childrenMap;
    private int selectedType;
    private int selectedSubtype;
    private String[] groupTitles;
    private Activity activity;
    private Resources resources;
    /**
     * Layout position of the selected row, -1 until that row is bound. It is set as a side effect
     * of applyChildSelected.
     */
    public int selectedPosition = -1;
    private OnPositionClickListener listener = null;

    public LeftDrawerAdapter(Activity activity) {
        this.activity = activity;
        this.resources = activity.getResources();
        // Stable ids come from getGroupId and getChildId.
        setHasStableIds(true);
        initGroupTitles(this.activity);
        initChildren();
    }

    private void applyChildState(int type, int subtype, LeftChildViewHolder layoutHolder) {
        //检测是否是当前选中的对象，使用不同的颜色
        if (type == this.selectedType && subtype == this.selectedSubtype) {
            this.applyChildSelected(layoutHolder, type);
        } else if (type == 20736 && !ProFeatureManager.isUpgraded()) {
            layoutHolder.titleView.setTextColor(this.resources.getColor(R.color.bc));
        } else {
            this.applyChildColors(layoutHolder);
        }
    }

    private void initGroupTitles(Activity activity) {
        // Index 0 is empty, which bindGroupItem uses to hide that header. The array length also
        // fixes getGroupCount at six.
        this.groupTitles = new String[]{"", activity.getString(R.string.g0), activity.getString(R.string.g2), activity.getString(R.string.fw), activity.getString(R.string.fx), activity.getString(R.string.g4)};
    }

    /**
     * Animates from the current rotation to 0 degrees when expanded or 180 when collapsed, over
     * 250 ms. When the arrow is already at the target, start and end match and nothing visibly
     * moves.
     */
    private void rotateArrow(ImageView imageView, boolean expanded) {
        float[] values = new float[2];
        values[0] = imageView.getRotation();
        float endRotation;
        if (expanded) {
            endRotation = 0.0F;
        } else {
            endRotation = 180.0F;
        }
        values[1] = endRotation;
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", values);
        animator.setDuration(250L);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    private void setBoldText(TextView textView, boolean bold) {
        // Fake bold changes the Paint, so rows that should not be bold must reset it to false when
        // holders are recycled.
        textView.getPaint().setFakeBoldText(bold);
    }

    private void applyChildColors(LeftChildViewHolder holder) {
        // Theme attributes are first resolved to color resource ids, then to color values.
        int titleColor = this.resources.getColor(ThemeHelper.resolveColorAttr(this.activity, R.attr.a0));
        int detailColor = this.resources.getColor(ThemeHelper.resolveColorAttr(this.activity, R.attr.ag));
        holder.titleView.setTextColor(titleColor);
        holder.detailView.setTextColor(detailColor);
    }

    private void applyChildSelected(LeftChildViewHolder holder, int type) {
        int colorTheme = ThemeHelper.resolveColorAttr(this.activity, R.attr.w);
        int selectedTextColor = this.resources.getColor(R.color.bf);
        int iconRes = PermissionUtils.getIconMap().get(type);
        holder.rootView.setBackgroundResource(colorTheme);
        holder.titleView.setTextColor(selectedTextColor);
        holder.detailView.setTextColor(selectedTextColor);
        holder.iconView.setImageResource(iconRes);
        // The layout position counts group headers too, since it is the row's place in the
        // RecyclerView.
        this.selectedPosition =  holder.getLayoutPosition();
    }

    private void initChildren() {
        childrenMap = new android.support.v4.util.ArrayMap();
        // One list per group position 0 to 5. ModelRegistry.getItemsByType receives the group
        // number, the same value typeToLevel returns.
        childrenMap.put(0, ModelRegistry.getItemsByType(0));
        childrenMap.put(1, ModelRegistry.getItemsByType(1));
        childrenMap.put(2, ModelRegistry.getItemsByType(2));
        childrenMap.put(3, ModelRegistry.getItemsByType(3));
        childrenMap.put(4, ModelRegistry.getItemsByType(4));
        childrenMap.put(5, ModelRegistry.getItemsByType(5));
    }

    private int[] reloadChildren(int type) {
        // Returns {old size, new size} for the group. The group must already hold a list, which
        // initChildren provides for 0 to 5.
        int oldCount = ((List) childrenMap.get(type)).size();
        childrenMap.remove(type);
        childrenMap.put(type, ModelRegistry.getItemsByType(type));
        return new int[]{oldCount, ((List) childrenMap.get(type)).size()};
    }

    public Bundle buildStatusBundle(int type) {
        int childType = 0;
        Bundle bundle = new Bundle();
        int isOldCount = 0;
        int size;
        // Countable types refresh group 2 and type 512 refreshes group 1. Any other type refreshes
        // nothing and leaves both counts at 0.
        if (PermissionUtils.isCountable(type)) {
            int[] tmpResult = reloadChildren(2);
            isOldCount = tmpResult[0];
            size = tmpResult[1];
        } else {
            if (type == 512) {
                int[] tmpResult = reloadChildren(1);
                isOldCount = tmpResult[0];
                size = tmpResult[1];
            } else {
                size = 0;
            }
        }
        // leftDataStatus is 1 when the group shrank, 2 when it grew and 3 when it is unchanged,
        // and changeCount holds the size difference. E.g. 3 items before and 5 after give status 2
        // and changeCount 2.
        if (isOldCount > size) {
            bundle.putInt("leftDataStatus", 1);
            childType = isOldCount - size;
        } else if (isOldCount < size) {
            bundle.putInt("leftDataStatus", 2);
            childType = size - isOldCount;
        } else {
            bundle.putInt("leftDataStatus", 3);
        }
        bundle.putInt("changeCount", childType);
        return bundle;
    }

    public Bundle updateSelection(int type, int subtype) {
        // The bundle is built before the new selection is stored; only the reload depends on type.
        Bundle bundle = buildStatusBundle(type);
        setSelection(type, subtype);
        return bundle;
    }

    public android.support.v4.util.ArrayMap getChildrenMap() {
        return childrenMap;
    }

    public LeftGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c3, parent, false);
        return new LeftGroupViewHolder(view);
    }

    public void bindChildItem(LeftChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // groupPosition indexes childrenMap directly, the same keys initChildren uses.
        AccountInfo item = (AccountInfo) ((List) childrenMap.get(groupPosition)).get(childPosition);
        int type = item.getType();
        int subtype = item.getSubtype();
        long totalSpace = item.getTotalSpace();
        long freeSpace = item.getFreeSpace();
        int iconRes = PermissionUtils.getDrawableMap().get(type);

        if (PermissionUtils.isCountable(item.getType())) {
            String labelText = "";
            // Type 12304 always shows its own label, and types 13824 and 14594 do too when subtype
            // is negative. Every other countable type shows its title string, with the item label
            // appended in parentheses when it differs. E.g. title "Drive" and label "Work" give
            // "Drive (Work)". An empty label leaves the row title empty.
            if (type == 12304) {
                labelText = item.getLabel();
            } else {
                if ((type != 13824 && type != 14594) || subtype >= 0) {
                    String titleText = this.activity.getString(PermissionUtils.getLabelMap().get(type));
                    String itemLabel = item.getLabel();
                    if (!TextUtils.isEmpty(itemLabel)) {
                        if (itemLabel.equals(titleText)) {
                            labelText = titleText;
                        } else {
                            labelText = titleText + " (" + itemLabel + ")";
                        }
                    } else {
                        labelText = "";
                    }
                } else {
                    labelText = item.getLabel();
                }
            }
            holder.titleView.setText(labelText);
        } else {
            int labelRes = item.getLabelRes();
            // Only R.string.a7d combines its string with the item label, as "text (label)". Other
            // types show their label resource alone.
            if (labelRes == R.string.a7d) {
                String labelText = item.getLabel();
                if (TextUtils.isEmpty(labelText)) {
                    labelText = this.activity.getString(labelRes);
                } else {
                    labelText = this.activity.getString(labelRes) + " (" + labelText + ")";
                }
                holder.titleView.setText(labelText);
            } else {
                holder.titleView.setText(labelRes);
            }
        }
        // A 0 icon id leaves the holder's current image unchanged.
        if (iconRes != 0) {
            holder.iconView.setImageResource(iconRes);
        }
        holder.highlightLayout.setBackgroundResource(ThemeHelper.resolveColorAttr(this.activity, R.attr.af));

        // Types 512 and 256 show a storage line only when the total space is known.
        if (type == 512 || type == 256) {
            setBoldText(holder.titleView, false);
            if (totalSpace > 0L) {
                holder.detailView.setVisibility(View.VISIBLE);
                long leftSpace;
                // The first & in R.string.fz gets the used space (total minus free), or the free
                // space in right-to-left locales. Every remaining & gets the total. E.g. a total
                // of 64 GB with 16 GB free puts the values for 48 GB and then 64 GB into the text
                // for left-to-right.
                if (!LocaleUtils.isRtl()) {
                    leftSpace = totalSpace - freeSpace;
                } else {
                    leftSpace = freeSpace;
                }
                holder.detailView.setText(
                        this.activity.getString(R.string.fz).replaceFirst("&", String.valueOf(StorageUtils.formatSizeInGb(leftSpace, true))).replace("&", String.valueOf(StorageUtils.formatSizeInGb(totalSpace, true))));
            } else {
                holder.detailView.setVisibility(View.GONE);
            }
        } else if (type == 20736) {
            int upgradeIcon;
            // Overrides the icon set above: without an upgrade, R.drawable.gj replaces the normal
            // icon.
            if (ProFeatureManager.isUpgraded()) {
                upgradeIcon = PermissionUtils.getDrawableMap().get(type);
            } else {
                upgradeIcon = R.drawable.gj;
            }
            holder.iconView.setImageResource(upgradeIcon);
            holder.detailView.setVisibility(View.GONE);
            setBoldText(holder.titleView, true);
        } else {
            if (PermissionUtils.isFolderType(type)) {
                setBoldText(holder.titleView, false);
                // Folder types show space only when subtype is above -1 and the total is known.
                if (subtype > -1 && totalSpace > 0L) {
                    holder.detailView.setVisibility(View.VISIBLE);
                    long leftSpace;
                    if (!LocaleUtils.isRtl()) {
                        leftSpace = totalSpace - freeSpace;
                    } else {
                        leftSpace = freeSpace;
                    }
                    holder.detailView.setText(
                            this.activity.getString(R.string.fz).replaceFirst("&", String.valueOf(StorageUtils.formatSizeInGb(leftSpace, true))).replace("&", String.valueOf(StorageUtils.formatSizeInGb(totalSpace, true))));
                } else {
                    holder.detailView.setVisibility(View.GONE);
                }
            } else {
                setBoldText(holder.titleView, false);
                holder.detailView.setVisibility(View.GONE);
            }
        }
        // applyChildState may update selectedPosition when this row matches the selection.
        applyChildState(type, subtype, holder);
        // The tag lets the shared onClick find this holder.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
    }

    public void bindGroupItem(LeftGroupViewHolder holder, int groupPosition, int viewType) {
        holder.itemView.setClickable(true);
        int flags = holder.getExpandStateFlags();
        String groupTitle = this.groupTitles[groupPosition];
        if (!TextUtils.isEmpty(groupTitle)) {
            holder.titleView.setText(groupTitle);
            holder.titleView.setTextColor(this.resources.getColor(ThemeHelper.resolveColorAttr(this.activity, R.attr.a0)));
            // 4 is the "expanded" bit of the expand state flags
            boolean currentlyExpanded = (flags & 4) != 0;
            rotateArrow(holder.arrowView, currentlyExpanded);
            // The saved set is copied before it is changed, so the set returned by SettingHelper
            // is not modified in place. A missing set counts as empty.
            Set set = SettingHelper.isLeftDrawerExpanded();
            if (set == null) {
                set = new HashSet();
            }
            Set tmpSet2 = new HashSet(set);
            if (currentlyExpanded) {
                // Group positions are stored as strings, e.g. binding expanded group 3 adds "3".
                // Each bind rewrites the preference with the current state.
                tmpSet2.add(groupPosition + "");
                PreferenceUtils.putStringSet2("setting_leftdrawerexpand", tmpSet2);
            } else {
                tmpSet2.remove(groupPosition + "");
                PreferenceUtils.putStringSet2("setting_leftdrawerexpand", tmpSet2);
            }
            holder.topLayout.setBackgroundResource(ThemeHelper.resolveColorAttr(this.activity, R.attr.y));
            holder.dividerView.setBackgroundResource(ThemeHelper.resolveColorAttr(this.activity, R.attr.k));
            holder.bottomLayout.setBackgroundResource(ThemeHelper.resolveColorAttr(this.activity, R.attr.af));
            holder.containerLayout.setVisibility(View.VISIBLE);
        } else {
            // Group 0's empty title hides its whole header container, and its expand state is
            // never saved.
            holder.containerLayout.setVisibility(View.GONE);
        }
    }

    public void setListener(OnPositionClickListener listener) {
        this.listener = listener;
    }

    public boolean canToggleGroup(LeftGroupViewHolder holder, int groupPosition, int childPosition, int viewType, boolean expand) {
        // Headers toggle only while they are enabled and clickable; bindGroupItem always sets them
        // clickable.
        return holder.itemView.isEnabled() && holder.itemView.isClickable();
    }

    public int typeToLevel(int type) {
        // A negative type means the current selectedType. The range bounds are exclusive. E.g.
        // 12304 lies between 12288 and 16384 and gives group 2, while 8192 itself, 0 and any type
        // above 20480, such as 20736, give group 0.
        if (type < 0) {
            type = this.selectedType;
        }
        if (12288 > type && type > 8192) {
            return 4;
        }
        if (20480 > type && type > 16384) {
            return 3;
        }
        if (16384 > type && type > 12288) {
            return 2;
        }
        if (8192 > type && type > 0) {
            return 1;
        }
        return 0;
    }

    public LeftChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c2, parent, false);
        return new LeftChildViewHolder(view);
    }

    public void setSelection(int type, int subtype) {
        this.selectedType = type;
        this.selectedSubtype = subtype;
    }

    public int findSelectedIndex(int groupPosition) {
        List list = (List) childrenMap.get(groupPosition);
        // Returns 0 when the group is missing, empty or lacks the selected item, which cannot be
        // told apart from a match at index 0.
        if (list != null && list.size() > 0) {
            int listSize = list.size();
            for (int index = 0; index < listSize; index++) {
                AccountInfo item = (AccountInfo) list.get(index);
                if (item.getType() == this.selectedType && item.getSubtype() == this.selectedSubtype) {
                    return index;
                }
            }
        }
        return 0;
    }

    public int[] removeChild(int type, int subtype) {
        int groupLevel = typeToLevel(type);
        // The item is looked up only in the group typeToLevel gives, so it is found only if it was
        // stored there.
        List groupList = (List) childrenMap.get(groupLevel);
        if (groupList != null && groupList.size() > 0) {
            int listSize = groupList.size();
            for (int index = 0; index < listSize; index++) {
                AccountInfo item = (AccountInfo) groupList.get(index);
                // Only the first match is removed, and returning at once stops the loop from using
                // an index past the shortened list. The result is {group, child index}, or null
                // when nothing matched.
                if (item.getType() == type && item.getSubtype() == subtype) {
                    groupList.remove(index);
                    int[] result = new int[]{groupLevel, index};
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public int getChildCount(int groupPosition) {
        return childrenMap.get(groupPosition) != null ? ((List) childrenMap.get(groupPosition)).size() : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids stay unique only while every group has fewer than 100 children. E.g. group 2 child 5
        // gives 205, and group 1 child 105 would also give 205.
        return (long) (groupPosition * 100 + childPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int flags) {
        bindChildItem((LeftChildViewHolder) holder, groupPosition, childPosition, flags);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int flags) {
        bindGroupItem((LeftGroupViewHolder) holder, groupPosition, flags);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int flags, int childPosition, boolean expand) {
        return canToggleGroup((LeftGroupViewHolder) holder, groupPosition, flags, childPosition, expand);
    }

    @Override
    public void onClick(View view) {
        LeftChildViewHolder tag = (LeftChildViewHolder) view.getTag();
        // The listener receives the flat layout position of the clicked child, not its group and
        // child indices. It must be set before rows can be clicked.
        this.listener.onPositionClick(tag.getLayoutPosition());
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public interface OnPositionClickListener {
        void onPositionClick(int position);
    }

    /**
     * Child row views. rootView is the item view and takes the selected background.
     */
    class LeftChildViewHolder extends AbstractExpandableItemViewHolder {
        private View rootView;
        private TextView titleView;
        private ImageView iconView;
        private TextView detailView;
        private RelativeLayout highlightLayout;

        public LeftChildViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.ki);
            iconView = (ImageView) itemView.findViewById(R.id.kh);
            detailView = (TextView) itemView.findViewById(R.id.kj);
            highlightLayout = (RelativeLayout) itemView.findViewById(R.id.kf);
        }
    }

    /**
     * Group header views. containerLayout hides the whole header when the title is empty.
     */
    class LeftGroupViewHolder extends AbstractExpandableItemViewHolder {
        private RelativeLayout containerLayout;
        private TextView titleView;
        private ImageView arrowView;
        private RelativeLayout topLayout;
        private View dividerView;
        private RelativeLayout bottomLayout;

        public LeftGroupViewHolder(View itemView) {
            super(itemView);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.kk);
            titleView = (TextView) itemView.findViewById(R.id.km);
            arrowView = (ImageView) itemView.findViewById(R.id.kn);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.h7);
            dividerView = itemView.findViewById(R.id.kl);
            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.ee);
        }
    }
}
