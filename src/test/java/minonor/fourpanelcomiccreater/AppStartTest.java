/*
 * Checks that the Common application is fully set up before any screen opens, and then that the
 * launch intent opens the home screen. Common must already hold comicCreater, comicFilesInfo and
 * an interstitial that reports loaded, and it must have copied eight font files into internal
 * storage. The launch intent must resolve to MainActivity, whose action bar custom view shows the
 * app name in a typeface other than default bold.
 */
package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherShowsHomeWithTheAppNameAfterCommonUnpackedTheFonts() {
		Common common = (Common) RuntimeEnvironment.getApplication();
		assertNotNull(common.comicCreater);
		assertNotNull(common.comicFilesInfo);
		assertTrue(common.interstitial.isLoaded());
		for (String font : new String[] {"DymaxionScript.ttf", "07Yasashisa.ttf", "UtsukushiFONT.otf",
				"07YasashisaAntique.otf", "TanukiMagic.ttf", "uzura.ttf", "nikumaru.otf", "lpop.otf"}) {
			// File.length is 0 both for a missing file and for an empty one, so this check fails
			// in either case and names the font in the message.
			assertTrue(font, new File(common.getFilesDir(), font).length() > 0);
		}

		Intent launch = common.getPackageManager().getLaunchIntentForPackage(common.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		TextView title = (TextView) home.getSupportActionBar().getCustomView();
		assertEquals(common.getString(R.string.app_name), title.getText().toString());
		// The title must carry some typeface other than the bold default.
		assertNotEquals(Typeface.DEFAULT_BOLD, title.getTypeface());
	}
}
