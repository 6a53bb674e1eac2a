/*
 * Builds and shows store rows in a RecyclerView. In edition 0 these are purchasable add-ons priced
 * from PurchaseManager.prices, and in editions 1 to 3 they are a fixed list describing one plan.
 * Each row is an int array {kind, icon, title, description}: kinds 1 to 10 name products, and
 * negative kinds mark plain, header, locked or owned rows. getItemViewType sends header rows to
 * section views, and bindItem fills product rows, putting prices into the description text. In
 * edition 0, bindItem also wires the buy and info areas to this adapter. onClick reads the holder
 * stored as the clicked view's tag and forwards its bound position and kind to the listener.
 */
package obbetra.filexpert.view.activity.store;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseManager;
import obbetra.filexpert.billing.PurchaseUtils;

/**
 * Store list adapter: plan rows or purchasable add-on items with their prices.
 * Each item row is {kind, icon, title, description}.
 */
public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ItemHolder> implements
        View.OnClickListener {

    private Context context;
    /**
     * Chooses which row list initItems builds and how rows are bound: 0 is the add-on store, 1 to
     * 3 are plan lists.
     */
    private int edition;
    /**
     * Row table read by position; each row is {kind, drawable id, title string id, description
     * string id}, and the header row holds zeros for the three ids.
     */
    private int[][] items;
    /**
     * Receives buy and info clicks; when it is null, onClick does nothing.
     */
    private OnItemClickListener listener;
    /**
     * Read once in the constructor and put in front of every price in bindPrice.
     */
    private String currency;

    /**
     * Negative kinds mark rows that are not products, keeping them apart from the product kinds 1
     * to 10 that bindPrice maps to price keys; buildItemList writes the owned kind as the literal
     * -4.
     */
    private final int plainKind = -1;
    private final int headerKind = -2;
    private final int lockedKind = -3;
    private final int ownedKind = -4;
    /**
     * View types returned by getItemViewType; createHolder treats any type other than itemViewType
     * as a header.
     */
    private final int itemViewType = 1;
    private final int headerViewType = 2;

    /**
     * The row table is built here, so getItemCount has data as soon as the adapter exists.
     */
    public StoreAdapter(Context context, int edition, OnItemClickListener listener) {
        this.context = context;
        this.edition = edition;
        this.listener = listener;
        this.currency = PurchaseUtils.getCurrencyPrefix();
        initItems();
    }

    /**
     * Edition values other than 0 to 3 match no case, so items keeps its initial null.
     */
    private void initItems() {
        switch (this.edition) {
            case 0:
                buildItemList();
                break;
            case 1:
                buildPersonalItems();
                break;
            case 2:
                buildProfessionalItems();
                break;
            case 3:
                buildUltimateItems();
                break;
        }
    }

    /**
     * Marks bought add-ons with the owned kind, then reorders so that unowned rows, including the
     * header, keep their order at the top and owned rows follow.
     */
    private void buildItemList() {

        // Rows 0 and 1 carry kinds 9 and 10, which bindItem prices through getPrivateFlowItem; row
        // 2 is the section header and rows 3 to 10 are the add-ons checked below. The fixed
        // indices written below depend on this exact order.
        int[][] datas = {
                {
                        9, R.drawable.is, R.string.ig, R.string.z2
                },
                {
                        10, R.drawable.is, R.string.ig, R.string.z2
                },
                {
                        headerKind, 0, 0, 0
                },
                {
                        7, R.drawable.o4, R.string.a3x, R.string.ue
                },
                {
                        8, R.drawable.p3, R.string.a0j, R.string.a0g
                },
                {
                        1, R.drawable.gl, R.string.u8, R.string.u9
                },
                {
                        2, R.drawable.ob, R.string.px, R.string.uf
                },
                {
                        3, R.drawable.pp, R.string.lc, R.string.uc
                },
                {
                        4, R.drawable.oh, R.string.qg, R.string.ug
                },
                {
                        5, R.drawable.ht, R.string.i_, R.string.uh
                },
                {
                        6, R.drawable.nz, R.string.pa, R.string.ud
                }
        };

        // Each check overwrites column 0 with -4, so the product kind is lost; updateButtons then
        // takes the owned branch and never calls bindPrice for that row. Because ownership is read
        // only here, refresh must rebuild the list to reflect new purchases.
        if (ProFeatureManager.isFeatureEnabled("prokey", true)) {
            datas[3][0] = -4;
        }

        if (ProFeatureManager.isFeatureEnabled("sqleditor", false)) {
            datas[4][0] = -4;
        }

        if (ProFeatureManager.canUseFeature("removead")) {
            datas[5][0] = -4;
        }

        if (ProFeatureManager.canUseFeature("recylebin")) {
            datas[6][0] = -4;
        }

        if (ProFeatureManager.canUseFeature("unlimitedtag")) {
            datas[7][0] = -4;
        }

        if (ProFeatureManager.canUseFeature("safebox")) {
            datas[8][0] = -4;
        }

        if (ProFeatureManager.canUseFeature("fileshreder")) {
            datas[9][0] = -4;
        }

        if (ProFeatureManager.canUseFeature("printer")) {
            datas[10][0] = -4;
        }

        // Items not yet owned come first, owned ones are moved to the end
        int index = -1;
        // Always 11 rows, the same as datas; the slots receive the datas row arrays themselves.
        items = new int[11][4];
        // The first pass copies unowned rows in their original order. For example, if only prokey
        // and printer are owned, index ends at 8 with kinds 9, 10, header, 8, 1, 2, 3, 4, 5.
        for (int i = 0; i < datas.length; i++) {
            if (datas[i][0] != -4) {
                items[++index] = datas[i];
            }
        }

        // An index of 10 means all 11 rows were unowned and the table is full. Otherwise the
        // second pass appends owned rows in order, filling exactly the remaining slots because the
        // two passes split the rows between them; in the example, kinds 7 and 6 land at positions
        // 9 and 10.
        if (index < 10) {
            for (int i = 0; i < datas.length; i++) {
                if (datas[i][0] == -4) {
                    items[++index] = datas[i];
                }
            }
        }

    }

    /**
     * Fixed list for edition 1: four plan rows, the header at index 4, then six more rows; the -1
     * literals equal plainKind. Nothing depends on purchase state, and row 0 is the row whose
     * description bindItem fills with the personal plan price.
     */
    private void buildPersonalItems() {
        int[][] unLockedDatas = {
                {
                        -1, R.drawable.he, R.string.pe, R.string.pf
                },
                {
                        -1, R.drawable.he, R.string.cp, R.string.w5
                },
                {
                        -1, R.drawable.he, R.string.ub, R.string.yy
                },
                {
                        lockedKind, R.drawable.he, R.string.u_, R.string.ua
                },
                {
                        headerKind, 0, 0, 0
                },
                {
                        plainKind, R.drawable.j5, R.string.u8, R.string.u9
                },
                {
                        plainKind, R.drawable.j5, R.string.px, R.string.uf
                },
                {
                        plainKind, R.drawable.j5, R.string.lc, R.string.uc
                },
                {
                        plainKind, R.drawable.j5, R.string.qg, R.string.ug
                },
                {
                        plainKind, R.drawable.j5, R.string.i_, R.string.uh
                },
                {
                        lockedKind, R.drawable.j5, R.string.pa, R.string.ud
                }
        };

        this.items = unLockedDatas;
    }

    /**
     * Same shape as the edition 1 list with other icons and some other descriptions; bindItem
     * fills row 0 with the professional plan price.
     */
    private void buildProfessionalItems() {
        int[][] unLockedDatas = {
                {
                        plainKind, R.drawable.hg, R.string.pe, R.string.pf
                },
                {
                        plainKind, R.drawable.hg, R.string.cp, R.string.wb
                },
                {
                        plainKind, R.drawable.hg, R.string.ub, R.string.yz
                },
                {
                        lockedKind, R.drawable.hg, R.string.u_, R.string.ua
                },
                {
                        headerKind, 0, 0, 0
                },
                {
                        plainKind, R.drawable.j7, R.string.u8, R.string.u9
                },
                {
                        plainKind, R.drawable.j7, R.string.px, R.string.uf
                },
                {
                        plainKind, R.drawable.j7, R.string.lc, R.string.uc
                },
                {
                        plainKind, R.drawable.j7, R.string.qg, R.string.ug
                },
                {
                        plainKind, R.drawable.j7, R.string.i_, R.string.uh
                },
                {
                        lockedKind, R.drawable.j7, R.string.pa, R.string.ud
                }
        };

        this.items = unLockedDatas;
    }

    /**
     * Edition 3 list of the same shape; its row 0 description receives the ultimate plan price.
     */
    private void buildUltimateItems() {
        int[][] lockedDatas = {
                {
                        plainKind, R.drawable.hf, R.string.pe, R.string.pf
                },
                {
                        plainKind, R.drawable.hf, R.string.cp, R.string.wb
                },
                {
                        plainKind, R.drawable.hf, R.string.ub, R.string.z0
                },
                {
                        lockedKind, R.drawable.hf, R.string.u_, R.string.ua
                },
                {
                        headerKind, 0, 0, 0
                },
                {
                        plainKind, R.drawable.j6, R.string.u8, R.string.u9
                },
                {
                        plainKind, R.drawable.j6, R.string.px, R.string.uf
                },
                {
                        plainKind, R.drawable.j6, R.string.lc, R.string.uc
                },
                {
                        plainKind, R.drawable.j6, R.string.qg, R.string.ug
                },
                {
                        plainKind, R.drawable.j6, R.string.i_, R.string.uh
                },
                {
                        lockedKind, R.drawable.j6, R.string.pa, R.string.ud
                }
        };

        this.items = lockedDatas;
    }

    /**
     * View type 1 inflates the product row layout; every other value inflates the section header
     * layout.
     */
    public ItemHolder createHolder(ViewGroup parent, int viewtype) {
        ItemHolder itemHolder;

        if (itemViewType == viewtype) {

            View planItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.fl, parent,
                    false);
            itemHolder = new ProductHolder(planItem);

        } else {

            View sectionHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.fm,
                    parent, false);
            itemHolder = new SectionHolder(sectionHeader);

        }

        return itemHolder;
    }

    /**
     * Only the edition 0 list depends on purchase state, so only it is rebuilt;
     * notifyDataSetChanged then rebinds every row, because rows can move when an add-on becomes
     * owned.
     */
    public void refresh() {
        if (this.edition == 0) {
            buildItemList();
        }
        notifyDataSetChanged();
    }

    /**
     * The holder records kind and position before any views are filled, so onClick can report them
     * later; the views are then set from the row's resource ids and the price data.
     */
    public void bindItem(ItemHolder holder, int position) {

        if (getItemViewType(position) == headerViewType) {

            bindHeader(holder);

        } else {

            ProductInfo item = null;
            int kind = items[position][0];
            int icon = items[position][1];
            int title = items[position][2];
            int description = items[position][3];

            holder.setKind(kind);
            holder.setPosition(position);

            // The divider is hidden under locked rows, the kind 10 row and the last row, and shown
            // under every other row.
            if (kind != lockedKind && kind != 10 && position != items.length - 1) {
                if (kind == headerKind) {
                    return;
                }
                holder.dividerLayout.setVisibility(View.VISIBLE);
            } else {
                holder.dividerLayout.setVisibility(View.GONE);
            }

            holder.icon.setImageResource(icon);
            holder.titleText.setText(title);

            // In a plan list only row 0 has a priced description, looked up by plan name through
            // getPlanItem.
            if (position == 0 && this.edition != 0) {

                switch (this.edition) {
                    case 1:
                        item = PurchaseUtils.getPlanItem(PurchaseManager.prices, true, "personal");
                        break;
                    case 2:
                        item = PurchaseUtils.getPlanItem(PurchaseManager.prices, true,
                                "professional");
                        break;
                    case 3:
                        item = PurchaseUtils.getPlanItem(PurchaseManager.prices, true, "ultimate");
                        break;
                }

                if (item != null) {
                    // The description holds an ampersand placeholder, replaced by the formatted
                    // price with a space on each side, or by three dashes when no price is known.
                    // If formatPriceMicros returns X, the text "Only & now" becomes "Only  X
                    // now".
                    String content = context.getString(description).replace(
                            "&",
                            " " + FileUtils.formatPriceMicros(item.getPriceMicros()) + " ");
                    holder.descriptionText.setText(content);
                } else {
                    String content = context.getString(description).replace("&",
                            " " + "---" + " ");
                    holder.descriptionText.setText(content);
                }

            } else if ((position == 0 || position == 1) && this.edition == 0) {

                // In edition 0, rows 0 and 1 are always the kind 9 and 10 rows, because
                // buildItemList never marks them owned and its first pass places them first. The
                // price is found by kind, and the placeholder here gets only a trailing space.
                item = PurchaseUtils.getPrivateFlowItem(PurchaseManager.prices, kind);

                if (item != null) {
                    String content = context.getString(description).replace("&",
                            FileUtils.formatPriceMicros(item.getPriceMicros()) + " ");
                    holder.descriptionText.setText(content);
                } else {
                    String content = context.getString(description).replace("&", "---" + " ");
                    holder.descriptionText.setText(content);
                }

            } else {
                // Other rows show the description resource unchanged, so any ampersand in it stays
                // as written.
                holder.descriptionText.setText(description);
            }

            // Holders are recycled, so the title color is set in both branches to keep a reused
            // view from carrying over the previous row's color.
            if (kind == ownedKind) {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.ca));
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.cd));
            }

            updateButtons(holder, (int)kind);
        }

    }

    /**
     * The defaults serve edition 1 and any other value; edition 0 changes both color and text,
     * while editions 2 and 3 change only the color.
     */
    private void bindHeader(ItemHolder holder) {

        int textColor = R.color.en;
        int header = R.string.z8;

        switch (this.edition) {
            case 0:
                textColor = R.color.ep;
                header = R.string.ku;
                break;
            case 2:
                textColor = R.color.em;
                break;
            case 3:
                textColor = R.color.eo;
                break;
        }

        holder.sectionTitle.setTextColor(context.getResources().getColor(textColor));
        holder.sectionTitle.setText(header);

    }

    /**
     * Only edition 0 shows the badge area with price and buy controls. The plan editions hide it,
     * and this adapter sets no click listeners on their rows.
     */
    private void updateButtons(ItemHolder holder, int kind)
    {
        switch (this.edition) {

            case 0:

                holder.badgeLayout.setVisibility(View.VISIBLE);

                // Owned rows are disabled rather than having their listeners removed; a disabled
                // view delivers no clicks, so a recycled holder that registered this adapter
                // earlier does nothing.
                if (kind == ownedKind) {

                    holder.statusLayout.setBackgroundResource(R.color.fc);
                    holder.buyLayout.setEnabled(false);
                    holder.infoLayout.setEnabled(false);
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.ep));
                    holder.priceText.setText(R.string.ul);

                } else {

                    holder.statusLayout.setBackgroundResource(R.drawable.cv);
                    holder.buyLayout.setEnabled(true);
                    holder.infoLayout.setEnabled(true);
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.fg));
                    // The adapter handles clicks on both areas; onClick finds the row through the
                    // holder that ProductHolder set as their tag.
                    holder.buyLayout.setOnClickListener(this);
                    holder.infoLayout.setOnClickListener(this);

                    bindPrice(holder, kind);

                }
                break;
            case 1:
                holder.badgeLayout.setVisibility(View.GONE);
                break;
            case 2:
                holder.badgeLayout.setVisibility(View.GONE);
                break;
            case 3:
                holder.badgeLayout.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Maps product kinds 1 to 10 to price-map keys; any other kind, or a null or empty map, leaves
     * info null.
     */
    private void bindPrice(ItemHolder holder, int kind) {
        ProductInfo info = null;

        if (PurchaseManager.prices != null && !PurchaseManager.prices.isEmpty()) {
            switch (kind) {
                case 1:
                    info = (ProductInfo) PurchaseManager.prices.get("removead");
                    break;
                case 2:
                    info = (ProductInfo) PurchaseManager.prices.get("recylebin");
                    break;
                case 3:
                    info = (ProductInfo) PurchaseManager.prices.get("unlimitedtag");
                    break;
                case 4:
                    info = (ProductInfo) PurchaseManager.prices.get("safebox");
                    break;
                case 5:
                    info = (ProductInfo) PurchaseManager.prices.get("fileshreder");
                    break;
                case 6:
                    info = (ProductInfo) PurchaseManager.prices.get("printer");
                    break;
                case 7:
                    info = (ProductInfo) PurchaseManager.prices.get("prokey");
                    break;
                case 8:
                    info = (ProductInfo) PurchaseManager.prices.get("sqleditor");
                    break;
                case 9:
                    info = (ProductInfo) PurchaseManager.prices.get("google_private_flow1");
                    break;
                case 10:
                    info = (ProductInfo) PurchaseManager.prices.get("google_private_flow2");
                    break;
            }
        }

        // Without price data, the row shows the currency prefix and three dashes. A sale price of
        // exactly 0.0 means there is no sale, so only the regular price shows. Otherwise the sale
        // price shows, with the regular price struck through beside it: sale 1.49 and regular 2.99
        // show as prefix1.49 next to a struck-out prefix2.99.
        if (info == null) {
            holder.oldPriceText.setVisibility(View.GONE);
            holder.priceText.setText(currency + "---");
        } else if (info.getSalePrice() == 0.0F) {
            holder.oldPriceText.setVisibility(View.GONE);
            holder.priceText.setText(currency + info.getRegularPrice());
        } else {
            holder.oldPriceText.setVisibility(View.VISIBLE);
            holder.priceText.setText(currency + info.getSalePrice());
            holder.oldPriceText.setText(currency + info.getRegularPrice());
            holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    public int getItemCount() {
        // Every list built here has 11 rows.
        return items.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Decided only by column 0, so a row whose kind is headerKind shows as a section header
        // whatever its other columns hold.
        return items[position][0] == headerKind ? headerViewType : itemViewType;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onClick(View v) {
        // The tag is the ProductHolder set in its constructor; position and kind are the values
        // saved at the last bind, not a freshly queried adapter position.
        ItemHolder holder = (ItemHolder) v.getTag();
        if (this.listener != null) {
            this.listener.onItemClick(holder.position, holder.kind);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Tags the buy and info areas with itself so onClick can get from the clicked view back to the
     * row's kind and position.
     */
    class ProductHolder extends StoreAdapter.ItemHolder {

        public ProductHolder(View itemView) {
            super(itemView);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.xg);
            icon = (ImageView) itemView.findViewById(R.id.tr);
            titleText = (TextView) itemView.findViewById(R.id.ts);
            descriptionText = (TextView) itemView.findViewById(R.id.tt);
            priceText = (TextView) itemView.findViewById(R.id.xj);
            oldPriceText = (TextView) itemView.findViewById(R.id.nb);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.xh);
            buyLayout = (LinearLayout) itemView.findViewById(R.id.xi);
            dividerLayout = (RelativeLayout) itemView.findViewById(R.id.xk);
            badgeLayout = (LinearLayout) itemView.findViewById(R.id.s7);

            infoLayout.setTag(this);
            buyLayout.setTag(this);
        }
    }

    /**
     * Looks up only sectionTitle; the product view fields stay null in this holder.
     */
    class SectionHolder extends ItemHolder {
        public SectionHolder(View itemView) {
            super(itemView);
            sectionTitle = (TextView) itemView.findViewById(R.id.eg);
        }
    }

    /**
     * One base type lets the adapter serve both layouts; each subclass fills only the view fields
     * its layout has, so binding code must choose fields by view type.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every product-row bind and read by onClick; both stay 0 until the first bind.
         */
        int kind = 0;
        int position = 0;

        RelativeLayout dividerLayout;
        LinearLayout statusLayout;
        LinearLayout infoLayout;
        LinearLayout buyLayout;
        LinearLayout badgeLayout;

        ImageView icon;
        TextView titleText;
        TextView descriptionText;
        TextView priceText;
        TextView oldPriceText;

        TextView sectionTitle;

        public ItemHolder(View itemView) {
            super(itemView);
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }
}
