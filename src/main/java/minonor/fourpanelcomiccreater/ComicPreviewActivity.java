/*
 * Shows the comic being edited as a touchable preview and routes taps: the title area opens a
 * dialog for the title text and font, and a panel opens EditSegmentActivity. All comic state lives
 * in the application object Common (comicCreater, comicFilesInfo, the interstitial ad), so this
 * activity and the ones it starts share it. The menu offers share, save and reset. Save and
 * confirmed back both free the preview and go through displayInterstitial, which ends in
 * MainActivity. isActiveApp marks navigation the activity starts itself, so onSaveInstanceState
 * serializes the creator only when the app is left some other way.
 */
package minonor.fourpanelcomiccreater;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ComicPreviewActivity extends ActionBarActivity implements
		TextWatcher {

	private ComicPreviewImageView cp;
	private Common common;
	private boolean isActiveApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Common is the application object, so comicCreater, comicFilesInfo and the interstitial
		// outlive this activity.
		common = (Common) getApplication();

		// A null preview means the process was recreated, so the creator is rebuilt through
		// newInstance with the application context.
		if (common.comicCreater.comicPreview == null) {
			Log.d("InstanceState", "restore Instance");
			common.comicCreater = ComicCreater
					.newInstance(getApplicationContext());
		}

		common.interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					// 広告リクエストを処理しようとして内部でエラーが発生しました。
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					// 無効な広告リクエストのため、広告はリクエストできませんでした。
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					// 広告リクエストに成功しましたが、ネットワークの接続エラーのため、サーバーから広告を受信できなかっ
					// た可能性が高いです。
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					// 広告リクエストに成功しましたが、広告量が不足のため、広告はありません。
					break;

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
				// The next interstitial is requested before navigating, so one may be loaded for
				// the next displayInterstitial call.
				common.requestInterstitialAd();

				startActivity(new Intent(getApplication(), MainActivity.class));
			}
		});

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comic_preview);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.editingComicPreviewTitle);

		cp = (ComicPreviewImageView) findViewById(R.id.comicPreviewImage);
		cp.setCommon(common);
		cp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The segment is recomputed on every event, so the highlight follows the DOWN
				// position while the action uses the UP position. Returning true keeps this view
				// receiving the rest of the gesture after ACTION_DOWN.
				int num = getTouchSegment(event.getX(), event.getY());

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					feedbackShow(num);
					break;
				case MotionEvent.ACTION_UP:
					feedbackDismiss();
					touchSegmentEvent(num);
					break;
				default:
				}

				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_comic_preview, menu);

		MenuItem item = menu.findItem(R.id.action_share);
		ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(item);
		// Renders the full comic to build the share stream. The invalidateOptionsMenu calls after
		// title edits and resets rebuild this intent, so the shared image matches the preview.
		Intent shareIntent = ShareCompat.IntentBuilder.from(this)
				.setText(common.comicCreater.titleText)
				.setStream(ActivityUtility.getBitmapUri(common.comicCreater.createComic(getApplicationContext())))
				.setType("image/png").getIntent();

		actionProvider.setShareIntent(shareIntent);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;

		int id = item.getItemId();

		switch (id) {
		case R.id.action_saveComic:
			actionSaveComic();
			break;
		case R.id.action_deleteComic:
			actionDeleteComic();
			break;
		// Up navigation goes through onBackPressed, so it shows the same confirmation dialog.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// isActiveApp is true only when this activity has started another screen itself. In that
		// case the creator stays in memory; otherwise it is written out so onCreate can restore
		// it.
		if (!isActiveApp) {
			common.comicCreater.save(getApplicationContext());
			Log.d("InstanceState", "Instance Serialize - ComicPreviewActivity");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (common.comicCreater.serialized) {
			common.comicCreater.destroyBitmapArray();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		cp.setImageDrawable(null);
		// Reset here so that the next time the activity goes to the background without its own
		// navigation, onSaveInstanceState saves again.
		isActiveApp = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		// The view has its final size only after layout, so the matrix is built when the window
		// gains focus. setMatrix does nothing after its first call, but the hint Toast appears
		// each time focus returns.
		if (hasWindowFocus) {
			cp.setMatrix(cp.getWidth(), cp.getHeight());
			cp.invalidate();
			Toast.makeText(
					this,
					getString(R.string.tutSelectPanel),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps a view touch into the layout's coordinate space. Example: a view 1000 wide with a
	 * displayed image 800 wide gives an offset of 100, so a touch at x 500 becomes 400, and with a
	 * layout width of 1600, imageX is 1600 * 400 / 800 = 800.
	 */
	private int getTouchSegment(float touchX, float touchY) {
		touchX = touchX - (cp.getWidth() - cp.getImageWidth()) / 2;
		touchY = touchY - (cp.getHeight() - cp.getImageHeight()) / 2;

		int orgMax = common.comicCreater
				.comicInfo[common.comicCreater.getLayoutType()].width();

		float imageX = orgMax * (touchX / cp.getImageWidth());
		float imageY = common.comicCreater.comicInfo[common.comicCreater
				.getLayoutType()].height() * (touchY / cp.getImageHeight());

		int selectSegment = -1;

		// Returns the first index whose rectangle contains the point, or -1 outside all of them.
		// touchSegmentEvent treats index 0 as the title and 1 to 4 as panels, and the loop reads
		// five rectangles per layout.
		for (int i = 0; i < 5; i++) {
			if (common.comicCreater.layoutInfo[common.comicCreater
					.getLayoutType()][i].contains((int) imageX, (int) imageY)) {
				selectSegment = i;
				break;
			}
		}

		return selectSegment;
	}

	private void feedbackShow(int touchID) {
		cp.setActiveSegment(touchID);
		cp.invalidate();
	}

	private void feedbackDismiss() {
		cp.setActiveSegment(-1);
		cp.invalidate();
	}

	private void touchSegmentEvent(int touchID) {
		if (touchID != -1) {
			if (touchID == 0) {
				showEditTitleDialog();
			} else {
				// Set before leaving, so onSaveInstanceState does not serialize the creator while
				// a panel is being edited.
				isActiveApp = true;

				common.comicCreater.setEditSegmentID(touchID);
				common.comicCreater.createEditSegmentPreview();

				common.addAdCount();

				Intent intent = new Intent(getApplication(),
						EditSegmentActivity.class);

				startActivity(intent);
			}
		}
	}

	private void showEditTitleDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.edit_title_dialog,
				(ViewGroup) findViewById(R.id.editTitleDialog));

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

		// 画面の幅、高さ取得
		Display dp = getWindowManager().getDefaultDisplay();
		Point pt = new Point();
		// Display.getSize exists only from API 13, so older devices fall back to getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			dp.getSize(pt);
		} else {
			pt.x = dp.getWidth();
			pt.y = dp.getHeight();
		}

		// 取得した値を基にダイアログのサイズを決める
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		// The dialog takes 75% of the display width and 70% of its height, so a 1080 x 1920
		// display gives 810 x 1344.
		wmlp.width = (int) Math.round(pt.x * 0.75);
		wmlp.height = (int) Math.round(pt.y * 0.7);
		wmlp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(wmlp);
		dialog.show();

		// プレビュー
		final TextView editPreview = (TextView) layout
				.findViewById(R.id.editPreview);

		// テキストボックス
		final EditText editText = (EditText) layout.findViewById(R.id.textBox);
		editText.requestFocus();

		// フォントリスト
		final ListView listView = (ListView) layout.findViewById(R.id.selectFont);

		// OKボタン
		ButtonFlat accept = (ButtonFlat) layout
				.findViewById(R.id.acceptButton);
		// Cancelボタン
		ButtonFlat cancel = (ButtonFlat) layout.findViewById(R.id.cancelButton);

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);

		// fontType -1 means no font has been chosen, so the preview keeps its default typeface.
		if (common.comicCreater.fontType != -1) {
			editPreview
					.setTypeface(common.comicCreater.getFontFile(
							getApplicationContext(),
							common.comicCreater.fontType));
		}
		editPreview.setText(common.comicCreater.titleText);
		editPreview.invalidate();
		editText.setHint(getResources().getString(R.string.inputHint));

		editText.addTextChangedListener(new TextWatcher() {
			// EditText内が編集される前に呼び出されるメソッド
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// EditText内が編集された時呼び出されるメソッド
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// EditText内が編集された後に呼び出されるメソッド
			@Override
			public void afterTextChanged(Editable s) {
				editPreview.setText(s.toString());

				editPreview.invalidate();
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionID,
					KeyEvent event) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// An empty entry leaves the preview unchanged. Returning false lets the editor's
				// default action handling continue.
				if (editText.getText().toString().length() > 0) {
					// タイトル文字列
					editPreview.setText(editText.getText().toString());

					editPreview.invalidate();
				}

				return false;
			}
		});

		final List<CustomListData> objects = new ArrayList<CustomListData>();

		// Adds one row per available font, each showing the same sample text.
		for (int i = 0; i < common.comicCreater.getFontNum(); i++) {
			CustomListData item = new CustomListData();
			// テキストをセット
			item.setTextData(getResources().getString(R.string.sampleFont));
			objects.add(item);
		}

		final CustomAdapter customAdapter = new CustomAdapter(this, 0, objects);
		// A tapped row writes fontType straight into the creator, so the earlier value is kept
		// here to restore on cancel.
		final int fontTypeBefore = common.comicCreater.fontType;
		customAdapter.initCommon(common);
		listView.setAdapter(customAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				common.comicCreater.fontType = position;

				editPreview
						.setTypeface(common.comicCreater.getFontFile(
								getApplicationContext(), position));

				editPreview.invalidate();
			}
		});

		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title comes from the preview, which mirrors every edit, so accepting without
				// typing keeps the old title.
				common.comicCreater.titleText = editPreview.getText()
						.toString();
				// タイトルプレビューを編集
				common.comicCreater.editTitlePreview(getApplicationContext(),
						common.comicCreater.titleText);
				// The share intent is rebuilt with the new title.
				invalidateOptionsMenu();
				// The lists and the adapter are emptied on both buttons, so the font rows are
				// dropped along with the dialog.
				objects.clear();
				customAdapter.clear();
				listView.setAdapter(null);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				common.comicCreater.fontType = fontTypeBefore;
				dialog.dismiss();
				objects.clear();
				customAdapter.clear();
				listView.setAdapter(null);
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void actionDeleteComic() {
		final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(
				this, getResources().getString(R.string.deleteExpTitle),
				getResources().getString(R.string.deleteExpMessage));

		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a preview there is nothing to reset. Otherwise the preview is freed and
				// rebuilt for the same layout type, and the menu is invalidated so the share
				// intent uses the new image.
				if (common.comicCreater.comicPreview != null) {
					common.comicCreater.destroyPreviewBitmap();

					// 選択されているレイアウトの画像を取得
					common.comicCreater.setLayoutType(common.comicCreater
							.getLayoutType());
					// 漫画作成
					common.comicCreater
							.createComicPreview(getApplicationContext());
					cp.invalidate();
					invalidateOptionsMenu();
				}

				dialog.dismiss();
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
		dialog.getTitleTextView().setTextColor(
				getResources().getColor(R.color.action_bar_text));
		dialog.getTitleTextView().invalidate();

		dialog.getMessageTextView().setTextSize(12);
		dialog.getMessageTextView().invalidate();
	}

	public void displayInterstitial() {
		// The ad appears only when it has loaded and Common allows it. onAdClosed then opens
		// MainActivity, so both branches end there.
		if (common.interstitial.isLoaded() && common.getAdShow()) {
			common.interstitial.show();
		} else {
			// インタースティシャルが利用できない場合の処理
			startActivity(new Intent(getApplication(), MainActivity.class));
		}
	}

	private void actionSaveComic() {
		// Saving needs a preview. When saveComic fails it has already shown an error Toast, and
		// the user stays on this screen.
		if (common.comicCreater.comicPreview != null) {
			Bitmap comic = common.comicCreater
					.createComic(getApplicationContext());
			if (common.comicFilesInfo.saveComic(this, comic,
					common.comicCreater.titleText)) {
				// Marks the navigation as the app's own and frees the preview before leaving
				// through displayInterstitial.
				isActiveApp = true;

				if (common.comicCreater.comicPreview != null) {
					common.comicCreater.destroyPreviewBitmap();
				}

				common.addAdCount();

				displayInterstitial();
			}
		}
	}

	@Override
	public void onBackPressed() {

		final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(
				this, getResources().getString(R.string.alertTitle),
				getResources().getString(R.string.alertMessage));

		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepting discards the current comic: the preview is freed, addAdCount is called
				// as on a save, and displayInterstitial sends the user on.
				isActiveApp = true;

				if (common.comicCreater.comicPreview != null) {
					common.comicCreater.destroyPreviewBitmap();
				}

				dialog.dismiss();

				common.addAdCount();

				displayInterstitial();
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
		dialog.getTitleTextView().setTextColor(
				getResources().getColor(R.color.action_bar_text));
		dialog.getTitleTextView().invalidate();

		dialog.getMessageTextView().setTextSize(12);
		dialog.getMessageTextView().invalidate();
	}
}
