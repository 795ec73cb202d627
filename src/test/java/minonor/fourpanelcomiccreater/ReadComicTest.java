/*
 * Drives the comic reader under Robolectric. Each test saves a comic through the app's own screens
 * and opens it from the home grid, then checks panel stepping, the view's zoom matrix, sharing or
 * deletion. Results are read off the shared Common object from Flow.common(), whose
 * comicCreater.comicNumber is 0 while the whole page is shown and 1 to 4 for a single panel.
 * External storage is mounted before every test because the saved PNG and the share URI live under
 * it.
 */
package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReadComicTest {
	private static final int BLACK = Color.BLACK;
	/**
	 * Centre-pixel colour expected on a step button that can go no further, against BLACK on one
	 * that can; at panel 0, back is GREY and next is BLACK.
	 */
	private static final int GREY = 0xFFBDBDBD;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void readerShowsThePageThenStepsThroughThePanelsAndNeverLeavesThem() {
		ActivityController<? extends Activity> controller = openSavedComic("Cat");
		ReadComicActivity reader = (ReadComicActivity) controller.get();
		ComicCreater comic = Flow.common().comicCreater;
		assertEquals("Cat", reader.getSupportActionBar().getTitle());
		assertEquals(0, comic.comicNumber);
		awaitColor(reader, R.id.backButton, GREY);
		awaitColor(reader, R.id.nextButton, BLACK);

		Flow.tap(reader.findViewById(R.id.back));
		assertEquals(0, comic.comicNumber);
		// Next is clamped at the last panel: taps 1 to 5 give 1, 2, 3, 4, 4.
		for (int step = 1; step <= 5; step++) {
			Flow.tap(reader.findViewById(R.id.next));
			assertEquals(Math.min(step, 4), comic.comicNumber);
		}
		awaitColor(reader, R.id.backButton, BLACK);
		awaitColor(reader, R.id.nextButton, GREY);
		Flow.tap(reader.findViewById(R.id.back));
		assertEquals(3, comic.comicNumber);
		awaitColor(reader, R.id.nextButton, BLACK);

		// After a full stop and restart cycle and an idle looper, the reader view must still draw,
		// with white expected at its centre.
		controller.pause().stop().restart().start().resume().windowFocusChanged(true);
		Flow.idle();
		Bitmap shown = Flow.render(reader.findViewById(R.id.readComic));
		assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void matrixFitsThePageOrZoomsTheChosenPanelAlongItsLongerSide() throws Exception {
		Common app = Flow.common();
		int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
		for (int layout : new int[] {0, 3}) {
			Rect canvas = app.comicCreater.comicInfo[layout];
			// Builds a test page the size of the layout's canvas: a grey background with each
			// panel rect in its own colour, so any sampled pixel shows which area the view is
			// drawing.
			Bitmap page = Bitmap.createBitmap(canvas.width(), canvas.height(), Bitmap.Config.ARGB_8888);
			Canvas painter = new Canvas(page);
			painter.drawColor(Color.GRAY);
			Paint paint = new Paint();
			for (int panel = 1; panel <= 4; panel++) {
				paint.setColor(colours[panel - 1]);
				painter.drawRect(app.comicCreater.layoutInfo[layout][panel], paint);
			}
			app.comicFilesInfo.saveComic(app, page, "layout" + layout);
			// The newest saved file sits at index getComicNum() - 1 of the name list.
			app.comicCreater.comicFileName = app.comicFilesInfo.getFileNames().get(app.comicFilesInfo.getComicNum() - 1);

			ReadComic view = new ReadComic(app);
			view.setCommon(app);
			view.setDisplay(300, 400);
			app.comicCreater.comicNumber = 0;
			view.setMatrix();
			Bitmap shown = draw(view);
			// Fit scale with a 1% margin: layout 0 fits the 400 px height and layout 3 the 300 px
			// width; for a canvas 1200 wide, 300 / 1200 * 0.99 gives 0.2475.
			float scale = (layout == 0 ? 400f / canvas.height() : 300f / canvas.width()) * 0.99f;
			int middle = page.getPixel(canvas.centerX(), canvas.centerY());
			assertEquals(middle, shown.getPixel((int) (150 - 2 + 0), (int) (200)));
			// Two pixels in from the edge on the side the page does not fill, the view is
			// transparent (0): the left edge for layout 0, the top edge for layout 3.
			assertEquals(0, shown.getPixel(layout == 0 ? 2 : 150, layout == 0 ? 200 : 2));
			assertEquals(Color.GRAY, shown.getPixel((int) (150 - canvas.width() * scale / 2 + 2), (int) (200 - canvas.height() * scale / 2 + 2)));

			// Each zoomed panel fills the view along its longer side: a tall panel reaches the top
			// edge at (150, 1) but not the left edge at (1, 200), and a wide one the reverse.
			for (int panel = 1; panel <= 4; panel++) {
				app.comicCreater.comicNumber = panel;
				view.setMatrix();
				shown = draw(view);
				Rect rect = app.comicCreater.layoutInfo[layout][panel];
				boolean tall = rect.height() > rect.width();
				assertEquals(colours[panel - 1], shown.getPixel(150, 200));
				assertEquals(colours[panel - 1], shown.getPixel(tall ? 150 : 1, tall ? 1 : 200));
				assertNotEquals(colours[panel - 1], shown.getPixel(tall ? 1 : 150, tall ? 200 : 1));
			}
		}
	}

	@Test
	public void shareCarriesTheTitleAndTheSavedPng() throws Exception {
		ReadComicActivity reader = (ReadComicActivity) openSavedComic("Cat").get();
		String file = Flow.common().comicFilesInfo.getFileNames().get(0);
		Intent share = Flow.shareIntent(reader);
		assertEquals("Cat", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/png", share.getType());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Comics/" + file)),
				share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteRemovesTheComicAndItsEntriesAndGoesHome() {
		ReadComicActivity reader = (ReadComicActivity) openSavedComic("Cat").get();
		ComicFilesInfo files = Flow.common().comicFilesInfo;
		File png = new File(files.getDirectoryPath() + files.getFileNames().get(0));
		assertTrue(png.exists());

		Flow.choose(reader, R.id.action_deleteComic);
		Flow.press("Accept");

		assertFalse(png.exists());
		assertEquals(0, files.getComicNum());
		assertEquals(0, files.getFileNames().size());
		assertTrue(reader.isFinishing());
		assertTrue(Flow.next(reader) instanceof MainActivity);
	}

	/** Makes a comic with the app, saves it and opens it from home. */
	private static ActivityController<? extends Activity> openSavedComic(String title) {
		ComicPreviewActivity preview = Flow.newComic(Flow.home(), 0);
		Flow.retitle(preview, title);
		MainActivity home = Flow.save(preview);
		GridView grid = (GridView) home.findViewById(R.id.comicGrid);
		// The saved comic is the grid's only item, so position 0 is clicked; idling lets the
		// click's work run before the started reader is fetched.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Flow.idle();
		return Flow.nextController(home);
	}

	private static Bitmap draw(ReadComic view) {
		Bitmap shown = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		return shown;
	}

	/**
	 * Button icons arrive asynchronously through Picasso, so this polls up to 100 times, reading
	 * the icon's centre pixel and letting Picasso deliver between tries. On failure it reports the
	 * last colour seen, which stays 0 if the drawable never became a BitmapDrawable.
	 */
	private static void awaitColor(Activity screen, int id, int colour) {
		ImageView button = (ImageView) screen.findViewById(id);
		int seen = 0;
		for (int i = 0; i < 100; i++) {
			if (button.getDrawable() instanceof BitmapDrawable) {
				Bitmap icon = ((BitmapDrawable) button.getDrawable()).getBitmap();
				seen = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
				if (seen == colour) return;
			}
			Flow.letPicassoDeliver();
		}
		assertEquals(colour, seen);
	}
}
