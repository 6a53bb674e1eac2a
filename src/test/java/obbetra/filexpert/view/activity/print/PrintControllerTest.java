package obbetra.filexpert.view.activity.print;

import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintControllerTest.PrintService.class, PrintControllerTest.Browser.class})
public class PrintControllerTest {

	/** The system's print service: it takes the job and keeps its document adapter. */
	@Implements(PrintManager.class)
	public static class PrintService {
		static String jobName;
		static PrintDocumentAdapter document;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
			jobName = name;
			document = adapter;
			return null;
		}
	}

	/** The page view that lays out a text file for printing: it keeps the settings it was given. */
	@Implements(WebView.class)
	public static class Browser extends ShadowWebView {
		static WebSettings settings;

		@Override
		@Implementation
		protected WebSettings getSettings() {
			return settings = super.getSettings();
		}
	}

	/** A UTF-8 text file whose letters are all two-byte sequences is laid out for printing as UTF-8. */
	@Test
	public void printsCyrillicTextAsUtf8() throws Exception {
		File txt = new File(Environment.getExternalStorageDirectory(), "letter.txt");
		Files.write(txt.toPath(), "\u041f\u0440\u0438\u0432\u0435\u0442, \u043c\u0438\u0440".getBytes("UTF-8"));
		PrintingActivity host = Robolectric.buildActivity(PrintingActivity.class).setup().get();

		OperationViewHelper.showPrintDialog(host, null, ModelProvider.getModelByName(txt.getPath()));
		ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("UTF-8", Browser.settings.getDefaultTextEncodingName());
	}

	/** Printing a PDF from the print dialog hands the print service a document of its pages, written as the file's bytes. */
	@Test
	public void printsAPdfAsItsBytes() throws Exception {
		File pdf = new File(Environment.getExternalStorageDirectory(), "doc.pdf");
		byte[] bytes = "%PDF-1.4\n1 0 obj << /Type /Pages /Kids [] /Count 2 >> endobj\n%%EOF\n".getBytes("ISO-8859-1");
		Files.write(pdf.toPath(), bytes);
		PrintingActivity host = Robolectric.buildActivity(PrintingActivity.class).setup().get();

		OperationViewHelper.showPrintDialog(host, null, ModelProvider.getModelByName(pdf.getPath()));
		ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("doc.pdf", PrintService.jobName);

		PrintDocumentAdapter document = PrintService.document;
		final PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
		document.onStart();
		document.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
				new PrintDocumentAdapter.LayoutResultCallback() {
					@Override
					public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
						laidOut[0] = info;
					}
				}, null);
		assertEquals(2, laidOut[0].getPageCount());

		File out = new File(host.getCacheDir(), "spool");
		try (FileOutputStream spool = new FileOutputStream(out)) {
			document.onWrite(new PageRange[] {PageRange.ALL_PAGES}, new ParcelFileDescriptor(spool.getFD()),
					new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
					});
		}
		assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
	}
}
