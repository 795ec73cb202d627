/*
 * With external storage mounted before each test, checks the home grid. Saved comics appear newest
 * first, titles are cut to 22 characters, and a portrait layout gives a portrait thumbnail. Titles
 * and file names are reversed together, so a tap opens the matching comic. A long press deletes
 * only after Accept. The rate menu opens the store page of the app's own package id.
 */
package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void homeShowsSavedComicsNewestFirstWithThumbnailAndTitleCutTo22() {
		// A fresh install shows an empty grid.
		MainActivity home = Flow.home();
		assertEquals(0, ((GridView) home.findViewById(R.id.comicGrid)).getCount());

		ComicPreviewActivity preview = Flow.newComic(home, 0);
		Flow.retitle(preview, "Cat");
		home = Flow.save(preview);
		preview = Flow.newComic(home, 4);
		// Layout 4 is 870 by 1440, portrait, so the thumbnail checked below must be taller than it
		// is wide.
		Flow.retitle(preview, "A title longer than twenty-two letters");
		home = Flow.save(preview);

		GridView grid = (GridView) home.findViewById(R.id.comicGrid);
		assertEquals(2, grid.getCount());
		// "A title longer than tw" is exactly the first 22 characters, spaces included.
		assertEquals("A title longer than tw", title(grid, 0));
		assertEquals("Cat", title(grid, 1));
		ImageView thumbnail = (ImageView) grid.getChildAt(0).findViewById(R.id.comicPreviews);
		Flow.awaitImage(thumbnail);
		assertTrue(thumbnail.getDrawable().getIntrinsicHeight() > thumbnail.getDrawable().getIntrinsicWidth());
	}

	/**
	 * The comics are saved directly, before home opens. With three entries the middle one keeps
	 * index 1, so the checks at both ends show whether titles and file names moved together.
	 */
	@Test
	public void homeReversesBothListsTogetherForAnOddCount() {
		ComicFilesInfo files = Flow.common().comicFilesInfo;
		for (String title : new String[] {"one", "two", "three"}) {
			files.saveComic(Flow.common(), Bitmap.createBitmap(698, 1748, Bitmap.Config.ARGB_8888), title);
		}
		MainActivity home = Flow.home();
		GridView grid = (GridView) home.findViewById(R.id.comicGrid);
		assertEquals("three", title(grid, 0));
		assertEquals("two", title(grid, 1));
		assertEquals("one", title(grid, 2));
		// Grid position 2 holds the oldest file, index 0, while ComicFilesInfo itself stays in
		// save order.
		assertEquals(files.getFileNames().get(0), grid.getItemAtPosition(2));

		// Tapping position 0 must load the newest comic, file index 2 with title "three", into
		// comicCreater and then start ReadComicActivity.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Flow.idle();
		assertEquals(files.getFileNames().get(2), Flow.common().comicCreater.comicFileName);
		assertEquals("three", Flow.common().comicCreater.comicTitleName);
		assertTrue(Flow.next(home) instanceof ReadComicActivity);
	}

	@Test
	public void longPressDeletesTheSavedComicOnlyAfterConfirming() {
		ComicFilesInfo files = Flow.common().comicFilesInfo;
		files.saveComic(Flow.common(), Bitmap.createBitmap(698, 1748, Bitmap.Config.ARGB_8888), "old");
		files.saveComic(Flow.common(), Bitmap.createBitmap(698, 1748, Bitmap.Config.ARGB_8888), "new");
		// The newer comic is index 1 in ComicFilesInfo but position 0 in the grid.
		File newest = new File(Environment.getExternalStorageDirectory(), "Comics/" + files.getFileNames().get(1));
		MainActivity home = Flow.home();
		GridView grid = (GridView) home.findViewById(R.id.comicGrid);

		// The long-click listener is called directly for position 0; Cancel must leave both comics
		// in place.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		Flow.press("Cancel");
		assertEquals(2, files.getComicNum());
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		Flow.press("Accept");

		// After Accept, the newest PNG is gone, only "old" is left in both lists, and the grid
		// shows its file name.
		assertFalse(newest.exists());
		assertEquals("[old]", files.getComicNames().toString());
		assertEquals(1, files.getFileNames().size());
		assertEquals(1, grid.getCount());
		assertEquals(files.getFileNames().get(0), grid.getItemAtPosition(0));
	}

	@Test
	public void rateOpensTheStorePageOfTheApp() {
		MainActivity home = Flow.home();
		Flow.choose(home, R.id.action_rate);
		Flow.press("Accept");
		// The store intent is taken from what home started after the rate dialog's Accept.
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=minonor.fourpanelcomiccreater"), store.getData());
	}

	/**
	 * getChildAt counts only the rows laid out on screen, so the position must be one that is
	 * currently shown.
	 */
	static String title(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.comicTitles)).getText().toString();
	}
}
