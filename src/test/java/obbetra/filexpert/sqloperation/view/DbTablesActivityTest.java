package obbetra.filexpert.sqloperation.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;

import obbetra.filexpert.R;
import obbetra.filexpert.sqloperation.SqlHelper;
import obbetra.filexpert.sqloperation.adapter.SortOrderAdapter;
import obbetra.filexpert.view.operation.dialog.DialogView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SQLite editor on a real database file: the picked file opens its table list, a table opens
 * its rows, the sort button orders them by a column, a row is edited, and a typed statement runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DbTablesActivityTest {

    private static View rowWithText(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = (TextView) child.findViewById(textId);
            if (label != null && text.contentEquals(label.getText())) {
                return child;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The cell texts of the first data row of the table screen. */
    private static String firstRow(SqlTabDatasActivity activity) {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.sql_rows);
        ViewGroup cells = (ViewGroup) ((ViewGroup) rows.getChildAt(0).findViewById(R.id.x2)).getChildAt(0);
        String text = "";
        for (int i = 0; i < cells.getChildCount(); i++) {
            text += (i > 0 ? "|" : "") + ((TextView) cells.getChildAt(i)).getText();
        }
        return text;
    }

    private static File shopDatabase() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shop.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE fruit (name TEXT, qty INTEGER)");
        db.execSQL("INSERT INTO fruit VALUES ('pear', 5), ('apple', 3), ('fig', 9)");
        db.execSQL("CREATE TABLE note (body TEXT)");
        db.close();
        return file;
    }

    @Test
    public void aTypedSelectListsItsResultAndAFaultyStatementShowsItsError() {
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        SqlHelper.selectDatabase(picker, shopDatabase().getPath());
        SqlCommondActivity command = Robolectric.buildActivity(SqlCommondActivity.class).setup().get();
        EditText input = (EditText) command.findViewById(R.id.vv);
        input.setText("UPDATE fruits SET qty = 1");
        command.findViewById(R.id.fz).performClick();
        assertTrue(((TextView) command.findViewById(R.id.vz)).getText().toString().contains("no such table: fruits"));

        input.setText("SELECT name FROM fruit WHERE qty < 6 ORDER BY name;");
        command.findViewById(R.id.fz).performClick();
        SqlTabDatasActivity result = Robolectric.buildActivity(SqlTabDatasActivity.class,
                shadowOf(command).getNextStartedActivity()).setup().get();
        assertEquals(2 + 2, ((RecyclerView) result.findViewById(R.id.sql_rows)).getAdapter().getItemCount());
        assertEquals("apple", firstRow(result));
    }

    @Test
    public void listsTheTablesOfAPickedFileAndShowsAndSortsTheRowsOfOne() {
        File file = shopDatabase();
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        SqlHelper.openDbTables(picker, file.getPath(), "shop.db");
        DbTablesActivity tables = Robolectric.buildActivity(DbTablesActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) tables.findViewById(R.id.sql_tables);
        rowWithText(list, R.id.ww, "note");
        rowWithText(list, R.id.ww, "fruit").findViewById(R.id.eq).performClick();

        SqlTabDatasActivity rows = Robolectric.buildActivity(SqlTabDatasActivity.class,
                shadowOf(tables).getNextStartedActivity()).setup().get();
        assertEquals(3 + 2, ((RecyclerView) rows.findViewById(R.id.sql_rows)).getAdapter().getItemCount());
        assertEquals("pear|5", firstRow(rows));

        rows.findViewById(R.id.k8).performClick();
        View descendingByQty = new View(rows);
        descendingByQty.setTag("qty0");
        ((SortOrderAdapter) ((RecyclerView) rows.getSortPopup().getContentView()).getAdapter()).onClick(descendingByQty);
        ShadowLooper.idleMainLooper();
        assertEquals("fig|9", firstRow(rows));

        // a row opens its fields; OK writes the edited value back to the file
        ((RecyclerView) rows.findViewById(R.id.sql_rows)).getChildAt(0).findViewById(R.id.x2).performClick();
        ShadowLooper.idleMainLooper();
        Dialog editor = ShadowDialog.getLatestDialog();
        RecyclerView fields = (RecyclerView) ((ViewGroup) editor.findViewById(R.id.jf)).getChildAt(1);
        ((EditText) rowWithText(fields, R.id.g6, "qty").findViewById(R.id.g7)).setText("12");
        editor.findViewById(R.id.in).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("fig|12", firstRow(rows));

        // the command screen runs a statement on the same file
        tables.findViewById(R.id.k8).performClick();
        SqlCommondActivity command = Robolectric.buildActivity(SqlCommondActivity.class,
                shadowOf(tables).getNextStartedActivity()).setup().get();
        ((EditText) command.findViewById(R.id.vv)).setText("DELETE FROM fruit WHERE qty > 4");
        command.findViewById(R.id.fz).performClick();
        assertEquals("2", ((TextView) command.findViewById(R.id.vz)).getText().toString());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor left = db.rawQuery("SELECT name, qty FROM fruit", null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("apple", left.getString(0));
        left.close();
        db.close();
    }

    /** The two blank rows under a table's rows are no rows: tapping one opens nothing. */
    @Test
    public void tappingTheBlankRowUnderATableOpensNothing() {
        File file = shopDatabase();
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        SqlHelper.openDbTables(picker, file.getPath(), "shop.db");
        DbTablesActivity tables = Robolectric.buildActivity(DbTablesActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        rowWithText((RecyclerView) tables.findViewById(R.id.sql_tables), R.id.ww, "fruit").findViewById(R.id.eq).performClick();
        SqlTabDatasActivity rows = Robolectric.buildActivity(SqlTabDatasActivity.class,
                shadowOf(tables).getNextStartedActivity()).setup().get();

        ((RecyclerView) rows.findViewById(R.id.sql_rows)).getChildAt(3).findViewById(R.id.x2).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Scrolling through the fields of a wide row and pressing OK leaves the row as it was. */
    @Test
    public void scrollingTheFieldsOfAWideRowChangesNoneOfThem() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        String columns = "", values = "";
        for (int i = 0; i < 30; i++) {
            columns += (i > 0 ? ", " : "") + "c" + i + " TEXT";
            values += (i > 0 ? ", " : "") + "'v" + i + "'";
        }
        db.execSQL("CREATE TABLE wide (" + columns + ")");
        db.execSQL("INSERT INTO wide VALUES (" + values + ")");
        db.close();
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        SqlHelper.openDbTables(picker, file.getPath(), "wide.db");
        DbTablesActivity tables = Robolectric.buildActivity(DbTablesActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        rowWithText((RecyclerView) tables.findViewById(R.id.sql_tables), R.id.ww, "wide").findViewById(R.id.eq).performClick();
        SqlTabDatasActivity rows = Robolectric.buildActivity(SqlTabDatasActivity.class,
                shadowOf(tables).getNextStartedActivity()).setup().get();

        ((RecyclerView) rows.findViewById(R.id.sql_rows)).getChildAt(0).findViewById(R.id.x2).performClick();
        ShadowLooper.idleMainLooper();
        Dialog editor = ShadowDialog.getLatestDialog();
        RecyclerView fields = (RecyclerView) ((ViewGroup) editor.findViewById(R.id.jf)).getChildAt(1);
        for (int i = 0; i < 30; i++) {
            fields.scrollBy(0, 200);
            ShadowLooper.idleMainLooper();
        }
        editor.findViewById(R.id.in).performClick();
        ShadowLooper.idleMainLooper();

        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("SELECT * FROM wide", null);
        row.moveToFirst();
        String stored = "", expected = "";
        for (int i = 0; i < 30; i++) {
            stored += row.getString(i) + " ";
            expected += "v" + i + " ";
        }
        row.close();
        db.close();
        assertEquals(expected, stored);
    }

    private static DialogView dialogView(View view) {
        if (view instanceof DialogView) {
            return (DialogView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DialogView found = dialogView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The drawer's SQL entry: the picker's button names a new database, which is made and opened. */
    @Test
    public void theNewDatabaseButtonCreatesTheFileAndOpensItsTables() throws InterruptedException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated", dir, "Internal storage", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsEmulated(true).build());
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), SqlFileChoiceActivity.class)
                .putExtra("is_cut", false).putExtra("operation_title", "SQL").putExtra("src_data_id", 512);
        SqlFileChoiceActivity picker = Robolectric.buildActivity(SqlFileChoiceActivity.class, drawer).setup().get();
        for (int i = 0; i < 1000 && "/".equals(picker.fileFragment.getCurrentPath()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        picker.findViewById(R.id.wx).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.id)).setText("stock");
        dialogView(root).getmPositiveButton().performClick();

        assertTrue(new File(dir, "stock.db").isFile());
        assertEquals(DbTablesActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
