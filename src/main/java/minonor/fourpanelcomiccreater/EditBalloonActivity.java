/*
 * Screen for editing a balloon image laid over the comic. An EditBalloonImageView preview is
 * zoomed by a seek bar and rotated or flipped by touch buttons. A grid dialog swaps the balloon
 * image or adds another one. Every edit works on the shared ComicCreater held by Common, whose
 * photo bitmap is replaced by decoded balloon resources. If onCreate finds no photo, it rebuilds
 * the creator and sets deserialized, and the preview is restored at the first window focus. The
 * done and back exits count an ad step and may show an interstitial, whose close handler opens
 * EditSegmentActivity.
 */
package minonor.fourpanelcomiccreater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

public class EditBalloonActivity extends ActionBarActivity {

	/**
	 * Draws and transforms the balloon; it receives Common in onCreate before any action method is
	 * called on it.
	 */
	private EditBalloonImageView balloonPreview;
	/**
	 * Its progress is the preview's scale, in the range 0 to 500.
	 */
	private SeekBar sizeSeek;

	private ImageView rightRotate;
	private ImageView leftRotate;
	private ImageView flipWButton;
	private ImageView flipHButton;
	private ImageView changeBalloonButton;
	private Common common;
	/**
	 * Set by the planned exits (add text, done, accepted back) so that onSaveInstanceState skips
	 * serializing; onStop clears it again.
	 */
	private boolean isActiveApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.common = (Common) getApplication();

		// A null photo is handled as a restart. A new ComicCreater comes from newInstance, and
		// deserialized defers the preview restore to onWindowFocusChanged.
		if (this.common.comicCreater.photo == null) {
			Log.d("InstanceState", "restore Instance");
			deserialized = true;
			this.common.comicCreater = ComicCreater.newInstance(getApplication());
		}

		// The shared interstitial's listener is replaced on each create, so closing an ad shown
		// from here loads the next ad and then opens EditSegmentActivity.
		this.common.interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// No case acts, so after a failed load isLoaded stays false and
				// displayInterstitial goes straight to the next screen.
				switch (errorCode) {
					case AdRequest.ERROR_CODE_INTERNAL_ERROR:
						break;
					case AdRequest.ERROR_CODE_INVALID_REQUEST:
						break;
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						break;
					case AdRequest.ERROR_CODE_NO_FILL:
						break;
					default:
						break;
				}
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {
				common.requestInterstitialAd();
				startActivity(new Intent(getApplication(), EditSegmentActivity.class));
			}

			@Override
			public void onAdLeftApplication() {

			}
		});

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_balloon);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.editingBalloonPreviewTitle);
		balloonPreview = (EditBalloonImageView) findViewById(R.id.editBalloonPreviewImage);
		balloonPreview.setCommon(this.common);
		rightRotate = (ImageView) findViewById(R.id.rightRotateButton);
		leftRotate = (ImageView) findViewById(R.id.LeftRotateButton);
		flipWButton = (ImageView) findViewById(R.id.flipWButton);
		flipHButton = (ImageView) findViewById(R.id.flipHButton);
		changeBalloonButton = (ImageView) findViewById(R.id.changeBalloonButton);

		sizeSeek = (SeekBar) findViewById(R.id.SizeSeekBar);

		final LinearLayout leftRL = (LinearLayout) findViewById(R.id.LeftRotate);
		final LinearLayout rightRL = (LinearLayout) findViewById(R.id.rightRotate);
		final LinearLayout flipHL = (LinearLayout) findViewById(R.id.flipH);
		final LinearLayout flipVL = (LinearLayout) findViewById(R.id.flipV);
		final LinearLayout cbL = (LinearLayout) findViewById(R.id.changeBalloon);

		sizeSeek.setMax(500);
		// The thumb starts at the preview's current scale; this call comes before deserialized
		// could be cleared, so the listener does not act on it during a restore.
		sizeSeek.setProgress(balloonPreview.getScale());
		sizeSeek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						// Progress changes are ignored while a restore is pending, so the
						// unrestored preview is not zoomed.
						if (deserialized == false) {
							balloonPreview.actionZoom(progress);
						}
					}
				});

		// Each tool button works the same way. Press shows the active colour, and release restores
		// white and runs the action. Returning true consumes the gesture, so ACTION_UP is still
		// delivered.
		leftRL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						leftRL.setBackgroundColor(getResources().getColor(
								R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						leftRL.setBackgroundColor(getResources().getColor(
								R.color.White));
						// -90 here and 90 on the right button turn the preview by a quarter turn
						// in opposite directions.
						balloonPreview.actionRotate(-90);
						break;
				}
				return true;
			}
		});

		rightRL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rightRL.setBackgroundColor(getResources().getColor(
								R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						rightRL.setBackgroundColor(getResources().getColor(
								R.color.White));
						balloonPreview.actionRotate(90);

						break;
				}
				return true;
			}
		});

		flipHL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						flipHL.setBackgroundColor(getResources().getColor(
								R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						flipHL.setBackgroundColor(getResources().getColor(
								R.color.White));
						balloonPreview.actionFlipX();

						break;
				}
				return true;
			}
		});

		flipVL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						flipVL.setBackgroundColor(getResources().getColor(
								R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						flipVL.setBackgroundColor(getResources().getColor(
								R.color.White));
						balloonPreview.actionFlipY();

						break;
				}
				return true;
			}
		});

		cbL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						cbL.setBackgroundColor(getResources().getColor(R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						cbL.setBackgroundColor(getResources().getColor(R.color.White));
						// The grid adapter reads balloonData, so the ids are loaded on first use.
						if (common.comicCreater.balloonData == null) {
							common.comicCreater.setBallonData();
						}
						changeBalloon();

						break;
				}
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit_balloon, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; any other item returns the superclass result.
		boolean result = true;
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// The Up arrow uses the same confirm dialog as the back key.
				onBackPressed();
				break;
			case R.id.action_addText:
				addText();
				break;
			case R.id.action_addBall:
				showAddBallDialog();
				break;
			case R.id.action_done:
				completeEdit();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Shows a title-less grid of balloon images. A pick replaces the current balloon bitmap with
	 * the chosen resource, while keeping the balloon placed by fixCenter.
	 */
	private void changeBalloon() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.select_balloon_dialog,
				(ViewGroup) findViewById(R.id.selectBalloonDialog));
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// getSize exists from API 13 (HONEYCOMB_MR2); older devices use the deprecated width and
		// height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		final float scaleDP = this.getResources().getDisplayMetrics().density;

		WindowManager.LayoutParams wmlp = dialog.getWindow()
				.getAttributes();
		// The dialog spans the full width and the screen height minus 224dp, anchored to the top
		// with a 58dp offset; +0.5f rounds dp to pixels. At density 2 on a 1920px screen, the
		// height is Math.round(1920 - 448.5) = 1472 and y = (int)116.5 = 116.
		wmlp.width = Math.round(size.x * 1);
		wmlp.height = Math.round(size.y - (112 * 2 * scaleDP + 0.5f));
		wmlp.gravity = Gravity.TOP;
		wmlp.y = (int) (58 * scaleDP + 0.5f);
		dialog.getWindow().setAttributes(wmlp);

		final GridView layoutGrid = (GridView) layout
				.findViewById(R.id.balloonGrid);
		layoutGrid.setAdapter(new selectBalloonAdapter(this,
				R.layout.balloon_grid, this.common.comicCreater.balloonData));
		layoutGrid.setDrawSelectorOnTop(true);
		layoutGrid
				.setOnItemClickListener(new GridView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// fixCenter receives both the new bitmap and the current one, so it must
						// run before the current one is recycled.
						balloonPreview.fixCenter(
								BitmapFactory.decodeResource(getResources(),
										common.comicCreater.balloonData[position]),
								common.comicCreater.photo);
						// Recycling only after fixCenter has used the old bitmap keeps a recycled
						// bitmap from being passed to it.
						common.comicCreater.photo.recycle();

						common.comicCreater.photo = null;
						BitmapFactory.Options options = new BitmapFactory.Options();
						// inMutable makes the decoded bitmap modifiable; decodeResource otherwise
						// returns an immutable one.
						options.inMutable = true;
						common.comicCreater.photo = BitmapFactory.decodeResource(
								getResources(),
								common.comicCreater.balloonData[position], options);

						// The dialog's views are cleaned up and the adapter detached before
						// dismissing, just as on cancel.
						ViewUtil.cleanupView(layout);
						layoutGrid.setAdapter(null);
						dialog.dismiss();
						balloonPreview.invalidate();
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ViewUtil.cleanupView(layout);
				layoutGrid.setAdapter(null);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Uses the same dialog layout and geometry as changeBalloon, but a pick commits the current
	 * balloon and starts a new one through addBall.
	 */
	private void showAddBallDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.select_balloon_dialog,
				(ViewGroup) findViewById(R.id.selectBalloonDialog));
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		final float scaleDP = this.getResources().getDisplayMetrics().density;

		WindowManager.LayoutParams wmlp = dialog.getWindow()
				.getAttributes();
		wmlp.width = Math.round(size.x * 1);
		wmlp.height = Math.round(size.y - (112 * 2 * scaleDP + 0.5f));
		wmlp.gravity = Gravity.TOP;
		wmlp.y = (int) (58 * scaleDP + 0.5f);
		dialog.getWindow().setAttributes(wmlp);

		final GridView layoutGrid = (GridView) layout
				.findViewById(R.id.balloonGrid);

		layoutGrid.setAdapter(new selectBalloonAdapter(this,
				R.layout.balloon_grid, this.common.comicCreater.balloonData));
		layoutGrid.setDrawSelectorOnTop(true);
		layoutGrid
				.setOnItemClickListener(new GridView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						ViewUtil.cleanupView(layout);
						layoutGrid.setAdapter(null);
						dialog.dismiss();
						addBall(position);
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ViewUtil.cleanupView(layout);
				layoutGrid.setAdapter(null);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Counts one ad step. It commits the current balloon through updateHistory and then
	 * updateSegment while the old photo still exists, and only then recycles that photo.
	 */
	private void addBall(int position) {
		this.common.addAdCount();
		this.common.comicCreater.updateHistory();
		this.balloonPreview.updateSegment();
		this.common.comicCreater.photo.recycle();
		this.common.comicCreater.photo = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		// The chosen resource is decoded fresh as the new mutable photo.
		this.common.comicCreater.photo = BitmapFactory.decodeResource(
				getResources(), this.common.comicCreater.balloonData[position],
				options);

		// The matrix is reset using the preview's measured size, so the new balloon starts from
		// the default placement rather than the previous balloon's transform.
		this.balloonPreview.resetEditMatrix(this.balloonPreview.getWidth(),
				this.balloonPreview.getHeight());
		this.balloonPreview.invalidate();

		// deserialized is false at this point, so moving the thumb to the new scale also triggers
		// actionZoom with that value.
		sizeSeek.setProgress(balloonPreview.getScale());
		sizeSeek.invalidate();
	}

	/**
	 * Commits the balloon the same way as addBall, then hands off to EditTextActivity with the
	 * placeholder text and direction 1. isActiveApp is set first so this exit is not serialized.
	 */
	private void addText() {
		isActiveApp = true;
		this.common.comicCreater.updateHistory();
		this.balloonPreview.updateSegment();
		this.common.comicCreater.photo.recycle();
		this.common.comicCreater.photo = null;
		this.common.comicCreater.comicText = "Tap to Edit";
		this.common.comicCreater.setDirection(1);
		this.common.addAdCount();
		Intent intent = new Intent(getApplication(), EditTextActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a stop that is not a planned exit serializes the preview and saves the creator to
		// storage.
		if (!isActiveApp) {
			this.balloonPreview.serialize();
			this.common.comicCreater.save(getApplicationContext());

			Log.d("SaveState", "Instance Serialize - EditBalloonActivity");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.common.comicCreater.serialized) {
			this.common.comicCreater.destroyBitmapArray();
		}
	}

	/**
	 * getAdShow is checked second, so the counter is reset only when an ad is loaded. When the ad
	 * shows, onAdClosed opens EditSegmentActivity; otherwise this method opens it directly.
	 */
	public void displayInterstitial() {
		if (this.common.interstitial.isLoaded() && this.common.getAdShow()) {
			this.common.interstitial.show();
		} else {
			startActivity(new Intent(getApplication(),
					EditSegmentActivity.class));
		}
	}

	/**
	 * Commits the balloon into the segment, frees the photo and counts an ad step. finish closes
	 * this screen on either path through displayInterstitial.
	 */
	private void completeEdit() {
		isActiveApp = true;
		this.common.comicCreater.updateHistory();
		this.balloonPreview.updateSegment();
		this.common.comicCreater.destroyPhoto();
		this.common.addAdCount();
		displayInterstitial();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Confirm dialog. Accepting discards the balloon without calling updateHistory or
		// updateSegment, unlike completeEdit.
		final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(
				this, getResources().getString(
				R.string.alertTitle), getResources().getString(
				R.string.editAlertBalloon));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isActiveApp = true;
				common.comicCreater.destroyPhoto();
				common.addAdCount();
				displayInterstitial();
				finish();
			}
		});
		dialog.addCancelButton(
				"Cancel",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		dialog.show();
		dialog.getTitleTextView().setTextSize(16f);
		dialog.getTitleTextView().setTextColor(
				getResources().getColor(R.color.action_bar_text));
		dialog.getTitleTextView().invalidate();
		dialog.getMessageTextView().setTextSize(12f);
		dialog.getMessageTextView().invalidate();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The preview drawable and the button images are dropped on every stop, and
		// onWindowFocusChanged reloads the icons when focus returns. isActiveApp is cleared so the
		// next save is treated as unplanned.
		balloonPreview.setImageDrawable(null);
		ViewUtil.cleanupView(rightRotate);
		ViewUtil.cleanupView(leftRotate);
		ViewUtil.cleanupView(flipWButton);
		ViewUtil.cleanupView(flipHButton);
		ViewUtil.cleanupView(changeBalloonButton);
		isActiveApp = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views have measured sizes by the time focus arrives, so the matrix, the restore and the
		// icon resizing wait for it; all of them repeat each time focus is regained.
		if (hasFocus) {
			balloonPreview.setMatrix(balloonPreview.getWidth(),
					balloonPreview.getHeight());

			// The restore runs once. The flag is cleared before setProgress, so the resulting
			// callback zooms to the restored scale.
			if (deserialized) {
				balloonPreview.deserialize();
				deserialized = false;
				sizeSeek.setProgress(balloonPreview.getScale());
			}

			balloonPreview.invalidate();

			// Each icon is resized to its button's measured width and height, which are known only
			// after layout.
			Picasso.with(getApplicationContext()).load(R.drawable.leftrotate)
					.resize(leftRotate.getWidth(), leftRotate.getHeight())
					.centerInside().into(leftRotate);
			Picasso.with(getApplicationContext()).load(R.drawable.rightrotate)
					.resize(rightRotate.getWidth(), rightRotate.getHeight())
					.centerInside().into(rightRotate);
			Picasso.with(getApplicationContext()).load(R.drawable.flipw)
					.resize(flipWButton.getWidth(), flipWButton.getHeight())
					.centerInside().into(flipWButton);
			Picasso.with(getApplicationContext()).load(R.drawable.fliph)
					.resize(flipHButton.getWidth(), flipHButton.getHeight())
					.centerInside().into(flipHButton);
			Picasso.with(getApplicationContext()).load(R.drawable.balloon)
					.resize(changeBalloonButton.getWidth(), changeBalloonButton.getHeight())
					.centerInside().into(changeBalloonButton);
		}
	}

	/**
	 * Set in onCreate when the creator had to be rebuilt; cleared in onWindowFocusChanged after
	 * the preview has been restored.
	 */
	private boolean deserialized = false;

	/**
	 * Caches a grid cell's image view, so findViewById runs once for each inflated cell.
	 */
	static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * Grid adapter over drawable resource ids. Picasso loads each id into its cell and replaces
	 * any earlier load pending on a reused image view.
	 */
	private class selectBalloonAdapter extends ArrayAdapter<Integer> {

		private LayoutInflater inflater;
		private int layoutID;

		public selectBalloonAdapter(Context context, int layoutID,
									Integer[] objects) {
			// 0 is passed as the resource id because getView is overridden and inflates layoutID
			// itself.
			super(context, 0, objects);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutID = layoutID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = this.inflater
						.inflate(this.layoutID, parent, false);
				viewHolder = new ViewHolder();

				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.balloonPreviews);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Unboxes the Integer item into the drawable resource id that Picasso loads.
			int data = getItem(position);
			Picasso.with(getApplicationContext()).load(data)
					.into(viewHolder.imageView);
			return convertView;
		}
	}
}
