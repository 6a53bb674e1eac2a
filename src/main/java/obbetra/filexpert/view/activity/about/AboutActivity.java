/*
 * About screen whose layout and views xUtils sets up: @ContentView gives the layout, and
 * ViewUtils.inject fills the @ViewInject fields. populateContent reads a text through StreamUtils
 * into the copy area and fills in the version and header lines. It also fills a RecyclerView from
 * AboutListAdapter. The adapter's rows come from a fixed table of eight entries. A row click is
 * resolved by its target column: the changelog and privacy targets open HelpActivity, other web
 * addresses open a browser view, and the feedback entry sends feedback. The copy action puts the
 * loaded text on the clipboard.
 */
package obbetra.filexpert.view.activity.about;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.activity.setting.HelpActivity;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.operation.ToastHelper;

@ContentView(R.layout.a1)
public class AboutActivity extends SwipeBackActivity implements OnClickListener {

    /**
     * Inner rather than static so it can reach AboutActivity.this and the activity's copyLayout
     * field.
     */
    public class AboutListAdapter
            extends Adapter
            implements OnClickListener {

        /**
         * Stays empty when StreamUtils finds no asset name, so copying then puts an empty string
         * on the clipboard.
         */
        private String copyText = "";

        private String statValue = "1";

        private Context context;

        /**
         * Columns per row: [0] title, [1] summary, [2] click target, [3] stats id. Column 3 goes
         * through Integer.parseInt on bind, so it must hold digits.
         */
        private String[][] items;

        public AboutListAdapter(Context context) {
            this.context = context;
            String assetName = StreamUtils.readAssetString(context);
            if (!TextUtils.isEmpty(assetName)) {
                copyText = StreamUtils.readFileString(assetName);
            }
            // The first three rows use statValue "1" as their stats id. The rest use their own
            // title resource id in decimal, for example String.valueOf(R.string.ym) for the fourth
            // row.
            items = new String[][] {
                    { getResourceString(R.string.xx), "",
                            "http://www.vendor.example/Home/ChangeLog", statValue },
                    { getResourceString(R.string.er), "",
                            getResourceString(R.string.er), statValue },
                    { getResourceString(R.string.a0f), "",
                            "http://vendor.example/privacy", statValue },
                    { getResourceString(R.string.ym), "",
                            "http://www.vendor.example",
                            String.valueOf(R.string.ym) },
                    { getResourceString(R.string.yr), "",
                            "http://www.weibo.com/exampleapp",
                            String.valueOf(R.string.yr) },
                    { getResourceString(R.string.a2s), "",
                            "https://www.facebook.com/ExampleApp/?ref=hl",
                            String.valueOf(R.string.a2s) },
                    { getResourceString(R.string.a7a), "",
                            "https://twitter.com/ExampleApp",
                            String.valueOf(R.string.a7a) },
                    { getResourceString(R.string.by), "",
                            "http://blog.devteam.example/",
                            String.valueOf(R.string.by) }
            };
        }

        private String getResourceString(int id) {
            return context.getResources().getString(id);
        }

        @Override
        public AboutItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
            // viewType is ignored, because every row uses the same item layout.
            return inflateItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            bindItemViewHolder((AboutItemViewHolder) viewHolder, position);
        }

        public AboutItemViewHolder inflateItemHolder(ViewGroup parent,
                                                     int viewType) {
            final RelativeLayout container = (RelativeLayout) LayoutInflater
                    .from(context)
                    .inflate(R.layout.a0, null);

            final AboutItemViewHolder itemViewHolder = new AboutItemViewHolder(
                    container, this);
            return itemViewHolder;
        }

        public void bindItemViewHolder(AboutItemViewHolder holder,
                                       int position) {
            String title = items[position][0];
            String summary = items[position][1];
            // Despite its name, this reads column 3, the stats id, not the click target.
            String actionUrl = items[position][3];

            // A row with no title and no summary collapses to just its spacer view.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(summary)) {
                holder.rootLayout.setVisibility(View.GONE);
                holder.actionText.setVisibility(View.GONE);
                holder.spacerView.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(title)) {
                holder.spacerView.setVisibility(View.GONE);
                holder.rootLayout.setVisibility(View.VISIBLE);
                holder.titleText.setText(title);
                // Only the row whose title equals R.string.a3a shows the action text, which copies
                // copyText on click.
                if (title.equals(getResourceString(R.string.a3a))) {
                    holder.actionText.setVisibility(View.VISIBLE);
                } else {
                    holder.actionText.setVisibility(View.GONE);
                }
                if (holder.titleText.getVisibility() == View.VISIBLE) {
                    // Counted every time the row is bound, so rebinding during scrolling counts
                    // again; a non-numeric column 3 would throw NumberFormatException here.
                    StatsCollector.countMenu(Integer.parseInt(actionUrl));
                }
            }

            if (!TextUtils.isEmpty(summary)) {
                holder.summaryText.setVisibility(View.VISIBLE);
                // Looks up R.id.eh in the activity's copyLayout, not in this holder. Every row in
                // items has an empty summary, so this branch is not reached with the current
                // table.
                TextView summaryText = (TextView) copyLayout.findViewById(R.id.eh);
                summaryText.setText(summary);
            } else {
                holder.summaryText.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public void onClick(View v) {
            // The holder was stored as the tag on both clickable views, so the row position can be
            // recovered from either one.
            AboutItemViewHolder holder = (AboutItemViewHolder) v.getTag();
            int position = holder.getLayoutPosition();
            int viewId = v.getId();
            switch (viewId) {
                case R.id.ef:
                    ClipboardManager clipManager = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipManager.setText(copyText);
                    ToastHelper.showWarningToast(
                            AboutActivity.this, R.string.dm);
                    break;

                default:
                    // Column 2 holds the click target; rows with an empty target do nothing.
                    String url = items[position][2];
                    if (TextUtils.isEmpty(url)) {
                        break;
                    }
                    // The exact-match checks come before the contains check because both of these
                    // addresses contain "http" and would otherwise open in a browser.
                    if (url.equals("http://www.vendor.example/Home/ChangeLog")) {
                        Intent intent = new Intent(context, HelpActivity.class);
                        intent.putExtra("fe_help_type", 2);
                        context.startActivity(intent);
                    } else if (url.equals("http://vendor.example/privacy")) {
                        HelpActivity
                                .startHelp(context);

                    } else if (url.contains("www") || url.contains("http")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        AboutActivity.this.startActivity(intent);
                    } else if (url.equals(getResourceString(R.string.er))) {
                        // Feedback is skipped while the activity is finishing, but event 401 is
                        // still counted.
                        if (!AboutActivity.this.isFinishing()){
                            StreamUtils.sendFeedback(AboutActivity.this);
                        }
                        StatsCollector.countEvent(401);
                    }

                    break;
            }
        }
    }

    /**
     * Its private fields are read directly by the adapter, which Java allows because both are
     * nested in AboutActivity.
     */
    static class AboutItemViewHolder extends ViewHolder {

        private RelativeLayout rootLayout;

        private TextView titleText;

        private TextView summaryText;

        private TextView actionText;

        private View dividerView;

        private View spacerView;

        public AboutItemViewHolder(final View itemView,
                                   final OnClickListener onItemClickListener) {

            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.ee);
            titleText = (TextView) itemView.findViewById(R.id.eg);
            summaryText = (TextView) itemView.findViewById(R.id.eh);
            actionText = (TextView) itemView.findViewById(R.id.ef);
            dividerView = itemView.findViewById(R.id.ei);
            spacerView = itemView.findViewById(R.id.ed);

            // The holder is tagged on both listened views so that onClick can get back from the
            // view to its holder and position.
            rootLayout.setTag(this);
            rootLayout.setOnClickListener(onItemClickListener);

            actionText.setTag(this);
            actionText.setOnClickListener(onItemClickListener);
        }

    }

    @ViewInject(R.id.ek)
    private Toolbar toolbar;

    @ViewInject(R.id.em)
    private TextView versionText;

    @ViewInject(R.id.en)
    private RecyclerView itemList;

    /**
     * Found in the activity layout; the adapter also reaches into this view when a row has a
     * summary.
     */
    @ViewInject(R.id.ee)
    private RelativeLayout copyLayout;

    @ViewInject(R.id.eo)
    private TextView headerText;

    @ViewInject(R.id.eh)
    private TextView feedbackText;


    private void populateContent() { // 关于界面的内容显示函数

        // Reads the same text as the adapter constructor, but separately. Here copyText stays null
        // when no asset name is found, and the TextView then shows nothing.
        final String filename = StreamUtils.readAssetString(this);
        String copyText = null;
        if (!TextUtils.isEmpty(filename)) {
            copyText = StreamUtils.readFileString(filename);
        }
        AboutListAdapter adapter = new AboutListAdapter(this);
        itemList.setAdapter(adapter);
        itemList.setLayoutManager(new LinearLayoutManager(this));

        String version = PackageUtils2.getVersionName(this);
        versionText.setText(getString(R.string.yf) + " " + version);
        headerText.setText(getString(R.string.a3a));
        feedbackText.setText(copyText);
        // A final copy so the anonymous listener below can capture it.
        final String textToCopy = copyText;
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipManager = (ClipboardManager) AboutActivity.this
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipManager.setText(textToCopy);
                ToastHelper.showWarningToast(
                        AboutActivity.this, R.string.dm);
            }
        });

    }

    /**
     * Gives the toolbar the same style, icon and color that BaseToolbarActivity.setupToolbar uses,
     * with a fixed title. The navigation click goes to onClick, which finishes the activity.
     */
    private void setupToolbar() {

        toolbar.setTitleTextAppearance(this, R.style.co);
        toolbar.setNavigationIcon(R.drawable.h2);
        toolbar.setTitle(R.string.az);
        toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
        toolbar.setNavigationOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before inject, because inject sets the @ContentView layout. The
        // fields that setupToolbar and populateContent use are only filled by inject, so those two
        // calls must come after it.
        ThemeHelper.applySkinTheme(this);
        ViewUtils.inject(this);
        setupToolbar();
        populateContent();
    }

}
