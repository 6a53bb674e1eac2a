/*
 * Shows a text file in one EditText inside a RecyclerView and lets the user edit and save it, one
 * page at a time for large files. onCreate resolves the path from the intent. A background thread
 * then builds a PagedText source, records its page count and shows page 0 in the stored charset.
 * Scrolling past the bottom loads the next page, and pull-to-refresh loads the previous one. Each
 * edit is queued as a page write on a single-thread executor, and saveFile either writes the whole
 * text or merges the pages back into the file. The modified flag drives the starred title and the
 * exit dialog, and onDestroy stops the executor and deletes the page files on an IO thread.
 */
package obbetra.filexpert.view.activity.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.view.contextmenu.SelectionManager;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;

/**
 * Implements OnRefreshListener so the pull gesture of the SwipeRefreshLayout steps back one page.
 */
public class FeEditorActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private EditorAdapter adapter;
    /**
     * Set by createHolder and null until the list first creates its row, so every method that
     * touches editText depends on that row existing.
     */
    private EditorViewHolder viewHolder;
    private EditorMenu menuHelper;
    /**
     * Assigned on the loader thread in setupContent and null until that thread runs, which
     * onRefresh and onDestroy check for.
     */
    private PagedText pagedText;
    /**
     * Starts true, but createHolder calls toggleBackground once, so the first row shown uses
     * R.color.dw with white text.
     */
    private boolean lightBackground = true;
    /**
     * Holds the shown text as its sole entry, and bindHolder reads index 0.
     */
    private ArrayList lines;
    private String filePath;
    /**
     * Set by the text watcher on user edits and cleared by saveFile. While it is true, the back
     * key and the navigation icon open the exit dialog instead of finishing.
     */
    private boolean modified = false;
    /**
     * Copied from pagedText on the loader thread. A value of 1 selects whole-file mode, where
     * readAll and writeAll are used instead of page files.
     */
    private int pageCount;
    private Typeface typeface;
    /**
     * True only while bindHolder calls setText, so the watcher can tell loaded text apart from
     * user edits.
     */
    private boolean loadingPage = false;
    /**
     * One thread, so page writes and saves run in the order they were queued; it is shut down in
     * onDestroy.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    protected LoadingDialog dialog;

    /**
     * Returns the part after the last separator, e.g. "dir/notes.txt" gives "notes.txt", and an
     * empty string for a null path.
     */
    private String getBaseName(String path) {
        String baseName;
        if (path == null) {
            baseName = "";
        } else if (path.contains(File.separator)) {
            path = path.substring(path.lastIndexOf(File.separator) + 1);
            baseName = path;
        } else {
            baseName = path;
        }
        return baseName;
    }

    /**
     * The list always holds exactly one entry. Empty text becomes an empty string so the adapter
     * still has its one row. This is called from worker threads, so the refresh is posted to the
     * UI thread.
     */
    private void showText(final String text) {
        if (TextUtils.isEmpty(text)) {
            lines.clear();
            lines.add("");
        } else {
            lines.clear();
            lines.add(text);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the whole file when there is one page, otherwise the given page. It runs on whatever
     * thread calls it, since showText posts the list refresh itself.
     */
    private void showPage(int page) {
        // The txt_encode preference stores a string resource id whose text is the charset name,
        // with R.string.a2g as the default.
        int encoding = PreferenceUtils.getInt3(FeEditorActivity.this, "txt_encode", R.string.a2g);
        String charsetName = getResources().getString(encoding);
        Charset defaultCharset = Charset.forName(charsetName);
        if (pageCount == 1) {
            showText(this.pagedText.readAll(defaultCharset));
        } else {
            showText(this.pagedText.readPage(page, defaultCharset));
        }
    }

    private void resolveFilePath() {
        Intent intent = getIntent();
        if (intent.getData() == null) {
            ToastHelper.showSuccessToast(this, R.string.o2);
            // finish() does not end onCreate, so the later setup still runs, with filePath null,
            // and setupContent then starts no loader.
            finish();
            return;
        }
        filePath = intent.getDataString();
        String dataString = filePath;
        if (dataString != null) {
            if (dataString.contains("content://")) {
                filePath = FileUtils.getPathFromIntent(this, intent);
            } else {
                filePath = Uri.decode(dataString).replace("file://", "");
            }
        }
    }

    /**
     * Wires the refresh layout and the list, then loads the file off the UI thread.
     */
    private void setupContent() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ic);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            refreshLayout.setOnRefreshListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.gu);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // An existing list or adapter is reused, so a second call keeps the shown text.
        lines = lines == null ? new ArrayList() : lines;
        adapter = adapter == null ? this.new EditorAdapter() : adapter;
        if (filePath != null) {
            new Thread() {
                public void run() {
                    // On API 23 and above, paths that SafFileOps places in another root use
                    // FileTextSource, and all other paths use PagedTextFile. pageCount is set
                    // before showPage reads it.
                    if (AppInfoUtils.isApi23OrAbove() && SafFileOps.isInOtherRoot(filePath)) {
                        pagedText = new FileTextSource(filePath);
                    } else {
                        pagedText = new PagedTextFile(filePath);
                    }
                    pageCount = pagedText.getPageCount();
                    // Writes the default a2g resource id back to txt_encode, so each opened file
                    // starts in that encoding until the user picks another.
                    PreferenceUtils.putInt3(FeEditorActivity.this, "txt_encode", R.string.a2g);
                    showPage(0);
                }
            }.start();
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last vertical delta from onScrolled, kept so onScrollStateChanged knows the
            // direction of the scroll that just ended.
            private int dy;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                this.dy = dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pages forward only when scrolling stops at the bottom after a downward move,
                // then jumps to the top of the row. E.g. with 3 pages on page 1 it shows page 2,
                // and on page 2 nothing happens because 3 < 3 fails.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && dy > 0) {
                    int page = pagedText.getCurrentPage();
                    if (page + 1 < pageCount) {
                        page += 1;
                        showPage(page);
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        });
    }

    /**
     * The title is the file name. Item a16 saves only when there are changes, and a17 opens
     * menuHelper.showOptions(0). Both return false.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ek);
        if (toolbar != null) {
            toolbar.setTitleTextAppearance(this, R.style.co);
            toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
            toolbar.setTitle(getBaseName(filePath));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.h2);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unsaved changes go through the exit dialog instead of closing the screen.
                    if (modified) {
                        menuHelper.showExitDialog();
                    } else {
                        finish();
                    }
                }
            });
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.a16:
                            if (modified) {
                                saveFile();
                                return false;
                            }
                            break;
                        case R.id.a17:
                            menuHelper.showOptions(0);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    private void initMenuHelper() {
        if (menuHelper == null) {
            menuHelper = new EditorMenu(this);
        }
    }

    /**
     * Extracts the bundled fonts if they are not installed, then builds the typeface from the
     * font_type preference (default R.string.a2v) and font_style (default 0) through EditorFonts.
     */
    private void initFont() {
        if (!EditorFonts.isFontInstalled()) {
            EditorFonts.extractFonts(this);
        }
        int type = PreferenceUtils.getInt3(this, "font_type", R.string.a2v);
        int style = PreferenceUtils.getInt3(this, "font_style", 0);
        typeface = Typeface.create(EditorFonts.getTypeface(type), EditorFonts.toTypeStyle(style));
    }

    /**
     * Any key pressed while the dialog shows hides it and consumes the event.
     */
    private void initDialog() {
        dialog = new LoadingDialog.LoadingDialogBuilder(this)
                .setMessage(getString(R.string.f6))
                .setActionVisibility(View.GONE)
                .setKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        dialog.hide();
                        return true;
                    }
                }).build();
    }

    /**
     * Steps back one page. The spinner is stopped at once because showPage does its own refresh.
     * On page 0 only an info toast is shown, and nothing happens before the source is loaded.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        if (pagedText == null) {
            return;
        }
        int page = pagedText.getCurrentPage();
        if (page > 0) {
            page -= 1;
            showPage(page);
        } else {
            ToastHelper.showInfoToast(this, R.string.nm);
        }
    }

    /**
     * Rereads the current page, or the whole file, decoded with the charset named by the given
     * string resource. The txt_encode preference is left unchanged here.
     */
    public void reloadWithEncoding(int resId) {
        String charsetName = getResources().getString(resId);
        Charset defaultCharset = Charset.forName(charsetName);
        if (pageCount == 1) {
            showText(pagedText.readAll(defaultCharset));
        } else {
            int page = pagedText.getCurrentPage();
            showText(pagedText.readPage(page, defaultCharset));
        }
    }

    /**
     * Stores the typeface so later binds use it, and applies it on the UI thread. A failure, such
     * as no holder existing yet, is only logged.
     */
    public void applyTypeface(final Typeface typeface) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FeEditorActivity.this.typeface = typeface;
                try {
                    viewHolder.editText.setTypeface(typeface);
                } catch (Exception e) {
                    Log.e("FeEditorActivity", e.getMessage());
                }
            }
        });

    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setTextSize(int size) {
        this.viewHolder.editText.setTextSize(size);
    }

    /**
     * Flips between R.color.dw with white text and R.color.fg with black text. It needs
     * viewHolder, which is why createHolder makes the first call.
     */
    public void toggleBackground() {
        if (lightBackground) {
            lightBackground = false;
            recyclerView.setBackgroundResource(R.color.dw);
            viewHolder.editText.setTextColor(Color.WHITE);
            return;
        }
        lightBackground = true;
        recyclerView.setBackgroundResource(R.color.fg);
        viewHolder.editText.setTextColor(Color.BLACK);
    }

    /**
     * Clears the star and the modified flag at once, then runs the save on the executor after any
     * page writes already queued.
     */
    public void saveFile() {
        toolbar.setTitle(getBaseName(filePath));
        modified = false;
        writeExecutor.execute(new Runnable() {
            public void run() {
                // A single page is written whole from the EditText. With several pages the page
                // files already hold the edits, so they are merged back into the original.
                if (pageCount == 1) {
                    pagedText.writeAll(viewHolder.editText.getText().toString());
                } else {
                    pagedText.mergePages();
                }
                UiEvents.refreshFragmentTypeTwo(0x2400);
            }
        });

    }

    public void showDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    @SuppressWarnings("unused")
    protected void hideDialog() {
        if (dialog.isShowing()) {
            dialog.hide();
        }
    }

    /**
     * filePath must be resolved before setupContent starts the loader and before setupToolbar sets
     * the title. menuHelper is only used by later user actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.ab);
        resolveFilePath();
        setupContent();
        setupToolbar();
        initMenuHelper();
        initFont();
        initDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a1, menu);
        return true;
    }

    /**
     * The executor's shutdown lets queued writes finish but accepts no new ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissCurrent();
        DialogManager.reset();
        SelectionManager.getInstance().setAutoScroll(true);
        menuHelper.detach();
        writeExecutor.shutdown();
        // Page-file cleanup runs on the IO scheduler after a 10 ms delay, away from the UI thread.
        // A null pagedText, meaning nothing was loaded, is skipped, and errors are only printed.
        Observable.just(pagedText)
                .delay(10L, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(new Action1<PagedText>() {
                    @Override
                    public void call(PagedText pagedText) {
                        if (pagedText != null) {
                            pagedText.deletePageFiles();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Back with unsaved edits opens the exit dialog and consumes the key. All other keys get
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && modified) {
            menuHelper.showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * One-row adapter, because lines holds one entry. It keeps its holder in viewHolder so the
     * activity can reach the EditText.
     */
    public class EditorAdapter extends RecyclerView.Adapter {
        public EditorAdapter() {
        }

        /**
         * Each new holder replaces viewHolder and flips the background once.
         */
        public EditorViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View itemView = View.inflate(FeEditorActivity.this, R.layout.cu, null);
            viewHolder = new EditorViewHolder(itemView);
            toggleBackground();
            return viewHolder;
        }

        public void bindHolder(EditorViewHolder holder, int position) {
            holder.editText.requestFocus();
            int screenWidth = DensityUtils.getScreenWidth(FeEditorActivity.this);
            holder.editText.setWidth(screenWidth);
            // Text size is the stored font_size offset plus 12 sp, e.g. the default offset 6 gives
            // 18 sp.
            int fontSizeOffset = PreferenceUtils.getInt3(FeEditorActivity.this, "font_size", 6);
            holder.editText.setTextSize(fontSizeOffset + 12);
            holder.editText.setTypeface(typeface);
            CharSequence text = (CharSequence) lines.get(0);
            // loadingPage brackets setText so the watcher sees this change as loaded text, not an
            // edit.
            loadingPage = true;
            holder.editText.setText(text);
            loadingPage = false;
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((EditorViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * Holds the editor EditText and installs the watcher that tracks changes and queues page
     * writes.
     */
    private class EditorViewHolder extends RecyclerView.ViewHolder {
        private EditText editText;

        public EditorViewHolder(View view) {
            super(view);
            editText = (EditText) view.findViewById(R.id.oj);
            editText.addTextChangedListener(new TextWatcher() {
                // Text before each change, captured in beforeTextChanged, so a change that leaves
                // the text the same does not set modified.
                private String previousText = "";
                private String currentText = "";

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    currentText = editable.toString();
                    if (!previousText.equals(currentText)) {
                        // A setText from bindHolder loading content does not mark the file
                        // modified.
                        if (!loadingPage) {
                            modified = true;
                        }
                    }
                    // Once modified, every change keeps the title prefixed with an asterisk, e.g.
                    // "*notes.txt".
                    if (modified) {
                        toolbar.setTitle("*" + getBaseName(filePath));
                    }

                    // Every edit rewrites the current page file on the single write thread. For a
                    // single-page file writePage does nothing, and saveFile writes the EditText instead.
                    final int page = pagedText.getCurrentPage();
                    final String text = editable.toString();
                    // page and text are taken before queueing, so if the page changes before the
                    // write runs, this text still goes to the page where it was typed.
                    writeExecutor.execute(new Runnable() {
                        public void run() {
                            try {
                                pagedText.writePage(text, page);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    previousText = charSequence.toString();
                }
            });

            // Hides the soft keyboard and returns false, so the default long-press handling still
            // runs.
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    InputMethodManager inputMethodManager = (InputMethodManager) FeEditorActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return false;
                }
            });

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager inputMethodManager = (InputMethodManager) FeEditorActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInputFromInputMethod(view.getWindowToken(), 0);
                }
            });
        }
    }
}
