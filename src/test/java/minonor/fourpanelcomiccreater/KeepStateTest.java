/*
 * Drives the comic screens through Robolectric controllers and checks that the preview, the panel
 * and photo editors, the overlay and text editors, the reader and the shared ComicCreater come
 * back unchanged after Flow.afterProcessDeath. Each check compares rendered bitmaps and view
 * values taken before and after the restart. Every step reassigns the controller variable, and
 * later lookups must use the new one. The later tests cover when the state file is written, a
 * direct save-and-load round trip of every bitmap slot, and how counting actions in tens decides
 * when the interstitial is shown.
 */
package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KeepStateTest {
	@Test
	public void thePreviewThePanelEditorAndThePhotoEditorComeBackAfterTheProcessDies() {
		ActivityController<? extends Activity> screen = Flow.newComicScreen(Flow.home(), 1);
		Flow.retitle((ComicPreviewActivity) screen.get(), "Cat");
		// A copy, so the check after the restart compares against pixels held outside the comic
		// object that the restore replaces.
		Bitmap title = Flow.common().comicCreater.titlePreview.copy(Bitmap.Config.ARGB_8888, false);

		screen = Flow.afterProcessDeath(screen);
		ComicCreater comic = Flow.common().comicCreater;
		assertEquals("Cat", comic.titleText);
		assertTrue(comic.titlePreview.sameAs(title));
		// After the restore, the full comic preview must be rebuilt at a width of 1308, and the
		// serialized flag must be false again.
		assertEquals(1308, comic.comicPreview.getWidth());
		assertFalse(comic.serialized);

		// Touching panel 2 opens its editor, and each step then moves to the screen it started.
		// The photo editor gets a drag, one right turn, a vertical flip and size 70.
		Flow.touchArea((ComicPreviewActivity) screen.get(), 2);
		screen = Flow.nextController(screen.get());
		Flow.tap(screen.get().findViewById(R.id.selectGallery));
		Flow.pickImage(screen.get(), Flow.halves(300, 200));
		screen = Flow.nextController(screen.get());
		View view = screen.get().findViewById(R.id.editGalleryPreviewImage);
		Flow.drag(view, 10, 10, 20, -15);
		Flow.tap(screen.get().findViewById(R.id.rightRotate));
		Flow.tap(screen.get().findViewById(R.id.flipV));
		((SeekBar) screen.get().findViewById(R.id.SizeSeekBar)).setProgress(70);
		// Rendered now so that the restored editor can be checked pixel for pixel against it.
		Bitmap shown = Flow.render(view);

		screen = Flow.afterProcessDeath(screen);
		view = screen.get().findViewById(R.id.editGalleryPreviewImage);
		assertTrue(Flow.render(view).sameAs(shown));
		assertEquals(70, ((SeekBar) screen.get().findViewById(R.id.SizeSeekBar)).getProgress());
		Flow.choose(screen.get(), R.id.action_done);
		screen = Flow.nextController(screen.get());
		// The panel built from the restored editor must match what the editor showed before the
		// restart.
		Flow.assertSameAsOnScreen(shown, Flow.common().comicCreater.editSegmentPreview, 40, Color.RED, Color.BLUE);
		Bitmap panel = Flow.common().comicCreater.editSegmentPreview.copy(Bitmap.Config.ARGB_8888, false);

		screen = Flow.afterProcessDeath(screen);
		comic = Flow.common().comicCreater;
		assertTrue(comic.editSegmentPreview.sameAs(panel));
		// One committed edit puts the history at index 1, so undo and redo both have a step to
		// take. Undo must leave the panel white at (290, 180), and redo must bring the committed
		// pixels back.
		assertEquals(1, comic.historyIndex);
		Flow.choose(screen.get(), R.id.action_undoEdit);
		assertEquals(Color.WHITE, comic.editSegmentPreview.getPixel(290, 180));
		Flow.choose(screen.get(), R.id.action_redoEdit);
		assertTrue(comic.editSegmentPreview.sameAs(panel));
		Flow.choose(screen.get(), R.id.action_done);
		Flow.next(screen.get());
		// Done and next return to the preview. The test expects panel 2 of layout 1 to begin at
		// (668, 158), so panel pixel (290, 180) lands at (958, 338).
		assertEquals(panel.getPixel(290, 180), comic.comicPreview.getPixel(668 + 290, 158 + 180));
	}

	/**
	 * Each row holds the button that opens a picker, the grid in its dialog, and the preview view
	 * of the editor it opens. Stamp and sound effect share one preview id. Cell 5 is picked every
	 * time, and each editor ends with Done, so the next round starts from the panel editor again.
	 */
	@Test
	public void theBalloonStampAndSoundEffectEditorsComeBackWithTheirPlacementAndColour() {
		ActivityController<? extends Activity> panel = openPanel();
		int[][] editors = {{R.id.selectBalloon, R.id.balloonGrid, R.id.editBalloonPreviewImage},
				{R.id.selectSymbol, R.id.stampGrid, R.id.editOnoPreviewImage},
				{R.id.selectSE, R.id.onoGrid, R.id.editOnoPreviewImage}};
		for (int[] editor : editors) {
			Flow.tap(panel.get().findViewById(editor[0]));
			Flow.pick((GridView) Flow.dialog().findViewById(editor[1]), 5);
			ActivityController<? extends Activity> screen = Flow.nextController(panel.get());
			View view = screen.get().findViewById(editor[2]);
			Flow.drag(view, 10, 10, -25, 12);
			// Stamp and sound-effect views get one size step, a 30 degree turn, which is too far
			// from a right angle to snap, and green 160 from the colour dialog. The balloon gets a
			// left turn, a horizontal flip and size 120.
			if (view instanceof EditOnoImageView) {
				Flow.tap(screen.get().findViewById(R.id.toBig));
				((SeekBar) screen.get().findViewById(R.id.RotateSeekBar)).setProgress(30);
				Flow.tap(screen.get().findViewById(R.id.changeColor));
				Flow.colourChannels().get(1).setProgress(160);
				Flow.press("OK");
			} else {
				Flow.tap(screen.get().findViewById(R.id.LeftRotate));
				Flow.tap(screen.get().findViewById(R.id.flipH));
				((SeekBar) screen.get().findViewById(R.id.SizeSeekBar)).setProgress(120);
			}
			Bitmap shown = Flow.render(view);

			screen = Flow.afterProcessDeath(screen);
			view = screen.get().findViewById(editor[2]);
			assertTrue(Flow.render(view).sameAs(shown));
			if (view instanceof EditOnoImageView) {
				// Only the colour views keep a colour. It must come back as pure green 160, with
				// the turn still at 30.
				assertEquals(Color.rgb(0, 160, 0), ((EditOnoImageView) view).getColor());
				assertEquals(30, ((SeekBar) screen.get().findViewById(R.id.RotateSeekBar)).getProgress());
			}
			Flow.choose(screen.get(), R.id.action_done);
			panel = Flow.nextController(screen.get());
		}
	}

	/**
	 * One direction tap, one size tap, a turn of 20, font 5 and blue 200 are all set before the
	 * restart. The restored view must report direction 1, size 60, rotation 20 and font 5. The
	 * text, line break included, must be kept both in comicText and in the edit field.
	 */
	@Test
	public void theTextEditorComesBackWithItsTextAndSettings() {
		ActivityController<? extends Activity> panel = openPanel();
		Flow.tap(panel.get().findViewById(R.id.selectText));
		ActivityController<? extends Activity> screen = Flow.nextController(panel.get());
		((TextView) screen.get().findViewById(R.id.editTextPreview)).setText("Hi\nyou");
		Flow.tap(screen.get().findViewById(R.id.ChangeDirection));
		Flow.tap(screen.get().findViewById(R.id.textToBig));
		((SeekBar) screen.get().findViewById(R.id.RotateSeekBar)).setProgress(20);
		Flow.tap(screen.get().findViewById(R.id.changeFont));
		Flow.pick((android.widget.ListView) Flow.dialog().findViewById(R.id.selectFont), 5);
		Flow.tap(screen.get().findViewById(R.id.changeColor));
		Flow.colourChannels().get(2).setProgress(200);
		Flow.press("OK");
		View view = screen.get().findViewById(R.id.editTextPreviewImage);
		Flow.drag(view, 10, 10, 12, 30);
		Bitmap shown = Flow.render(view);

		screen = Flow.afterProcessDeath(screen);
		EditTextImageView restored = (EditTextImageView) screen.get().findViewById(R.id.editTextPreviewImage);
		assertEquals("Hi\nyou", Flow.common().comicCreater.comicText);
		assertEquals("Hi\nyou", ((TextView) screen.get().findViewById(R.id.editTextPreview)).getText().toString());
		assertEquals(1, restored.getDirection());
		assertEquals(60, restored.getTextSize());
		assertEquals(20, restored.getRotate());
		assertEquals(5, restored.getFontType());
		assertTrue(Flow.render(restored).sameAs(shown));
		Flow.choose(screen.get(), R.id.action_done);
		// Done must return to the panel editor.
		assertTrue(Flow.next(screen.get()) instanceof EditSegmentActivity);
	}

	@Test
	public void theReaderComesBackAtTheSamePanel() {
		// Storage is reported as mounted before the comic is saved from the preview. After that,
		// the first item of the home grid opens the reader.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComicPreviewActivity preview = Flow.newComic(Flow.home(), 0);
		Flow.retitle(preview, "Cat");
		MainActivity home = Flow.save(preview);
		GridView grid = (GridView) home.findViewById(R.id.comicGrid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ActivityController<? extends Activity> reader = Flow.nextController(home);
		// Two taps on next bring the reader to comicNumber 2. That number must survive the
		// restart, along with the title and the drawn page.
		Flow.tap(reader.get().findViewById(R.id.next));
		Flow.tap(reader.get().findViewById(R.id.next));
		Bitmap shown = Flow.render(reader.get().findViewById(R.id.readComic));

		reader = Flow.afterProcessDeath(reader);
		assertEquals(2, Flow.common().comicCreater.comicNumber);
		assertEquals("Cat", ((ReadComicActivity) reader.get()).getSupportActionBar().getTitle());
		assertTrue(Flow.render(reader.get().findViewById(R.id.readComic)).sameAs(shown));
	}

	@Test
	public void leavingByTheAppsOwnNavigationSavesNothing() {
		ActivityController<? extends Activity> preview = Flow.newComicScreen(Flow.home(), 0);
		File saved = new File(preview.get().getFilesDir(), "ComicCreater.dat");

		// Stopping right after touching a panel, which has started the panel editor, must not
		// write ComicCreater.dat. A stop after the preview is restarted and resumed must write it.
		Flow.touchArea((ComicPreviewActivity) preview.get(), 1);
		preview.pause().saveInstanceState(new Bundle()).stop();
		assertFalse(saved.exists());
		preview.restart().start().resume();
		preview.pause().saveInstanceState(new Bundle()).stop();
		assertTrue(saved.exists());
	}

	/**
	 * Builds the state by hand: layout 2, panel 3, two pushed history states (red, then green)
	 * with blue left as the current panel, a 30 by 20 photo, and text. It then saves and loads a
	 * second instance through newInstance.
	 */
	@Test
	public void everyBitmapSlotSurvivesSavingAndLoadingAndDestroyingTheBytesKeepsTheFile() {
		Common app = Flow.common();
		ComicCreater comic = app.comicCreater;
		comic.setLayoutType(2);
		comic.createComicPreview(app);
		comic.setEditSegmentID(3);
		comic.createEditSegmentPreview();
		comic.initHistory();
		comic.editSegmentPreview.eraseColor(Color.RED);
		comic.updateHistory();
		comic.editSegmentPreview.eraseColor(Color.GREEN);
		comic.updateHistory();
		comic.editSegmentPreview.eraseColor(Color.BLUE);
		comic.photo = Flow.halves(30, 20);
		comic.comicText = "text";
		// save must report success and mark the comic as serialized.
		assertTrue(comic.save(app));
		assertTrue(comic.serialized);

		ComicCreater loaded = ComicCreater.newInstance(app);
		assertTrue(loaded.comicPreview.sameAs(comic.comicPreview));
		assertTrue(loaded.titlePreview.sameAs(comic.titlePreview));
		assertTrue(loaded.segOutline[3].sameAs(comic.segOutline[3]));
		assertTrue(loaded.editSegmentPreview.sameAs(comic.editSegmentPreview));
		assertTrue(loaded.photo.sameAs(comic.photo));
		// The loaded photo must be mutable, not just equal in pixels.
		assertTrue(loaded.photo.isMutable());
		assertEquals(Color.RED, loaded.editHistory[0].getPixel(0, 0));
		assertEquals(Color.GREEN, loaded.editHistory[1].getPixel(0, 0));
		// Two pushes leave the index at 2, with red in slot 0 and green in slot 1. Blue stays in
		// editSegmentPreview, not in the history.
		assertEquals(2, loaded.historyIndex);
		assertEquals("text", loaded.comicText);
		// Panel rectangles are rebuilt as well: entry 2 of comicInfo must be 698 wide, and the
		// table for layout 4 must reach slot 4.
		assertEquals(698, loaded.comicInfo[2].width());
		assertNotNull(loaded.layoutInfo[4][4]);

		// destroyBitmapArray clears the serialized flag. Saving afterwards must still produce a
		// file whose photo matches, and the loaded copy's photo must still match after its own
		// destroyBitmapArray.
		comic.destroyBitmapArray();
		assertFalse(comic.serialized);
		comic.save(app);
		ComicCreater again = ComicCreater.newInstance(app);
		assertTrue(again.photo.sameAs(comic.photo));
		again.destroyBitmapArray();
		assertTrue(again.photo.sameAs(comic.photo));
	}

	@Test
	public void theTenthCountedActionShowsTheInterstitialWhoseClosingStartsTheNextScreenOnce() {
		Common app = Flow.common();
		final boolean[] shown = {false};
		// The subclass records each call to show, so the test can see exactly when the ad is
		// displayed.
		app.interstitial = new com.google.android.gms.ads.InterstitialAd(app) {
			@Override
			public void show() {
				shown[0] = true;
				super.show();
			}
		};
		app.requestInterstitialAd();
		MainActivity home = Flow.home();
		assertEquals("Ad", ((TextView) home.findViewById(R.id.adView)).getText().toString());
		ComicPreviewActivity preview = Flow.newComic(home, 0);
		// The test counts the new comic as one action, and each round adds two: opening a panel
		// and leaving it with Accept. So counted goes 1, 3, 5, 7, 9, 11. The ad must stay hidden
		// through the first four rounds and be shown in the fifth, when the count passes 10.
		int counted = 1;
		while (counted < 10) {
			assertFalse(shown[0]);
			EditSegmentActivity panel = Flow.editPanel(preview, 1);
			assertEquals("Ad", ((TextView) panel.findViewById(R.id.adView)).getText().toString());
			panel.onBackPressed();
			Flow.press("Accept");
			counted += 2;
			preview = Flow.next(panel);
			// After Flow.next has taken the started preview, no further start may be queued, so
			// the next screen is started only once.
			assertNull(shadowOf(panel).getNextStartedActivity());
		}
		assertTrue(shown[0]);
		// The interstitial must report loaded at the end.
		assertTrue(app.interstitial.isLoaded());
	}

	/**
	 * Nine calls to addAdCount leave getAdShow false. The tenth makes it true once, and reading it
	 * again returns false. The second round shows that the count starts over.
	 */
	@Test
	public void adsShowOnceForEveryTenCountedActions() {
		Common app = Flow.common();
		for (int round = 0; round < 2; round++) {
			for (int i = 1; i < 10; i++) {
				app.addAdCount();
				assertFalse(app.getAdShow());
			}
			app.addAdCount();
			assertTrue(app.getAdShow());
			assertFalse(app.getAdShow());
		}
	}

	/**
	 * Opens a new layout 0 comic, touches panel 1 and returns the controller of the screen that
	 * touch started.
	 */
	private static ActivityController<? extends Activity> openPanel() {
		ComicPreviewActivity preview = Flow.newComic(Flow.home(), 0);
		Flow.touchArea(preview, 1);
		return Flow.nextController(preview);
	}
}
