package obbetra.filexpert.view.activity.print;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen that only hosts a print job: the print classes finish it when the job ends or is
 * cancelled, while any other host activity stays open.
 */
public class PrintingActivity extends AppCompatActivity {
}
