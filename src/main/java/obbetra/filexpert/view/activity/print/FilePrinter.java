/*
 * Picks a printing route for one file from its MIME type and hands the file to the Android print
 * system. PDFs go through FileDocumentAdapter, and images are decoded to a screen-sized bitmap and
 * sent through PrintHelper. HTML or plain text is loaded into an off-screen WebView, whose print
 * adapter is used once the page finishes loading. A progress dialog covers that load and can
 * cancel it through the shared cancelled flag, and a PrintingActivity host is finished when
 * printing ends or the file cannot be printed.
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
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.DeviceInfo;
import obbetra.filexpert.util2.ImageUtil;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PathUtils;
import obbetra.filexpert.model.implement.FileItem;
import obbetra.filexpert.view.customview.dialog.LoadingDialog;

@TargetApi(19)
public class FilePrinter {
    private Activity activity;
    private FileItem fileModel;
    /**
     * Job name for every route. It is assigned only in printFile, so the other print methods
     * expect printFile to have run first.
     */
    private String filePath;
    private LoadingDialog progressDialog;
    /**
     * Set by the progress dialog's button or key handler, and read when the page finishes loading
     * so that printing can be skipped.
     */
    private boolean cancelled = false;

    public FilePrinter(Activity activity, FileItem fileModel) {
        this.activity = activity;
        this.fileModel = fileModel;
    }

    public void printFile() {
        // The MIME type comes from the file name, not the content. PDF must match exactly and is
        // checked first, then substring checks follow in order, and any other type just closes the
        // host.
        filePath = fileModel.getName();
        String mime = PathUtils.getMimeType(filePath);
        if (mime.equals("application/pdf")) {
            printPdf();
        } else if (mime.contains("image")) {
            printImage();
        } else if (mime.contains("text/html")) {
            printWebPage(false);
        } else if (mime.contains("text/plain")) {
            printWebPage(true);
        } else {
            closeActivity();
        }
    }

    public PrintJob printPdf() {
        FileDocumentAdapter fda = new FileDocumentAdapter(activity, fileModel);
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        String jobName = filePath;
        // No preset attributes are given, so the print dialog's defaults apply.
        return printManager.print(jobName, fda, null);
    }

    private void printImage() {
        Bitmap bitmap = null;
        try {
            // Opens two separate streams, one to read the image bounds and one to decode a copy
            // sampled down toward the screen's width and height.
            bitmap = ImageUtil.decodeSampledBitmap(fileModel.getInputStream(),
                    ImageUtil.readImageBounds(fileModel.getInputStream()),
                    DensityUtils.getScreenWidth(activity), DensityUtils.getScreenHeight(activity));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing file or a failed decode leaves bitmap null, and the host is closed without
        // printing.
        if (bitmap == null) {
            closeActivity();
        } else {
            PrintHelper printHelper = new PrintHelper(activity);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            PrintHelper.OnPrintFinishCallback callback = new PrintHelper.OnPrintFinishCallback() {
                @Override
                public void onFinish() {
                    // The host is closed only after PrintHelper reports that the print finished.
                    closeActivity();
                }
            };
            printHelper.printBitmap(filePath, bitmap, callback);
        }
    }

    private void printWebPage(boolean isTxt) {
        showProgressDialog();
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        if (isTxt) {
            // detectEncoding reads and closes its own stream, separate from the WebView's load
            // through the file URL below.
            String encoding = detectEncoding(fileModel.getInputStream());
            webView.getSettings().setDefaultTextEncodingName(encoding);
        }
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                // The dialog is dismissed whether or not printing starts, and a cancel before the
                // load ends means no job is created.
                if (!cancelled) {
                    printWebView(view);
                }
                if (progressDialog != null) {
                    progressDialog.dismissDialog();
                }
            }
        });
        // Loading is asynchronous, and onPageFinished above starts the print.
        webView.loadUrl(Uri.fromFile(new File(fileModel.getPath())).toString());
    }

    private void showProgressDialog() {
        progressDialog = new LoadingDialog
                .ProgressDialogBuilder(activity)
                .setMessage(activity.getString(R.string.kv))
                .setButtonText(activity.getString(R.string.c4))
                .setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismissDialog();
                        cancelled = true;
                        closeActivity();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Any key event, including Back, cancels the load. Returning true consumes
                        // the event, and closing waits 300 ms after the dismiss.
                        progressDialog.dismissDialog();
                        cancelled = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeActivity();
                            }
                        }, 300);
                        return true;
                    }
                }).build();
        progressDialog.showDialog();
    }

    private void printWebView(WebView webView) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = filePath;

        PrintJob printJob = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        if (printJob != null) {
            // Only a PrintingActivity is watched, because the watcher finishes the activity once
            // the job ends.
            if (activity instanceof PrintingActivity) {
                waitForPrintJob(printJob);
            }
        }
    }

    /**
     * Polls the job every 100 ms on a new thread until it fails, is cancelled or completes, then
     * finishes the activity on the UI thread. An interrupt is only logged and polling goes on.
     */
    public void waitForPrintJob(final PrintJob job) {
        new Thread(new Runnable() {
            public void run() {
                while (!job.isFailed() && !job.isCancelled() && !job.isCompleted()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }).start();
    }

    // Uses the byte order mark if present; otherwise scans for UTF-8 byte sequences, falling back to GBK.
    private String detectEncoding(InputStream is) {
        // Stays true only when one of the three marks matches, and in that case the mark alone
        // decides the result with no byte scan.
        boolean hasBom = true;
        int position = 0;
        // Result if no BOM is found and no UTF-8 sequence appears, including for empty or all-ASCII
        // input, and also when the scan meets a byte that UTF-8 does not allow.
        String encoding = "GBK";
        byte[] head = new byte[3];
        BufferedInputStream fis = null;
        try {
            fis = new BufferedInputStream(is);
            fis.mark(0);
            if (fis.read(head, 0, 3) != -1) {
                // The UTF-16 marks compare only the first two bytes; the third byte read is
                // ignored for them.
                if (head[0] == (byte) 0xFF && head[1] == (byte) 0xFE) {
                    encoding = "UTF-16LE";
                } else if (head[0] == (byte) 0xFE && head[1] == (byte) 0xFF) {
                    encoding = "UTF-16BE";
                } else if (head[0] == (byte) 0xEF && head[1] == (byte) 0xBB && head[2] == (byte) 0xBF) {
                    encoding = "UTF-8";
                } else {
                    hasBom = false;
                }
                fis.reset();
                if (!hasBom) {
                    int read;
                    while ((read = fis.read()) != -1) {
                        position++;
                        // Each byte of 0x80 or above gives GBK unless it starts a valid sequence.
                        if (read >= 128) {
                            encoding = "GBK";
                        }
                        // Bytes 0xF0 and above, or a continuation byte without a lead byte, end
                        // the scan with GBK.
                        if (read >= 240 || (128 <= read && read <= 191)) {
                            break;
                        }
                        // A two-byte lead followed by a continuation byte makes the result UTF-8
                        // and keeps scanning. End of stream reads as -1 and stops the loop.
                        if (192 <= read && read <= 223) {
                            read = fis.read();
                            if (128 <= read && read <= 191) {
                                encoding = "UTF-8";
                                continue;
                            }
                            break;
                        } else if (224 <= read && read <= 239) {
                            read = fis.read();
                            if (128 <= read && read <= 191) {
                                read = fis.read();
                                if (128 <= read && read <= 191) {
                                    encoding = "UTF-8";
                                }
                            }
                            break;
                        }
                    }
                    // Prints the number of loop passes and the last value read, in hex, which is
                    // ffffffff at end of stream.
                    System.out.println(position + " " + Integer.toHexString(read));
                }
            }
        } catch (Exception e) {
        } finally {
            // Closing the buffered wrapper also closes the stream that was passed in.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return encoding;
    }

    private void closeActivity() {
        // Only a PrintingActivity is closed; other hosts are left open.
        if (activity instanceof PrintingActivity) {
            activity.finish();
        }
    }

    public static boolean canPrint(String mimeType) {
        // Printing needs API 19 or later. On such devices the type must be an image, PDF, HTML or
        // plain text, and restricted devices are refused when the locale country is cn.
        if (DeviceInfo.isKitKatOrLater()) {
            return (PathUtils.isImageMimeType(mimeType) || mimeType.equals("application/pdf")
                    || mimeType.contains("text/html") || mimeType.contains("text/plain"))
                    && (!(DeviceInfo.isRestrictedDevice() && LocaleUtils.getCountry().equals("cn")));
        } else {
            return false;
        }
    }
}
