/*
 * Lets the user edit one text item over a comic panel preview, then hands off to
 * EditSegmentActivity. Shared state lives on the Common application object: comicCreater holds the
 * text and history, and interstitial is the ad shown between screens. onCreate rebuilds
 * comicCreater when comicText is null and sets deserialized, and onWindowFocusChanged then
 * restores the preview once its size is known. onSaveInstanceState serializes the preview and
 * creator unless isActiveApp was set by the done action or a confirmed back. The buttons and seek
 * bar forward each change to the preview view et.
 */
package minonor.fourpanelcomiccreater;

import android.app.Dialog;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gc.materialdesign.widgets.ColorSelector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Every editor button is a LinearLayout wrapping an ImageView icon; the icons are reloaded at
 * their measured size whenever the window gains focus.
 */
public class EditTextActivity extends ActionBarActivity {
    private Common common;
    private TextView clickableView;
    private EditTextImageView et;
    private ExEditText editingText;
    private LinearLayout editPreview;
    private ImageView textDone;
    private ImageView textDirection;
    private ImageView textSmall;
    private ImageView textBig;
    private ImageView textFont;
    private ImageView textColor;
    private SeekBar rotateSeek;
    /**
     * false pairs with et.actionDirection(0) and the directionw icon; true pairs with
     * actionDirection(1) and the directionh icon.
     */
    private boolean direction = false;

    //isActiveApp : when activity is completed with done button, state preventing serialization
    private boolean isActiveApp = false;
    //deserialized : activity state when activity resumed for first time after serialization
    private boolean deserialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Common is the application object, so comicCreater and interstitial outlive this activity
        // and are shared with the other screens.
        common = ((Common) this.getApplication());

        //when want to restore after application is suspend in background
        if(common.comicCreater.comicText == null){
            Log.d("InstanceState", "restore Instance");
            // Setting this flag defers restoring the preview to the first onWindowFocusChanged,
            // and it blocks the rotate listener from overwriting the stored angle before then.
            deserialized = true;
            common.comicCreater = ComicCreater.newInstance(this.getApplication());
        }

        // when the interstitial ad is closed, go to next activity
        common.interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdFailedToLoad(int errorCode) {
                switch(errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    case AdRequest.ERROR_CODE_NO_FILL:
                    break;
                }
            }
            public void onAdOpened() {}
            public void onAdLeftApplication() {}
            // When an ad is shown, navigation to EditSegmentActivity happens here, not in
            // displayInterstitial. This activity has already called finish() by then, so the
            // intent is built from the application context.
            public void onAdClosed() {
                //once display ad, then request new ad
                common.requestInterstitialAd();
                startActivity(new Intent(getApplication(), EditSegmentActivity.class));
            }
        });

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);

        // The banner ad loads with a default request and does not affect editing.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.editingTextPreviewTitle);

        //clickableView : display "tap to edit" on the screen
        clickableView = (TextView) findViewById(R.id.clickableView);
        et = (EditTextImageView) findViewById(R.id.editTextPreviewImage);
        // The preview gets the "tap to edit" label, and the edit box gets the preview, so typed
        // text can reach et through editingText.
        et.setCommon(common, clickableView);
        editingText = (ExEditText) findViewById(R.id.editTextPreview);
        editingText.setCommon(common, et);
        editPreview = (LinearLayout) findViewById(R.id.editTextBlock);

        //get image view of editor UIs
        textDone = (ImageView) findViewById(R.id.textDone);
        textDirection = (ImageView) findViewById(R.id.ChangeDirectionButton);
        textSmall = (ImageView) findViewById(R.id.textToSmallButton);
        textBig = (ImageView) findViewById(R.id.textToBigButton);
        textFont = (ImageView) findViewById(R.id.changeFontButton);
        textColor = (ImageView) findViewById(R.id.changeColorButton);
        rotateSeek = (SeekBar) findViewById(R.id.RotateSeekBar);
        //get layout of editor UIs image view
        final LinearLayout textDirectionL = (LinearLayout) findViewById(R.id.ChangeDirection);
        final LinearLayout textSmallL = (LinearLayout) findViewById(R.id.textToSmall);
        final LinearLayout textBigL = (LinearLayout) findViewById(R.id.textToBig);
        final LinearLayout textFontL = (LinearLayout) findViewById(R.id.changeFont);
        final LinearLayout textColorL = (LinearLayout) findViewById(R.id.changeColor);

        //get text direction from comicCreater
        if(common.comicCreater.getdirection() == 0){
            direction = false;
            et.actionDirection(0);
        }else{
            direction = true;
            et.actionDirection(1);
        }

        // Kept final so the anonymous click and touch listeners below can show and hide the
        // keyboard.
        final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        //when clicks "tap to edit", keyboard shows to edit text
        clickableView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The edit block is made visible before requesting focus, so the keyboard has a
                // visible target.
                editPreview.setVisibility(View.VISIBLE);
                editingText.requestFocus();
                //display software keyboard
                imm.showSoftInput(editingText, 0);
            }
        });

        // Each touch listener returns true to consume the whole gesture, which is needed for
        // ACTION_UP to arrive. The background turns activeUI on press and White on release, and
        // the action runs only on release.
        textDone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textDone.setBackgroundColor(getResources().getColor(R.color.activeUI));
                    break;
                    case MotionEvent.ACTION_UP:
                        textDone.setBackgroundColor(getResources().getColor(R.color.White));
                        // The block is hidden rather than gone, so the layout does not shift when
                        // editing ends.
                        editPreview.setVisibility(View.INVISIBLE);
                        //hide software keyboard
                        imm.hideSoftInputFromWindow(editingText.getWindowToken(), 0);
                    break;
                }
                return true;
            }
        });

        //seekbar that sets the text rotation angle
        rotateSeek.setMax(360);
        rotateSeek.setProgress(et.getRotate());
        rotateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //don't change rotate angle while waiting for deserialization
                if(!deserialized){
                    //if slider near by angle 90, 180, 270 of the progress, set angle to 90, 180, 270 degrees
                    if(80 <= progress && progress <= 100){
                        et.actionRotate(90);
                    }else if(170 <= progress && progress <= 190){
                        et.actionRotate(180);
                    }else if(260 <= progress && progress <= 280){
                        et.actionRotate(270);
                    }else {
                        et.actionRotate(progress);
                    }
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        textDirectionL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textDirectionL.setBackgroundColor(getResources().getColor(R.color.activeUI));
                    break;
                    case MotionEvent.ACTION_UP:
                        textDirectionL.setBackgroundColor(getResources().getColor(R.color.White));
                        // The press toggles the flag and swaps the icon. The new icon is resized
                        // to the ImageView's current bounds, which are known by now because the
                        // view is on screen.
                        if(direction){
                            Picasso.with(EditTextActivity.this.getApplicationContext()).load(R.drawable.directionw)
                                    .resize(textDirection.getWidth(), textDirection.getHeight())
                                    .centerInside().into(textDirection);
                            direction = false;
                            et.actionDirection(0);
                        }else{
                            Picasso.with(EditTextActivity.this.getApplicationContext()).load(R.drawable.directionh)
                                    .resize(textDirection.getWidth(), textDirection.getHeight())
                                    .centerInside().into(textDirection);
                            direction = true;
                            et.actionDirection(1);
                        }
                    break;
                }
                return true;
            }
        });

        textSmallL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textSmallL.setBackgroundColor(getResources().getColor(R.color.activeUI));
                    break;
                    case MotionEvent.ACTION_UP:
                        textSmallL.setBackgroundColor(getResources().getColor(R.color.White));
                        // Each release changes the size by a fixed step of -10 here and +10 in the
                        // matching enlarge button.
                        et.actionSize(-10);
                    break;
                }
                return true;
            }
        });

        textBigL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textBigL.setBackgroundColor(getResources().getColor(R.color.activeUI));
                    break;
                    case MotionEvent.ACTION_UP:
                        textBigL.setBackgroundColor(getResources().getColor(R.color.White));
                        et.actionSize(10);
                    break;
                }
                return true;
            }
        });

        textFontL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textFontL.setBackgroundColor(getResources().getColor(R.color.activeUI));
                    break;
                    case MotionEvent.ACTION_UP:
                        textFontL.setBackgroundColor(getResources().getColor(R.color.White));
                        showTextFontDialog();
                    break;
                }
                return true;
            }
        });

        textColorL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textColorL.setBackgroundColor(getResources().getColor(R.color.activeUI));
                    break;
                    case MotionEvent.ACTION_UP:
                        textColorL.setBackgroundColor(getResources().getColor(R.color.White));
                        showTextColorDialog();
                    break;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_text, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean retValue = true;

        // The home case exists because onCreate enables the up arrow; it reuses the back-key
        // confirmation dialog.
        switch(id){
            //store current text and start a new editing text
            case R.id.action_addText:
                addText();
            break;
            case R.id.action_done:
                completeEdit();
            break;
            case android.R.id.home:
                onBackPressed();
            break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // isActiveApp is true only after completeEdit or an accepted back dialog, when comicText
        // is already null, so nothing is saved for an edit that has ended.
        super.onSaveInstanceState(outState);

        if(!isActiveApp){
            // The view state is serialized before save() so that it is included in what the
            // creator writes.
            et.serialize();
            common.comicCreater.save(this.getApplicationContext());
            Log.d("SaveState", "Instance Serialize - EditBalloonActivity");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after the creator has been saved through the serialized path.
        if(common.comicCreater.serialized){
            common.comicCreater.destroyBitmapArray();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the preview drawable and icons on stop is safe because onWindowFocusChanged
        // reloads them when the screen is shown again.
        et.setImageDrawable(null);
        ViewUtil.cleanupView(textDone);
        ViewUtil.cleanupView(textDirection);
        ViewUtil.cleanupView(textSmall);
        ViewUtil.cleanupView(textBig);
        ViewUtil.cleanupView(textFont);
        ViewUtil.cleanupView(textColor);
        // Reset so a later onSaveInstanceState serializes again if the user returns to this
        // screen.
        isActiveApp = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The view has no width or height in onCreate, so the matrix setup, restore and
            // Picasso resizing all wait until the window has focus and layout is done.
            et.setMatrix(et.getWidth(), et.getHeight());
            if(deserialized){
                et.deserialize();
                // The flag is cleared before setProgress, so the seek listener applies the
                // restored angle instead of ignoring it. The restore runs only once per rebuild.
                deserialized = false;
                rotateSeek.setProgress(et.getRotate());
                // Fills the edit box with the text kept in the shared creator.
                editingText.setText(common.comicCreater.comicText);
            }
            et.invalidate();
            // Picks the icon that matches the current direction; the direction listener shows the
            // same choice.
            if(direction){
                Picasso.with(getApplicationContext()).load(R.drawable.directionh)
                        .resize(textDirection.getWidth(), textDirection.getHeight())
                        .centerInside().into(textDirection);
            }else{
                Picasso.with(getApplicationContext()).load(R.drawable.directionw)
                        .resize(textDirection.getWidth(), textDirection.getHeight())
                        .centerInside().into(textDirection);
            }
            //load and re-scale editor UI icons when activity is currently visible.
            Picasso.with(getApplicationContext()).load(R.drawable.ic_done_black_24dp)
                    .resize(textDone.getWidth(), textDone.getHeight())
                    .centerInside().into(textDone);
            Picasso.with(getApplicationContext()).load(R.drawable.sizedown)
                    .resize(textSmall.getWidth(), textSmall.getHeight())
                    .centerInside().into(textSmall);
            Picasso.with(getApplicationContext()).load(R.drawable.sizeup)
                    .resize(textBig.getWidth(), textBig.getHeight())
                    .centerInside().into(textBig);
            Picasso.with(getApplicationContext()).load(R.drawable.font)
                    .resize(textFont.getWidth(), textFont.getHeight())
                    .centerInside().into(textFont);
            Picasso.with(getApplicationContext()).load(R.drawable.color)
                    .resize(textColor.getWidth(), textColor.getHeight())
                    .centerInside().into(textColor);
        }
    }

    private void showTextFontDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflates the dialog layout, using the editFontDialog view of this activity as the parent
        // if it exists.
        View layout = inflater.inflate(R.layout.edit_font_dialog, (ViewGroup) findViewById(R.id.editFontDialog));

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        //set size for dialog
        Display display = getWindowManager().getDefaultDisplay();
        // Suppresses the warning for the deprecated getWidth/getHeight fallback used before API
        // 13.
        @SuppressWarnings("deprecation")
        Point size = new Point();
        //Display.getSize is available from API 13
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        }else{
            size.x  = display.getWidth();
            size.y = display.getHeight();
        }
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // The dialog takes 75% of the screen width and 70% of its height. On a 1080x1920 screen
        // this gives 810x1344.
        wmlp.width  = (int) Math.round(size.x * 0.75);
        wmlp.height = (int) Math.round(size.y * 0.7);
        wmlp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(wmlp);
        dialog.show();

        final ListView listView = (ListView) layout.findViewById(R.id.selectFont);
        final List<CustomListData> objects = new ArrayList<>();
        // There is one row per font the creator reports, and each row shows the same sample
        // string; CustomAdapter gets common so it can style each row.
        for(int i = 0; i < common.comicCreater.getFontNum(); i++){
            CustomListData item = new CustomListData();
            item.setTextData(getResources().getString(R.string.sampleFont));
            objects.add(item);
        }
        final CustomAdapter customAdapter = new CustomAdapter(this, 0, objects);
        customAdapter.initCommon(common);
        listView.setAdapter(customAdapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed as the font index. The list data, adapter and list
                // binding are then cleared before the dialog is dismissed.
                et.actionFont(position);
                objects.clear();
                customAdapter.clear();
                listView.setAdapter(null);
                dialog.dismiss();
            }
        });
    }

    private void showTextColorDialog() {
        // The selector opens on the preview's current color, and the picked color is applied to et
        // immediately.
        ColorSelector colorSelector = new ColorSelector(this, et.getTextColor(), new ColorSelector.OnColorSelectedListener() {
            public void onColorSelected(int color) {
                et.actionColor(color);
            }
        });
        colorSelector.show();
    }

    private void addText(){
        // Commits the current text by updating the creator's history and then the preview's
        // segment, in the same order as completeEdit.
        common.addAdCount();
        common.comicCreater.updateHistory();
        et.updateSegment();
        editingText.setText("");
        // The placeholder keeps comicText non-null, so onCreate will not treat the state as lost.
        common.comicCreater.comicText ="Tap to Edit";
        et.resetTextMatrix();
        et.invalidate();
        // Because deserialized is false here, setProgress also runs the rotate listener with the
        // reset angle.
        rotateSeek.setProgress(et.getRotate());
        rotateSeek.invalidate();
    }

    public void displayInterstitial() {
        // The ad is shown only when it is loaded and common allows ads; otherwise the next screen
        // starts at once.
        if (common.interstitial.isLoaded() && common.getAdShow()) {
            common.interstitial.show();
        }else{
            startActivity(new Intent(this.getApplication(), EditSegmentActivity.class));
        }
    }

    private void completeEdit(){
        // Set first so that no onSaveInstanceState triggered while finishing writes state for an
        // edit that is already committed.
        isActiveApp = true;
        common.comicCreater.updateHistory();
        et.updateSegment();
        // A null comicText marks the edit as over; it is the same signal onCreate uses to rebuild
        // the creator.
        common.comicCreater.comicText = null;
        common.addAdCount();
        displayInterstitial();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving; this path also handles the action bar up arrow.
        final com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(this,
                getResources().getString(R.string.alertTitle),
                getResources().getString(R.string.editAlertText));
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting leaves like completeEdit but skips updateHistory and updateSegment, so
                // the current text is not committed.
                isActiveApp = true;
                common.comicCreater.comicText = null;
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
        // Title and message styling are applied after show().
        dialog.getTitleTextView().setTextSize(16);
        dialog.getTitleTextView().setTextColor(getResources().getColor(R.color.action_bar_text));
        dialog.getTitleTextView().invalidate();
        dialog.getMessageTextView().setTextSize(12);
        dialog.getMessageTextView().invalidate();
    }
}
