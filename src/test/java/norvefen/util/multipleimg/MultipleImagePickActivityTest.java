/*
 * Runs MultipleImagePickActivity against a Media provider registered under the media authority
 * before each test. The provider answers every query with the same three paths, newest first. One
 * test starts from a preselected image, taps another and presses OK. The other finishes on a
 * single tap. The picked helper checks the activity finished with RESULT_OK and returns its
 * all_path array.
 */
package norvefen.util.multipleimg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class MultipleImagePickActivityTest {

	/** The device's media store: three images, newest first. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row carries one value, so the activity's query must ask for exactly one column.
			MatrixCursor c = new MatrixCursor(projection);
			// This order fixes the grid: position 0 is c.jpg, 1 is b.jpg and 2 is a.jpg.
			for (String p : new String[] { "/sdcard/DCIM/c.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/a.jpg" }) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void media() {
		// Registering before each test means the activity's query at setup already sees the three
		// images.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	private static String[] picked(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getStringArrayExtra("all_path");
	}

	@Test
	public void talkPicksSeveralStartingFromItsSelection() {
		ArrayList<MultipleImageData> selection = new ArrayList<MultipleImageData>();
		MultipleImageData a = new MultipleImageData();
		a.sdcardPath = "/sdcard/DCIM/a.jpg";
		// The preselection travels in dataT with the flag set, so a.jpg starts out picked.
		a.isSeleted = true;
		selection.add(a);
		MultipleImagePickActivity pick = Robolectric.buildActivity(MultipleImagePickActivity.class,
				new Intent().putExtra("m_Type", 3000).putExtra("dataT", selection)).setup().get();
		GridView grid = (GridView) pick.findViewById(R.id.gv_image);
		// Position 0 is c.jpg, which joins the preselected a.jpg.
		grid.performItemClick(null, 0, 0);
		pick.findViewById(R.id.bt_ok).performClick();
		// Both the tapped and the preselected image come back, c.jpg before a.jpg.
		assertArrayEquals(new String[] { "/sdcard/DCIM/c.jpg", "/sdcard/DCIM/a.jpg" }, picked(pick));
	}

	@Test
	public void chatPicksOneImageWithOneTap() {
		MultipleImagePickActivity pick = Robolectric.buildActivity(MultipleImagePickActivity.class,
				new Intent().putExtra("m_Type", 2000)).setup().get();
		((GridView) pick.findViewById(R.id.gv_image)).performItemClick(null, 1, 1);
		assertArrayEquals(new String[] { "/sdcard/DCIM/b.jpg" }, picked(pick));
	}
}
