/*
 * Lets the user edit one stamp image on a comic segment: shrink or enlarge it, rotate it with a
 * seek bar, recolor it, swap it for another stamp, or commit it and add a new one. The stamp
 * bitmap lives in the shared common.comicCreater.photo, and previewImage (an EditOnoImageView)
 * draws and changes it. When onCreate finds photo null, it rebuilds the creater and sets
 * deserialized, and onWindowFocusChanged restores the view once its size is known. Done commits
 * the stamp, back discards it after a confirmation, and both count an ad and go to
 * EditSegmentActivity, either directly or after the interstitial closes.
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

public class EditStampActivity extends ActionBarActivity {

    private Common common;
    private EditOnoImageView previewImage;
    private ImageView toSmall,toBig;
    private ImageView changeStampButton;
    private ImageView imageColor;
    private SeekBar rotateSeek;
    /**
     * Set true just before a deliberate finish (done, or accepting the back dialog) so
     * onSaveInstanceState skips serializing; onStop sets it back to false.
     */
    private boolean isActiveApp=false;
    /**
     * True while the creater was rebuilt in onCreate and previewImage has not yet deserialized;
     * while true the rotate seek bar ignores progress changes.
     */
    private boolean deserialized=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        common = (Common) getApplication();
        // A null photo is taken to mean the process was restored without the in-memory stamp, so
        // the creater is recreated and the view state is restored later in onWindowFocusChanged.
        if (common.comicCreater.photo == null) {
            Log.d("InstanceState", "restore Instance");
            deserialized = true;
            common.comicCreater = ComicCreater.newInstance(getApplication());
        }
        // The listener is on the shared interstitial; closing the ad requests the next one and
        // then opens EditSegmentActivity, which is how displayInterstitial continues when it shows
        // an ad.
        common.interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdFailedToLoad(int error){
                switch(error){
                    case AdRequest.ERROR_CODE_NO_FILL:
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        break;
                }}
            @Override
            public void onAdOpened(){

            }
            @Override
            public void onAdClosed(){
                common.requestInterstitialAd();
                startActivity(new Intent(getApplication(),EditSegmentActivity.class));
            }
            @Override
            public void onAdLeftApplication(){

            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ono);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.editingStampPreviewTitle);
        previewImage=(EditOnoImageView)findViewById(R.id.editOnoPreviewImage);
        previewImage.setCommon(common);

        toSmall=(ImageView)findViewById(R.id.toSmallButton);
        toBig=(ImageView)findViewById(R.id.toBigButton);
        changeStampButton=(ImageView)findViewById(R.id.changeOnoButton);
        imageColor=(ImageView)findViewById(R.id.changeColorButton);

        rotateSeek=(SeekBar)findViewById(R.id.RotateSeekBar);

        final LinearLayout toSmallLayout=(LinearLayout)findViewById(R.id.toSmall);
        final LinearLayout toBigLayout=(LinearLayout)findViewById(R.id.toBig);
        final LinearLayout changeStampLayout=(LinearLayout)findViewById(R.id.changeOno);
        final LinearLayout imageColorLayout=(LinearLayout)findViewById(R.id.changeColor);

        // Progress is in degrees, 0 to 360, and starts at the preview's current rotation; the
        // listener is attached afterwards, so this first setProgress rotates nothing.
        rotateSeek.setMax(360);
        rotateSeek.setProgress(previewImage.getRotate());
        rotateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The ranges are inclusive: progress 85 or 95 rotates to 90, 79 rotates to 79, and
                // 270 to 280 snaps to 270. onWindowFocusChanged clears deserialized before calling
                // setProgress, so that call does reach actionRotate.
                if (!deserialized) {
                    // snap to right angles near 90, 180 and 270 degrees
                    if (80 <= progress && progress <= 100) previewImage.actionRotate(90);
                    else if (170 <= progress && progress <= 190) previewImage.actionRotate(180);
                    else if (260 <= progress && progress <= 280) previewImage.actionRotate(270);
                    else previewImage.actionRotate(progress);
                }
            }
        });



        // Each button layout highlights on ACTION_DOWN and acts only on ACTION_UP; returning true
        // consumes the down event so the matching up event is delivered here.
        toSmallLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        toSmallLayout.setBackgroundColor(getResources().getColor(R.color.activeUI));
                        break;
                    case MotionEvent.ACTION_UP:
                        toSmallLayout.setBackgroundColor(getResources().getColor(R.color.White));
                        // A negative step shrinks the stamp; toBig passes the same step positive.
                        previewImage.actionSize(-10);
                        break;
                }
                return true;
            }
        });
        toBigLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        toBigLayout.setBackgroundColor(getResources().getColor(R.color.activeUI));
                        break;
                    case MotionEvent.ACTION_UP:
                        toBigLayout.setBackgroundColor(getResources().getColor(R.color.White));
                        previewImage.actionSize(10);
                        break;
                }
                return true;
            }
        });
        changeStampLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeStampLayout.setBackgroundColor(getResources().getColor(R.color.activeUI));
                        break;
                    case MotionEvent.ACTION_UP:
                        changeStampLayout.setBackgroundColor(getResources().getColor(R.color.White));
                        // stampData is filled lazily. It must exist before changeStamp builds its
                        // grid adapter from it.
                        if(common.comicCreater.stampData==null)common.comicCreater.setStampData();
                        changeStamp();
                        break;
                }
                return true;
            }
        });
        imageColorLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageColorLayout.setBackgroundColor(getResources().getColor(R.color.activeUI));
                        break;
                    case MotionEvent.ACTION_UP:
                        imageColorLayout.setBackgroundColor(getResources().getColor(R.color.White));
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
        // Items handled here return true; any other item returns whatever the superclass returns.
        boolean ret=true;
        int id = item.getItemId();
        switch (id){
            // The action bar's up arrow goes through onBackPressed, so it shows the same discard
            // confirmation.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_done:
                completeEdit();
                break;
            case R.id.action_addPhoto:
                showAddStampDialog();
                break;
            default:
                ret= super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializes the preview state and saves the creater only when the activity may be
        // destroyed without the user leaving, so onCreate can rebuild it from the save.
        if (!isActiveApp) {
            previewImage.serialize();
            common.comicCreater.save(getApplicationContext());
            Log.d("SaveState", "Instance Serialize - EditBalloonActivity");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // After a serialization, the creater's bitmap array is released when the activity comes
        // back into view.
        if (common.comicCreater.serialized) {
            common.comicCreater.destroyBitmapArray();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Drops the preview drawable and the button images; onWindowFocusChanged reloads the
        // button images through Picasso on the next focus gain.
        previewImage.setImageDrawable(null);
        ViewUtil.cleanupView(toSmall);
        ViewUtil.cleanupView(toBig);
        ViewUtil.cleanupView(changeStampButton);
        this.isActiveApp=false;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The view's width and height are only set after layout, so the matrix is built here
            // instead of in onCreate. The same holds for the Picasso resize values below, which
            // would be zero earlier.
            previewImage.setMatrix(previewImage.getWidth(), previewImage.getHeight());
            // Runs once per rebuild: the state is restored, the flag is cleared, then the seek bar
            // is synced to the restored rotation.
            if(deserialized){
                previewImage.deserialize();
                deserialized=false;
                rotateSeek.setProgress(previewImage.getRotate());
            }
            previewImage.invalidate();
            Picasso.with(getApplicationContext()).load(R.drawable.sizedown)
                    .resize(toSmall.getWidth(),toSmall.getHeight()).centerInside().into(toSmall);
            Picasso.with(getApplicationContext()).load(R.drawable.sizeup)
                    .resize(toBig.getWidth(),toBig.getHeight()).centerInside().into(toBig);
            Picasso.with(getApplicationContext()).load(R.drawable.stamp)
                    .resize(changeStampButton.getWidth(),changeStampButton.getHeight()).centerInside().into(changeStampButton);
            Picasso.with(getApplicationContext()).load(R.drawable.color)
                    .resize(imageColor.getWidth(),imageColor.getHeight()).centerInside().into(imageColor);

        }
    }
    private void showImageColorDialog(){
        // The picker opens on the preview's current color; only an accepted color is applied.
        ColorSelector cs=new ColorSelector(this, previewImage.getColor(), new ColorSelector.OnColorSelectedListener() {

            public void onColorSelected(int color) {
                previewImage.actionColor(color);
                // action to do when accept is pressed
            }
        });
        cs.show();
    }
    /**
     * Replaces the current stamp with the one chosen from a grid dialog, keeping its placement and
     * color.
     */
    private void changeStamp(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.select_stamp_dialog,(ViewGroup)findViewById(R.id.selectStampDialog));
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Display dis = getWindowManager().getDefaultDisplay();
        Point size=new Point();
        // Display.getSize needs API 13; older devices read the deprecated width and height
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            dis.getSize(size);
        }else{
            //SDK_INT < 13
            size.x = dis.getWidth();
            size.y = dis.getHeight();
        }
        // Dialog size in pixels: full screen width, and height equal to screen height minus 195dp,
        // anchored 58dp from the top. With density 2 and a 1920px height: 1920 - (390 + 0.5) =
        // 1529.5, rounded to 1530; y = (int)(116 + 0.5) = 116.
        final float scale = getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = Math.round(1*size.x);
        lp.height = Math.round(size.y-(195*scale + 0.5f));
        lp.gravity=Gravity.TOP;
        lp.y= (int) (58*scale + 0.5f);
        dialog.getWindow().setAttributes(lp);

        final GridView layoutGrid=(GridView)layout.findViewById(R.id.stampGrid);
        // stampData is an array of drawable resource ids; the same adapter class fills the grid in
        // both stamp dialogs.
        layoutGrid.setAdapter(new selectBalloonAdapter(this, R.layout.balloon_grid, common.comicCreater.stampData));
        layoutGrid.setDrawSelectorOnTop(true);
        layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // fixCenter gets a freshly decoded copy of the chosen stamp and the old photo, so
                // it must run before the old photo is recycled below.
                previewImage.fixCenter(BitmapFactory.decodeResource(getResources(), common.comicCreater.stampData[position]),common.comicCreater.photo);
                common.comicCreater.photo.recycle();
                common.comicCreater.photo=null;
                BitmapFactory.Options options=new BitmapFactory.Options();
                // The new photo is decoded as a mutable bitmap, the same way addStamp decodes it.
                options.inMutable=true;
                common.comicCreater.photo=BitmapFactory.decodeResource(getResources(), common.comicCreater.stampData[position],options);
                // reapply the current color to the new stamp
                int oldColor=previewImage.getColor();
                previewImage.setColor(Color.BLACK);
                previewImage.actionColor(oldColor);
                // The grid views are cleaned and the adapter cleared before dismissing, the same
                // cleanup the cancel listener does.
                ViewUtil.cleanupView(layout);
                layoutGrid.setAdapter(null);
                dialog.dismiss();
                previewImage.invalidate();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                ViewUtil.cleanupView(layout);
                layoutGrid.setAdapter(null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Like changeStamp, but the chosen stamp is added as a new one. The current stamp is committed
     * to the segment first. Here the dialog leaves 224dp of the height uncovered.
     */
    private void showAddStampDialog(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.select_stamp_dialog,(ViewGroup)findViewById(R.id.selectStampDialog));
        final Dialog dialog=new Dialog(EditStampActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Display dis = getWindowManager().getDefaultDisplay();
        Point size=new Point();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            dis.getSize(size);
        }else{
            //SDK_INT < 13
            size.x = dis.getWidth();
            size.y = dis.getHeight();
        }
        final float scale = getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = Math.round(1*size.x);
        lp.height = Math.round(size.y-(224*scale + 0.5f));
        lp.gravity=Gravity.TOP;
        lp.y= (int) (58*scale + 0.5f);
        dialog.getWindow().setAttributes(lp);

        final GridView layoutGrid=(GridView)layout.findViewById(R.id.stampGrid);
        layoutGrid.setAdapter(new selectBalloonAdapter(this, R.layout.balloon_grid, common.comicCreater.stampData));
        layoutGrid.setDrawSelectorOnTop(true);
        // The dialog is torn down first, then addStamp commits the current stamp and loads the
        // chosen one.
        layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                ViewUtil.cleanupView(layout);
                layoutGrid.setAdapter(null);
                dialog.dismiss();
                addStamp(position);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                ViewUtil.cleanupView(layout);
                layoutGrid.setAdapter(null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Order matters: the history entry is recorded and the current stamp is written into the
     * segment by updateSegment before the old photo is recycled. Only then is the chosen stamp
     * decoded as the new photo, with a fresh edit matrix.
     */
    private void addStamp(int position){
        common.addAdCount();
        common.comicCreater.updateHistory();
        previewImage.updateSegment();
        common.comicCreater.photo.recycle();
        common.comicCreater.photo=null;
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inMutable=true;
        common.comicCreater.photo=BitmapFactory.decodeResource(getResources(), common.comicCreater.stampData[position],options);
        previewImage.resetEditMatrix(previewImage.getWidth(), previewImage.getHeight());

        previewImage.invalidate();
        // Syncs the seek bar to the reset rotation; with deserialized false, this setProgress also
        // goes through the rotate listener.
        rotateSeek.setProgress(previewImage.getRotate());
        rotateSeek.invalidate();
    }
    /**
     * If the shared interstitial is loaded and common allows it, the ad is shown and its
     * onAdClosed opens EditSegmentActivity; otherwise that activity is started here. Callers
     * finish this activity right after either way.
     */
    public void displayInterstitial() {
        // Interstitial広告を表示可能であれば、表示する。
        if (common.interstitial.isLoaded()&&common.getAdShow()) {
            common.interstitial.show();
        }
        else{
            startActivity(new Intent(getApplication(),EditSegmentActivity.class));
        }
    }
    private void completeEdit(){
        // Set first so the state save that may happen while finishing does not serialize the
        // committed stamp again.
        this.isActiveApp=true;
        common.comicCreater.updateHistory();
        previewImage.updateSegment();
        // The photo is destroyed only after updateSegment has committed it to the segment.
        common.comicCreater.destroyPhoto();
        common.addAdCount();
        displayInterstitial();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The confirmation uses the library's material dialog; accepting discards the current
        // stamp without calling updateHistory or updateSegment.
        final com.gc.materialdesign.widgets.Dialog dialog= new com.gc.materialdesign.widgets.Dialog(this,
                this.getResources().getString(R.string.alertTitle) ,this.getResources().getString(R.string.editAlertStamp));
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isActiveApp=true;
                common.comicCreater.destroyPhoto();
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
        // setTextSize(float) uses sp units, so these are 16sp for the title and 12sp for the
        // message.
        dialog.getTitleTextView().setTextSize(16);
        dialog.getTitleTextView().setTextColor(this.getResources().getColor(R.color.action_bar_text));
        dialog.getTitleTextView().invalidate();
        dialog.getMessageTextView().setTextSize(12);
        dialog.getMessageTextView().invalidate();
    }
    /**
     * Caches the grid cell's image view on the recycled cell view so findViewById runs only when a
     * cell is first inflated.
     */
    static class ViewHolder{
        ImageView imageView;
    }
    /**
     * Grid adapter over drawable resource ids; the resource id given to super is 0 because getView
     * always inflates layoutID itself.
     */
    private class selectBalloonAdapter extends ArrayAdapter<Integer> {

        private LayoutInflater inflater;
        private int layoutID;

        public selectBalloonAdapter(Context context, int layoutID, Integer[] objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutID = layoutID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no cell can be reused, so one is inflated and its holder is
            // attached as the tag; otherwise the tag from an earlier inflate is read back.
            if (convertView == null) {
                convertView=inflater.inflate(layoutID, parent, false);
                holder=new ViewHolder();
                holder.imageView=(ImageView)convertView.findViewById(R.id.balloonPreviews);
                convertView.setTag(holder);
            } else {
                //既にオブジェクトを持っているのならそこから取得す
                holder=(ViewHolder)convertView.getTag();
            }
            //表示すべきデータの取得
            int data = getItem(position);
            // The item is a drawable resource id, so Picasso loads it as a resource into the
            // cell's image view.
            Picasso.with(getApplicationContext()).load(data).into(holder.imageView);


            return convertView;
        }
    }
}
