/*
 * Decides how to print a file from its MIME type and drives the matching Android printing path.
 * printFile is the entry point: it stores the file name in filePath, which each path uses as the
 * print job name, then sends PDFs to FilePrintAdapter, images to PrintHelper, and HTML or plain
 * text to an offscreen WebView that is printed once the page loads. Plain text first gets its
 * charset guessed so the WebView decodes it with that encoding. The loading dialog can set
 * cancelled to stop the WebView path from printing, and finishActivity closes the host only when
 * it is a PrintingActivity.
 */
package obbetra.filexpert.view.activity.print;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.print.PrintHelper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.BitmapUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;

@TargetApi(19)
public class PrintController {
    private Activity activity;
    private FileInfo fileModel;
    private String filePath;
    /**
     * Set by either way of dismissing the loading dialog; onPageFinished checks it before
     * printing.
     */
    private boolean cancelled = false;
    /**
     * Created by showProgressDialog, which only the WebView path calls, so it stays null for PDF
     * and image prints.
     */
    private LoadingDialog progressDialog;

    public PrintController(Activity context, FileInfo file) {
        this.activity = context;
        this.fileModel = file;
    }

    // Guesses the text encoding from a byte order mark, else by scanning for UTF-8 sequences; falls back to GBK.
    private String detectCharset(InputStream is) {
        // Kept when no BOM is found and the scan finds no UTF-8 sequence or meets a byte that UTF-8
        // does not allow, and also on empty input or any exception.
        String charset = "GBK";

        byte[] first3Bytes = new byte[3];
        BufferedInputStream bis = null;
        try {
            boolean checked = false;
            bis = new BufferedInputStream(is);
            // Marks the start of the stream so the BOM check below can rewind after reading three
            // bytes.
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1) {
                return charset;
            }
            if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8";
                checked = true;
            }
            // Rewinds to the first byte so the scan below reads the start of the file again,
            // including the bytes just checked.
            bis.reset();

            if (!checked) {
                int loc = 0;

                // Stops at the first byte that decides the guess. A lone 0x80–0xBF byte or any
                // byte of 0xF0 or more gives GBK, and a 0xC0–0xDF lead with a valid trailer sets
                // UTF-8 and is skipped. 0xE0–0xEF followed by two 0x80–0xBF bytes sets UTF-8: E4 B8
                // AD gives UTF-8, while C4 E3 stops at E3 and gives GBK. Pure ASCII runs to the end
                // and stays GBK.
                while ((read = bis.read()) != -1) {
                    loc++;
                    if (read >= 0x80)
                        charset = "GBK";
                    if (read >= 0xF0)
                        break;
                    if (0x80 <= read && read <= 0xBF)
                        break;
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            charset = "UTF-8";
                            continue;
                        } else {
                            break;
                        }
                    } else if (0xE0 <= read && read <= 0xEF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = "UTF-8";
                            }
                        }
                        break;
                    }
                }
                // Writes the number of bytes scanned and the last byte read, in hex, to standard
                // output; when the scan hits the end the byte is -1 and prints as ffffffff.
                System.out.println(loc + " " + Integer.toHexString(read));
            }
        } catch (Exception e) {
        } finally {
            if (bis != null) {
                try {
                    // Closing the buffered stream also closes the stream passed in, so callers
                    // must not reuse it.
                    bis.close();
                } catch (Exception e) {
                }
            }
        }
        return charset;
    }

    private void printWebView(WebView webview) {
        PrintManager mgr = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter();
        // Uses default print attributes; the job is watched only when the host is a
        // PrintingActivity, so that activity closes when the job ends.
        PrintJob job = mgr.print(filePath, printAdapter, new PrintAttributes.Builder().build());
        if (job != null && activity instanceof PrintingActivity) {
            waitForPrintJob(job);
        }
    }

    private void loadWebPage(boolean needGuessEncoding) {
        // The dialog is up before loading starts so the user can cancel while the page loads.
        showProgressDialog();

        WebView view = new WebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        if (needGuessEncoding) {
            // This stream is opened only for detection and is closed by detectCharset; the WebView
            // loads the file separately by URI.
            InputStream stream = fileModel.openInputStream();
            String encode = detectCharset(stream);
            view.getSettings().setDefaultTextEncodingName(encode);
        }

        view.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Prints unless the dialog was dismissed, then hides the dialog whether or not
                // printing started.
                if (!cancelled) {
                    printWebView(view);
                }
                if (progressDialog != null) {
                    progressDialog.hide();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps any navigation inside this WebView instead of handing the
                // URL elsewhere.
                return false;
            }
        });
        // Loads the local file through a file URI built from getPath3.
        view.loadUrl(Uri.fromFile(new File(fileModel.getPath3())).toString());
    }

    /**
     * True only on API 19 or above, for image, PDF, HTML or plain-text types, and not when the
     * device is a Nexus 4 with country code "cn"; a type like "text/plain; charset=utf-8" passes
     * because the text checks use contains.
     */
    public static boolean isPrintable(String mimeType) {
        return AppInfoUtils.isApi19OrAbove()
                && (FileUtils.isImageMimeType(mimeType) || mimeType.equals("application/pdf")
                || mimeType.contains("text/html") || mimeType.contains("text/plain")
        ) && (!AppInfoUtils.isNexus4() || !LocaleUtils.getCountryCode().equals("cn"));
    }

    private void printImage() {
        Bitmap bm = null;
        try {
            // Opens the file twice, once to read the image bounds and once to decode a bitmap
            // sampled against the screen's width and height.
            bm = BitmapUtils.decodeSampledStream(fileModel.openInputStream(), BitmapUtils.getImageBounds(fileModel.openInputStream()), DensityUtils.getScreenWidth(activity), DensityUtils.getScreenHeight(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null bitmap, from a failed decode or a caught exception, just ends the activity.
        if (bm == null) {
            finishActivity();
        } else {
            PrintHelper helper = new PrintHelper(activity);

            // SCALE_MODE_FIT scales the whole image to fit the page without cropping.
            helper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            PrintHelper.OnPrintFinishCallback callback = new PrintHelper.OnPrintFinishCallback() {

                @Override
                public void onFinish() {
                    finishActivity();
                }
            };
            helper.printBitmap(filePath, bm, callback);
        }
    }

    private void showProgressDialog() {
        progressDialog = new LoadingDialog.LoadingDialogBuilder(activity).setMessage(activity.getString(R.string.lo))
                .setActionText(activity.getString(R.string.c5)).setActionListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action button cancels at once: the dialog hides, printing is blocked, and
                // the activity closes.
                progressDialog.hide();
                cancelled = true;
                finishActivity();
            }
        }).setKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key event, not only Back, cancels; the finish is delayed 300 ms after the
                // dialog hides.
                progressDialog.hide();
                cancelled = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                }, 300);
                return true;
            }
        }).build();
        progressDialog.show();
    }

    private void finishActivity() {
        if (activity instanceof PrintingActivity) {
            activity.finish();
        }
    }

    /**
     * Must run before printPdf and the other paths, since it sets filePath, which they use as the
     * job name.
     */
    public void printFile() {
        String name = fileModel.getName();
        this.filePath = name;

        // The type comes from the file name, not its contents; checks run in order: exact PDF,
        // then "image", then HTML, then plain text, and any other type just closes the activity.
        String type = FileUtils.getMimeType(name);
        if (type.equals("application/pdf")) {
            printPdf();
        } else if (type.contains("image")) {
            printImage();
        } else if (type.contains("text/html")) {
            loadWebPage(false);
        } else if (type.contains("text/plain")) {
            loadWebPage(true);
        } else {
            finishActivity();
        }
    }

    /**
     * Polls the job every 100 ms on a new thread until it fails, is cancelled or completes, then
     * finishes the activity on the UI thread; unlike finishActivity it does not check the
     * activity's type.
     */
    public void waitForPrintJob(final PrintJob printJob) {
        new Thread(new Runnable() {
            public void run() {
                while (!printJob.isFailed() && !printJob.isCancelled()
                        && !printJob.isCompleted()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }).start();
    }


    /**
     * Null attributes let the system choose defaults; the returned job is ignored by printFile, so
     * the PDF path never waits on it.
     */
    public PrintJob printPdf() {
        FilePrintAdapter printAdapter = new FilePrintAdapter(activity, fileModel);
        PrintManager mgr = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        return mgr.print(filePath, printAdapter, null);
    }

}
