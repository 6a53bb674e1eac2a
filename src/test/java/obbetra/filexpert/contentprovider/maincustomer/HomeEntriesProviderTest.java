package obbetra.filexpert.contentprovider.maincustomer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obbetra.filexpertcore.contentprovider.navigation.NavigationContentContract;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeEntriesProviderTest {
	private static final Uri HOME = Uri.parse("content://obbetra.filexpertcore.contentprovider.maincustomer");
	private static final Uri NAVIGATION = Uri.parse("content://obbetra.filexpertcore.contentprovider.navigation");

	@Test
	public void homeEntriesAreAddedAndRemoved() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int id : new int[] { 3, 13 }) {
			ContentValues values = new ContentValues();
			values.put("contentid", id);
			values.put("contenttype", 2);
			resolver.insert(HOME, values);
		}
		assertEquals(1, resolver.delete(HOME, "contentid = ?", new String[] { "3" }));

		Cursor cursor = resolver.query(HOME, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(13, cursor.getInt(cursor.getColumnIndex("contentid")));
	}

	@Test
	public void navigationRowsCountTheCategoriesOnly() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor cursor = resolver.query(NAVIGATION, null, null, null, "contentid ASC");
		assertEquals(NavigationContentContract.state.length + NavigationContentContract.keeper.length, cursor.getCount());
		cursor.moveToPosition(11);
		assertEquals(0, cursor.getInt(cursor.getColumnIndex("_count")));
		cursor.moveToPosition(12);
		assertEquals(-1, cursor.getInt(cursor.getColumnIndex("_count")));

		ContentValues values = new ContentValues();
		values.put("_count", 7);
		assertEquals(1, resolver.update(NAVIGATION, values, "contentid", new String[] { "3" }));
		Cursor images = resolver.query(NAVIGATION, null, "_data", new String[] { "3" }, null);
		images.moveToFirst();
		assertEquals(7, images.getInt(images.getColumnIndex("_count")));
	}
}
