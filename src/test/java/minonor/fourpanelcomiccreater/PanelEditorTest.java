/*
 * Checks the panel editor, the photo editor it opens, and the ComicCreater methods behind them.
 * These cover sizing the working panel from the layout table, writing it into the comic preview
 * with saveSegment, the four-slot undo history, and reduced decoding of picked images. Most tests
 * start a new comic through Flow, open a panel, act on views and dialogs, and compare ComicCreater
 * bitmaps or rendered views. The history and saveSegment tests call ComicCreater directly, in this
 * setup order: layout, comic preview, panel id, panel preview and, for history, initHistory.
 */
package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelEditorTest {
	@Test
	public void aPanelOpensItsEditorWithOutlineAndButtonsAndDoneOrBackDecideWhatReachesTheComic() {
		ComicPreviewActivity preview = Flow.newComic(Flow.home(), 1);
		ComicCreater comic = Flow.common().comicCreater;
		Rect panel = comic.layoutInfo[1][3];
		EditSegmentActivity editor = Flow.editPanel(preview, 3);
		assertEquals(panel.width(), comic.editSegmentPreview.getWidth());
		assertEquals(panel.height(), comic.editSegmentPreview.getHeight());
		for (int id : new int[] {R.id.GalleryButton, R.id.balloonButton, R.id.StampButton, R.id.SEButton, R.id.TextButton}) {
			Flow.awaitImage((ImageView) editor.findViewById(id));
		}
		SegmentPreviewImageView view = (SegmentPreviewImageView) editor.findViewById(R.id.segmentPreviewImage);
		Bitmap shown = Flow.render(view);
		// The image is centred vertically, so its top row lies half the spare height below the
		// view top.
		int top = (view.getHeight() - view.getImageHeight()) / 2;
		assertTrue(Color.red(shown.getPixel(view.getWidth() / 2, top + 1)) < 128);
		assertEquals(Color.WHITE, shown.getPixel(view.getWidth() / 2, view.getHeight() / 2));

		comic.editSegmentPreview.eraseColor(Color.GREEN);
		// Done writes the green panel into its rectangle of the comic preview, edges included. A
		// point 40 pixels above the panel stays white.
		Flow.choose(editor, R.id.action_done);
		assertTrue(editor.isFinishing());
		preview = Flow.next(editor);
		assertEquals(Color.GREEN, comic.comicPreview.getPixel(panel.left + 1, panel.top + 1));
		assertEquals(Color.GREEN, comic.comicPreview.getPixel(panel.right - 1, panel.bottom - 1));
		assertEquals(Color.WHITE, comic.comicPreview.getPixel(panel.left + 1, panel.top - 40));

		editor = Flow.editPanel(preview, 3);
		comic.editSegmentPreview.eraseColor(Color.RED);
		// Back with Cancel starts nothing. Back with Accept returns to the preview without the red
		// change.
		editor.onBackPressed();
		Flow.press("Cancel");
		assertNull(shadowOf(editor).getNextStartedActivity());
		editor.onBackPressed();
		Flow.press("Accept");
		assertTrue(Flow.next(editor) instanceof ComicPreviewActivity);
		assertEquals(Color.GREEN, comic.comicPreview.getPixel(panel.centerX(), panel.centerY()));
	}

	@Test
	public void aPickedPhotoIsMovedTurnedFlippedZoomedAndBurntInWhereItWasOnScreen() {
		EditSegmentActivity editor = Flow.editPanel(Flow.newComic(Flow.home(), 0), 2);
		ComicCreater comic = Flow.common().comicCreater;
		Flow.tap(editor.findViewById(R.id.selectGallery));
		Flow.pickImage(editor, Flow.halves(1200, 800));
		editGalleryActivity gallery = Flow.next(editor);
		assertEquals(600, comic.photo.getWidth());
		EditGalleryImageView view = (EditGalleryImageView) gallery.findViewById(R.id.editGalleryPreviewImage);
		Bitmap shown = Flow.render(view);
		assertEquals(Color.RED, shown.getPixel(view.getWidth() / 2 - 10, view.getHeight() / 2));
		assertEquals(Color.BLUE, shown.getPixel(view.getWidth() / 2 + 10, view.getHeight() / 2));

		Flow.drag(view, 100, 100, 30, 12);
		// A right turn, a vertical flip, a left turn and a horizontal flip together keep red left
		// and blue right. After the drag of (30, 12), the halves sit 10 pixels either side of the
		// moved centre.
		Flow.tap(gallery.findViewById(R.id.rightRotate));
		Flow.tap(gallery.findViewById(R.id.flipV));
		Flow.tap(gallery.findViewById(R.id.LeftRotate));
		Flow.tap(gallery.findViewById(R.id.flipH));
		((SeekBar) gallery.findViewById(R.id.SizeSeekBar)).setProgress(40);
		shown = Flow.render(view);
		assertEquals(Color.RED, shown.getPixel(view.getWidth() / 2 + 30 - 10, view.getHeight() / 2 + 12));
		assertEquals(Color.BLUE, shown.getPixel(view.getWidth() / 2 + 30 + 10, view.getHeight() / 2 + 12));
		Flow.choose(gallery, R.id.action_done);
		assertTrue(Flow.next(gallery) instanceof EditSegmentActivity);
		// Done clears ComicCreater.photo, and the panel must match the last render.
		assertNull(comic.photo);

		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 100, Color.RED, Color.BLUE);
	}

	@Test
	public void changePhotoKeepsItsCentreAddPhotoCommitsTheFirstAndACancelledPickOrBackChangesNothing() {
		EditSegmentActivity editor = Flow.editPanel(Flow.newComic(Flow.home(), 0), 1);
		ComicCreater comic = Flow.common().comicCreater;
		Flow.tap(editor.findViewById(R.id.selectGallery));
		// After a cancelled pick, the next intent the editor has started must be a GET_CONTENT
		// request, so no photo editor was opened.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		Flow.idle();
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(editor).getNextStartedActivity().getAction());

		Flow.tap(editor.findViewById(R.id.selectGallery));
		Flow.pickImage(editor, Flow.halves(200, 100));
		editGalleryActivity gallery = Flow.next(editor);
		EditGalleryImageView view = (EditGalleryImageView) gallery.findViewById(R.id.editGalleryPreviewImage);
		Flow.drag(view, 50, 50, -40, 20);
		// changePhoto keeps the centre moved by (-40, 20). The 80-pixel photo is not shrunk, and
		// its halves must reach 38 pixels either side of that centre, but not 42.
		Flow.tap(gallery.findViewById(R.id.changePhoto));
		Flow.pickImage(gallery, Flow.halves(80, 60));
		assertEquals(80, comic.photo.getWidth());
		Bitmap shown = Flow.render(view);
		int cx = view.getWidth() / 2 - 40, cy = view.getHeight() / 2 + 20;
		assertEquals(Color.RED, shown.getPixel(cx - 38, cy));
		assertEquals(Color.BLUE, shown.getPixel(cx + 38, cy));
		assertNotEquals(Color.BLUE, shown.getPixel(cx + 42, cy));

		// addPhoto burns the first photo in, pushing one history step. It then starts the 40 by 40
		// photo at the view centre with scale 100.
		Flow.choose(gallery, R.id.action_addPhoto);
		Flow.pickImage(gallery, Flow.halves(40, 40));
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 40, Color.RED, Color.BLUE);
		assertEquals(1, comic.historyIndex);
		assertEquals(40, comic.photo.getWidth());
		assertEquals(100, view.getScale());
		shown = Flow.render(view);
		assertEquals(Color.BLUE, shown.getPixel(view.getWidth() / 2 + 15, view.getHeight() / 2));

		// Back with Accept drops only the uncommitted photo; the burnt-in one stays.
		Bitmap before = comic.editSegmentPreview.copy(Bitmap.Config.ARGB_8888, false);
		gallery.onBackPressed();
		Flow.press("Accept");
		assertTrue(Flow.next(gallery) instanceof EditSegmentActivity);
		assertTrue(comic.editSegmentPreview.sameAs(before));
	}

	@Test
	public void undoAndRedoStepThroughCommittedEditsAndColourTheirIcons() {
		EditSegmentActivity editor = Flow.editPanel(Flow.newComic(Flow.home(), 0), 4);
		ComicCreater comic = Flow.common().comicCreater;
		assertEquals(Color.BLACK, icon(editor, R.id.action_undoEdit));
		assertEquals(Color.BLACK, icon(editor, R.id.action_redoEdit));
		for (int photo = 0; photo < 2; photo++) {
			Flow.tap(editor.findViewById(R.id.selectGallery));
			Flow.pickImage(editor, Flow.halves(100, 100));
			editGalleryActivity gallery = Flow.next(editor);
			Flow.drag(gallery.findViewById(R.id.editGalleryPreviewImage), 10, 10, photo == 0 ? -100 : 100, 0);
			Flow.choose(gallery, R.id.action_done);
			editor = Flow.next(gallery);
		}
		Bitmap twoPhotos = comic.editSegmentPreview.copy(Bitmap.Config.ARGB_8888, false);
		// The test expects a drag of 100 view pixels to move the photo 181 panel pixels from x 290
		// (100 / 0.5517, truncated). So leftX is 109 and rightX is 471. The first photo went left,
		// the second right.
		int leftX = 290 - (int) (100 / 0.5517f), rightX = 290 + (int) (100 / 0.5517f);
		assertEquals(Color.BLUE, twoPhotos.getPixel(leftX + 10, 180));
		assertEquals(Color.RED, twoPhotos.getPixel(rightX - 10, 180));
		assertEquals(Color.WHITE, icon(editor, R.id.action_undoEdit));
		assertEquals(Color.BLACK, icon(editor, R.id.action_redoEdit));

		Flow.choose(editor, R.id.action_undoEdit);
		assertEquals(Color.BLUE, comic.editSegmentPreview.getPixel(leftX + 10, 180));
		assertEquals(Color.WHITE, comic.editSegmentPreview.getPixel(rightX - 10, 180));
		assertEquals(Color.WHITE, icon(editor, R.id.action_redoEdit));
		Flow.choose(editor, R.id.action_undoEdit);
		assertEquals(Color.WHITE, comic.editSegmentPreview.getPixel(leftX + 10, 180));
		assertEquals(Color.BLACK, icon(editor, R.id.action_undoEdit));
		// A third undo at the oldest state leaves the index at 0. Three redos then reach the
		// two-photo state again and turn the redo icon black.
		Flow.choose(editor, R.id.action_undoEdit);
		assertEquals(0, comic.historyIndex);

		Flow.choose(editor, R.id.action_redoEdit);
		Flow.choose(editor, R.id.action_redoEdit);
		Flow.choose(editor, R.id.action_redoEdit);
		assertTrue(comic.editSegmentPreview.sameAs(twoPhotos));
		assertEquals(Color.BLACK, icon(editor, R.id.action_redoEdit));
		Flow.choose(editor, R.id.action_done);
		Flow.next(editor);
		// The second photo's red half must land in the comic at the same offset within panel 4 of
		// layout 0.
		Rect panel = comic.layoutInfo[0][4];
		assertEquals(Color.RED, comic.comicPreview.getPixel(panel.left + rightX - 10, panel.top + 180));
	}

	@Test
	public void historyKeepsFourStatesShiftsAtIndexThreeAndANewEditDropsTheRedoSteps() {
		ComicCreater comic = Flow.common().comicCreater;
		comic.setLayoutType(0);
		comic.createComicPreview(Flow.common());
		comic.setEditSegmentID(1);
		comic.createEditSegmentPreview();
		comic.initHistory();
		comic.backHistory();
		comic.nextHistory();
		assertEquals(0, comic.historyIndex);

		int[] states = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
		for (int edit = 1; edit <= 5; edit++) {
			comic.updateHistory();
			comic.editSegmentPreview.eraseColor(states[edit]);
		}
		assertEquals(3, comic.historyIndex);
		assertEquals(3, comic.maxHistory);
		for (int back = 4; back >= 2; back--) {
			comic.backHistory();
			assertEquals(states[back], shown(comic));
		}
		comic.backHistory();
		assertEquals(0, comic.historyIndex);
		assertEquals(states[2], shown(comic));
		comic.nextHistory();
		assertEquals(states[3], shown(comic));

		// A new edit after one redo drops the later steps, so the index and maxHistory both become
		// 2. One next reaches magenta, and a second next at the end changes nothing.
		comic.updateHistory();
		comic.editSegmentPreview.eraseColor(Color.MAGENTA);
		assertEquals(2, comic.historyIndex);
		assertEquals(2, comic.maxHistory);
		comic.nextHistory();
		assertEquals(Color.MAGENTA, shown(comic));
		comic.backHistory();
		assertEquals(states[3], shown(comic));
		comic.nextHistory();
		comic.nextHistory();
		assertEquals(Color.MAGENTA, shown(comic));
	}

	@Test
	public void savingAPanelDrawsItAtItsRectangleOfTheComic() {
		ComicCreater comic = Flow.common().comicCreater;
		comic.setLayoutType(4);
		comic.createComicPreview(Flow.common());
		comic.setEditSegmentID(2);
		comic.createEditSegmentPreview();
		comic.editSegmentPreview.eraseColor(Color.MAGENTA);
		comic.saveSegment();
		Rect panel = comic.layoutInfo[4][2];
		assertNull(comic.editSegmentPreview);
		assertEquals(Color.MAGENTA, comic.comicPreview.getPixel(panel.left, panel.top));
		assertEquals(Color.MAGENTA, comic.comicPreview.getPixel(panel.right - 1, panel.bottom - 1));
		assertEquals(Color.WHITE, comic.comicPreview.getPixel(panel.left - 31, panel.top));
		assertEquals(0, comic.comicPreview.getPixel(panel.right, panel.top));
	}

	@Test
	public void pickedImagesAreDecodedWithASampleSizeThatBringsThemNearThePanel() {
		EditSegmentActivity editor = Flow.editPanel(Flow.newComic(Flow.home(), 3), 1);
		ComicCreater comic = Flow.common().comicCreater;
		assertEquals(240, comic.editSegmentPreview.getWidth());
		int[][] picked = {{2400, 1200}, {1000, 2900}, {200, 300}};
		for (int[] size : picked) {
			Flow.tap(editor.findViewById(R.id.selectGallery));
			Flow.pickImage(editor, Flow.halves(size[0], size[1]));
			editGalleryActivity gallery = Flow.next(editor);
			int wide = comic.photo.getWidth(), tall = comic.photo.getHeight();
			int bound = size[0] > size[1] ? 240 : 580;
			int longer = Math.max(size[0], size[1]);
			if (longer <= bound) {
				assertEquals(size[0], wide);
			} else {
				assertTrue(Math.max(wide, tall) >= bound);
				assertTrue(Math.max(wide, tall) < 2 * bound);
				assertEquals(size[0] / (double) size[1], wide / (double) tall, 0.02);
			}

			// changePhoto must decode the same image to the same size. Back with Accept then
			// returns to the panel editor for the next pick.
			Flow.tap(gallery.findViewById(R.id.changePhoto));
			Flow.pickImage(gallery, Flow.halves(size[0], size[1]));
			assertEquals(wide, comic.photo.getWidth());
			assertEquals(tall, comic.photo.getHeight());
			gallery.onBackPressed();
			Flow.press("Accept");
			editor = Flow.next(gallery);
		}
	}

	/**
	 * Colour of the working panel's corner, used to identify each history state.
	 */
	private static int shown(ComicCreater comic) {
		return comic.editSegmentPreview.getPixel(0, 0);
	}

	/**
	 * Centre pixel of a menu item's icon bitmap, used to read whether the icon is black or white.
	 */
	static int icon(Activity screen, int item) {
		Bitmap icon = ((BitmapDrawable) Flow.menu(screen).findItem(item).getIcon()).getBitmap();
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}
}
