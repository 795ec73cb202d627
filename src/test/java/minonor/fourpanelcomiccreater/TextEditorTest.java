/*
 * Tests the panel text tool. EditTextActivity is opened from EditSegmentActivity's selectText
 * button. Its EditTextImageView holds the style being edited (direction, size, rotation, font,
 * colour), and a clickable box is resized to fit the text. The shared ComicCreater keeps the rest:
 * comicText mirrors the edit field, editSegmentPreview receives burnt-in text and historyIndex
 * counts each addition. Burnt-in pixels are compared with a render of the screen taken just
 * before, so placement on screen and on the panel bitmap must agree.
 */
package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {
	@Test
	public void textIsTypedStyledTurnedAddedAndBurntInWhereItWasOnScreen() {
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 0), 1);
		ComicCreater comic = Flow.common().comicCreater;
		Flow.tap(panel.findViewById(R.id.selectText));
		EditTextActivity editor = Flow.next(panel);
		EditTextImageView view = (EditTextImageView) editor.findViewById(R.id.editTextPreviewImage);
		TextView box = (TextView) editor.findViewById(R.id.clickableView);
		View field = editor.findViewById(R.id.editTextBlock);
		assertEquals("Tap to Edit", comic.comicText);
		assertEquals(View.INVISIBLE, field.getVisibility());
		Flow.render(view);
		// Box sizes are read only after Flow.render in these tests; this is the height for the
		// one-line placeholder.
		int oneLine = box.getMinHeight();

		box.performClick();
		Flow.idle();
		InputMethodManager keyboard = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertEquals(View.VISIBLE, field.getVisibility());
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		((TextView) editor.findViewById(R.id.editTextPreview)).setText("Big\nCat");
		// Text set on the edit field flows straight into comic.comicText, and two lines make the
		// box taller.
		assertEquals("Big\nCat", comic.comicText);
		Flow.render(view);
		assertTrue(box.getMinHeight() > oneLine);
		Flow.awaitImage((ImageView) editor.findViewById(R.id.textDone));
		Flow.tap(editor.findViewById(R.id.textDone));
		assertEquals(View.INVISIBLE, field.getVisibility());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		int tall = box.getMinHeight();
		Flow.tap(editor.findViewById(R.id.ChangeDirection));
		// In direction 1, the box's width equals its earlier horizontal height, and the direction
		// icon is transparent left of centre.
		assertEquals(1, view.getDirection());
		Flow.render(view);
		assertEquals(tall, box.getMinWidth());
		assertEquals(Color.TRANSPARENT, iconPixelLeftOfCentre((ImageView) editor.findViewById(R.id.ChangeDirectionButton)));
		Flow.tap(editor.findViewById(R.id.ChangeDirection));
		assertEquals(0, view.getDirection());
		assertNotEquals(Color.TRANSPARENT, iconPixelLeftOfCentre((ImageView) editor.findViewById(R.id.ChangeDirectionButton)));

		// Size steps by 10 from a default of 50: ten taps up and one down give 50 + 100 - 10 =
		// 140.
		for (int i = 0; i < 10; i++) Flow.tap(editor.findViewById(R.id.textToBig));
		Flow.tap(editor.findViewById(R.id.textToSmall));
		assertEquals(140, view.getTextSize());
		((SeekBar) editor.findViewById(R.id.RotateSeekBar)).setProgress(95);
		// Rotation is not the raw progress: 95 reads back as 90.
		assertEquals(90, view.getRotate());
		((SeekBar) editor.findViewById(R.id.RotateSeekBar)).setProgress(0);

		Flow.tap(editor.findViewById(R.id.changeFont));
		ListView fonts = (ListView) Flow.dialog().findViewById(R.id.selectFont);
		// The font dialog offers 7 fonts, each row previewed in a non-default typeface; row 3 sets
		// font type 3.
		assertEquals(7, fonts.getCount());
		for (int row = 0; row < 7; row++) {
			TextView sample = (TextView) fonts.getAdapter().getView(row, null, fonts);
			assertNotEquals(Typeface.DEFAULT, sample.getTypeface());
		}
		Flow.pick(fonts, 3);
		assertEquals(3, view.getFontType());

		Flow.tap(editor.findViewById(R.id.changeColor));
		java.util.List<SeekBar> channels = Flow.colourChannels();
		// The colour dialog starts from the current text colour, whose red channel is 0x21;
		// channels 255, 0, 0 give opaque Color.RED because Color.rgb sets alpha to 255.
		assertEquals(0x21, channels.get(0).getProgress());
		channels.get(0).setProgress(255);
		channels.get(1).setProgress(0);
		channels.get(2).setProgress(0);
		Flow.press("OK");
		assertEquals(Color.RED, view.getTextColor());
		Flow.drag(view, 10, 10, 15, 20);
		Bitmap shown = Flow.render(view);

		Flow.choose(editor, R.id.action_addText);
		// Adding burns the text into the panel preview where it was on screen, checked with a
		// tolerance of 30 on red pixels. It then resets text, size, rotation and font and counts
		// one history step.
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 30, Color.RED);
		assertEquals("Tap to Edit", comic.comicText);
		assertEquals(50, view.getTextSize());
		assertEquals(0, view.getRotate());
		assertEquals(0, view.getFontType());
		assertEquals(1, comic.historyIndex);

		((TextView) editor.findViewById(R.id.editTextPreview)).setText("Dog");
		for (int i = 0; i < 6; i++) Flow.tap(editor.findViewById(R.id.textToBig));
		((SeekBar) editor.findViewById(R.id.RotateSeekBar)).setProgress(184);
		shown = Flow.render(view);
		// Done adds the pending text as a second history step, sets comicText to null and returns
		// to EditSegmentActivity.
		Flow.choose(editor, R.id.action_done);
		assertTrue(editor.isFinishing());
		assertTrue(Flow.next(editor) instanceof EditSegmentActivity);
		assertNull(comic.comicText);
		assertEquals(2, comic.historyIndex);
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 30, Color.RED);
	}

	@Test
	public void backFromTheTextEditorAsksAndLeavesThePanelAsItWas() {
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), 2), 3);
		ComicCreater comic = Flow.common().comicCreater;
		// An immutable copy of the panel preview, used to prove later that nothing was burnt in.
		Bitmap before = comic.editSegmentPreview.copy(Bitmap.Config.ARGB_8888, false);
		Flow.tap(panel.findViewById(R.id.selectText));
		EditTextActivity editor = Flow.next(panel);
		((TextView) editor.findViewById(R.id.editTextPreview)).setText("Gone");
		editor.onBackPressed();
		// Cancel keeps the editor open with the typed text; Accept then leaves, clears comicText
		// and leaves the preview identical pixel for pixel.
		Flow.press("Cancel");
		assertEquals("Gone", comic.comicText);
		editor.onBackPressed();
		Flow.press("Accept");
		assertTrue(Flow.next(editor) instanceof EditSegmentActivity);
		assertNull(comic.comicText);
		assertTrue(comic.editSegmentPreview.sameAs(before));
	}

	@Test
	public void theBoxFitsItsLinesAndTheirColumnsWhenVertical() {
		EditTextActivity editor = openText();
		EditTextImageView view = (EditTextImageView) editor.findViewById(R.id.editTextPreviewImage);
		TextView box = (TextView) editor.findViewById(R.id.clickableView);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Flow.common().comicCreater.getFontFile(editor, 0));
		paint.setTextSize(50);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Height of one line at size 50 in font 0: ceil(|ascent| + |descent| + |leading|).
		int line = (int) Math.ceil(Math.abs(metrics.ascent) + Math.abs(metrics.descent) + Math.abs(metrics.leading));
		String[][] texts = {{"Cat"}, {"ab", "abcd", "abc"}, {"iiiiiiiiii"}};
		for (String[] lines : texts) {
			String longest = lines.length == 1 ? lines[0] : "abcd";
			((TextView) editor.findViewById(R.id.editTextPreview)).setText(android.text.TextUtils.join("\n", lines));
			// Horizontal box: the width is the longest line plus 75 padding, and the height is one
			// line per row plus 20 between rows plus 75, so three lines give 3 * line + 40 + 75.
			int across = (int) Math.ceil(paint.measureText(longest)) + 75;
			int down = line * lines.length + 20 * (lines.length - 1) + 75;
			view.actionDirection(0);
			Flow.render(view);
			assertEquals(across, box.getMinWidth());
			assertEquals(down, box.getMinHeight());
			// The vertical box's width equals the horizontal height, and its height must reach the
			// last letter's baseline plus descent.
			view.actionDirection(1);
			Flow.render(view);
			assertEquals(down, box.getMinWidth());
			// Each letter of a column steps down half the font spacing from the top padding.
			float lastBaseline = 75 / 2 + (longest.length() - 1) * paint.getFontSpacing() / 2;
			assertTrue(longest, box.getMinHeight() >= lastBaseline + metrics.descent);
		}
	}

	@Test
	public void sizeStaysWithinZeroAndTwoHundred() {
		EditTextActivity editor = openText();
		EditTextImageView view = (EditTextImageView) editor.findViewById(R.id.editTextPreviewImage);
		// Sixteen steps of 10 from 50 would reach 210, so the size is capped at 200.
		for (int i = 0; i < 16; i++) Flow.tap(editor.findViewById(R.id.textToBig));
		assertEquals(200, view.getTextSize());
		view.actionSize(-195);
		// From 5, one step down clamps to 0 rather than -5; a render at size 0 must not throw, and
		// the next step up gives 10.
		Flow.tap(editor.findViewById(R.id.textToSmall));
		assertEquals(0, view.getTextSize());
		Flow.render(view);
		Flow.tap(editor.findViewById(R.id.textToBig));
		assertEquals(10, view.getTextSize());
	}

	@Test
	public void verticalPlacementIsLookedUpForExactlyOneCharacter() {
		// Only single characters with a table entry get settings; other characters,
		// multi-character strings and the empty string give null.
		CharSettings small = CharSettings.getSetting("ぁ");
		assertEquals(0f, small.angle, 0f);
		assertEquals(0.1f, small.x, 0f);
		assertEquals(90f, CharSettings.getSetting("「").angle, 0f);
		assertEquals(90f, CharSettings.getSetting("a").angle, 0f);
		CharSettings longVowel = CharSettings.getSetting("ー");
		assertEquals(-90f, longVowel.angle, 0f);
		assertEquals(0.9f, longVowel.y, 0f);
		assertEquals(25f, CharSettings.getSetting("!").angle, 0f);
		assertNull(CharSettings.getSetting("あ"));
		assertNull(CharSettings.getSetting("漢"));
		assertNull(CharSettings.getSetting("ab"));
		assertNull(CharSettings.getSetting(""));
	}

	@Test
	public void burnInMapsTheOnScreenCentreOfATallPanelOntoItsBitmap() {
		EditTextActivity editor = openText(3, 4);
		ComicCreater comic = Flow.common().comicCreater;
		EditTextImageView view = (EditTextImageView) editor.findViewById(R.id.editTextPreviewImage);
		((TextView) editor.findViewById(R.id.editTextPreview)).setText("Hi");
		view.actionColor(Color.BLUE);
		view.actionSize(100);
		view.actionRotate(270);
		Flow.drag(view, 5, 5, 10, -60);
		Bitmap shown = Flow.render(view);
		// Burns in directly with updateSegment instead of the menu; the panel must match the
		// on-screen render within 15 on blue pixels.
		view.updateSegment();
		Flow.assertSameAsOnScreen(shown, comic.editSegmentPreview, 15, Color.BLUE);
	}

	private static EditTextActivity openText() {
		return openText(0, 1);
	}

	private static EditTextActivity openText(int layout, int panelNumber) {
		EditSegmentActivity panel = Flow.editPanel(Flow.newComic(Flow.home(), layout), panelNumber);
		Flow.tap(panel.findViewById(R.id.selectText));
		return Flow.next(panel);
	}

	private static int iconPixelLeftOfCentre(ImageView icon) {
		Flow.awaitImage(icon);
		Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 8, bitmap.getHeight() / 2);
	}
}
