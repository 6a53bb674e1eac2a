/*
 * Expandable RecyclerView adapter built on advrecyclerview that draws setting screens from a list
 * of groups, each group a List of SettingItem. Group rows use a fixed layout and are left unbound,
 * and the user cannot expand or collapse them. Child rows share one layout. bindChildHolder shows
 * or hides its parts according to the item's view type, and types it does not handle go to
 * bindChildExtra for subclasses. A tap on any child row calls the single OnItemClickListener with
 * the holder's layout position. One row type shows an expiry date fetched through CloudClient on
 * an IO thread and cached in expireDate.
 */
package obbetra.filexpert.view.activity.setting.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.model.implement.net.gcloud.CloudClient;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.view.activity.setting.SettingItem;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class BaseSettingAdapter extends AbstractExpandableItemAdapter implements View.OnClickListener {
    protected Activity activity;
    /**
     * Each element is a List of SettingItem, or null for a group without children.
     */
    private List groups;
    /**
     * Stays null until setItemClickListener is called, and onClick calls it without checking.
     */
    private OnItemClickListener itemClickListener = null;
    /**
     * Fixed when the adapter is created. It decides whether holders fill and use switchToggle (API
     * 21 and above) or checkedToggle.
     */
    private boolean useSwitch = AppInfoUtils.isApi21OrAbove();
    /**
     * Cached formatted expiry date. Once set, loadExpireInto shows it without another request.
     */
    private String expireDate;

    public BaseSettingAdapter(Activity context) {
        activity = context;
        // Stable ids come from getGroupId and getChildId.
        setHasStableIds(true);
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Only replaces the reference, so the caller has to notify the adapter of the change.
     */
    public void setGroups(List groups) {
        this.groups = groups;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // A null group counts as having zero children.
        return groups.get(groupPosition) != null ? ((List) groups.get(groupPosition)).size() : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: group 2, child 5 gives id 205. Ids stay distinct only while every group has
        // fewer than 100 children, because group 1 child 100 and group 2 child 0 both give 200.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public int getGroupCount() {
        // With no groups set, the list is empty.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int flatPosition) {
        bindChildHolder((SettingItemHolder) holder, groupPosition, childPosition, flatPosition);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int flatPosition) {
        bindGroupHolder((GroupHolder) holder, groupPosition, flatPosition);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return canExpandOrCollapse((GroupHolder) holder, groupPosition, x, y, expand);
    }

    @Override
    public void onClick(View v) {
        SettingItemHolder holder = (SettingItemHolder) v.getTag();

        // The layout position is a position in the flattened list, which counts group rows too. It
        // is not a group or child index.
        itemClickListener.onItemClick(holder.getLayoutPosition());
    }

    public void setItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    /**
     * Always false, so taps never expand or collapse a group. Subclasses can override this.
     */
    public boolean canExpandOrCollapse(GroupHolder holder, int groupPosition, int x, int y, boolean expand) {
        return false;
    }

    public GroupHolder createGroupHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ep, parent, false);
        return new GroupHolder(view);
    }

    public SettingItemHolder createChildHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dy, parent, false);
        return new SettingItemHolder(view);
    }

    /**
     * Empty, so group rows show whatever the group layout holds.
     */
    public void bindGroupHolder(GroupHolder holder, int groupPosition, int flatPosition) {

    }

    /**
     * Holders are recycled, so each case sets the visibility of the parts it depends on. Any part
     * a case leaves alone keeps the state from the holder's previous item.
     */
    public void bindChildHolder(SettingItemHolder childHolder, int groupPosition, int childPosition, int flatPosition) {
        List groupDatas = (List) groups.get(groupPosition);
        SettingItem childItem = (SettingItem) groupDatas.get(childPosition);
        // A null item returns before the enabled state, the tag and the click listener are set.
        if (childItem == null)
            return;
        int viewType = childItem.getViewType();
        switch (viewType) {
            // Type 1: title plus an optional subtitle, with no toggle.
            case 1:
                childHolder.rightContainer.setVisibility(View.GONE);
                childHolder.contentLayout.setVisibility(View.GONE);
                childHolder.iconImage.setVisibility(View.GONE);
                childHolder.extraText.setVisibility(View.GONE);
                childHolder.arrowImage.setVisibility(View.GONE);
                setCheckVisible(childHolder, false, childItem);
                childHolder.headerLayout.setVisibility(View.VISIBLE);
                childHolder.leftContainer.setVisibility(View.VISIBLE);
                childHolder.divider.setVisibility(View.VISIBLE);
                bindTitle(childHolder, childItem);
                bindDescription(childHolder, childItem);
                break;
            // Type 2: like type 1 but with the toggle visible and set from item.isChecked().
            case 2:
                childHolder.rightContainer.setVisibility(View.GONE);
                childHolder.contentLayout.setVisibility(View.GONE);
                childHolder.iconImage.setVisibility(View.GONE);
                childHolder.extraText.setVisibility(View.GONE);
                childHolder.arrowImage.setVisibility(View.GONE);
                childHolder.headerLayout.setVisibility(View.VISIBLE);
                childHolder.leftContainer.setVisibility(View.VISIBLE);
                childHolder.divider.setVisibility(View.VISIBLE);
                setCheckVisible(childHolder, true, childItem);
                bindTitle(childHolder, childItem);
                bindCheckState(childHolder, childItem);
                bindDescription(childHolder, childItem);
                break;
            // Type 3: only the content layout, with the title in valueText. The divider is hidden
            // and then shown again, so it ends up visible.
            case 3:
                childHolder.rightContainer.setVisibility(View.GONE);
                childHolder.headerLayout.setVisibility(View.GONE);
                childHolder.leftContainer.setVisibility(View.GONE);
                childHolder.divider.setVisibility(View.GONE);
                childHolder.contentLayout.setVisibility(View.VISIBLE);
                childHolder.divider.setVisibility(View.VISIBLE);
                childHolder.valueText.setText(childItem.getTitle());
                break;
            // Type 4: icon whose background color comes from getIconResId(), the title, and the
            // detail in extraText. The description is cleared first so a recycled row shows no
            // stale text while loadExpireInto fills it.
            case 4:
                childHolder.contentLayout.setVisibility(View.GONE);
                childHolder.arrowImage.setVisibility(View.GONE);
                childHolder.rightContainer.setVisibility(View.GONE);
                setCheckVisible(childHolder, false, childItem);
                childHolder.headerLayout.setVisibility(View.VISIBLE);
                childHolder.leftContainer.setVisibility(View.VISIBLE);
                childHolder.iconImage.setVisibility(View.VISIBLE);
                childHolder.extraText.setVisibility(View.VISIBLE);
                childHolder.descriptionText.setVisibility(View.VISIBLE);
                childHolder.divider.setVisibility(View.VISIBLE);
                childHolder.iconImage.setImageDrawable(childItem.getIcon());
                childHolder.iconImage.setBackgroundColor(childItem.getIconResId());
                bindTitle(childHolder, childItem);
                childHolder.descriptionText.setText("");
                loadExpireInto(childHolder.descriptionText);
                childHolder.extraText.setText(childItem.getDetail());
                childHolder.extraText.setTextColor(activity.getResources().getColor(R.color.u));
                break;
            // Type 6: title only, with no divider.
            case 6:
                childHolder.contentLayout.setVisibility(View.GONE);
                childHolder.iconImage.setVisibility(View.GONE);
                childHolder.extraText.setVisibility(View.GONE);
                childHolder.descriptionText.setVisibility(View.GONE);
                childHolder.rightContainer.setVisibility(View.GONE);
                childHolder.divider.setVisibility(View.GONE);
                childHolder.arrowImage.setVisibility(View.GONE);
                setCheckVisible(childHolder, false, childItem);
                childHolder.headerLayout.setVisibility(View.VISIBLE);
                childHolder.leftContainer.setVisibility(View.VISIBLE);
                bindTitle(childHolder, childItem);
                break;
            // Type 7: title, subtitle, detail, and the footer in subText inside the right
            // container, whose background color comes from getIconResId().
            case 7:
                childHolder.contentLayout.setVisibility(View.GONE);
                childHolder.arrowImage.setVisibility(View.GONE);
                childHolder.iconImage.setVisibility(View.GONE);
                setCheckVisible(childHolder, false, childItem);
                childHolder.headerLayout.setVisibility(View.VISIBLE);
                childHolder.leftContainer.setVisibility(View.VISIBLE);
                childHolder.extraText.setVisibility(View.VISIBLE);
                childHolder.descriptionText.setVisibility(View.VISIBLE);
                childHolder.rightContainer.setVisibility(View.VISIBLE);
                childHolder.divider.setVisibility(View.VISIBLE);
                bindTitle(childHolder, childItem);
                childHolder.descriptionText.setText(childItem.getSubtitle());
                childHolder.extraText.setText(childItem.getDetail());
                childHolder.extraText.setTextColor(activity.getResources().getColor(R.color.u));
                childHolder.rightContainer.setBackgroundColor(childItem.getIconResId());
                childHolder.subText.setText(childItem.getFooter());
                break;
            // Any other view type, including 5, is left entirely to subclasses.
            default:
                bindChildExtra(childHolder, childItem);
        }
        // These run for every type, default included, so onClick can always read the holder from
        // the tag.
        childHolder.itemView.setEnabled(childItem.isEnabled());
        childHolder.itemView.setTag(childHolder);
        childHolder.itemView.setOnClickListener(this);
    }

    protected void bindChildExtra(SettingItemHolder childHolder, SettingItem item) {
    }

    /**
     * Only the toggle widget that was filled in for the current useSwitch value is touched.
     */
    protected void setCheckVisible(SettingItemHolder holder, boolean isVisible, SettingItem item) {
        int visible = View.GONE;
        if (isVisible) {
            visible = View.VISIBLE;
        }

        if (useSwitch)
            holder.switchToggle.setVisibility(visible);
        else
            holder.checkedToggle.setVisibility(visible);
    }

    private void bindCheckState(SettingItemHolder holder, SettingItem item) {
        boolean isChecked = item.isChecked();
        if (useSwitch)
            holder.switchToggle.setChecked(isChecked);
        else
            holder.checkedToggle.setChecked(isChecked);
    }

    /**
     * A null or empty subtitle hides the description. Otherwise its color comes from a theme
     * attribute that depends on whether the item is enabled.
     */
    protected void bindDescription(SettingItemHolder childHolder, SettingItem item) {
        if (TextUtils.isEmpty(item.getSubtitle())) {
            childHolder.descriptionText.setVisibility(View.GONE);
        } else {
            childHolder.descriptionText.setVisibility(View.VISIBLE);
            childHolder.descriptionText.setText(item.getSubtitle());
            Resources res = activity.getResources();
            if (item.isEnabled()) {
                childHolder.descriptionText.setTextColor(res.getColor(ThemeHelper.resolveColorAttr(activity, R.attr.ag)));
            } else {
                childHolder.descriptionText.setTextColor(res.getColor(ThemeHelper.resolveColorAttr(activity, R.attr.h)));
            }
        }
    }

    /**
     * The title color follows the item's enabled state through theme attributes, the same way
     * bindDescription does.
     */
    protected void bindTitle(SettingItemHolder holder, SettingItem item) {
        holder.titleText.setText(item.getTitle());
        Resources res = activity.getResources();
        if (item.isEnabled()) {
            holder.titleText.setTextColor(res.getColor(ThemeHelper.resolveColorAttr(activity, R.attr.a0)));
        } else {
            holder.titleText.setTextColor(res.getColor(ThemeHelper.resolveColorAttr(activity, R.attr.au)));
        }
    }

    // Shows the cached expiry date, or fetches it for the first stored entry on a background thread.
    private void loadExpireInto(final TextView status) {
        // The cached value serves every type 4 bind after the first successful fetch.
        if (expireDate != null) {
            status.setText(expireDate);
            return;
        }
        // Runs on the calling thread, which is the bind thread.
        final List list = DaoManager.getCacheDao().loadAll();
        // With no stored entries, no request is made and the text stays empty.
        if (list.size() == 0)
            return;
        // The observeOn(io) here moves both map steps off the calling thread. Until a fetch
        // completes, each type 4 bind starts another request.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, JSONObject>() {
                    @Override
                    public JSONObject call(Integer integer) {
                        // Only the remote id of the first stored entry is checked.
                        return CloudClient.verifyToken(((FolderMapping) list.get(0)).getRemoteId());
                    }
                })
                .map(new Func1<JSONObject, String>() {
                    @Override
                    public String call(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            try {
                                // The "Expire" value inside "Data" is parsed as UTC with
                                // milliseconds and a literal Z.
                                String data = jsonObject.getJSONObject("Data").optString("Expire");
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = dateFormat.parse(data);
                                // Sets the cache to a yyyy-MM-dd string. If parsing fails, the
                                // trace is printed and whatever expireDate held before, possibly
                                // null, is passed on.
                                expireDate = DateUtils.formatTime(date.getTime(), "yyyy-MM-dd");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return expireDate;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   status.setText(s);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    /**
     * Receives the layout position of the tapped child row.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Holds every part of the shared child layout. Each view type shows some of these parts and
     * hides others.
     */
    class SettingItemHolder extends AbstractExpandableItemViewHolder {
        protected LinearLayout headerLayout;
        protected LinearLayout contentLayout;
        protected RelativeLayout leftContainer;
        protected RelativeLayout rightContainer;
        protected TextView titleText;
        protected TextView descriptionText;
        protected TextView valueText;
        protected TextView extraText;
        protected TextView subText;
        protected ImageView iconImage;
        protected ImageView arrowImage;
        protected View divider;
        protected LinearLayout actionLayout;
        protected Switch switchToggle;
        protected CheckedTextView checkedToggle;

        public SettingItemHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.kb);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.sj);
            leftContainer = (RelativeLayout) itemView.findViewById(R.id.s7);
            rightContainer = (RelativeLayout) itemView.findViewById(R.id.s_);
            titleText = (TextView) itemView.findViewById(R.id.sc);
            descriptionText = (TextView) itemView.findViewById(R.id.sd);
            valueText = (TextView) itemView.findViewById(R.id.sk);
            extraText = (TextView) itemView.findViewById(R.id.s8);
            subText = (TextView) itemView.findViewById(R.id.sa);
            iconImage = (ImageView) itemView.findViewById(R.id.sb);
            arrowImage = (ImageView) itemView.findViewById(R.id.kc);
            divider = itemView.findViewById(R.id.k3);
            actionLayout = (LinearLayout) itemView.findViewById(R.id.se);
            // The same view id holds either a Switch or a CheckedTextView
            if (useSwitch)
                switchToggle = (Switch) itemView.findViewById(R.id.s9);
            else
                checkedToggle = (CheckedTextView) itemView.findViewById(R.id.s9);
        }
    }

    /**
     * Has no bound views, matching the empty bindGroupHolder.
     */
    class GroupHolder extends AbstractExpandableItemViewHolder {

        public GroupHolder(View itemView) {
            super(itemView);
        }
    }
}
