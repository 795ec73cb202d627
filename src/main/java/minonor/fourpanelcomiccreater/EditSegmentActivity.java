/*
 * Lets the user edit one comic panel. It shows the panel preview and offers five sources: a
 * gallery photo, a balloon, a stamp, a sound-effect image and text. Each choice is handed to its
 * own editing activity through the shared comicCreater held by the Common application object, and
 * each one bumps the ad counter before leaving this screen. The options menu drives undo and redo
 * over comicCreater's history and recolors its icons from historyIndex. Finishing or discarding
 * releases views and history, then reaches ComicPreviewActivity either directly or after an
 * interstitial closes, while isActiveApp decides whether onSaveInstanceState serializes the shared
 * state.
 */
package minonor.fourpanelcomiccreater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen state lives mostly in common.comicCreater rather than in this activity, so the selected
 * photo, text and history are read and written through that shared object.
 */
public class EditSegmentActivity extends ActionBarActivity {

	/**
	 * Panel preview view; it is re-laid out with setMatrix and redrawn whenever the window regains
	 * focus.
	 */
	private SegmentPreviewImageView sp;
	/**
	 * The five button icons; their drawables are loaded in onWindowFocusChanged, once the views
	 * have a measured size, and released in destroyResources.
	 */
	private ImageView galleryImageView;
	private ImageView balloonImageView;
	private ImageView stampImageView;
	private ImageView seImageView;
	private ImageView textImageView;

	private Common common;
	/**
	 * True while this activity is itself moving to another app screen, so onSaveInstanceState
	 * skips serializing; onStop resets it to false so a later leave via Home or the system does
	 * save.
	 */
	private boolean isActiveApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		common = (Common) this.getApplication();

		// A null preview is taken as a sign that the shared state was lost, so a fresh
		// ComicCreater is built from the application before anything below reads it.
		if (common.comicCreater.editSegmentPreview == null) {
			Log.d("InstanceState", "restore Instance");

			common.comicCreater = ComicCreater.newInstance(this.getApplication());
		}

		// 広告
		common.interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				switch (errorCode) {
					default:
						break;
				}
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}

			// Closing the interstitial starts loading the next one and then opens the preview, so
			// after completeEdit or a confirmed discard the flow continues only once the ad is
			// dismissed.
			@Override
			public void onAdClosed() {
				common.requestInterstitialAd();
				startActivity(new Intent(getApplication(), ComicPreviewActivity.class));
			}
		});

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_segment);

		/* 広告 */
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// The banner in the layout gets its own request, independent of the interstitial above.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		/* ActionBar */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.editingSegmentPreviewTitle);

		/* UI設定 */
		sp = (SegmentPreviewImageView) findViewById(R.id.segmentPreviewImage);
		// Gives the preview view the shared application state it works from.
		sp.setCommon(common);

		galleryImageView = (ImageView) findViewById(R.id.GalleryButton);
		balloonImageView = (ImageView) findViewById(R.id.balloonButton);
		stampImageView = (ImageView) findViewById(R.id.StampButton);
		seImageView = (ImageView) findViewById(R.id.SEButton);
		textImageView = (ImageView) findViewById(R.id.TextButton);

		// Each selector row below uses the same touch pattern: ACTION_DOWN paints the row with
		// activeUI, and ACTION_UP restores white and performs the action; returning true consumes
		// the gesture so the UP event keeps arriving.
		final LinearLayout selectGallery = (LinearLayout) findViewById(R.id.selectGallery);
		final LinearLayout selectBalloon = (LinearLayout) findViewById(R.id.selectBalloon);
		final LinearLayout selectStamp = (LinearLayout) findViewById(R.id.selectSymbol);
		final LinearLayout selectSE = (LinearLayout) findViewById(R.id.selectSE);
		final LinearLayout selectText = (LinearLayout) findViewById(R.id.selectText);

		/* 履歴初期化 */

		common.comicCreater.initHistory();

		/* リスナー設定 */

		// ギャラリーボタン
		selectGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						selectGallery.setBackgroundColor(getResources().getColor(R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						selectGallery.setBackgroundColor(getResources().getColor(R.color.White));
						/* ギャラリー選択 */
						Intent intent = new Intent();
						// Any image type from any picker app; request code 0 is the value
						// onActivityResult checks for.
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);

						startActivityForResult(intent, 0);

						break;

				}
				return true;
			}
		});

		// 吹き出しボタン
		selectBalloon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						selectBalloon.setBackgroundColor(getResources().getColor(R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						selectBalloon.setBackgroundColor(getResources().getColor(R.color.White));

						/* 吹き出し選択 */
						if (common.comicCreater.balloonData == null) {
							// Balloon resource IDs are loaded lazily, once; later taps reuse the
							// array that the dialog's adapter is built from.
							common.comicCreater.setBallonData();
						}

						showSelectBalloonDialog();
						break;
				}
				return true;
			}
		});

		// スタンプボタン
		selectStamp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						selectStamp.setBackgroundColor(getResources().getColor(R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:

						selectStamp.setBackgroundColor(getResources().getColor(R.color.White));
						/* スタンプ選択 */
						if (common.comicCreater.stampData == null) {
							// Same lazy load for stamps, which showSelectStampDialog indexes by
							// grid position.
							common.comicCreater.setStampData();
						}

						showSelectStampDialog();
						break;
				}
				return true;
			}
		});

		// SEボタン
		selectSE.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						selectSE.setBackgroundColor(getResources().getColor(R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						selectSE.setBackgroundColor(getResources().getColor(R.color.White));
						/* SE選択 */
						if (common.comicCreater.onoData == null) {
							// Same lazy load for the sound-effect images used by
							// showSelectOnoDialog.
							common.comicCreater.setOnoData();
						}
						showSelectOnoDialog();
						break;

				}
				return true;
			}
		});

		// テキストボタン
		selectText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						selectText.setBackgroundColor(getResources().getColor(R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:

						// Set before leaving so the shared state is not serialized while
						// EditTextActivity is in front.
						isActiveApp = true;
						selectText.setBackgroundColor(getResources().getColor(R.color.White));

						// テキスト設定
						common.comicCreater.comicText = "Tap to Edit";
						// Each new text starts from this placeholder and direction 0, stored on
						// comicCreater; the intent to EditTextActivity carries no extras.
						common.comicCreater.setDirection(0);

						common.addAdCount();

						// テキスト選択
						Intent intent = new Intent(getApplication(), EditTextActivity.class);
						startActivity(intent);
						break;
				}
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit_segment, menu);

		final MenuItem back = menu.findItem(R.id.action_undoEdit);
		final MenuItem next = menu.findItem(R.id.action_redoEdit);

		// Icons are recomputed whenever invalidateOptionsMenu runs: white means the step is
		// possible, black means it is not. With historyIndex 0 and maxHistory 2, undo shows black
		// and redo shows white.
		if(common.comicCreater.historyIndex > 0){
			back.setIcon(R.drawable.ic_undo_white_24dp);
		}else{
			back.setIcon(R.drawable.ic_undo_black_24dp);
		}

		if(common.comicCreater.historyIndex < common.comicCreater.maxHistory){
			next.setIcon(R.drawable.ic_redo_white_24dp);
		}else{
			next.setIcon(R.drawable.ic_redo_black_24dp);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean flag = true;

		int id = item.getItemId();

		switch (id) {
		// 戻るボタン
			case android.R.id.home:

				onBackPressed();

				break;

			// 完了ボタン
			case R.id.action_done:
				// Saves the panel and leaves; see completeEdit.
				completeEdit();

				break;

			case R.id.action_undoEdit:

				// After moving in history, the menu is rebuilt so the icons match the new index,
				// and the preview redraws from the restored state.
				common.comicCreater.backHistory();

				invalidateOptionsMenu();

				sp.invalidate();

				break;

			case R.id.action_redoEdit:

				common.comicCreater.nextHistory();

				invalidateOptionsMenu();

				sp.invalidate();
				break;

			default:
				flag =  super.onOptionsItemSelected(item);
				break;
		}

		return flag;
	}

	/**
	 * アプリを閉じたときに、インスタンス情報を退避する
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Serializes the shared comicCreater only when the activity is being left without having
		// started one of the app's own screens.
		if (isActiveApp == false) {
			common.comicCreater.save(getApplicationContext());
			Log.d("SaveState", "Instance Sirialize - EditSegmentActivity");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the shared state has been serialized, its bitmap array is released on resume.
		if (common.comicCreater.serialized) {
			common.comicCreater.destroyBitmapArray();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Clears the flag so the next save opportunity is not skipped once this screen is hidden.
		isActiveApp = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on first focus and each time focus returns, for example after a dialog or another
		// activity, when the views have measured sizes; the preview matrix and every icon are
		// sized from those values.
		if (hasFocus) {
			invalidateOptionsMenu();

			// 画像配置
			sp.setMatrix(sp.getWidth(), sp.getHeight());
			sp.invalidate();

			// UI init.
			Picasso.with(getApplicationContext())
			       .load(R.drawable.gallery)
			       .resize(galleryImageView.getWidth(), galleryImageView.getHeight())
			       .centerInside()
			       .into(galleryImageView);

			// As with the gallery icon, each drawable is decoded at its view's own size with
			// centerInside, so the whole image fits without cropping.
			Picasso.with(getApplicationContext())
			       .load(R.drawable.balloon)
			       .resize(balloonImageView.getWidth(), balloonImageView.getHeight())
			       .centerInside()
			       .into(balloonImageView);

			Picasso.with(getApplicationContext())
			       .load(R.drawable.stamp)
			       .resize(stampImageView.getWidth(), stampImageView.getHeight())
			       .centerInside()
			       .into(stampImageView);

			Picasso.with(getApplicationContext())
			       .load(R.drawable.se)
			       .resize(seImageView.getWidth(), seImageView.getHeight())
			       .centerInside()
			       .into(seImageView);

			Picasso.with(getApplicationContext())
			       .load(R.drawable.text)
			       .resize(textImageView.getWidth(), textImageView.getHeight())
			       .centerInside()
			       .into(textImageView);
		}
	}

	/**
	 * ギャラリー結果受け取る
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The bitmap array is released on every return from the picker, a cancelled pick included,
		// before any new photo is decoded.
		common.comicCreater.destroyBitmapArray();

		// Only the gallery request (code 0) with RESULT_OK is handled; a cancelled pick leaves
		// this screen as it is.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			Bitmap src = preResizeBitmap(data);

			if (src != null) {
				isActiveApp = true;
				// A mutable ARGB_8888 copy is stored in photo, and the decoded source is recycled
				// right after to free its pixels; the intent below carries no extras.
				common.comicCreater.photo = src.copy(Bitmap.Config.ARGB_8888, true);

				src.recycle();

				common.addAdCount();

				Intent intent = new Intent(this.getApplication(), editGalleryActivity.class);
				startActivity(intent);

			}
		}
	}

	/**
	 * データをリサイズした状態でインスタンスを渡す
	 */
	private Bitmap preResizeBitmap(Intent data) {
		// Decodes the picked image at a reduced size in two passes over the same URI; it returns
		// null if the content cannot be opened or read, which onActivityResult checks.
		Bitmap dst = null;

		try {
			// リサイズ前に画像ファイルのサイズを知っておく
			InputStream is = this.getContentResolver().openInputStream(data.getData());
			BitmapFactory.Options imageOptions = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels; the
			// stream is spent by it, so it is closed and reopened for the real decode.
			imageOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, imageOptions);
			is.close();

			// コマ編集画面のImageViewのサイズと、ギャラリーから取り込む画像の解像度とで大きいほうを元にリサイズの比率を計算
			int imageSizeMax;
			// The longer image side is matched to the preview's corresponding side; a square image
			// uses the preview height.
			if (imageOptions.outWidth > imageOptions.outHeight) {
				imageSizeMax = common.comicCreater.editSegmentPreview.getWidth();
			} else {
				imageSizeMax = common.comicCreater.editSegmentPreview.getHeight();
			}
			// A ratio above 1 means the image is larger than the preview along that side.
			float imageScaleWidth = (float) imageOptions.outWidth / (float) imageSizeMax;
			float imageScaleHeight = (float) imageOptions.outHeight / (float) imageSizeMax;

			// inSampleSizeを使って画像を縮小したBitmapのインスタンスを得る
			is = this.getContentResolver().openInputStream(data.getData());

			// Example: a 4000x3000 photo and an 800-pixel-wide preview give ratios 5.0 and 3.75.
			// The larger is floored to inSampleSize 5, which BitmapFactory may round down to 4,
			// giving about 1000x750. Flooring keeps the result at least as large as the target,
			// and a ratio between 1 and 2 becomes 1, meaning no reduction.
			if (imageScaleWidth > 1 || imageScaleHeight > 1) {
				// スケールの大きいほうを整数化して縮小する
				imageScaleWidth = (imageScaleWidth < imageScaleHeight) ? imageScaleHeight : imageScaleWidth;
				imageScaleWidth = (float) Math.floor(imageScaleWidth);
				BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
				scaledOptions.inSampleSize = (int) imageScaleWidth;
				dst = BitmapFactory.decodeStream(is, null, scaledOptions);
			} else {
				// Both ratios are at most 1: the image already fits, so it is decoded at full
				// size.
				dst = BitmapFactory.decodeStream(is);
			}

			is.close();

			return dst;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * スタンプ選択
	 */
	private void showSelectStampDialog() {
		// Builds a title-less dialog holding a grid of stamp images. The sound-effect and balloon
		// dialogs below follow the same steps with their own layout, grid, data array and target
		// activity.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.select_stamp_dialog,
		                                     (ViewGroup) findViewById(R.id.selectStampDialog));

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

		// ディスプレイサイズ取得
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		// Display.getSize exists from HONEYCOMB_MR2; older devices fall back to the deprecated
		// width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		// dp単位の計算
		float scaleDP = getResources().getDisplayMetrics().density;

		// 画面サイズを決める
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		// The dialog spans the full width, starts 58dp from the top and is 195dp shorter than the
		// screen. Example at density 2 on a 1080x1920 screen: height = round(1920 - 390.5) = 1530
		// pixels and y = (int) 116.5 = 116 pixels.
		wmlp.width = Math.round(size.x * 1);
		wmlp.height = Math.round(size.y - (195 * scaleDP + 0.5f));
		wmlp.gravity = Gravity.TOP;
		wmlp.y = (int) (58 * scaleDP + 0.5f);
		dialog.getWindow().setAttributes(wmlp);

		final GridView layoutGrid = (GridView) layout.findViewById(R.id.stampGrid);
		layoutGrid.setAdapter(new selectBalloonAdapter(EditSegmentActivity.this,
		                                               R.layout.balloon_grid,
		                                               common.comicCreater.stampData));
		layoutGrid.setDrawSelectorOnTop(true);

		layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isActiveApp = true;

				// スタンプをセットする
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A mutable bitmap is decoded so the stored photo can be modified in place.
				options.inMutable = true;

				// The grid position indexes stampData directly, since the adapter was built from
				// that same array.
				common.comicCreater.photo = BitmapFactory.decodeResource(getResources(),
				                                                         common.comicCreater.
				                                                         stampData[position],
				                                                         options);

				// The dialog's views are cleaned up and the grid's adapter detached before
				// dismissing; the cancel path below does the same.
				ViewUtil.cleanupView(layout);
				layoutGrid.setAdapter(null);

				dialog.dismiss();

				// 再生回数をインクリメント
				common.addAdCount();

				// The intent carries no extras; the selection is left in comicCreater.photo.
				Intent intent = new Intent(getApplication(), EditStampActivity.class);
				startActivity(intent);
			}
		});

		// Cancelling runs the same cleanup as a selection, but leaves photo and the ad counter
		// unchanged.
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
	 * ono選択
	 */
	private void showSelectOnoDialog() {
		// Sound-effect version of showSelectStampDialog, using onoData and opening
		// EditOnoActivity.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.select_ono_dialog,
		                                     (ViewGroup) findViewById(R.id.selectOnoDialog));

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

		// ディスプレイサイズ取得
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		// dp単位の計算
		float scaleDP = getResources().getDisplayMetrics().density;

		// 画面サイズを決める
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = Math.round(size.x * 1);
		wmlp.height = Math.round(size.y - (195 * scaleDP + 0.5f));
		wmlp.gravity = Gravity.TOP;
		wmlp.y = (int) (58 * scaleDP + 0.5f);
		dialog.getWindow().setAttributes(wmlp);

		final GridView layoutGrid = (GridView) layout.findViewById(R.id.onoGrid);
		layoutGrid.setAdapter(new selectBalloonAdapter(EditSegmentActivity.this,
		                                               R.layout.balloon_grid,
		                                               common.comicCreater.onoData));
		layoutGrid.setDrawSelectorOnTop(true);

		layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isActiveApp = true;

				// オノマトペを設定する
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;

				// The position indexes onoData, the array this grid's adapter holds.
				common.comicCreater.photo = BitmapFactory.decodeResource(getResources(),
				                                                         common.comicCreater.
				                                                         onoData[position],
				                                                         options);

				ViewUtil.cleanupView(layout);
				layoutGrid.setAdapter(null);

				dialog.dismiss();

				// 再生回数をインクリメント
				common.addAdCount();

				Intent intent = new Intent(getApplication(), EditOnoActivity.class);
				startActivity(intent);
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
	 * 吹き出し選択ハンドラ
	 */
	private void showSelectBalloonDialog() {
		// Balloon version of the same dialog, using balloonData and opening EditBalloonActivity.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.select_balloon_dialog,
		                                     (ViewGroup) findViewById(R.id.selectBalloonDialog));

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

		// ディスプレイサイズ取得
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		// dp単位の計算
		float scaleDP = getResources().getDisplayMetrics().density;

		// 画面サイズを決める
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = Math.round(size.x * 1);
		wmlp.height = Math.round(size.y - (195 * scaleDP + 0.5f));
		wmlp.gravity = Gravity.TOP;
		wmlp.y = (int) (58 * scaleDP + 0.5f);
		dialog.getWindow().setAttributes(wmlp);

		final GridView layoutGrid = (GridView) layout.findViewById(R.id.balloonGrid);
		layoutGrid.setAdapter(new selectBalloonAdapter(EditSegmentActivity.this,
		                                               R.layout.balloon_grid,
		                                               common.comicCreater.balloonData));
		layoutGrid.setDrawSelectorOnTop(true);

		layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isActiveApp = true;

				// 吹き出しを設定する
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;

				// The position indexes balloonData, the array this grid's adapter holds.
				common.comicCreater.photo = BitmapFactory.decodeResource(getResources(),
				                                                         common.comicCreater.
				                                                         balloonData[position],
				                                                         options);

				ViewUtil.cleanupView(layout);
				layoutGrid.setAdapter(null);

				dialog.dismiss();

				// 再生回数をインクリメント
				common.addAdCount();

				Intent intent = new Intent(getApplication(), EditBalloonActivity.class);
				startActivity(intent);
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
	 * リソースを開放
	 */
	private void destroyResources() {
		// Releases the five icon views, clears the preview image and drops the edit history; it
		// runs only after the panel has been saved or discarded, just before finish.
		ViewUtil.cleanupView(galleryImageView);
		ViewUtil.cleanupView(balloonImageView);
		ViewUtil.cleanupView(stampImageView);
		ViewUtil.cleanupView(seImageView);
		ViewUtil.cleanupView(textImageView);

		sp.setImageDrawable(null);

		common.comicCreater.destroyHistory();
	}

	/**
	 * インタースティシャル広告表示
	 */
	public void displayInterstitial() {
		// The interstitial shows only when it is loaded and getAdShow allows it; otherwise the
		// preview opens at once, matching what onAdClosed does after an ad.
		if (common.interstitial.isLoaded() && common.getAdShow()) {
			common.interstitial.show();
		} else {
			startActivity(new Intent(getApplication(), ComicPreviewActivity.class));
		}
	}

	/**
	 * 完了ボタンModule
	 */
	private void completeEdit() {
		// Set first so leaving does not serialize the shared state. Saving comes before
		// destroyResources, which clears the preview image and destroys the history.
		isActiveApp = true;

		// 編集画像の保存
		common.comicCreater.saveSegment();

		// リソースの開放
		destroyResources();

		// 再生回数をインクリメントし、インタースティシャル広告を表示
		common.addAdCount();
		// The ad counter is bumped before deciding whether to show the interstitial, and finish
		// runs right after, so this screen leaves the back stack while the ad or preview is shown.
		displayInterstitial();

		finish();
	}

	/**
	 * バックキー
	 */
	@Override
	public void onBackPressed() {

		// Back, and the action bar's home button, ask for confirmation before the panel's edits
		// are thrown away.
		final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(this, getResources().getString(R.string.alertTitle), getResources().getString(R.string.editAlert));

		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isActiveApp = true;

				// Unlike completeEdit, no segment is saved: the edit preview is destroyed if
				// present, then the same release, ad and finish steps follow.
				if (common.comicCreater.editSegmentPreview != null) {
					common.comicCreater.destroyEditSegmentPreview();
				}

				// リソースの開放
				destroyResources();

				// 再生回数をインクリメントし、インタースティシャル広告を表示
				common.addAdCount();
				displayInterstitial();

				finish();
			}
		});

		dialog.addCancelButton("Cancel", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();

		// Title and message text are restyled after show(); the title takes the action bar text
		// color.
		dialog.getTitleTextView().setTextSize(16);
		dialog.getTitleTextView().setTextColor(getResources().getColor(R.color.action_bar_text));
		dialog.getTitleTextView().invalidate();

		dialog.getMessageTextView().setTextSize(12);
		dialog.getMessageTextView().invalidate();
	}

	/**
	 * Caches a cell's ImageView in the view tag so recycled grid cells skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * 吹き出しアダプター
	 */
	private class selectBalloonAdapter extends ArrayAdapter<Integer> {
		private LayoutInflater inflater;
		private int layoutID;

		/**
		 * Items are drawable resource IDs; resource 0 is passed to the superclass because getView
		 * inflates layoutID itself.
		 */
		public selectBalloonAdapter(Context context, int layoutID, Integer[] objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutID = layoutID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// ビュー・ホルダーパターンでビューアイテムを表示
			if (convertView == null) {
				// New cells are inflated without being attached to the parent; the grid adds them
				// itself.
				convertView = inflater.inflate(layoutID, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.balloonPreviews);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 表示する画像をセット
			int data = getItem(position);
			Picasso.with(getApplicationContext())
			       .load(data)
			       .into(holder.imageView);

			return convertView;
		}
	}
}
