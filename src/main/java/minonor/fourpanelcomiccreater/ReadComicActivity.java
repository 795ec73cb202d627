/*
 * Shows a saved four-panel comic one step at a time and lets the user share or delete it. onCreate
 * gets the shared Common application object. It wires back and next touch areas that move
 * common.comicCreater.comicNumber between 0 and 4 and redraw the ReadComic view.
 * onWindowFocusChanged then sizes that view and the button images once layout is done. Comic state
 * lives in common.comicCreater: onSaveInstanceState saves it, and onCreate rebuilds it when no
 * file name is set. Leaving by back, up or delete counts an ad view and goes to MainActivity,
 * through an interstitial when one is ready.
 */
package minonor.fourpanelcomiccreater;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gc.materialdesign.widgets.Dialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

public class ReadComicActivity extends ActionBarActivity {
	private Common common;

	/**
	 * Custom view that draws the current step; it needs setCommon before drawing, and setMatrix
	 * plus invalidate after every change of comicNumber.
	 */
	private ReadComic rc;
	private ImageView backButton;
	private ImageView nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** Get common */
		common = (Common) getApplication();

		/** If no comic file is set, recreate ComicCreater and restore the view state later. */
		if (common.comicCreater.comicFileName == null) {
			// The field is declared further down, but its false initializer runs at construction,
			// before onCreate, so this true lasts until onWindowFocusChanged hands it to
			// rc.deserialized().
			deserialized = true;
			common.comicCreater = ComicCreater.newInstance(getApplication());
		}

		/** AdService Settings*/
		common.interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				switch (errorCode) {
				}
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				// Loads the next interstitial for the following exit; when an ad was shown,
				// closing it is what moves on to MainActivity.
				common.requestInterstitialAd();
				startActivity(new Intent(getApplication(), MainActivity.class));
			}
		});

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_comic);
		/** Banner Settings */
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);


		/** ActionBar Settings */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(common.comicCreater.comicTitleName);

		rc = (ReadComic) findViewById(R.id.readComic);
		rc.setCommon(common);

		backButton = (ImageView) findViewById(R.id.backButton);
		nextButton = (ImageView) findViewById(R.id.nextButton);
		final LinearLayout nextL = (LinearLayout) findViewById(R.id.next);
		final LinearLayout backL = (LinearLayout) findViewById(R.id.back);

		backL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						backL.setBackgroundColor(getResources().getColor(R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						backL.setBackgroundColor(getResources().getColor(R.color.White));

						// Steps run from 0 to 4. Leaving step 4 restores the normal next icon, and
						// the break skips the general branch so the count drops by one only.
						// Example: 4 gives 3 and the next icon.
						if (common.comicCreater.comicNumber == 4) {
							common.comicCreater.comicNumber--;
							Picasso.with(getApplicationContext())
								.load(R.drawable.next)
								.resize(nextButton.getWidth(), nextButton.getHeight())
								.centerInside()
								.into(nextButton);
							rc.setMatrix();
							rc.invalidate();
							break;
						}

						// At 0 a tap changes nothing; reaching 0 greys the back icon. Example: 1
						// gives 0 and backgrey.
						if (0 < common.comicCreater.comicNumber) {
							common.comicCreater.comicNumber--;
							if (common.comicCreater.comicNumber == 0) {
								Picasso.with(getApplicationContext())
									.load(R.drawable.backgrey)
									.resize(backButton.getWidth(), backButton.getHeight())
									.centerInside()
									.into(backButton);
							}
							rc.setMatrix();
							rc.invalidate();
						}
						break;
				}

				// Returning true also consumes ACTION_DOWN, which is needed for ACTION_UP to reach
				// this listener at all.
				return true;
			}
		});

		nextL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						nextL.setBackgroundColor(getResources().getColor(R.color.activeUI));
						break;
					case MotionEvent.ACTION_UP:
						nextL.setBackgroundColor(getResources().getColor(R.color.White));

						// Mirrors the back handler: leaving 0 restores the back icon and breaks so
						// the count rises by one only, reaching 4 greys the next icon, and at 4
						// taps change nothing. Example: 3 gives 4 and nextgrey.
						if (common.comicCreater.comicNumber == 0) {
							common.comicCreater.comicNumber++;
							Picasso.with(getApplicationContext())
								.load(R.drawable.backa)
								.resize(backButton.getWidth(), backButton.getHeight())
								.centerInside()
								.into(backButton);
							rc.setMatrix();
							rc.invalidate();
							break;
						}

						if (common.comicCreater.comicNumber < 4) {
							common.comicCreater.comicNumber++;
							if (common.comicCreater.comicNumber == 4) {
								Picasso.with(getApplicationContext())
									.load(R.drawable.nextgrey)
									.resize(nextButton.getWidth(), nextButton.getHeight())
									.centerInside()
									.into(nextButton);
							}
							rc.setMatrix();
							rc.invalidate();
						}
						break;
				}

				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_read_comic, menu);

		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.action_share);

		// Fetch ShareActionProvider
		ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

		// Shares the saved comic image as a PNG stream with the title as text; the file comes from
		// the comics directory and comicFileName, so a comic must already be loaded.
		Intent shareIntent = ShareCompat.IntentBuilder.from(this)
			.setText(common.comicCreater.comicTitleName)
			.setStream(ActivityUtility.getBitmapUriFromFile(common.comicFilesInfo.getDirectoryPath(), common.comicCreater.comicFileName))
			.setType("image/png")
			.getIntent();
		mShareActionProvider.setShareIntent(shareIntent);


		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_deleteComic:

				actionDeleteComic();
				break;

			case android.R.id.home:
				// Up takes the same path as the back key, including the ad count and interstitial.
				onBackPressed();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private boolean deserialized = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Runs after layout, so rc and the buttons report real sizes; in onCreate these would
			// still be zero, which is why the display size and matrix are set here.
			rc.setDisplay(rc.getWidth(), rc.getHeight());
			rc.setMatrix();

			// Saved view state is restored only on the first focus after a rebuild, and the flag
			// is cleared so later focus changes don't repeat it.
			if (deserialized) {
				rc.deserialized();
				deserialized = false;
			}

			rc.invalidate();

			// Grey marks the end already reached: backgrey at step 0, nextgrey at step 4.
			if (common.comicCreater.comicNumber == 0) {
				Picasso.with(getApplicationContext())
					.load(R.drawable.backgrey)
					.resize(backButton.getWidth(), backButton.getHeight())
					.centerInside()
					.into(backButton);
			} else {
				Picasso.with(getApplicationContext())
					.load(R.drawable.backa)
					.resize(backButton.getWidth(), backButton.getHeight())
					.centerInside()
					.into(backButton);
			}

			if (common.comicCreater.comicNumber == 4) {
				Picasso.with(getApplicationContext())
					.load(R.drawable.nextgrey)
					.resize(nextButton.getWidth(), nextButton.getHeight())
					.centerInside()
					.into(nextButton);
			} else {
				Picasso.with(getApplicationContext())
					.load(R.drawable.next)
					.resize(nextButton.getWidth(), nextButton.getHeight())
					.centerInside()
					.into(nextButton);
			}
		}
	}

	/**
	 * Set only while the comic is being deleted, so onSaveInstanceState does not write the deleted
	 * comic back; onStop resets it.
	 */
	private boolean isActiveApp = false;

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (!isActiveApp) {
			// Persists view and creator state so onCreate can rebuild it when comicFileName comes
			// back null.
			rc.serialize();
			common.comicCreater.save(getApplicationContext());

			Log.d("InstanceState", "Instance Serialize - ComicPreviewActivity");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (common.comicCreater.serialized) {
			// Releases the bitmap array held by comicCreater when its serialized flag is set.
			common.comicCreater.destroyBitmapArray();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Button images and the comic view are released whenever the activity stops.
		// onRestart reloads the comic and onWindowFocusChanged the button images.
		ViewUtil.cleanupView(backButton);
		ViewUtil.cleanupView(nextButton);

		rc.clear();

		isActiveApp = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		rc.setCommon(common);
	}

	public void displayInterstitial() {
		// Both paths end in MainActivity: directly when no ad is loaded or ads are off, otherwise
		// from onAdClosed once the ad is dismissed.
		if (common.interstitial.isLoaded() && common.getAdShow()) {
			common.interstitial.show();
		} else {
			startActivity(new Intent(getApplication(), MainActivity.class));
		}
	}

	private void actionDeleteComic() {
		final Dialog dialog = new Dialog(this, getResources().getString(R.string.deleteExpComic), getResources().getString(R.string.deleteExpComicM));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the delete so a save triggered while the activity closes skips the
				// deleted comic.
				isActiveApp = true;

				common.comicFilesInfo.deleteComic(ReadComicActivity.this, common.comicCreater.comicFileName);

				dialog.dismiss();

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
		dialog.getTitleTextView().setTextSize(16);
		dialog.getTitleTextView().setTextColor(getResources().getColor(R.color.action_bar_text));
		dialog.getTitleTextView().invalidate();
		dialog.getMessageTextView().setTextSize(12);
		dialog.getMessageTextView().invalidate();
	}


	/** ReadComic Activityのバックボタンの処理 */
	@Override
	public void onBackPressed() {
		// Each exit adds to the ad count before the interstitial check; finish() removes this
		// screen from the back stack while MainActivity is started.
		common.addAdCount();
		displayInterstitial();

		finish();
	}
}
