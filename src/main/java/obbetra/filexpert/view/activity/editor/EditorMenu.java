/*
 * Builds the editor's bottom-sheet menus and dialogs and carries out their actions on the owning
 * FeEditorActivity. Each option is a string resource id that serves as label, view tag and stored
 * preference value. showOptions opens a list in one of four modes (0 for the main menu, 1 to 3 for
 * encoding, font and style), and the click handler of OptionAdapter saves the choice and calls
 * back into the activity. The typeface field links the font and style menus: a font pick replaces
 * it, and a style pick is derived from it. PDF export reads the source file in fixed-size chunks
 * on a background thread and reports the outcome on the main thread.
 */
package obbetra.filexpert.view.activity.editor;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.view.activity.choicefile.ChoiceFileActivity;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class EditorMenu {

    /**
     * Cleared by detach; every method dereferences it, so none of them may run after detach.
     */
    private FeEditorActivity activity;

    /**
     * Mode values shared by showOptions and OptionAdapter, and matched by the literal arguments 1,
     * 2 and 3 in the main-menu click handler; 0 means the main menu.
     */
    private final int encodingType = 1;
    private final int fontType = 2;
    private final int styleType = 3;

    /**
     * Raw lists of Integer string resource ids, unboxed by a cast when read; list order is display
     * order.
     */
    private ArrayList mainMenu;
    private ArrayList encodingOptions;
    private ArrayList fontOptions;
    private ArrayList styleOptions;
    /**
     * Font last chosen, restored from the font_type preference in the constructor; style picks are
     * applied on top of it.
     */
    private Typeface typeface = Typeface.DEFAULT;
    /**
     * Set by exportPdf before the background work starts, because renderPages decodes each chunk
     * with it.
     */
    private Charset exportCharset = Charset.defaultCharset();

    public EditorMenu(FeEditorActivity activity) {
        this.activity = activity;

        // init data
        if (mainMenu == null) {
            mainMenu = new ArrayList();
            mainMenu.add(R.string.c_);
            mainMenu.add(R.string.xa);
            mainMenu.add(R.string.il);
            mainMenu.add(R.string.ir);
            mainMenu.add(R.string.im);
        }

        if (encodingOptions == null) {
            encodingOptions = new ArrayList();
            encodingOptions.add(R.string.a2g);
            encodingOptions.add(R.string.a2e);
            encodingOptions.add(R.string.a2f);
            encodingOptions.add(R.string.a2d);
            encodingOptions.add(R.string.a2c);
        }

        if (fontOptions == null) {
            fontOptions = new ArrayList();
            fontOptions.add(R.string.a2v);
            fontOptions.add(R.string.a2w);
            fontOptions.add(R.string.a2t);
            fontOptions.add(R.string.a2u);
        }

        if (styleOptions == null) {
            styleOptions = new ArrayList();
            styleOptions.add(R.string.iq);
            styleOptions.add(R.string.in);
            styleOptions.add(R.string.ip);
            styleOptions.add(R.string.io);
        }

        // With no saved font_type the default-font id is used, and getTypeface maps that id to
        // SANS_SERIF.
        typeface = EditorFonts.getTypeface(PreferenceUtils.getInt3(activity, "font_type", R.string.a2v));
    }

    public void detach() {
        this.activity = null;
    }

    /**
     * type selects the list and the title; any value other than 1 to 3 shows the untitled main
     * menu.
     */
    public void showOptions(int type) {

        View optionContent = View.inflate(activity, R.layout.ai, null);
        RecyclerView list = (RecyclerView) optionContent.findViewById(R.id.gl);
        list.setLayoutManager(new LinearLayoutManager(activity));
        OptionAdapter adapter = new OptionAdapter(type);
        list.setAdapter(adapter);
        list.setOnClickListener(adapter);

        // 计算选项框高度
        int height = 0;
        int title = 0;
        DialogView.Builder builder = new DialogView.Builder(activity);

        switch (type) {
            case encodingType:
                title = R.string.xa;
                // Sheet height is one 48dp row per option plus 64dp for the title. For example,
                // five encodings at a density where 1dp is 2px give 5×96+128 = 608px.
                height = encodingOptions.size() * DensityUtils.dp2px(48) + DensityUtils.dp2px(64);
                break;
            case fontType:
                title = R.string.ir;
                height = fontOptions.size() * DensityUtils.dp2px(48) + DensityUtils.dp2px(64);
                break;
            case styleType:
                title = R.string.im;
                height = styleOptions.size() * DensityUtils.dp2px(48) + DensityUtils.dp2px(64);
                break;
            default:
                // The main menu has no title, so only 20dp is added: five rows at 2px per dp give
                // 480+40 = 520px.
                height = mainMenu.size() * DensityUtils.dp2px(48) + DensityUtils.dp2px(20);
                break;
        }

        if (type != 0) {
            builder.setTitleRes(title);
        }

        builder.setCustomView(optionContent);
        DialogManager.showDialog(activity, builder.create(), true, height);
    }


    /**
     * Adapter for all four lists. mode fixes which list it shows for its whole life, and the
     * adapter handles the clicks of every row itself.
     */
    private class OptionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private int mode;

        public OptionAdapter(int mode) {
            this.mode = mode;
        }

        public int getItemCount() {

            int count = 0;
            switch (mode) {
                case encodingType:
                    count = encodingOptions.size();
                    break;
                case fontType:
                    count = fontOptions.size();
                    break;
                case styleType:
                    count = styleOptions.size();
                    break;
                default:
                    count = mainMenu.size();
                    break;
            }

            return count;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(activity, R.layout.ar, null);
            // Each row reports its clicks to the adapter, which reads the row's tag to learn which
            // option was picked.
            view.setOnClickListener(this);
            return new OptionHolder(view);

        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            OptionHolder optionHolder = (OptionHolder) holder;
            int currentCheck = -1;
            int stringId = -1;

            switch (mode) {
                case encodingType:
                    currentCheck = (int) encodingOptions.get(position);
                    // In the three choice modes, the stored preference, or its default when unset,
                    // is compared with the row's id to mark the current choice.
                    stringId = PreferenceUtils.getInt3(activity, "txt_encode", R.string.a2g);
                    break;
                case fontType:
                    currentCheck = (int) fontOptions.get(position);
                    stringId = PreferenceUtils.getInt3(activity, "font_type", R.string.a2v);
                    break;
                case styleType:
                    currentCheck = (int) styleOptions.get(position);
                    stringId = PreferenceUtils.getInt3(activity, "font_style", R.string.iq);
                    break;
                default:
                    currentCheck = (int) mainMenu.get(position);
                    stringId = currentCheck;
                    break;
            }

            // Main-menu rows never show a check because mode 0 is excluded, even though stringId
            // equals currentCheck there.
            if (mode != 0 && currentCheck == stringId) {
                optionHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                optionHolder.checkView.setVisibility(View.INVISIBLE);
            }

            optionHolder.titleView.setText(activity.getResources().getString(currentCheck));
            // The id set as the tag here is what onClick unboxes to learn the picked option.
            optionHolder.rootView.setTag(currentCheck);
        }

        public void onClick(View v) {
            // The sheet is dismissed first, so a main-menu pick can open its sub-menu as a new
            // dialog.
            DialogManager.dismissCurrent();

            if (mode == encodingType) {
                Integer res = (Integer) v.getTag();
                switch (res) {
                    case R.string.a2c:
                        res = R.string.a2c;
                        break;
                    case R.string.a2d:
                        res = R.string.a2d;
                        break;
                    case R.string.a2e:
                        res = R.string.a2e;
                        break;
                    case R.string.a2f:
                        res = R.string.a2f;
                        break;
                    case R.string.a2g:
                        res = R.string.a2g;
                        break;
                }

                // The encoding id is stored, the list is rebound so the check moves, and the
                // activity reloads the text with that id.
                PreferenceUtils.putInt3(activity, "txt_encode", res);
                notifyDataSetChanged();
                activity.reloadWithEncoding(res);

            } else if (mode == fontType) {  // 选择字体
                Integer res = (Integer) v.getTag();
                typeface = EditorFonts.getTypeface(res);
                // Removing the style preference makes the style list fall back to its default
                // entry after a font change; the new font is applied without any style.
                PreferenceUtils.removePreference(activity, "font_style");
                PreferenceUtils.putInt3(activity, "font_type", res);
                activity.applyTypeface(typeface);
            } else if (mode == styleType) { // 选择字体样式
                Integer res = (Integer) v.getTag();

                int style = EditorFonts.toTypeStyle(res);
                // The style is derived from the typeface field, so it applies to the font chosen
                // most recently through this menu or restored at construction.
                PreferenceUtils.putInt3(activity, "font_style", res);
                activity.applyTypeface(Typeface.create(typeface, style));
            } else {

                Integer res = (Integer) v.getTag();

                // Each main entry either acts directly or reopens showOptions with the matching
                // mode value.
                switch (res) {
                    case R.string.c_:
                        activity.toggleBackground();
                        break;
                    case R.string.xa:
                        showOptions(1);
                        break;
                    case R.string.ir:
                        showOptions(2);
                        break;
                    case R.string.il:
                        showFontSizeDialog();
                        break;
                    case R.string.im:
                        showOptions(3);
                        break;
                    case R.string.gr:
                        showExportDialog();
                }
            }
        }
    }

    private class OptionHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleView;
        private ImageView checkView;

        public OptionHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.titleView = (TextView) itemView.findViewById(R.id.h9);
            this.checkView = (ImageView) itemView.findViewById(R.id.h_);
        }
    }


    /**
     * The neutral button exits without saving; the positive button saves through the activity and
     * then exits.
     */
    public void showExitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(R.string.gn);

        builder.setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                DialogManager.dismissCurrent();
            }
        });

        builder.setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.saveFile();
                activity.finish();
                DialogManager.dismissCurrent();
            }
        });

        DialogManager.showDialog(builder.create());
    }

    /**
     * @Description: 显示字体大小设置
     */
    public void showFontSizeDialog() {
        View content = View.inflate(activity, R.layout.bp, null);
        final DiscreteSeekBar seekBar = (DiscreteSeekBar) content.findViewById(R.id.jo);

        // Progress is an offset stored as font_size. The applied size is 12 plus that offset, so 0
        // to 54 maps to 12 to 66, and the default 6 gives 18.
        seekBar.setMax(54);
        seekBar.setProgress(PreferenceUtils.getInt3(activity, "font_size", 6));
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Releasing the thumb previews the size without saving it.
                int size = 12 + seekBar.getProgress();
                activity.setTextSize(size);
            }
        });

        DialogView.Builder builder = new DialogView.Builder(activity);
        builder.setCustomView(content);
        builder.setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                // Cancel reverts the preview to the stored size; for example, a stored 10 gives
                // 22.
                int defaultSize = PreferenceUtils.getInt3(activity, "font_size", 6);
                int size = 12 + defaultSize;
                activity.setTextSize(size);
                DialogManager.dismissCurrent();
            }
        });

        builder.setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                // Only confirming persists the setting, and it stores the offset, not the size.
                PreferenceUtils.putInt3(activity, "font_size", seekBar.getProgress());
                DialogManager.dismissCurrent();
            }
        });

        DialogManager.showDialog(activity, builder.create(), true);
    }

    public void showExportDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.c8, null);
        final TextView exportPath = (TextView) content.findViewById(R.id.i2);
        final EditText editFileName = (EditText) content.findViewById(R.id.hs);
        ImageView browse = (ImageView) content.findViewById(R.id.i3);
        String filepath = activity.getFilePath();
        String name = FileUtils.getFileName(filepath);

        // Only the last extension is dropped: report.old.txt becomes report.old.
        if (name.contains(".")) {
            int index = name.lastIndexOf(".");
            name = name.substring(0, index);
        }

        editFileName.setText(name);
        editFileName.selectAll();

        // The folder defaults to the primary volume. The chooser is started with request code 100,
        // so the chosen folder comes back through the activity's onActivityResult under that code.
        exportPath.setText(VolumeManager.getInstance().getPrimaryPath());
        browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChoiceFileActivity.class);
                String dirPath = VolumeManager.getInstance().getPrimaryPath();
                intent.putExtra("start_path", dirPath);
                intent.putExtra("operation_title", activity.getString(R.string.ce));
                activity.startActivityForResult(intent, 100);
            }
        });

        DialogView.Builder builder = new DialogView.Builder(activity);
        builder.setTitleRes(R.string.gr)
                .setCustomView(content)
                .setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {

                        // The blank check trims the text, but the untrimmed text becomes the file
                        // name; for a blank name only the error is shown and no dismiss is called.
                        if (TextUtils.isEmpty(editFileName.getText().toString().trim())) {
                            editFileName.setError(activity.getString(R.string.gb));
                        } else {
                            String name = editFileName.getText().toString();
                            name += ".pdf";

                            String content = exportPath.getText().toString()
                                    + File.separator + name;
                            // The candidate path, folder plus separator plus name.pdf, is passed
                            // through FileUtils.getAvailablePath before use.
                            String path = FileUtils.getAvailablePath(content);
                            int encodeResId = PreferenceUtils.getInt3(activity, "txt_encode", R.string.a2g);
                            // The text of the stored encoding id is used as a charset name, so
                            // every encoding option's string must be a name that Charset.forName
                            // accepts; otherwise it throws here.
                            String enc = activity.getResources().getString(encodeResId);
                            Charset charset = Charset.forName(enc);
                            String filaPath = activity.getFilePath();
                            exportPdf(filaPath, path, charset);
                            DialogManager.hideKeyboardAndDismiss(activity, editFileName);
                        }
                    }
                }).setNeutralButtonRes(R.string.c5, null);

        DialogManager.showDialog(activity, builder.create());
        // Registered after the dialog is shown, so the keyboard is hidden however the dialog
        // closes.
        DialogManager.getInstance().getCurrent().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogManager.hideKeyboardAndDismiss(activity, editFileName);
            }
        });
    }

    /**
     * 导出pdf
     *
     * @param filePath    原始文件路径
     * @param pdfFilePath 导出pdf的路径
     */

    public void exportPdf(final String filePath, final String pdfFilePath, Charset charset) {
        // The activity dialog shown here is hidden again in the subscriber, whichever outcome
        // occurs.
        activity.showDialog();
        exportCharset = charset;

        // The work runs on a new thread and the Boolean result is delivered on the main thread;
        // the mapping does not read the emitted charset name.
        Observable.just(charset.toString())
                .observeOn(Schedulers.newThread())
                .map(new Func1<String, Boolean>() {

                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public Boolean call(String s) {

                        PdfDocument document = new PdfDocument();
                        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
                        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
                        boolean result = false;
                        TextPaint paint = new TextPaint();
                        paint.setColor(Color.BLACK);
                        paint.setTextSize(12);
                        paint.setTextAlign(Paint.Align.LEFT);
                        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));

                        try {
                            // Page height leaves out the status bar plus 56dp. For example, a
                            // 1920px screen with a 24dp status bar at 3px per dp gives 1920−240 =
                            // 1680.
                            height = height - DensityUtils.dp2px(DensityUtils.getStatusBarHeightDp(activity) + 56);

                            // The PDF file is created only when renderPages returns true;
                            // otherwise nothing is written.
                            if (renderPages(filePath, width, height, document, paint)) {
                                FileOutputStream outputStream = new FileOutputStream(new File(pdfFilePath));
                                try {
                                    document.writeTo(outputStream);
                                    outputStream.flush();
                                } finally {
                                    outputStream.close();
                                }
                                result = true;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                        } catch (Throwable t) {
                            result = false;
                        } finally {
                            // Closed in every case, whether or not the document was written.
                            document.close();
                        }

                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean res) {

                        if (res) {
                            Toast.makeText(activity, R.string.gq, Toast.LENGTH_SHORT).show();
                            // The refresh event is sent only after a successful export.
                            UiEvents.refreshFragmentTypeThree();
                        } else {
                            Toast.makeText(activity, R.string.gp, Toast.LENGTH_SHORT).show();
                        }

                        activity.hideDialog();
                    }
                });
    }

    /**
     * Lays the file out as one page per 8192-byte chunk and returns false if opening or reading
     * throws; the stream is closed either way.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean renderPages(String filePath,
            int width,
            int height,
            PdfDocument document,
            TextPaint paint) {
        FileInfo model = ModelProvider.getModelByName(filePath);
        long size = model.getSize2();
        // Page count is the size divided by 8192, rounded up. A 20000-byte file gives 2 full
        // chunks plus 3616 bytes, so 3 pages; an empty file gives none.
        long pages = size / 8192;
        long part = size % 8192;

        InputStream is = null;
        try {
            long count = pages + (part > 0 ? 1 : 0);
            is = model.openInputStream();

            for (int index = 0; index < count; index++) {
                byte[] buf = new byte[8192];
                // Every page has the same screen-derived size and the page number 1.
                PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                PdfDocument.Page page = document.startPage(info);
                int readBytes = is.read(buf, 0, 8192);

                if (readBytes > 0) {
                    // Each chunk is decoded on its own with exportCharset. StaticLayout wraps it
                    // to the canvas width with a spacing multiplier of 1 and no added spacing.
                    String data = new String(buf, 0, readBytes, exportCharset);
                    StaticLayout layout = new StaticLayout(data,
                            paint,
                            page.getCanvas().getWidth(),
                            Layout.Alignment.ALIGN_NORMAL,
                            1,
                            0,
                            false);

                    // 绘制在每个页面上
                    layout.draw(page.getCanvas());
                    document.finishPage(page);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }

}
