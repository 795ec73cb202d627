/*
 * Static helpers for an Android app. extractZip unpacks a zip from the app assets into the private
 * files directory and skips entries already on disk. The bitmap helpers read an image from
 * external storage, or write a bitmap out as a PNG and return a file Uri for it. shareTextBitmap
 * calls getBitmapUri, so each share first rewrites share.png at the external storage root and then
 * opens a chooser. Every I/O failure is caught and printed, so callers see only a null result or
 * an extraction that stopped partway.
 */
package minonor.fourpanelcomiccreater;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ActivityUtility {

    public static final boolean existFile(String path){
        File file = new File(path);
        return file.exists();
    }

    /**
     * Each entry name is appended to the files directory as it stands, so an entry inside a folder
     * needs that folder to exist already. Any exception, such as a missing asset or an unwritable
     * path, reaches the outer catch and ends extraction of all later entries.
     */
    public static final void extractZip(Context context, String name){
        InputStream inputStream;
        ZipInputStream zipInputStream;
        try {
            inputStream = context.getResources().getAssets().open(name, AssetManager.ACCESS_STREAMING);
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            while((zipEntry = zipInputStream.getNextEntry()) != null){
                int size = 0;
                byte[] buffer = new byte[1024];
                String file = context.getFilesDir().toString() + File.separator + zipEntry.getName();
                Log.d("path", file);

                // A file left partly written by an earlier run that was killed mid-copy also counts
                // as existing and is skipped; a failed copy removes its partial file.
                if(!existFile(file)) {
                    Log.d("fontFile", "not exist");
                    FileOutputStream fileOutputStream = new FileOutputStream(file, false);

                    try {
                        // read returns -1 only at the end of the current entry, so the entry is
                        // copied in chunks of at most 1024 bytes; a read of 0 bytes writes nothing
                        // and the loop goes on.
                        while((size = zipInputStream.read(buffer, 0, buffer.length)) > -1) {
                            fileOutputStream.write(buffer, 0, size);
                        }
                    } catch (Exception e) {
                        fileOutputStream.close();
                        new File(file).delete();
                        throw e;
                    }

                    fileOutputStream.close();
                }
                else {
                    Log.d("fontFile", "exist");
                }
                // Closing the entry before getNextEntry skips any unread bytes, which matters in
                // the branch that skipped an existing file without reading it.
                zipInputStream.closeEntry();
            }

            zipInputStream.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static final boolean isActiveApp(Context context){

        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to 10 recent tasks, including ones excluded from recents, but only the
        // first, most recent one is examined; an empty list makes get(0) throw.
        List<ActivityManager.RecentTaskInfo> taskInfoList = activityManager.getRecentTasks(10,ActivityManager.RECENT_WITH_EXCLUDED);

        boolean isComicCreaterTask = taskInfoList.get(0).baseIntent.getComponent().getPackageName().contains("minonor.foursegmentscomiccreater");
        // True when the most recent task's package name does not contain the given string, false
        // when it does.
        return !isComicCreaterTask;
    }

    public static final void shareTextBitmap(Activity activity, String text, Bitmap  bitmap)
    {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setChooserTitle("アプリの選択");
        builder.setText(text);
        // getBitmapUri returns null when storage is not mounted or writing fails, and that null is
        // passed to the builder as is; the image/png type set next matches the PNG it writes.
        builder.setStream(getBitmapUri(bitmap));
        builder.setType("image/png");
        builder.startChooser();
    }

    public static final Bitmap getBitmapFromFile(String directoryPath, String fileName) {

        Bitmap bitmap = null;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // ExternalStorageにアクセスして画像をBitmapに変換
            BufferedInputStream bis = null;

            try {
                // The two parts are joined with no separator, so directoryPath must end with one:
                // "dir/" plus "a.png" gives "dir/a.png".
                bis = new BufferedInputStream(new FileInputStream(directoryPath + fileName));
                // decodeStream yields null for data it cannot decode, so null comes back for an
                // undecodable file as well as for unmounted storage or a missing file.
                bitmap = BitmapFactory.decodeStream(bis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    // If the file was missing, bis is still null here, and the exception this
                    // raises is caught and printed by the inner catch.
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


    // Uri形式で画像を得る
    public static final Uri getBitmapUriFromFile(String directoryPath, String fileName) {

        Uri uri = null;
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return uri;
        } else {

            // This is the same plain concatenation as in getBitmapFromFile, and the file's
            // existence is not checked, so a Uri comes back for any path while storage is mounted.
            String filename = directoryPath + fileName;

            try {
                File file = new File(filename);
                uri = Uri.fromFile(file);

                Log.d("getBitmapURI", "Get Bitmap URI Success");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    // Uri形式で画像を得る
    public static final Uri getBitmapUri(Bitmap bitmap) {

        Uri uri = null;

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return uri;
        }

        // Every call writes the same file name, so each share overwrites the previous image.
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/share.png";

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the output; a null
            // bitmap throws here, and the catch makes the method return null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            byteArrayOutputStream.flush();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            FileOutputStream fileOutputStream = new FileOutputStream(filename);
            fileOutputStream.write(byteArray, 0, byteArray.length);

            fileOutputStream.flush();
            fileOutputStream.close();

            File file = new File(filename);
            uri = Uri.fromFile(file);

            Log.d("getBitmapURI", "Get Bitmap URI Success");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return uri;
    }
}
