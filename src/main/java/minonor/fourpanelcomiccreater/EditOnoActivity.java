/*
 * Shows one image from the shared ComicCreater (held by the Common application object) in an
 * EditOnoImageView, where the user can resize, rotate and recolor it, swap it for another image,
 * or add another image after saving the current one. onCreate rebuilds ComicCreater if its photo
 * is gone, wires the buttons and seek bar, and sets an interstitial listener. onWindowFocusChanged
 * runs once the views have real sizes: it sets the view matrix, restores saved state once, and
 * loads the button icons. Both finishing paths, done and confirmed back, call
 * displayInterstitial(), which opens EditSegmentActivity either directly or after the ad closes.
 */
package minonor.fourpanelcomiccreater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.SeekBar;

import com.gc.materialdesign.widgets.ColorSelector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

/**
 * Everything on screen works through the common.comicCreater state, whose photo is the bitmap
 * being edited, and through the preview view's own transform.
 */
public class EditOnoActivity extends ActionBarActivity {

    // 画像処理・変数準備
    private Common common;
    /**
     * The preview view keeps the size, rotation, color and matrix; the ImageViews below are only
     * button icons, which Picasso fills in after layout.
     */
    private EditOnoImageView editOnoPreviewImage;
    private ImageView toSmall, toBig, changeOnoButton, imageColor;
    private SeekBar rotateSeek;

    /**
     * isActiveApp is true only while the screen is being left on purpose, so onSaveInstanceState
     * skips serializing; onStop sets it back to false. deserialized is true while the rebuilt
     * ComicCreater still has to restore the view's state.
     */
    private boolean isActiveApp = false, deserialized= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 画像・メモリ管理準備
        common = (Common) this.getApplication();

        // A null photo means the editing state was lost, for example when the process was
        // recreated, so a fresh ComicCreater replaces it and restoring waits for
        // onWindowFocusChanged.
        if (common.comicCreater.photo == null) {
            Log.d("InstanceState","restore Instance");
            deserialized = true;
            common.comicCreater = ComicCreater.newInstance(getApplication());
        }

        // 広告
        common.interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each listed error code just breaks, so a failed load only means isLoaded() stays
                // false and displayInterstitial() goes straight to the next screen.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        break;
                }
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdLeftApplication() {
            } //広告クリックでLeft
            // When an ad was shown, moving on happens only here, after the user closes it; a new
            // ad is requested first so one can be ready next time.
            @Override
            public void onAdClosed() {
                common.requestInterstitialAd();

                // 次のACTIVITYへ移行
                Intent intent = new Intent(getApplication(), EditSegmentActivity.class);
                startActivity(intent);
            }
        });


        // The ad listener above is set before super.onCreate and the layout; it uses only the
        // application object, so the order does not matter to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ono);

        // 広告の設定
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads its own request, separate from the shared interstitial.
        mAdView.loadAd(adRequest);

        // ACTIONBAR 設定
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.editingOnoPreviewTitle);

        editOnoPreviewImage = (EditOnoImageView)findViewById(R.id.editOnoPreviewImage);
        editOnoPreviewImage.setCommon(common);
        toSmall = (ImageView)findViewById(R.id.toSmallButton);
        toBig = (ImageView)findViewById(R.id.toBigButton);
        changeOnoButton = (ImageView)findViewById(R.id.changeOnoButton);
        imageColor = (ImageView)findViewById(R.id.changeColorButton);
        rotateSeek = (SeekBar)findViewById(R.id.RotateSeekBar);
        final LinearLayout toSmallL = (LinearLayout) findViewById(R.id.toSmall);
        final LinearLayout toBigL = (LinearLayout) findViewById(R.id.toBig);
        final LinearLayout cbL = (LinearLayout) findViewById(R.id.changeOno);
        final LinearLayout imageColorL = (LinearLayout) findViewById(R.id.changeColor);

        // Seek bar progress is the rotation in degrees, 0 to 360.
        rotateSeek.setMax(360);
        // Setting progress here does not rotate anything, because the change listener is attached
        // only on the next line.
        rotateSeek.setProgress(editOnoPreviewImage.getRotate());

        rotateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 90・180・270付近ではその角度に合わせる
                if (!deserialized) {
                    // Values within 10 degrees of a right angle snap to it: 95 gives
                    // actionRotate(90), 185 gives 180, 45 is passed through as 45. All changes are
                    // ignored while deserialized is true, so the saved rotation is not overwritten
                    // before it is restored.
                    if (80 <= progress && progress <= 100) {
                        editOnoPreviewImage.actionRotate(90);
                    } else if (170 <= progress && progress <= 190) {
                        editOnoPreviewImage.actionRotate(180);
                    } else if (260 <= progress && progress <= 280) {
                        editOnoPreviewImage.actionRotate(270);
                    } else {
                        editOnoPreviewImage.actionRotate(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // click処理
        toSmallL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The down event tints the button and the up event restores white and acts;
                // returning true consumes the down event, which is what lets this listener receive
                // the up event.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        toSmallL.setBackgroundColor(getResources().getColor(R.color.activeUI));
                        break;
                    case MotionEvent.ACTION_UP:
                        toSmallL.setBackgroundColor(getResources().getColor(R.color.White));
                        // Each tap shrinks the image by a step of 10; the larger button below uses
                        // +10.
                        editOnoPreviewImage.actionSize(-10);
                        break;
                }

                return true;
            }
        });

        toBigL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        toBigL.setBackgroundColor(getResources().getColor(R.color.activeUI));
                        break;
                    case MotionEvent.ACTION_UP:
                        toBigL.setBackgroundColor(getResources().getColor(R.color.White));
                        editOnoPreviewImage.actionSize(10);
                        break;
                }

                return true;
            }
        });

        cbL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cbL.setBackgroundColor(getResources().getColor(R.color.activeUI));
                        break;
                    case MotionEvent.ACTION_UP:
                        // onoData must exist before changeOno(), because the picker's adapter and
                        // its item clicks index into it.
                        cbL.setBackgroundColor(getResources().getColor(R.color.White));
                        // The list of choices is filled lazily the first time the picker opens.
                        if (common.comicCreater.onoData == null) {
                            common.comicCreater.setOnoData();
                        }
                        changeOno();
                        break;
                }

                return true;
            }
        });

        imageColorL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageColorL.setBackgroundColor(getResources().getColor(R.color.activeUI));
                        break;
                    case MotionEvent.ACTION_UP:
                        imageColorL.setBackgroundColor(getResources().getColor(R.color.White));
                        // Recoloring opens a picker that starts from the view's current color.
                        showImageColorDialog();
                        break;
                }

                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_ono, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            // Up navigation goes through onBackPressed so that the same discard-confirmation
            // dialog is shown.
            case android.R.id.home:
                // popされないように制御しとく
                onBackPressed();
                break;

            case R.id.action_done:
                // Done saves the edit to history and moves on; see completeEdit().
                completeEdit();
                break;

            case R.id.action_addPhoto:
                // This adds a new image; the current one is first saved to the segment.
                showAddOnoDialog();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only when the app is left unexpectedly. After done or a confirmed back,
        // isActiveApp is true and the photo has already been destroyed.
        if (!isActiveApp) {
            editOnoPreviewImage.serialize();
            common.comicCreater.save(getApplicationContext());
            Log.d("SaveState", "Instance Serialize - EditBalloonActivity");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When ComicCreater reports it was serialized, its bitmap array is released on return to
        // this screen.
        if (common.comicCreater.serialized) common.comicCreater.destroyBitmapArray();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dropping the preview drawable and cleaning up the icon views frees bitmaps while the
        // activity is hidden; the icons are reloaded on the next focus gain.
        editOnoPreviewImage.setImageDrawable(null);

        ViewUtil.cleanupView(toSmall);
        ViewUtil.cleanupView(toBig);
        ViewUtil.cleanupView(changeOnoButton);


        // Clearing the flag means a later save while this screen is in the background serializes
        // again.
        isActiveApp = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            // The view only has its real size once it has focus after layout, which is why the
            // matrix is set up here and not in onCreate.
            int width = editOnoPreviewImage.getWidth();
            int height = editOnoPreviewImage.getHeight();
            editOnoPreviewImage.setMatrix(width, height);

            // Restoring happens once, after the matrix is set. The seek bar is then synced, and
            // because deserialized is now false its listener runs with the restored angle, which
            // snaps to 90, 180 or 270 when it is near one.
            if(deserialized) {
                editOnoPreviewImage.deserialize();
                deserialized = false;

                rotateSeek.setProgress(editOnoPreviewImage.getRotate());
            }

            editOnoPreviewImage.invalidate();

            // Each icon is decoded at the measured size of its ImageView, which is known only
            // after layout, and centered inside it.
            Picasso.with(getApplicationContext())
                    .load(R.drawable.sizedown)
                    .resize(toSmall.getWidth(), toSmall.getHeight())
                    .centerInside()
                    .into(toSmall);

            Picasso.with(getApplicationContext())
                    .load(R.drawable.sizeup)
                    .resize(toBig.getWidth(), toBig.getHeight())
                    .centerInside()
                    .into(toBig);

            Picasso.with(getApplicationContext())
                    .load(R.drawable.se)
                    .resize(changeOnoButton.getWidth(), changeOnoButton.getHeight())
                    .centerInside()
                    .into(changeOnoButton);

            Picasso.with(getApplicationContext())
                    .load(R.drawable.color)
                    .resize(imageColor.getWidth(), imageColor.getHeight())
                    .centerInside()
                    .into(imageColor);
        }
    }

    // color edit
    private void showImageColorDialog() {
        // The selected color goes straight to the preview through actionColor; cancelling the
        // picker leaves the color as it was.
        ColorSelector colorSelector = new ColorSelector(EditOnoActivity.this, editOnoPreviewImage.getColor(), new ColorSelector.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int mColor) {
                editOnoPreviewImage.actionColor(mColor);
            }
        });
        colorSelector.show();
    }

    // select ono
    private void changeOno(){
        // create custom Dialog without title
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog layout is inflated against this activity's selectOnoDialog view as its
        // parent.
        final View layout=inflater.inflate(R.layout.select_ono_dialog,(ViewGroup)findViewById(R.id.selectOnoDialog));
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        // calculate screen size
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize needs API 13; older devices fall back to the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        // convert dp to px
        final float scale = this.getResources().getDisplayMetrics().density;

        // modify custom Dialog
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // The dialog is as wide as the screen and 195dp shorter than it. For example, with density
        // 2 and a 1920px screen, the height is round(1920 - 390.5) = 1530, and the top offset of
        // 58dp becomes (int)116.5 = 116px.
        wmlp.width = Math.round(size.x*1);  // dialog frame window width size
        wmlp.height = Math.round(size.y - (195 * scale + 0.5f));
        wmlp.gravity = Gravity.TOP;
        wmlp.y = (int) (58 * scale + 0.5f);
        dialog.getWindow().setAttributes(wmlp);

        // show Balloon Selecter
        final GridView layoutGrid = (GridView)layout.findViewById(R.id.onoGrid);
        // Grid items are drawable resource IDs from onoData, so a clicked position maps directly
        // to onoData[position].
        layoutGrid.setAdapter(new selectBalloonAdapter(this,R.layout.balloon_grid,common.comicCreater.onoData));
        layoutGrid.setDrawSelectorOnTop(true);

        // setup click action
        layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // fixCenter gets the newly decoded image together with the current photo before
                // that photo is recycled, which is why this line comes before the recycle.
                editOnoPreviewImage.fixCenter(BitmapFactory.decodeResource(getResources(), common.comicCreater.onoData[position]), common.comicCreater.photo);

                // IMAGE変更処理
                common.comicCreater.photo.recycle();
                common.comicCreater.photo = null;

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // inMutable gives a bitmap whose pixels can be written, which the color call below
                // needs.
                opt.inMutable = true;
                common.comicCreater.photo = BitmapFactory.decodeResource(getResources(), common.comicCreater.onoData[position], opt);

                // フキダシ色の置き換え（デフォルトは黒のみ取替）
                int newColor = editOnoPreviewImage.getColor();
                editOnoPreviewImage.setColor(Color.BLACK);
                editOnoPreviewImage.actionColor(newColor);


                // The grid's views and adapter are released before dismissing so the dialog does
                // not hold on to the Picasso-loaded images.
                ViewUtil.cleanupView(layout);
                layoutGrid.setAdapter(null);

                dialog.dismiss();
                editOnoPreviewImage.invalidate();

            }
        });

        // setup back action
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling releases the same resources but leaves the photo unchanged.
                ViewUtil.cleanupView(layout);
                layoutGrid.setAdapter(null);
                dialog.dismiss();
            }
        });

        // show created Dialog
        dialog.show();
    }

    private void showAddOnoDialog(){
        // create custom Dialog without title
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout=inflater.inflate(R.layout.select_ono_dialog,(ViewGroup)findViewById(R.id.selectOnoDialog));
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        // calculate screen size
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        // convert dp to px
        final float scale = this.getResources().getDisplayMetrics().density;

        // modify custom Dialog
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = Math.round(size.x*1);  // dialog frame window width size
        // This dialog is set up like the one in changeOno, but its height leaves 224dp free
        // instead of 195dp.
        wmlp.height = Math.round(size.y - (224 * scale + 0.5f));
        wmlp.gravity = Gravity.TOP;
        wmlp.y = (int) (58 * scale + 0.5f);
        dialog.getWindow().setAttributes(wmlp);

        // show Balloon Selecter (addOnoData...ないのでonoDataで)
        final GridView layoutGrid = (GridView)layout.findViewById(R.id.onoGrid);
        // The picker offers the same onoData list; unlike changeOno, it does not fill the list
        // lazily here first.
        layoutGrid.setAdapter(new selectBalloonAdapter(this,R.layout.balloon_grid,common.comicCreater.onoData));
        layoutGrid.setDrawSelectorOnTop(true);

        // setup click action
        layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The dialog is closed before addOno runs, so the new image is loaded after the
                // picker's views are released.
                ViewUtil.cleanupView(layout);
                layoutGrid.setAdapter(null);
                dialog.dismiss();

                addOno(position);
            }
        });

        // setup back action
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ViewUtil.cleanupView(layout);
                layoutGrid.setAdapter(null);
                dialog.dismiss();
            }
        });

        // show created Dialog
        dialog.show();
    }

    /**
     * The current image is saved to the history and segment before the photo is recycled; doing it
     * the other way round would save a recycled bitmap. The new image then gets a fresh transform,
     * and the seek bar is synced to its rotation.
     */
    private void addOno(int position) {
        //広告カウントアップ
        common.addAdCount();

        // segmentにひとつ前の状態を保存
        common.comicCreater.updateHistory();
        editOnoPreviewImage.updateSegment();

        // IMAGE変更処理
        common.comicCreater.photo.recycle();
        common.comicCreater.photo = null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inMutable = true;
        common.comicCreater.photo = BitmapFactory.decodeResource(getResources(), common.comicCreater.onoData[position], opt);

        // Unlike changeOno, which keeps the placement through fixCenter, the new image starts with
        // a transform reset to the view's current size.
        editOnoPreviewImage.resetEditMatrix(editOnoPreviewImage.getWidth(), editOnoPreviewImage.getHeight());

        editOnoPreviewImage.invalidate();
        // Setting the progress also goes through the snap listener, since deserialized is false by
        // now.
        rotateSeek.setProgress(editOnoPreviewImage.getRotate());
        rotateSeek.invalidate();

    }

    /**
     * Caches the grid cell's ImageView so that recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
    }

    /**
     * The item values are drawable resource IDs. The layout ID passed to super is 0 because
     * getView inflates layoutID itself.
     */
    private class selectBalloonAdapter extends ArrayAdapter<Integer> {

        private LayoutInflater inflater;
        private int layoutID;

        public selectBalloonAdapter(Context context, int layoutResourceId, Integer[] objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutID = layoutResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new cell must be inflated and tagged with its holder;
            // otherwise the recycled cell's holder is reused.
            if( convertView == null ){
                convertView = inflater.inflate(layoutID, parent, false);

                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.balloonPreviews);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            int data = getItem(position);
            // Picasso loads the drawable ID into the cell, so decoding happens off the grid's
            // layout pass.
            Picasso.with(getApplicationContext())
                    .load(data)
                    .into(holder.imageView);

            return convertView;
        }
    }

    // 広告用メソッド
    public void displayInterstitial() {
        // Three outcomes: a loaded ad that Common allows to be shown is displayed, and onAdClosed
        // moves on later; a loaded but disallowed ad, or no loaded ad, starts EditSegmentActivity
        // right away.
        if (common.interstitial.isLoaded()) {
            if (common.getAdShow()) {
                common.interstitial.show();
            } else {
                // noad
                Intent intent = new Intent(getApplication(), EditSegmentActivity.class);
                startActivity(intent);
            }
        } else {
            // 広告がロードされてないとき
            Intent intent = new Intent(getApplication(), EditSegmentActivity.class);
            startActivity(intent);
        }

    }

    private void completeEdit() {
        // Set first so that the onSaveInstanceState call triggered by finishing skips serializing
        // the photo that is destroyed below.
        isActiveApp = true;

        // segmentにひとつ前の状態を保存
        common.comicCreater.updateHistory();
        editOnoPreviewImage.updateSegment();

        common.comicCreater.destroyPhoto();

        //広告カウントアップ
        common.addAdCount();

        // finish() follows right after, so this screen is closed whether the next activity starts
        // now or after the ad.
        displayInterstitial();
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back always asks for confirmation; accepting leaves without updating history or the
        // segment, so the edits on this screen are dropped.
        final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(EditOnoActivity.this, getResources().getString(R.string.alertTitle),getResources().getString(R.string.editAlertOno));
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isActiveApp = true;

                // The same teardown as completeEdit, minus the history and segment saves.
                common.comicCreater.destroyPhoto();

                //広告カウントアップ
                common.addAdCount();

                displayInterstitial();
                finish();
            }
        });
        // Cancel only closes the dialog and leaves the edit as it was.
        dialog.addCancelButton("Cancel", new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

        // The title and message text views are restyled after show().
        dialog.getTitleTextView().setTextSize(16);
        dialog.getTitleTextView().setTextColor(getResources().getColor(R.color.action_bar_text));
        dialog.getTitleTextView().invalidate();
        dialog.getMessageTextView().setTextSize(12);
        dialog.getMessageTextView().invalidate();
    }
}
