/*
 * Exercises the balloon, stamp and sound-effect editors that open from the panel editor. Each test
 * taps a button there, picks a grid cell in the dialog, and works on the editor Flow.next returns,
 * with ComicCreater.photo holding the picked image. Renders of the editor view taken before Done
 * or an add action are checked against editSegmentPreview afterwards. Back with Accept must leave
 * the panel as it was. Smaller tests pin down recolouring, the size floor, snapping of the
 * rotation bars and the order of turns and flips, some by calling the views directly.
 */
package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayEditorTest {
	@Test
	public void aPickedBalloonIsCentredMovedTurnedFlippedZoomedAndBurntIn() {
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 0), 1);
		ComicCreater comic = Flow.common().comicCreater;
		Flow.tap(panel.findViewById(R.id.selectBalloon));
		GridView grid = (GridView) Flow.dialog().findViewById(R.id.balloonGrid);
		assertEveryCellShowsItsImage(grid, 55);
		Flow.pick(grid, 7);
		EditBalloonActivity editor = Flow.next(panel);
		assertTrue(comic.photo.sameAs(resource(comic.balloonData[7])));
		int balloon = comic.photo.getPixel(comic.photo.getWidth() / 2, comic.photo.getHeight() / 2);
		View view = editor.findViewById(R.id.editBalloonPreviewImage);
		assertEquals(balloon, Flow.render(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));

		// After a drag of (40, -20), a right turn, a horizontal flip and size 150, the balloon's
		// centre colour must sit at the moved centre, while the point 100 pixels to its left stays
		// white.
		Flow.drag(view, 10, 10, 40, -20);
		Flow.tap(editor.findViewById(R.id.rightRotate));
		Flow.tap(editor.findViewById(R.id.flipH));
		((SeekBar) editor.findViewById(R.id.SizeSeekBar)).setProgress(150);
		Bitmap shown = Flow.render(view);
		assertEquals(balloon, shown.getPixel(view.getWidth() / 2 + 40, view.getHeight() / 2 - 20));
		assertEquals(Color.WHITE, shown.getPixel(view.getWidth() / 2 - 100, view.getHeight() / 2 - 20));
		Flow.choose(editor, R.id.action_done);
		assertTrue(Flow.next(editor) instanceof EditSegmentActivity);
		// Done returns to the panel editor, whose panel must now hold what the view showed.
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 200, balloon);
	}

	@Test
	public void changeBalloonKeepsItsPlaceAddBalloonCommitsAndAddTextOpensVerticalTextOverIt() {
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 0), 2);
		ComicCreater comic = Flow.common().comicCreater;
		EditBalloonActivity editor = overlay(panel, R.id.selectBalloon, R.id.balloonGrid, 0);
		View view = editor.findViewById(R.id.editBalloonPreviewImage);
		Flow.drag(view, 10, 10, -50, 10);

		Flow.tap(editor.findViewById(R.id.changeBalloon));
		Flow.pick((GridView) Flow.dialog().findViewById(R.id.balloonGrid), 30);
		assertTrue(comic.photo.sameAs(resource(comic.balloonData[30])));
		int second = comic.photo.getPixel(comic.photo.getWidth() / 2, comic.photo.getHeight() / 2);
		Bitmap shown = Flow.render(view);
		assertEquals(second, shown.getPixel(view.getWidth() / 2 - 50, view.getHeight() / 2 + 10));

		Flow.choose(editor, R.id.action_addBall);
		Flow.pick((GridView) Flow.dialog().findViewById(R.id.balloonGrid), 50);
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 100, second);
		int third = comic.photo.getPixel(comic.photo.getWidth() / 2, comic.photo.getHeight() / 2);
		assertEquals(third, Flow.render(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));
		// One burn-in pushes one history step, so the index is 1.
		assertEquals(1, comic.historyIndex);

		shown = Flow.render(view);
		Flow.choose(editor, R.id.action_addText);
		// addText finishes the balloon editor. The text editor opens with "Tap to Edit" and
		// direction 1.
		assertTrue(editor.isFinishing());
		EditTextActivity text = Flow.next(editor);
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 100, third);
		assertEquals("Tap to Edit", comic.comicText);
		assertEquals(1, ((EditTextImageView) text.findViewById(R.id.editTextPreviewImage)).getDirection());
	}

	/**
	 * Cancel on the back dialog keeps the editor open. Accept returns to the panel editor with the
	 * panel pixels equal to the copy taken before picking.
	 */
	@Test
	public void backFromTheBalloonEditorAsksAndLeavesThePanelAsItWas() {
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 0), 3);
		ComicCreater comic = Flow.common().comicCreater;
		Bitmap before = comic.editSegmentPreview.copy(Bitmap.Config.ARGB_8888, false);
		EditBalloonActivity editor = overlay(panel, R.id.selectBalloon, R.id.balloonGrid, 4);
		editor.onBackPressed();
		Flow.press("Cancel");
		assertTrue(!editor.isFinishing());
		editor.onBackPressed();
		Flow.press("Accept");
		assertTrue(Flow.next(editor) instanceof EditSegmentActivity);
		assertTrue(comic.editSegmentPreview.sameAs(before));
	}

	@Test
	public void aStampIsRecolouredResizedTurnedChangedAddedAndBurntIn() {
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 0), 1);
		ComicCreater comic = Flow.common().comicCreater;
		Flow.tap(panel.findViewById(R.id.selectSymbol));
		GridView grid = (GridView) Flow.dialog().findViewById(R.id.stampGrid);
		// The stamp grid has 33 cells, and a fresh stamp shows black at the centre.
		assertEveryCellShowsItsImage(grid, 33);
		Flow.pick(grid, 4);
		EditStampActivity editor = Flow.next(panel);
		assertTrue(comic.photo.sameAs(resource(comic.stampData[4])));
		EditOnoImageView view = (EditOnoImageView) editor.findViewById(R.id.editOnoPreviewImage);
		assertEquals(Color.BLACK, Flow.render(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));

		int chosen = Color.rgb(0, 128, 255);
		Flow.tap(editor.findViewById(R.id.changeColor));
		List<SeekBar> channels = Flow.colourChannels();
		// The colour dialog opens with all three channels at 0. Setting green 128 and blue 255
		// gives rgb(0, 128, 255).
		assertEquals(0, channels.get(0).getProgress() + channels.get(1).getProgress() + channels.get(2).getProgress());
		channels.get(1).setProgress(128);
		channels.get(2).setProgress(255);
		Flow.press("OK");
		// Recolouring rewrites the photo itself: the inked pixel at (60, 60) takes the chosen
		// colour, and the transparent corner stays 0.
		assertEquals(chosen, comic.photo.getPixel(60, 60));
		assertEquals(0, comic.photo.getPixel(0, 0));
		assertEquals(chosen, view.getColor());

		// Scale steps by 10 from 100, so one step up and two down leave 90. A bar value of 85
		// snaps the turn to 90.
		Flow.tap(editor.findViewById(R.id.toBig));
		Flow.tap(editor.findViewById(R.id.toSmall));
		Flow.tap(editor.findViewById(R.id.toSmall));
		assertEquals(90, view.getScale());
		((SeekBar) editor.findViewById(R.id.RotateSeekBar)).setProgress(85);
		assertEquals(90, view.getRotate());
		Flow.drag(view, 10, 10, 30, 5);

		// Changing to stamp cell 8 keeps the colour, the scale and the dragged place, so the new
		// photo is already recoloured.
		Flow.tap(editor.findViewById(R.id.changeOno));
		Flow.pick((GridView) Flow.dialog().findViewById(R.id.stampGrid), 8);
		assertEquals(chosen, comic.photo.getPixel(60, 60));
		assertEquals(0, comic.photo.getPixel(0, 0));
		assertEquals(chosen, Flow.render(view).getPixel(view.getWidth() / 2 + 30, view.getHeight() / 2 + 5));
		assertEquals(90, view.getScale());
		Bitmap shown = Flow.render(view);

		// addPhoto burns the stamp in and resets the view to black, no turn and scale 100 for the
		// next pick. Done then burns in the second stamp as well, so both colours must be found.
		Flow.choose(editor, R.id.action_addPhoto);
		Flow.pick((GridView) Flow.dialog().findViewById(R.id.stampGrid), 0);
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 100, chosen);
		assertEquals(Color.BLACK, view.getColor());
		assertEquals(0, view.getRotate());
		assertEquals(100, view.getScale());
		shown = Flow.render(view);
		Flow.choose(editor, R.id.action_done);
		assertTrue(Flow.next(editor) instanceof EditSegmentActivity);
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 100, Color.BLACK, chosen);
	}

	@Test
	public void aSoundEffectIsRecolouredResizedTurnedAndBurntInAndBackLeavesThePanel() {
		// The sound-effect grid has 92 cells, and the last one, 91, is picked. Red 200 from the
		// dialog, one size step, a turn of 30 and a drag of (-20, 8) must all reach the panel on
		// Done.
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 1), 4);
		ComicCreater comic = Flow.common().comicCreater;
		Flow.tap(panel.findViewById(R.id.selectSE));
		GridView grid = (GridView) Flow.dialog().findViewById(R.id.onoGrid);
		assertEveryCellShowsItsImage(grid, 92);
		Flow.pick(grid, 91);
		EditOnoActivity editor = Flow.next(panel);
		assertTrue(comic.photo.sameAs(resource(comic.onoData[91])));
		EditOnoImageView view = (EditOnoImageView) editor.findViewById(R.id.editOnoPreviewImage);

		Flow.tap(editor.findViewById(R.id.changeColor));
		Flow.colourChannels().get(0).setProgress(200);
		Flow.press("OK");
		int chosen = Color.rgb(200, 0, 0);
		Flow.tap(editor.findViewById(R.id.toBig));
		((SeekBar) editor.findViewById(R.id.RotateSeekBar)).setProgress(30);
		Flow.drag(view, 10, 10, -20, 8);
		Bitmap shown = Flow.render(view);
		Flow.choose(editor, R.id.action_done);
		panel = Flow.next(editor);
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 60, chosen);

		// A second sound effect, left with back and Accept, must not touch the panel.
		Bitmap before = comic.editSegmentPreview.copy(Bitmap.Config.ARGB_8888, false);
		editor = overlay(panel, R.id.selectSE, R.id.onoGrid, 2);
		editor.onBackPressed();
		Flow.press("Accept");
		assertTrue(Flow.next(editor) instanceof EditSegmentActivity);
		assertTrue(comic.editSegmentPreview.sameAs(before));
	}

	@Test
	public void recolouringChangesOnlyOpaqueNonWhitePixelsAndKeepsWhiteRecolourable() {
		EditStampActivity editor = openStamp();
		EditOnoImageView view = (EditOnoImageView) editor.findViewById(R.id.editOnoPreviewImage);
		Bitmap photo = Bitmap.createBitmap(5, 1, Bitmap.Config.ARGB_8888);
		photo.setPixels(new int[] {Color.BLACK, Color.WHITE, Color.TRANSPARENT, Color.argb(128, 255, 0, 0), Color.RED},
				0, 5, 0, 0, 5, 1);
		Flow.common().comicCreater.photo = photo;
		int semi = photo.getPixel(3, 0);

		view.actionColor(Color.BLUE);
		assertPixels(photo, Color.BLUE, Color.WHITE, Color.TRANSPARENT, semi, Color.BLUE);
		// A request for pure white is stored as rgb(254, 254, 254). Recoloured pixels thus stay
		// distinct from the untouched white, and a later colour, green here, still reaches them.
		view.actionColor(Color.WHITE);
		assertEquals(Color.rgb(254, 254, 254), view.getColor());
		assertPixels(photo, Color.rgb(254, 254, 254), Color.WHITE, Color.TRANSPARENT, semi, Color.rgb(254, 254, 254));
		view.actionColor(Color.GREEN);
		assertPixels(photo, Color.GREEN, Color.WHITE, Color.TRANSPARENT, semi, Color.GREEN);
	}

	@Test
	public void sizeStopsAtOneAtZeroAndBelow() {
		EditStampActivity editor = openStamp();
		EditOnoImageView view = (EditOnoImageView) editor.findViewById(R.id.editOnoPreviewImage);
		// Ten steps down from 100 would reach 0, yet the scale stops at 1. Another step keeps 1,
		// and one step up gives 11.
		for (int i = 0; i < 10; i++) Flow.tap(editor.findViewById(R.id.toSmall));
		assertEquals(1, view.getScale());
		Flow.tap(editor.findViewById(R.id.toSmall));
		assertEquals(1, view.getScale());
		Flow.tap(editor.findViewById(R.id.toBig));
		assertEquals(11, view.getScale());
	}

	@Test
	public void rotationSeekBarsSnapToRightAnglesWithinTenDegrees() {
		// Pairs of bar value and expected rotation. Values within 10 of 90, 180 or 270 snap to
		// that angle: 80 and 100 give 90, 265 and 280 give 270. 79, 101 and 281 stay as set, and
		// 0, 355 and 360 are unchanged. The stamp and sound-effect bars must agree at every value.
		int[][] expected = {{79, 79}, {80, 90}, {96, 90}, {100, 90}, {101, 101}, {169, 169}, {175, 180},
				{190, 180}, {259, 259}, {265, 270}, {280, 270}, {281, 281}, {0, 0}, {355, 355}, {360, 360}};
		EditStampActivity stamp = openStamp();
		EditOnoImageView stampView = (EditOnoImageView) stamp.findViewById(R.id.editOnoPreviewImage);
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 0), 2);
		EditOnoActivity ono = overlay(panel, R.id.selectSE, R.id.onoGrid, 0);
		EditOnoImageView onoView = (EditOnoImageView) ono.findViewById(R.id.editOnoPreviewImage);
		for (int[] pair : expected) {
			((SeekBar) stamp.findViewById(R.id.RotateSeekBar)).setProgress(pair[0]);
			((SeekBar) ono.findViewById(R.id.RotateSeekBar)).setProgress(pair[0]);
			assertEquals("stamp at " + pair[0], pair[1], stampView.getRotate());
			assertEquals("sound effect at " + pair[0], pair[1], onoView.getRotate());
		}
	}

	@Test
	public void balloonBurnInReplaysTurnsAndFlipsInTheirOrder() {
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 3), 2);
		ComicCreater comic = Flow.common().comicCreater;
		EditBalloonActivity editor = overlay(panel, R.id.selectBalloon, R.id.balloonGrid, 0);
		comic.photo = Flow.halves(90, 60);
		EditBalloonImageView view = (EditBalloonImageView) editor.findViewById(R.id.editBalloonPreviewImage);
		view.resetEditMatrix(view.getWidth(), view.getHeight());
		view.actionRotate(90);
		view.actionFlipX();
		view.actionRotate(90);
		view.actionFlipY();
		view.actionRotate(-90);
		Bitmap shown = Flow.render(view);
		assertNotEquals(shown.getPixel(view.getWidth() / 2, view.getHeight() / 2 - 20),
				shown.getPixel(view.getWidth() / 2, view.getHeight() / 2 + 20));
		view.updateSegment();
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 100, Color.RED, Color.BLUE);
	}

	/**
	 * Opens a panel editor on a new layout 0 comic and picks the first stamp.
	 */
	private static EditStampActivity openStamp() {
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 0), 1);
		return overlay(panel, R.id.selectSymbol, R.id.stampGrid, 0);
	}

	/** Presses a button of the panel editor and picks the image at that position of its grid. */
	private static <T extends android.app.Activity> T overlay(EditSegmentActivity panel, int button, int grid, int position) {
		Flow.tap(panel.findViewById(button));
		Flow.pick((GridView) Flow.dialog().findViewById(grid), position);
		return Flow.next(panel);
	}

	/**
	 * Checks the first row of the photo, one expected colour per x position.
	 */
	private static void assertPixels(Bitmap photo, int... expected) {
		for (int x = 0; x < expected.length; x++) assertEquals("pixel " + x, expected[x], photo.getPixel(x, 0));
	}

	/** Every cell of the picker grid gets the image of its resource. */
	private static void assertEveryCellShowsItsImage(GridView grid, int count) {
		// All cells are built through the adapter first, with no view to recycle, and only then
		// waited on one by one. Every grid's cell is looked up by the balloonPreviews id.
		assertEquals(count, grid.getCount());
		List<ImageView> cells = new ArrayList<ImageView>();
		for (int position = 0; position < count; position++) {
			cells.add((ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.balloonPreviews));
		}
		for (ImageView cell : cells) Flow.awaitImage(cell);
	}

	/**
	 * Decodes a resource with default options, for comparison with the photo the editor loaded.
	 */
	private static Bitmap resource(int id) {
		return BitmapFactory.decodeResource(Flow.common().getResources(), id);
	}

}
