/*
 * Application object created before any activity: it runs ActivityUtility.extractZip on
 * "assets.zip", builds the shared ComicCreater and ComicFilesInfo, and starts loading one
 * interstitial ad. Activities reach this state by casting getApplication(). Ads are paced by a
 * counter: addAdCount raises it, and getAdShow returns true once it reaches showCount, resetting
 * it to 0.
 */
package minonor.fourpanelcomiccreater;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Common extends Application {
	public ComicCreater comicCreater;
	public ComicFilesInfo comicFilesInfo;
	public InterstitialAd interstitial;
	private int adCount;
	/**
	 * With 10, ten addAdCount calls make the next getAdShow return true; later calls count again
	 * from 0.
	 */
	private final int showCount = 10;

	@Override
	public void onCreate() {
		super.onCreate();

		ActivityUtility.extractZip(getApplicationContext(), "assets.zip");
		comicCreater = new ComicCreater(getApplicationContext());
		comicFilesInfo = new ComicFilesInfo(getApplicationContext());

		interstitial = new InterstitialAd(getApplicationContext());
		interstitial.setAdUnitId(getString(R.string.interstialID));
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * A shown interstitial cannot be shown again, so callers load a fresh ad after one closes.
	 */
	public void requestInterstitialAd() {
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public boolean getAdShow() {
		boolean result = false;
		if (adCount >= showCount) {
			adCount = 0;
			result = true;
		}
		return result;
	}

	public void addAdCount() {
		adCount++;
		Log.d("AdCount", String.valueOf(adCount));
	}
}
