/*
 * Shows the saved comics as a grid of thumbnails with titles, in the reverse of the order
 * `common.comicFilesInfo` stores them, under an ad banner and a custom action-bar title. State
 * passes to other screens through the application-wide `Common` object rather than intent extras.
 * Tapping a comic writes its file name, title and panel index 0 into `common.comicCreater` and
 * opens `ReadComicActivity`. The add button fills the layout data and opens a layout picker, whose
 * choice sets the layout type, builds a preview and opens `ComicPreviewActivity`. Name lists are
 * rebuilt in `onResume`, the grid adapter is rebuilt when the window gains focus, and the grid is
 * emptied in `onStop`.
 */
package minonor.fourpanelcomiccreater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends ActionBarActivity{

	private GridView comicGrid;
	private Common common;

	/**
	 * Parallel lists indexed by grid position: entry i of `fileName` and entry i of `comicName`
	 * describe the same comic, and both are local reversed copies built by `initNames`.
	 */
	private ArrayList<String> fileName;
	private ArrayList<String> comicName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.mipmap.icon);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);

		// The cast only succeeds when the manifest declares `Common` as the application class;
		// every later handler reads shared state through this reference.
		common = (Common) getApplication();

		TextView title = new TextView(this);
		title.setPadding(15, 0, 0 , 0);
		title.setTextColor(getResources().getColor(R.color.action_bar_text));
		title.setTextSize(36);
		title.setTypeface(common.comicCreater.getLogoFontFile(getApplicationContext()),Typeface.BOLD);
		title.setText(getResources().getString(R.string.app_name));
		getSupportActionBar().setCustomView(title);
		comicGrid = (GridView) findViewById(R.id.comicGrid);
		comicGrid.setDrawSelectorOnTop(true);
		comicGrid.setOnItemLongClickListener(new GridView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// `position` indexes the reversed `fileName` list, which is the same array the
				// grid adapter was built from.
				final String comicFileName = fileName.get(position);
				deleteComicDialogShow(comicFileName);
				return true;
			}
		});

		comicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView parent, View view, int position, long id){
				// The started intent carries no extras, so the comic to open travels through these
				// shared fields and they must be set before `startActivity`.
				common.comicCreater.comicFileName = (fileName.get(position));
				common.comicCreater.comicTitleName = comicName.get(position);
				// Panel 0 makes `ReadComic.setMatrix` fit the whole page instead of zooming into a
				// single panel.
				common.comicCreater.comicNumber = 0;
				common.addAdCount();
				Intent intent = new Intent(getApplication(), ReadComicActivity.class);
				startActivity(intent);
			}
		});

		View addComicButton = findViewById(R.id.addComic);
		addComicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Runs before the dialog opens because the picker's adapter reads
				// `common.comicCreater.layoutData`.
				common.comicCreater.setLayoutData();
				showSelectLayoutDialog();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		boolean result;

		switch (id){
			case R.id.action_rate:
				showRateDialog();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onResume() {
		// The lists are rebuilt on every return to this screen, so comics added or deleted
		// elsewhere appear before the focus change rebuilds the adapter.
		initNames();
		if(common.comicCreater.serialized)common.comicCreater.destroyBitmapArray();
		super.onResume();
	}

	private void initNames(){
		// Cloning keeps the in-place reversal below from reordering the shared lists inside
		// `comicFilesInfo`.
		fileName = (ArrayList<String>) common.comicFilesInfo.getFileNames().clone();
		comicName = (ArrayList<String>) common.comicFilesInfo.getComicNames().clone();
		//並び順を逆にする
		int j = fileName.size() - 1;
		// Swaps both lists in lockstep, so `comicName` must be at least as long as `fileName`.
		// With 5 names, the loop runs twice, swapping 0↔4 and 1↔3, and index 2 stays put. With an
		// empty list, j starts at -1 and the loop never runs.
		for(int i = 0 ; i < Math.floor(fileName.size() / 2); i++, j--){
			String tmp_file = fileName.get(i);
			fileName.set(i, fileName.get(j));
			fileName.set(j, tmp_file);

			String tmp_comic = comicName.get(i);
			comicName.set(i, comicName.get(j));
			comicName.set(j, tmp_comic);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// With no comics, no adapter is set; after `onStop` has cleared it, the grid stays empty.
		if(hasFocus && common.comicFilesInfo.getComicNum() != 0){
			comicGrid.setAdapter(new comicGridAdapter(this, R.layout.comic_grid, fileName.toArray(new String[0])));
		}
	}

	private void showSelectLayoutDialog(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.select_layout_dialog, (ViewGroup) findViewById(R.id.selectLayoutDialog));

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

		Display windowDisplay = getWindowManager().getDefaultDisplay();
		Point displaySize = new Point();
		// `Display.getSize` exists only from API 13, so older devices fall back to the deprecated
		// width and height getters.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			windowDisplay.getSize(displaySize);
		}
		else{
			displaySize.x = windowDisplay.getWidth();
			displaySize.y = windowDisplay.getHeight();
		}

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		// The dialog takes 75% of the width and 60% of the height; on a 1080x1920 screen that is
		// 810x1152, centred.
		wmlp.width =  (int) Math.round(displaySize.x * 0.75);
		wmlp.height = (int) Math.round(displaySize.y * 0.6);
		wmlp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(wmlp);

		final GridView layoutGrid = (GridView) layout.findViewById(R.id.layoutGrid);
		layoutGrid.setAdapter(new selectLayoutAdapter(this, R.layout.layout_grid, common.comicCreater.layoutData));
		layoutGrid.setDrawSelectorOnTop(true);
		layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The layout type must be set before `createComicPreview` runs, since the preview
				// is built for the chosen layout.
				common.comicCreater.setLayoutType(position);
				common.comicCreater.createComicPreview(getApplicationContext());
				// The dialog's views and adapter are released the same way on both a pick and a
				// cancel, so each way of closing leaves nothing attached.
				ViewUtil.cleanupView(layout);
				layoutGrid.setAdapter(null);
				dialog.dismiss();
				common.addAdCount();
				Intent intent = new Intent(getApplication(), ComicPreviewActivity.class);
				startActivity(intent);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				ViewUtil.cleanupView(layout);
				layoutGrid.setAdapter(null);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void deleteComicDialogShow(final String comicFileName){
		final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(this, getResources().getString(R.string.deleteExpComic), getResources().getString(R.string.deleteExpComicM));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the file is removed, the lists and a new adapter are rebuilt straight
				// away, so grid positions again match the remaining comics.
				common.comicFilesInfo.deleteComic(MainActivity.this, comicFileName);
				dialog.dismiss();
				initNames();
				comicGrid.setAdapter(new comicGridAdapter(MainActivity.this, R.layout.comic_grid, fileName.toArray(new String[0])));
			}
		});
		dialog.addCancelButton("Cancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		// The text views are restyled only after `show()`, through the dialog's getters.
		dialog.getTitleTextView().setTextSize(16);
		dialog.getTitleTextView().setTextColor(getResources().getColor(R.color.action_bar_text));
		dialog.getTitleTextView().invalidate();
		dialog.getMessageTextView().setTextSize(12);
		dialog.getMessageTextView().invalidate();
	}

	private void showRateDialog(){
		final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(this, getResources().getString(R.string.rateTitle), getResources().getString(R.string.rateMessage));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					final String packageName = getPackageName();
					// The URI is built from this app's own package name; any failure to start it,
					// such as no app handling the scheme, is printed and ignored.
					Uri uri = Uri.parse("market://details?id=" + packageName);
					Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
				}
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

	@Override
	protected void onStop() {
		super.onStop();
		// The grid is emptied whenever the screen is hidden; `onWindowFocusChanged` sets a fresh
		// adapter when it is shown again.
		ViewUtil.cleanupView(comicGrid);
		comicGrid.setAdapter(null);
	}

	public void onBackPressed(){
		this.moveTaskToBack(true);//アプリのバックボタンが押されたときはタスクモードに移る
	}

	/**
	 * Each item is an image resource id from the layout data, drawn into the cell by Picasso.
	 */
	public class selectLayoutAdapter extends ArrayAdapter<Integer>{

		private LayoutInflater inflater;
		private int layoutID;

		public selectLayoutAdapter(
				Context context,
				int layoutID,
				Integer[] objects) {
			// The resource id 0 is passed because `getView` inflates `layoutID` itself and never
			// uses the base class's default view.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutID = layoutID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse the `ImageView` stored in their tag, so `findViewById` runs
			// only once per inflated cell.
			if(convertView == null){
				convertView = inflater.inflate(layoutID, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.layoutPreviews);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			int data = getItem(position);
			Picasso.with(getApplicationContext()).load(data).into(holder.imageView);

			return convertView;
		}
	}
	/**
	 * Holder for a recycled layout-picker cell, kept in the cell's tag.
	 */
	static class ViewHolder{
		ImageView imageView;
	}
	/**
	 * Builds each cell from a comic file name plus its title, read by the same position from the
	 * outer `comicName` list; `initNames` keeps both in the same order.
	 */
	public class comicGridAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;
		private int layoutID;

		public comicGridAdapter(
				Context context,
				int layoutID,
				String[] objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutID = layoutID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			comicViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(layoutID, parent, false);
				holder = new comicViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.comicPreviews);
				holder.textView = (TextView) convertView.findViewById(R.id.comicTitles);
				convertView.setTag(holder);
			}else {
				holder = (comicViewHolder) convertView.getTag();
			}

			String fileName = getItem(position);
			// The path is a plain string concatenation, so `getDirectoryPath()` must end with a
			// separator for the file to be found.
			Picasso.with(getApplicationContext())
					.load(new File(common.comicFilesInfo.getDirectoryPath() + fileName))
					.into(holder.imageView);

			// Titles longer than 22 characters are cut to their first 22; a 30-character title
			// shows characters 0 to 21.
			if(comicName.get(position).length() > 22)holder.textView.setText(comicName.get(position).substring(0, 22));
			else holder.textView.setText(comicName.get(position));

			return convertView;
		}
	}
	/**
	 * Holder for a recycled comic cell, caching its thumbnail and title views.
	 */
	static class comicViewHolder{
		ImageView imageView;
		TextView textView;
	}
}
