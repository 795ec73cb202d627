/*
 * Keeps two index-aligned lists, saved comic image file names and their titles, which are loaded
 * from two private app text files (one UTF-8 entry per line) when the object is built. saveComic
 * writes the bitmap as a PNG into a folder on external storage, then appends the title and file
 * name and rewrites both list files. deleteComic finds a file name, deletes that image, removes
 * the same index from both lists and rewrites them. Entry i of fileNames always belongs to entry i
 * of comicNames, and both public operations first check that external storage is mounted and
 * report the outcome with Toasts.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ComicFilesInfo {
	private final String nameListFile = "filenameslist.txt";
	private final String titleListFile = "titlelist.txt";

	private final String folderName = "/Comics/";

	private ArrayList<String> fileNames;
	private ArrayList<String> comicNames;

	ComicFilesInfo(Context context) {
		fileNames = new ArrayList<String>();
		comicNames = new ArrayList<String>();

		loadNames(context, nameListFile, fileNames);
		loadNames(context, titleListFile, comicNames);
	}

	/**
	 * Appends each line of the named private app file to list. Before the first save the file does
	 * not exist, so openFileInput throws FileNotFoundException, which is an IOException, and the
	 * list stays empty.
	 */
	private void loadNames(Context context, String fileName,
			ArrayList<String> list) {
		try {
			// Fileを読み取る
			InputStream in = context.openFileInput(fileName);

			// テキストファイルの読み取り
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			String lineBuffer;
			while ((lineBuffer = reader.readLine()) != null)
				list.add(lineBuffer);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the whole file from list, one entry per line. MODE_PRIVATE replaces the earlier
	 * contents, so after each call the file mirrors the in-memory list.
	 */
	private void saveNames(Context context, String fileName,
			ArrayList<String> list) {
		try {
			// ファイルに書き込む準備
			OutputStream out = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(out,
					"UTF-8"));
			for (int i = 0; i < list.size(); i++)
				writer.println(list.get(i));
			// ファイルに書き込み
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void saveLists(Context context) {

		saveNames(context, nameListFile, fileNames);
		saveNames(context, titleListFile, comicNames);
	}

	private void addTitle(String newTitle) {
		comicNames.add(newTitle);
	}

	private void addFileName(String newFileName) {
		fileNames.add(newFileName);
	}

	public int getComicNum() {
		return comicNames.size();
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes alter what the next save
	 * writes.
	 */
	public ArrayList<String> getFileNames() {
		return fileNames;
	}

	public ArrayList<String> getComicNames() {
		return comicNames;
	}

	/**
	 * Returns null when external storage is not mounted, so callers must check the result before
	 * building file paths from it.
	 */
	public String getDirectoryPath() {
		// SDカードのフォルダパスを指定
		String state = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return null;
		}

		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ folderName;
	}

	public boolean saveComic(Context context, Bitmap comic, String title) {
		boolean flag = false;

		// SDカードに書き込む
		String state = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(context,
					context.getString(R.string.sdExist),
					Toast.LENGTH_LONG).show();
		} else {
			// The timestamp suffix keeps file names distinct when the same title is saved more
			// than once, as long as the saves fall in different seconds.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			String filename = title + df.format(date) + ".png";
			String attachName = null;

			try {
				File file = new File(Environment.getExternalStorageDirectory()
						.getPath() + folderName);
				if (!file.exists()) {
					// mkdir creates only the last directory level and its result is not checked,
					// so a failure shows up as an exception from the stream below.
					file.mkdir();
				}

				attachName = file.getAbsolutePath() + "/" + filename;
				FileOutputStream out = new FileOutputStream(attachName);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				comic.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(
						context,
						context.getString(R.string.saveError),
						Toast.LENGTH_LONG).show();
				return flag;
			}

			// The lists change only after the image is written, because the catch returns early.
			// The title and file name are appended together so the two lists stay index-aligned.
			addTitle(title);
			addFileName(filename);
			saveLists(context);

			Toast.makeText(
					context,
					context.getString(R.string.saveComplete),
					Toast.LENGTH_LONG).show();

			flag = true;
		}
		return flag;
	}

	public void deleteComic(Context context, String fileName) {

		String state = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
					context,
					context.getString(R.string.sdExist),
					Toast.LENGTH_LONG).show();
		} else {
			// If the file name is absent, index is -1 and get/remove below throw.
			int index = fileNames.indexOf(fileName);
			try {

				File file = new File(Environment.getExternalStorageDirectory()
						.getPath() + folderName + "/" + fileNames.get(index));
				if (file.exists()) {
					file.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(
						context,
						context.getString(R.string.deleteError),
						Toast.LENGTH_LONG).show();
			}

			// Both lists lose the same index so they stay aligned. The entry is removed even when
			// deleting the image file failed in the try above.
			comicNames.remove(index);
			fileNames.remove(index);
			saveLists(context);

			Toast.makeText(
					context,
					context.getString(R.string.deleteComplete),
					Toast.LENGTH_LONG).show();
		}
	}
}
