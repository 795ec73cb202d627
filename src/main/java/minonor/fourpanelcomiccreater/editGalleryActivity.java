/*
 * Lets the user transform one photo in an EditGalleryImageView by rotating, flipping and zooming
 * it, swap it for another gallery image or add one more, and then move on to EditSegmentActivity.
 * The photo bitmap, the edit history and the segment preview all live in the shared comicCreater
 * held by the Common application object. When that photo is null at creation, comicCreater is
 * rebuilt and the view state is restored in onWindowFocusChanged, once the view has a size.
 * Leaving through done or an accepted back dialog skips state saving, and EditSegmentActivity is
 * then started either when the interstitial ad closes or directly if no ad is shown.
 */
package minonor.fourpanelcomiccreater;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.gc.materialdesign.widgets.Dialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class editGalleryActivity extends ActionBarActivity {
	private Common common;
	private EditGalleryImageView eg;
	private ImageView rightRotate;
	private ImageView leftRotate;
	private ImageView flipw;
	private ImageView fliph;
	private ImageView cb;
	private SeekBar sizeSeek;

	/**
	 * Set true just before an intentional exit (done or accepted back), so onSaveInstanceState
	 * does not serialize resources that destroyResources has already released; onStop sets it back
	 * to false.
	 */
	private boolean isActiveApp = false;
	/**
	 * Selects the branch in onActivityResult: 0 replaces the current photo (change button), 1
	 * commits the current photo to the canvas and then loads an added one (menu item).
	 */
	private int addChangeFlg;

	/**
	 * True while the view state still has to be restored; it blocks seek-bar zooming until
	 * onWindowFocusChanged has run deserialize.
	 */
	private boolean deserialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		common = (Common)getApplication();

		// A null photo is treated as lost state, so comicCreater is recreated through newInstance
		// and restoration is deferred until the view has been laid out.
		if(common.comicCreater.photo == null) {
			Log.d("InstanceState", "restore Instance");
			common.comicCreater = ComicCreater.newInstance(getApplication());
			deserialized =  true;
		}

		// Closing the ad requests the next one and opens EditSegmentActivity, so the next screen
		// starts after the ad instead of under it.
		common.interstitial.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		    }

		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		        switch(errorCode) {
		            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		                break;
		            case AdRequest.ERROR_CODE_INVALID_REQUEST:
		                break;
		            case AdRequest.ERROR_CODE_NETWORK_ERROR:
		                break;
		            case AdRequest.ERROR_CODE_NO_FILL:
		                break;
		            default:break;
		        }
		    }

		    @Override
		    public void onAdOpened() {
		    }

		    @Override
		    public void onAdLeftApplication() {
		    }

		    @Override
		    public void onAdClosed() {
		    	common.requestInterstitialAd();
				Intent intent = new Intent(getApplication(), EditSegmentActivity.class);
				startActivity(intent);
		    }
		});


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_gallery);
		//広告変数設定　下の広告
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.editingPhotoPreviewTitle);
		eg = (EditGalleryImageView)findViewById(R.id.editGalleryPreviewImage);
		eg.setCommon(common);
		rightRotate = (ImageView)findViewById(R.id.rightRotateButton);
		leftRotate = (ImageView)findViewById(R.id.LeftRotateButton);
		flipw = (ImageView)findViewById(R.id.flipWButton);
		fliph = (ImageView)findViewById(R.id.flipHButton);
		cb = (ImageView)findViewById(R.id.changePhotoButton);
		sizeSeek = (SeekBar)findViewById(R.id.SizeSeekBar);

		final LinearLayout leftRL = (LinearLayout)findViewById(R.id.LeftRotate);
		final LinearLayout rightRL = (LinearLayout)findViewById(R.id.rightRotate);
		final LinearLayout flipHL = (LinearLayout)findViewById(R.id.flipH);
		final LinearLayout flipVL = (LinearLayout)findViewById(R.id.flipV);
		final LinearLayout cbL = (LinearLayout)findViewById(R.id.changePhoto);

		// Progress is passed straight to actionZoom as a percentage, from 0 to 500.
		sizeSeek.setMax(500);//画像の大きさ最大500%に指定
		// The listener is not attached yet, so this initial sync cannot trigger a zoom.
		sizeSeek.setProgress(eg.getScale());

		//シークバーのリスナー
		sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Later setProgress calls still reach this line; for example, the one after
				// deserialize runs with the flag already cleared, so it re-applies the restored
				// scale.
				if(!deserialized) eg.actionZoom(progress);

			}
		});
		// The same pattern is used by all five button areas: highlight on down, and on up restore
		// white and apply the action. Returning true consumes the down event so that the up event
		// is delivered here.
		leftRL.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					leftRL.setBackgroundColor(getResources().getColor(R.color.activeUI));
					break;
				case MotionEvent.ACTION_UP:
					leftRL.setBackgroundColor(getResources().getColor(R.color.White));
					eg.actionRotate(-90);
					break;
				}
				return true;
			}
		});
		rightRL.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					rightRL.setBackgroundColor(getResources().getColor(R.color.activeUI));
					break;
				case MotionEvent.ACTION_UP:
					rightRL.setBackgroundColor(getResources().getColor(R.color.White));
					eg.actionRotate(90);
					break;
				}
				return true;
			}
		});
		flipHL.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					flipHL.setBackgroundColor(getResources().getColor(R.color.activeUI));
					break;
				case MotionEvent.ACTION_UP:
					flipHL.setBackgroundColor(getResources().getColor(R.color.White));
					eg.actionFlipX();
					break;
				}
				return true;
			}
		});
		flipVL.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					flipVL.setBackgroundColor(getResources().getColor(R.color.activeUI));
					break;
				case MotionEvent.ACTION_UP:
					flipVL.setBackgroundColor(getResources().getColor(R.color.White));
					eg.actionFlipY();
					break;
				}
				return true;
			}
		});
		cbL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					cbL.setBackgroundColor(getResources().getColor(R.color.activeUI));
					break;
				case MotionEvent.ACTION_UP:
					cbL.setBackgroundColor(getResources().getColor(R.color.White));
					// Flag 0 makes onActivityResult replace the photo rather than add one.
					addChangeFlg = 0;
					changePhoto();
					break;
				}
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit_gallery, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch(id) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_done :
			completeEdit();
			break;
		case R.id.action_addPhoto:
			// Flag 1 makes onActivityResult push the current photo into the canvas and history
			// before loading the new one.
			addChangeFlg = 1;
			changePhoto();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// During an intentional exit the photo has already been destroyed, so serializing here is
		// skipped.
		if(!isActiveApp) {
			eg.serialize();
			common.comicCreater.save(getApplicationContext());
			Log.d("SaveState", "Instance Serialize - editGalleryActivity");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//InstanceStateから復帰後bmpArrayのrecycle処理
		if(common.comicCreater.serialized) common.comicCreater.destroyBitmapArray();
	}
	@Override
	protected void onStop() {
		super.onStop();
		isActiveApp = false;
	}
	/**
	 * Releases the preview image, the icon images and the shared photo; it is called only right
	 * before finish, because the view can no longer draw afterwards.
	 */
	private void destroyResources() {
		eg.setImageDrawable(null);
		ViewUtil.cleanupView(rightRotate);
		ViewUtil.cleanupView(leftRotate);
		ViewUtil.cleanupView(flipw);
		ViewUtil.cleanupView(fliph);
		ViewUtil.cleanupView(cb);
		common.comicCreater.destroyPhoto();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			// Width and height are nonzero only after layout, which is why the matrix setup and
			// deserialize happen here and not in onCreate; the matrix is set before deserialize
			// runs.
			eg.setMatrix(eg.getWidth(), eg.getHeight());
			if(deserialized) {
				eg.deserialize();
				deserialized = false;
				sizeSeek.setProgress(eg.getScale());
			}
			eg.invalidate();
			// Icons are loaded at each ImageView's measured size, which is also known only after
			// layout.
			Picasso.with(getApplicationContext()).load(R.drawable.leftrotate).resize(leftRotate.getWidth(), leftRotate.getHeight()).centerInside().into(leftRotate);
			Picasso.with(getApplicationContext()).load(R.drawable.rightrotate).resize(rightRotate.getWidth(), rightRotate.getHeight()).centerInside().into(rightRotate);
			Picasso.with(getApplicationContext()).load(R.drawable.flipw).resize(flipw.getWidth(), flipw.getHeight()).centerInside().into(flipw);
			Picasso.with(getApplicationContext()).load(R.drawable.fliph).resize(fliph.getWidth(), fliph.getHeight()).centerInside().into(fliph);
			Picasso.with(getApplicationContext()).load(R.drawable.gallery).resize(cb.getWidth(), cb.getHeight()).centerInside().into(cb);
		}
	}

	private void changePhoto() {
		// Counts the click toward the ad counter; the picker opens regardless.
		common.addAdCount();		//クリック数カウントアップ+インテンシャル広告表示
		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // Request code 0 is the only one onActivityResult accepts.
        startActivityForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a failed decode (null src) leaves the current photo untouched.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bitmap src = preResizeBitmap(data);
			if(src != null && addChangeFlg == 0) {
				// fixCenter receives both the new and the old bitmap before the old one is
				// recycled, so this call must stay first.
				eg.fixCenter(src ,common.comicCreater.photo);
				common.comicCreater.photo.recycle();
				common.comicCreater.photo = null;
				// The decoded bitmap is copied to a mutable ARGB_8888 bitmap and the source is then
				// recycled.
				common.comicCreater.photo = src.copy(Bitmap.Config.ARGB_8888, true);
				src.recycle();
				eg.invalidate();
			} else if(src != null && addChangeFlg == 1){
				// History and segment update must read the current photo, so they run before it is
				// recycled and replaced.
				common.comicCreater.updateHistory();//追加前に履歴を追加
				eg.updateSegment();		//追加前にキャンバス反映処理
				common.comicCreater.photo.recycle();
				common.comicCreater.photo = null;
				common.comicCreater.photo = src.copy(Bitmap.Config.ARGB_8888, true);
				src.recycle();
				//formPhoto初期化処理
				eg.resetEditMatrix(eg.getWidth(), eg.getHeight());
				eg.invalidate();
				sizeSeek.setProgress(eg.getScale());
				sizeSeek.invalidate();
			}
		}
	}
	/**
	 * Decodes the picked image in two passes: a bounds-only pass and then a subsampled decode. The
	 * stream is reopened between them because the first decode consumes it. Returns null if the
	 * stream cannot be opened or read.
	 */
	private Bitmap preResizeBitmap(Intent data) {
		try {
			// リサイズ
			// 画像の外接を取得
			InputStream is = getContentResolver().openInputStream(data.getData());

			// 最初にBitmapFactory.Optionsのinjustdecodeboundsプロパティをtrueに設定してBitmapFactory.decodeXXXを呼ぶと実際には画像の生成は行われません
			// が、戻り値にはnullが返ってくるものの、BitmapFactory.Optionsのoutwidth,outheightプロパティには画像の外接が設定されます。

			BitmapFactory.Options imageOptions = new BitmapFactory.Options();
			imageOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, imageOptions);
			is.close();

			// region Bitmap生成
			// 画像の外接/表示外接 を縦横それぞれ算出
			// 画像の外接が横長か縦長か
			int imageSizeMax;
			// The longer image side is measured against the matching preview side: width for a
			// landscape image, height otherwise.
			if(imageOptions.outWidth > imageOptions.outHeight) {
				imageSizeMax = common.comicCreater.editSegmentPreview.getWidth();
			}else {
				imageSizeMax = common.comicCreater.editSegmentPreview.getHeight();
			}

			// Example: a 4000x3000 image with an 800-pixel-wide preview gives scales of 5.0 and
			// 3.75.
			float imageScaleWidth = (float) imageOptions.outWidth
					/ imageSizeMax;
			float imageScaleHeight = (float) imageOptions.outHeight
					/ imageSizeMax;

			Bitmap bitmap = null;

			// 縮小する場合のみ対応
			// 画像の外接が表示外接より大きい場合
			is = getContentResolver().openInputStream(data.getData());
			// If the image already fits within the preview (both scales at or below 1), it is
			// decoded at full size.
			if (imageScaleWidth > 1 || imageScaleHeight > 1) {
				// 縮小率の算出。
				// 比率を合わせたいので、縦横の比で大きい方に合わせる
				float imageScale;
				if (imageScaleWidth < imageScaleHeight) {
					imageScale = imageScaleHeight;
				} else {
					imageScale = imageScaleWidth;
				}
				// 整数にっ
				int imageScaleInt = (int) Math.floor(imageScale);
					// 縮小して表示
					BitmapFactory.Options imageOptions2 = new BitmapFactory.Options();
					// The decoder may round this value down to a power of two, so the output can
					// be larger than the size computed here.
					imageOptions2.inSampleSize = imageScaleInt;
					bitmap = BitmapFactory.decodeStream(is, null,
							imageOptions2);
			} else {
				bitmap = BitmapFactory.decodeStream(is);
			}
			is.close();
			return bitmap;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Exactly one path starts EditSegmentActivity: onAdClosed when the ad is shown, or the else
	 * branch here when it is not loaded or ads are turned off.
	 */
	public void displayInterstitial() {
		  if (common.interstitial.isLoaded() && common.getAdShow()) {
		    common.interstitial.show();
		  }else {
			  Intent intent = new Intent(getApplication(), EditSegmentActivity.class);
			  startActivity(intent);
		  }
	}
	private void completeEdit() {
		// Set first so that a state save triggered while finishing does not serialize the
		// resources about to be released.
		isActiveApp = true;
		common.comicCreater.updateHistory();
		// updateHistory and updateSegment need the live photo, so they must run before
		// destroyResources.
		eg.updateSegment();		//editSegmentPreviewImageに分割画像を転送
		destroyResources();
		common.addAdCount();		//クリック数カウントアップ+インテンシャル広告表示
		displayInterstitial();

		finish();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation. Accepting leaves without updateSegment, so the edits on this
		// screen are not transferred to the canvas.
		final Dialog dialog = new Dialog(this, getResources().getString(R.string.alertTitle),
				getResources().getString(R.string.editAlertPhoto));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isActiveApp = true;
				destroyResources();

				common.addAdCount();			//クリック数カウントアップ+インテンシャル広告表示
				displayInterstitial();

				finish();
			}
		});

		dialog.addCancelButton("Cancel",new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel only closes the dialog; the activity and its state stay as they were.
			dialog.cancel();
			}
		});
		dialog.show();
		dialog.getTitleTextView().setTextSize(16);
		dialog.getTitleTextView().setTextColor(getResources().getColor(R.color.action_bar_text));
		dialog.getTitleTextView().invalidate();
		dialog.getMessageTextView().setTextSize(12);
		dialog.getMessageTextView().invalidate();
	}
}
