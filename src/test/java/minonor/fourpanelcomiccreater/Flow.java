package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Drives the app as a user would: the first screen comes from the launch intent, every later one
 * from the intent the app itself sent, and each screen gets window focus as on a device.
 */
final class Flow {
	private Flow() {
	}

	static void idle() {
		// Runs every task already queued on the main looper, so posted clicks, dialogs and screen
		// starts have happened before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity home() {
		freshPicasso();
		// This activity only supplies a package manager and a package name for building the launch
		// intent.
		Activity any = Robolectric.buildActivity(Activity.class).get();
		Intent launch = any.getPackageManager().getLaunchIntentForPackage(any.getPackageName());
		return (MainActivity) show(launch).get();
	}

	/**
	 * A new process gets a new Picasso. The sandbox keeps the old one, whose dispatcher may hold a
	 * batch timed on the last test's clock and so would never deliver on this one's.
	 */
	private static void freshPicasso() {
		try {
			// Clears Picasso's private static field by reflection. If Picasso renames that field,
			// every test fails here with an AssertionError.
			Field singleton = Picasso.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the screen for an intent the app sent and gives it window focus. */
	static ActivityController<? extends Activity> show(Intent intent) {
		assertNotNull("no screen was started", intent);
		try {
			// The intent must name its component, because the screen class is taken from it.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent)
					.setup().windowFocusChanged(true);
			idle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The system saves the screen's state and kills the process; a new process gets a fresh
	 * ComicCreater, as Common builds it, and the system recreates the screen from its intent and
	 * its saved state.
	 */
	static ActivityController<? extends Activity> afterProcessDeath(ActivityController<? extends Activity> screen) {
		android.os.Bundle state = new android.os.Bundle();
		// Pause, save and stop run in the order the system uses before a kill, and the state is
		// captured before the app's objects are replaced.
		screen.pause().saveInstanceState(state).stop();
		// Anything the screen kept only in the old ComicCreater is lost from here on, so the
		// screen must rebuild it from its intent and saved state.
		common().comicCreater = new ComicCreater(common());
		// The same intent and the same bundle feed create, restore and postCreate, in the order
		// the system uses to bring a screen back.
		ActivityController<? extends Activity> again = Robolectric
				.buildActivity(screen.get().getClass(), screen.get().getIntent()).create(state).start()
				.restoreInstanceState(state).postCreate(state).resume().visible().windowFocusChanged(true);
		idle();
		return again;
	}

	/** The screen that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		return (T) nextController(from).get();
	}

	static ActivityController<? extends Activity> nextController(Activity from) {
		// getNextStartedActivity consumes the intent, so asking twice for the same start finds
		// nothing and fails.
		return show(shadowOf(from).getNextStartedActivity());
	}

	/** A finger put down and lifted at (x, y) of the view. */
	static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		// The up comes 50 ms after the down, well short of a long press.
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		idle();
	}

	static void tap(View view) {
		touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** A finger put down at (x, y), moved by (dx, dy) and lifted; raw and view coordinates agree here. */
	static void drag(View view, float x, float y, float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	/** Presses the button of the latest dialog that carries the given word. */
	static void press(String word) {
		// Buttons are matched by their exact text anywhere in the dialog's window. The first match
		// in view order wins.
		Button button = find(dialog().getWindow().getDecorView(), word);
		if (button == null) fail("no button " + word);
		button.performClick();
		idle();
	}

	private static Button find(View view, String word) {
		if (view instanceof Button && word.contentEquals(((Button) view).getText())) return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), word);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Picks the item at position of a grid or list in a dialog, through a row of its adapter. */
	static void pick(AbsListView list, int position) {
		idle();
		// A fresh row is taken from the adapter, so items not laid out or not on screen can still
		// be picked.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The options menu as the action bar holds it. */
	static Menu menu(Activity screen) {
		idle();
		// The support action bar is a Toolbar under appcompat's action_bar id. Its menu holds both
		// the shown and the overflow items.
		Toolbar bar = (Toolbar) screen.getWindow().getDecorView()
				.findViewById(android.support.v7.appcompat.R.id.action_bar);
		return bar.getMenu();
	}

	/** Chooses a menu item as a user would from the action bar or its overflow. */
	static void choose(Activity screen, int item) {
		menu(screen).performIdentifierAction(item, 0);
		idle();
	}

	/** The intent that the share action of the screen's action bar hands to the chosen app. */
	static Intent shareIntent(Activity screen) throws Exception {
		ShareActionProvider share = (ShareActionProvider) MenuItemCompat
				.getActionProvider(menu(screen).findItem(R.id.action_share));
		// ShareActionProvider offers no getter for its intent. The intent sits in the chooser
		// model, keyed by the provider's history file name, and these private names are reached by
		// reflection, so a support library that changes them fails here.
		Field history = ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
		history.setAccessible(true);
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		Method get = model.getMethod("get", android.content.Context.class, String.class);
		Method intent = model.getMethod("getIntent");
		get.setAccessible(true);
		intent.setAccessible(true);
		return (Intent) intent.invoke(get.invoke(null, screen, history.get(share)));
	}

	static Common common() {
		return (Common) org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Home's add button, then the layout at that position of the layout dialog. */
	static ComicPreviewActivity newComic(MainActivity home, int layout) {
		return (ComicPreviewActivity) newComicScreen(home, layout).get();
	}

	static ActivityController<? extends Activity> newComicScreen(MainActivity home, int layout) {
		home.findViewById(R.id.addComic).performClick();
		idle();
		pick((GridView) dialog().findViewById(R.id.layoutGrid), layout);
		return nextController(home);
	}

	/** Where a point of the comic canvas lies on the preview view. */
	static float[] onPreview(ComicPreviewActivity preview, int x, int y) {
		ComicPreviewImageView view = (ComicPreviewImageView) preview.findViewById(R.id.comicPreviewImage);
		// The image is fitted and centred in the view, so a canvas point maps by one scale plus
		// half the spare space. For example, a 1308 px canvas shown 654 px wide in a 720 px view
		// puts x 100 at 33 + 50 = 83.
		float scale = view.getImageWidth() / (float) common().comicCreater.comicPreview.getWidth();
		return new float[] {(view.getWidth() - view.getImageWidth()) / 2 + x * scale,
				(view.getHeight() - view.getImageHeight()) / 2 + y * scale};
	}

	/** Touches area 0 (the title band) or a panel 1-4 of the preview at its centre. */
	static void touchArea(ComicPreviewActivity preview, int area) {
		Common common = common();
		Rect rect = common.comicCreater.layoutInfo[common.comicCreater.getLayoutType()][area];
		float[] at = onPreview(preview, rect.centerX(), rect.centerY());
		touch(preview.findViewById(R.id.comicPreviewImage), at[0], at[1]);
	}

	/** Types a title into the title dialog and presses OK. */
	static void retitle(ComicPreviewActivity preview, String title) {
		touchArea(preview, 0);
		((EditText) dialog().findViewById(R.id.textBox)).setText(title);
		press("OK");
	}

	/** Saves from the preview's menu and follows to the screen it opens. */
	static MainActivity save(ComicPreviewActivity preview) {
		choose(preview, R.id.action_saveComic);
		return next(preview);
	}

	/** Opens the editor of a panel 1-4 from the preview. */
	static EditSegmentActivity editPanel(ComicPreviewActivity preview, int panel) {
		touchArea(preview, panel);
		return next(preview);
	}

	/** Answers the picker that the screen asked for with the image, as a file of the device. */
	static void pickImage(Activity screen, Bitmap image) {
		org.robolectric.shadows.ShadowActivity.IntentForResult asked =
				shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull("no picker was asked for", asked);
		org.junit.Assert.assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		org.junit.Assert.assertEquals("image/*", asked.intent.getType());
		java.io.File file = new java.io.File(screen.getCacheDir(), "picked" + SystemClock.uptimeMillis() + ".png");
		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// Answers the screen's own request with a file URI as the picked image.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(file)));
		idle();
	}

	/** An image of the given size, its left half red and its right half blue. */
	static Bitmap halves(int width, int height) {
		// Blue fills the image first, then red is drawn clipped to the left half. For an odd width
		// the middle column stays blue; a width of 5 gives 2 red and 3 blue columns.
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(android.graphics.Color.BLUE);
		new Canvas(image).clipRect(0, 0, width / 2, height);
		Canvas left = new Canvas(image);
		left.clipRect(0, 0, width / 2, height);
		left.drawColor(android.graphics.Color.RED);
		return image;
	}

	/**
	 * Every spot of an editor's view (as rendered) that shows one of the colours clearly inside
	 * the panel's fitted area has the same colour at the matching point of the panel bitmap.
	 */
	static void assertSameAsOnScreen(Bitmap shown, Bitmap panel, int minimum, int... colours) {
		int viewWidth = shown.getWidth(), viewHeight = shown.getHeight();
		// The panel bitmap is fitted whole into the view at one scale and centred.
		float scale = Math.min(viewWidth / (float) panel.getWidth(), viewHeight / (float) panel.getHeight());
		float left = (viewWidth - panel.getWidth() * scale) / 2, top = (viewHeight - panel.getHeight() * scale) / 2;
		int checked = 0;
		// Samples every third pixel and keeps 3 px inside the fitted area, so the 5x5 uniform
		// check stays within it. Only spots whose whole 5x5 patch is one listed colour are
		// compared, which skips blended edges.
		for (int y = (int) top + 3; y < top + panel.getHeight() * scale - 3; y += 3) {
			for (int x = (int) left + 3; x < left + panel.getWidth() * scale - 3; x += 3) {
				int colour = shown.getPixel(x, y);
				if (!isOneOf(colour, colours) || !uniform(shown, x, y, colour)) continue;
				// Maps the pixel's centre back to the panel. With scale 0.5 and left 10, x 20
				// becomes (20.5 - 10) / 0.5 = 21.
				int px = (int) ((x + 0.5f - left) / scale), py = (int) ((y + 0.5f - top) / scale);
				org.junit.Assert.assertEquals("at " + x + "," + y, colour, panel.getPixel(px, py));
				checked++;
			}
		}
		// A view showing none of the colours cannot pass with zero checks.
		org.junit.Assert.assertTrue("only " + checked + " spots", checked >= minimum);
	}

	private static boolean isOneOf(int colour, int[] colours) {
		for (int each : colours) {
			if (each == colour) return true;
		}
		return false;
	}

	private static boolean uniform(Bitmap shown, int x, int y, int colour) {
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				if (shown.getPixel(x + dx, y + dy) != colour) return false;
			}
		}
		return true;
	}

	/** The red, green and blue sliders of the colour picker that is open. */
	static java.util.List<android.widget.SeekBar> colourChannels() {
		return seekBars(dialog().getWindow().getDecorView(), new java.util.ArrayList<android.widget.SeekBar>());
	}

	private static java.util.List<android.widget.SeekBar> seekBars(View view, java.util.List<android.widget.SeekBar> found) {
		if (view instanceof android.widget.SeekBar) found.add((android.widget.SeekBar) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) seekBars(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	static Bitmap render(View view) {
		// The view must already be laid out. A zero width or height makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	/** Lets Picasso's threads and its batching delay pass, so what it loads reaches the views. */
	static void letPicassoDeliver() {
		try {
			// The real sleep lets Picasso's background threads run. idleFor then moves the main
			// looper's clock 250 ms, so the batching delay expires on that clock.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	static void awaitImage(ImageView view) {
		// Gives up after 100 rounds, each a 20 ms sleep plus 250 ms of looper time.
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) letPicassoDeliver();
		assertNotNull("image never loaded", view.getDrawable());
	}
}
