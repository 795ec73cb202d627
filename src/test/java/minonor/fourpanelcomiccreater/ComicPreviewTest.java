/*
 * Drives the comic preview screen through Flow and checks the shared ComicCreater in Common,
 * ComicFilesInfo, toasts and the files written. It covers opening each of the five layouts, the
 * title dialog, title shrinking, save with and without storage, share, delete, and leaving with
 * back. Helpers at the end count drawn pixels, bound the title ink, decode PNGs and read internal
 * text files.
 */
package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ComicPreviewTest {
	/**
	 * Expected width and height of comicPreview for layout indexes 0 to 4; for example, layout 1
	 * is 1308 by 968, the size the save test decodes.
	 */
	private static final int[][] CANVAS = {{698, 1748}, {1308, 968}, {698, 1268}, {1168, 798}, {870, 1440}};

	@Test
	public void eachLayoutOpensABlankComicOfItsSizeAndATouchHighlightsTheArea() {
		MainActivity home = Flow.home();
		// Each pass goes through the add button and the layout dialog again, so all five comics
		// are opened from the same home screen.
		for (int layout = 0; layout < 5; layout++) {
			home.findViewById(R.id.addComic).performClick();
			Flow.idle();
			GridView previews = (GridView) Flow.dialog().findViewById(R.id.layoutGrid);
			assertEquals(5, previews.getCount());
			// The grid cell's preview is loaded by Picasso, so the test waits for its drawable
			// before picking; it fails with "image never loaded" otherwise.
			Flow.awaitImage((ImageView) previews.getChildAt(layout).findViewById(R.id.layoutPreviews));
			Flow.pick(previews, layout);
			ComicPreviewActivity preview = Flow.next(home);

			ComicCreater comic = Flow.common().comicCreater;
			assertEquals(CANVAS[layout][0], comic.comicPreview.getWidth());
			assertEquals(CANVAS[layout][1], comic.comicPreview.getHeight());
			assertEquals("Title", comic.titleText);
			// Area 0 of a layout is the title band; a new comic must already show opaque text
			// there, from the default "Title".
			Rect band = comic.layoutInfo[layout][0];
			assertTrue(darkPixels(comic.titlePreview, band) > 0);
			for (int panel = 1; panel <= 4; panel++) {
				Rect rect = comic.layoutInfo[layout][panel];
				// On a new comic, the centre of each panel 1 to 4 is white.
				assertEquals(Color.WHITE, comic.comicPreview.getPixel(rect.centerX(), rect.centerY()));
			}

			View view = preview.findViewById(R.id.comicPreviewImage);
			for (int area : new int[] {0, 3}) {
				Rect rect = comic.layoutInfo[layout][area];
				// The point sits an eighth in from the left and a quarter down the area. onPreview
				// converts it by scaling by shown width over canvas width and adding the centring
				// offset; for example, a 698-wide canvas shown 349 wide gives a scale of 0.5, so x
				// = 100 lands at offset + 50.
				float[] at = Flow.onPreview(preview, rect.left + rect.width() / 8, rect.top + rect.height() / 4);
				int before = Flow.render(view).getPixel((int) at[0], (int) at[1]);
				// Only DOWN is sent, so the pressed state is rendered; the pixel must turn bluish
				// and differ from what it was before.
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
				int during = Flow.render(view).getPixel((int) at[0], (int) at[1]);
				assertTrue("area " + area, Color.blue(during) > Color.red(during) && during != before);
				// The gesture ends with CANCEL rather than UP, so it never completes as a tap, and
				// the next area's DOWN starts a new gesture.
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
			}
		}
	}

	@Test
	public void titleDialogDrawsTheTypedTitleInTheChosenFontAndCancelOrNothingTypedKeepsIt() {
		ComicPreviewActivity preview = Flow.newComic(Flow.home(), 0);
		ComicCreater comic = Flow.common().comicCreater;
		// An untitled copy kept to prove later that the title bitmap really changed.
		Bitmap untitled = comic.titlePreview.copy(Bitmap.Config.ARGB_8888, false);

		Flow.touchArea(preview, 0);
		TextView live = (TextView) Flow.dialog().findViewById(R.id.editPreview);
		((EditText) Flow.dialog().findViewById(R.id.textBox)).setText("Cat");
		// The dialog's preview text follows the text box as it is typed.
		assertEquals("Cat", live.getText().toString());
		ListView fonts = (ListView) Flow.dialog().findViewById(R.id.selectFont);
		assertEquals(7, fonts.getCount());
		Flow.pick(fonts, 2);
		// Both the picked row and the live preview must use a non-default typeface after choosing
		// font 2.
		assertNotEquals(Typeface.DEFAULT, ((TextView) fonts.getChildAt(2)).getTypeface());
		assertNotEquals(Typeface.DEFAULT, live.getTypeface());
		Flow.press("OK");
		assertEquals("Cat", comic.titleText);
		// fontType records the list index of the chosen font.
		assertEquals(2, comic.fontType);
		assertFalse(comic.titlePreview.sameAs(untitled));
		Bitmap titled = comic.titlePreview.copy(Bitmap.Config.ARGB_8888, false);

		Flow.touchArea(preview, 0);
		((EditText) Flow.dialog().findViewById(R.id.textBox)).setText("Dog");
		// Cancel discards the typed "Dog", so both the title text and the title bitmap stay as
		// they were after "Cat".
		Flow.press("Cancel");
		assertEquals("Cat", comic.titleText);
		assertTrue(comic.titlePreview.sameAs(titled));

		// Pressing OK without typing anything keeps the earlier title.
		Flow.touchArea(preview, 0);
		Flow.press("OK");
		assertEquals("Cat", comic.titleText);
		assertTrue(comic.titlePreview.sameAs(titled));
	}

	@Test
	public void aTitleTooWideForTheBandShrinksUntilItFitsTheBandLessFortyPixels() {
		ComicCreater comic = Flow.common().comicCreater;
		// Layout and preview are set directly on ComicCreater, with no screen involved.
		comic.setLayoutType(0);
		comic.createComicPreview(Flow.common());
		Rect band = comic.layoutInfo[0][0];

		comic.editTitlePreview(Flow.common(), "A very long title that cannot fit the band at all");
		Rect wide = ink(comic.titlePreview);
		// The drawn span must fit within the band less 40 pixels but not go below the band less
		// 80; for a band 600 wide that means 521 to 560 columns. The +1 is there because ink's
		// right edge is inclusive.
		assertTrue(wide.width() + 1 <= band.width() - 40);
		assertTrue(wide.width() + 1 > band.width() - 80);

		comic.editTitlePreview(Flow.common(), "Ab");
		Rect narrow = ink(comic.titlePreview);
		// A short title is not stretched to fill the band: it is less than a quarter of the band
		// wide, yet more than 38 rows tall.
		assertTrue(narrow.width() + 1 < band.width() / 4);
		assertTrue(narrow.height() + 1 > 38);
	}

	@Test
	public void saveWritesThePngAndBothListsAndHomeShowsItFirst() throws Exception {
		// Save writes to external storage, so it is mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComicPreviewActivity preview = Flow.newComic(Flow.home(), 1);
		Flow.retitle(preview, "Cat");
		MainActivity home = Flow.save(preview);

		assertEquals(preview.getString(R.string.saveComplete), ShadowToast.getTextOfLatestToast());
		ComicFilesInfo files = Flow.common().comicFilesInfo;
		assertEquals(1, files.getComicNum());
		assertEquals("Cat", files.getComicNames().get(0));
		String name = files.getFileNames().get(0);
		// The file name is the title, then 14 digits, then .png.
		assertTrue(name, name.matches("Cat\\d{14}\\.png"));
		// The PNG lands under Comics in external storage, at layout 1's size, with a white corner
		// pixel.
		Bitmap saved = decode(new File(Environment.getExternalStorageDirectory(), "Comics/" + name));
		assertEquals(1308, saved.getWidth());
		assertEquals(968, saved.getHeight());
		assertEquals(Color.WHITE, saved.getPixel(2, 2));
		// Internal storage holds the two index files, each with one line per comic, in matching
		// order.
		assertEquals(name + "\n", read("filenameslist.txt"));
		assertEquals("Cat\n", read("titlelist.txt"));

		GridView grid = (GridView) home.findViewById(R.id.comicGrid);
		assertEquals(1, grid.getCount());
		// The home grid's items are file names, and the new comic is at position 0.
		assertEquals(name, grid.getItemAtPosition(0));
	}

	@Test
	public void saveWithoutStorageShowsTheStorageToastAndKeepsEverything() {
		// Storage is never marked as mounted here, so save must fail.
		ComicPreviewActivity preview = Flow.newComic(Flow.home(), 0);
		Flow.choose(preview, R.id.action_saveComic);

		assertEquals(preview.getString(R.string.sdExist), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Flow.common().comicFilesInfo.getComicNum());
		// Nothing must be written, the preview must remain, and no screen must start.
		assertFalse(new File(preview.getFilesDir(), "filenameslist.txt").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Comics").exists());
		assertTrue(Flow.common().comicCreater.comicPreview != null);
		assertNull(shadowOf(preview).getNextStartedActivity());
	}

	@Test
	public void shareCarriesTheCurrentTitleAndThePngOfTheComic() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComicPreviewActivity preview = Flow.newComic(Flow.home(), 2);
		Flow.retitle(preview, "Cat");

		// Flow.shareIntent reads the intent that the action bar's ShareActionProvider stores in
		// its history model.
		Intent share = Flow.shareIntent(preview);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertEquals("Cat", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream extra is a file URI; it is decoded as a PNG of layout 2's size, 698 by 1268.
		Bitmap shared = decode(new File(stream.getPath()));
		assertEquals(698, shared.getWidth());
		assertEquals(1268, shared.getHeight());
	}

	@Test
	public void deleteGivesABlankComicOfTheSameLayoutAndBackDiscardsAndGoesHome() throws Exception {
		ComicPreviewActivity preview = Flow.newComic(Flow.home(), 3);
		ComicCreater comic = Flow.common().comicCreater;
		// A copy of the untitled band, to show that delete restores it exactly.
		Bitmap blank = comic.titlePreview.copy(Bitmap.Config.ARGB_8888, false);
		Flow.retitle(preview, "Cat");

		Flow.choose(preview, R.id.action_deleteComic);
		Flow.press("Cancel");
		assertEquals("Cat", comic.titleText);
		Flow.choose(preview, R.id.action_deleteComic);
		// Accept resets to a blank comic in the same layout 3, 1168 wide, and the share text
		// follows the reset title.
		Flow.press("Accept");
		assertEquals("Title", comic.titleText);
		assertEquals(3, comic.getLayoutType());
		assertEquals(1168, comic.comicPreview.getWidth());
		assertTrue(comic.titlePreview.sameAs(blank));
		assertEquals("Title", Flow.shareIntent(preview).getStringExtra(Intent.EXTRA_TEXT));

		// Cancel on the back dialog keeps the comic and starts nothing; Accept clears comicPreview
		// and opens home.
		preview.onBackPressed();
		Flow.press("Cancel");
		assertTrue(comic.comicPreview != null);
		assertNull(shadowOf(preview).getNextStartedActivity());
		preview.onBackPressed();
		Flow.press("Accept");
		assertNull(comic.comicPreview);
		assertTrue(Flow.next(preview) instanceof MainActivity);
	}

	/**
	 * Counts pixels with alpha above 128 in the area; right and bottom are exclusive.
	 */
	static int darkPixels(Bitmap bitmap, Rect area) {
		int dark = 0;
		for (int y = area.top; y < area.bottom; y++) {
			for (int x = area.left; x < area.right; x++) {
				if (Color.alpha(bitmap.getPixel(x, y)) > 128) dark++;
			}
		}
		return dark;
	}

	/** The bounds of the drawn pixels in the top 200 rows, where the title band lies. */
	private static Rect ink(Bitmap bitmap) {
		// The rectangle starts inverted, so the first drawn pixel sets all four edges; right and
		// bottom hold the last drawn column and row. If nothing is drawn, it stays inverted and
		// its width is negative.
		Rect ink = new Rect(bitmap.getWidth(), 200, -1, -1);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
					ink.set(Math.min(ink.left, x), Math.min(ink.top, y), Math.max(ink.right, x), Math.max(ink.bottom, y));
				}
			}
		}
		return ink;
	}

	/**
	 * BitmapFactory.decodeStream returns null for data it cannot decode, so callers would fail on
	 * the size checks.
	 */
	static Bitmap decode(File png) throws Exception {
		java.io.FileInputStream in = new java.io.FileInputStream(png);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	/**
	 * Reads the whole file from internal storage as UTF-8 text.
	 */
	private static String read(String name) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(
				new File(Flow.common().getFilesDir(), name).toPath()), "UTF-8");
	}
}
