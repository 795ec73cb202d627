/*
 * Saves three comics with external storage mounted, deletes the middle one, and checks that titles
 * and file names stay matched by index, both in memory and in a new ComicFilesInfo read back from
 * storage. Then, with storage removed, a delete must show the sdExist toast and change nothing in
 * memory or on disk.
 */
package minonor.fourpanelcomiccreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ComicFilesInfoTest {
	@Test
	public void bothListsStayPairedAcrossSaveDeleteAndReload() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Common app = Flow.common();
		ComicFilesInfo files = new ComicFilesInfo(app);
		for (String title : new String[] {"A", "B", "C"}) {
			assertTrue(files.saveComic(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), title));
		}
		// File names are taken by index, since both lists keep save order: A is at index 0, B at 1
		// and C at 2.
		String fileA = files.getFileNames().get(0), fileB = files.getFileNames().get(1), fileC = files.getFileNames().get(2);
		// The generated file name begins with the comic's title.
		assertTrue(fileB.startsWith("B"));
		File pngB = new File(files.getDirectoryPath() + fileB);
		assertTrue(pngB.exists());

		// Deleting B must remove index 1 from both lists and its PNG, leaving A and C still
		// paired.
		files.deleteComic(app, fileB);
		assertFalse(pngB.exists());
		assertEquals(Arrays.asList("A", "C"), files.getComicNames());
		assertEquals(Arrays.asList(fileA, fileC), files.getFileNames());

		// A fresh instance rebuilds the lists from what was stored, so this proves the delete was
		// also written out.
		ComicFilesInfo reloaded = new ComicFilesInfo(app);
		assertEquals(Arrays.asList("A", "C"), reloaded.getComicNames());
		assertEquals(Arrays.asList(fileA, fileC), reloaded.getFileNames());

		// With storage gone, the delete must be refused: the count stays 2 and a new instance
		// still reads both file names.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		reloaded.deleteComic(app, fileA);
		assertEquals(app.getString(R.string.sdExist), ShadowToast.getTextOfLatestToast());
		assertEquals(2, reloaded.getComicNum());
		assertEquals(Arrays.asList(fileA, fileC), new ComicFilesInfo(app).getFileNames());
	}
}
