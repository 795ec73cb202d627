/*
 * Shows a panel image scaled to fit the view, draws a movable, rotatable text box over it, and can
 * paint that text into the panel bitmap. setCommon must run first, then setMatrix once the view
 * size is known; onDraw draws nothing until the matrix exists. Each onDraw rebuilds the text box
 * bitmap from the shared comic text, places it with textMatrix around (centerX, centerY), and
 * moves the companion TextView to the same spot. Drags on this view shift the center, and the
 * action methods change rotation, size, font, colour and direction and then redraw. updateSegment
 * paints the text into the preview bitmap in image coordinates, and serialize and deserialize copy
 * the settings to and from comicCreater.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class EditTextImageView extends ImageView implements View.OnTouchListener {
    private transient Common common;
    /**
     * matrix maps the panel image into the view and textMatrix maps the text box bitmap onto the
     * canvas; both stay null until setMatrix runs.
     */
    private transient Matrix matrix, textMatrix;
    private transient boolean HorW; //縦優先=true, 横優先=false
    private transient Paint paint, textPaint;
    /**
     * Four bands covering the view outside the scaled image (top, bottom, left, right), drawn over
     * the text so text running past the image is covered.
     */
    private transient Rect whiteout[];
    private final int defaultSize = 50;
    /**
     * Total padding added to each box dimension; half goes on each side, so text starts 37 px in
     * (integer 75 / 2).
     */
    private final int boxPadding = 75;
    private int lineSpace = 20;
    /**
     * fixX and fixY are half the box size, subtracted from the center to get the box's top-left
     * corner.
     */
    private int fixX;
    private int fixY;
    /**
     * Half the extra width or height by which clickView is stretched, added to its translation
     * because a view scales around its center.
     */
    private int fixScaleX = 0;
    private int fixScaleY = 0;
    private transient TextView clickView;
    private int textColor;
    private int textSize = defaultSize;
    private int rotate = 0;
    private int direction = 0;
    private int fontType = 0;
    /**
     * ScaleSize converts image pixels to view pixels; TransSize is the centering offset along the
     * axis that is not fitted.
     */
    private transient float ScaleSize;
    private transient float TransSize;
    private transient int imageWidth;
    private transient int imageHeight;
    private transient int editViewWidth;
    private transient int editViewHeight;
    private CharSettings setting;

    /**
     * Last raw screen position of the pointer and the delta of the latest move, both in screen
     * pixels.
     */
    private float touchX = 0;
    private float touchY = 0;
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * Center of the text box in view coordinates; after updateSegment these hold image coordinates
     * instead.
     */
    private float centerX;
    private float centerY;

    public EditTextImageView(Context context) {
        super(context);
        setTouchListener(context);
    }

    public EditTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTouchListener(context);
    }

    public EditTextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTouchListener(context);
    }

    /**
     * Copies every editable setting and the drag state into comicCreater so deserialize can
     * restore them; each point is stored as a new PointF.
     */
    public void serialize() {
        common.comicCreater.setTextColor(textColor);
        common.comicCreater.setTextSize(textSize);
        common.comicCreater.setRotate(rotate);
        common.comicCreater.setDirection(direction);
        common.comicCreater.setTextFontType(fontType);
        common.comicCreater.setTouch(new PointF(touchX, touchY));
        common.comicCreater.setOffset(new PointF(offsetX, offsetY));
        common.comicCreater.setCenter(new PointF(centerX, centerY));
    }

    /**
     * Reverse of serialize, which also reapplies size and font to textPaint and moves clickView,
     * so setCommon must have run first. clickView gets the bare center here; the next onDraw
     * shifts it by the box half-size.
     */
    public void deserialize() {
        textColor = common.comicCreater.getTextColor();
        textSize = common.comicCreater.getTextSize();
        rotate = common.comicCreater.getRotate();
        direction = common.comicCreater.getdirection();
        fontType = common.comicCreater.getTextFontType();
        touchX = common.comicCreater.getTouch().x;
        touchY = common.comicCreater.getTouch().y;
        offsetX = common.comicCreater.getOffset().x;
        offsetY = common.comicCreater.getOffset().y;
        centerX = common.comicCreater.getCenter().x;
        centerY = common.comicCreater.getCenter().y;

        textPaint.setTextSize(textSize);
        textPaint.setTypeface(common.comicCreater.getFontFile(getContext().getApplicationContext(), fontType));
        clickView.setTranslationX(centerX);
        clickView.setTranslationY(centerY);
        clickView.setRotation(rotate);
    }

    /**
     * The view is its own touch listener, so a drag anywhere on it moves the text.
     */
    private void setTouchListener(Context context) {
        super.setOnTouchListener(this);
    }

    /**
     * Must run before setMatrix: records the unscaled image size, picks the fit axis, builds both
     * paints and the whiteout array, and keeps the TextView that is held aligned with the text
     * box.
     */
    public void setCommon(Common common, TextView view) {
        this.common = common;
        imageWidth = common.comicCreater.editSegmentPreview.getWidth();
        imageHeight = common.comicCreater.editSegmentPreview.getHeight();
        clickView = view;

        // A taller-than-wide image fits the view height; a wide or square image fits the width.
        if (imageHeight > imageWidth) {
            HorW = true;
        } else {
            HorW = false;
        }

        textColor = getResources().getColor(R.color.textColor2);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.alphaWhite2));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.textColor));
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(common.comicCreater.getFontFile(getContext().getApplicationContext(), fontType));

        clickView.setTranslationX(centerX);
        clickView.setTranslationY(centerY);

        whiteout = new Rect[4];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer-index bits so the switch sees the base action code.
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        return onTouchDragEvent(event, actionCode);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order is image, text, whiteout bands, then outline, so the outline stays on top of
        // everything.
        if (matrix != null && common.comicCreater.editSegmentPreview != null) {
            canvas.drawBitmap(common.comicCreater.editSegmentPreview, matrix, null);
            drawText(canvas);
            for (int i = 0; i < whiteout.length; i++) {
                canvas.drawRect(whiteout[i], paint);
            }
            // Segment IDs are 1-based while the outline array is 0-based.
            canvas.drawBitmap(common.comicCreater.segOutline[common.comicCreater.getEditSegmentID() - 1], matrix, null);
        }
    }

    /**
     * Builds a fresh text box bitmap on every frame, resizes clickView to match, draws the box
     * through textMatrix and then recycles it.
     */
    private void drawText(Canvas canvas) {
        Bitmap textBitmap;
        // trim drops leading and trailing blank lines; empty text still yields one empty line, so
        // text[0] always exists.
        String[] text = common.comicCreater.comicText.trim().split("\n");
        Log.d("LineNum", String.valueOf(text.length));

        int maxCharNum = 0;
        int maxCharIndex = 0;

        // The longest line is the one with the most Shift_JIS bytes, the first one winning ties;
        // ASCII counts one byte there and full-width characters two.
        for (int i = 0; i < text.length; i++) {
            try {
                if (text[i].getBytes("SJIS").length > maxCharNum) {
                    maxCharNum = text[i].getBytes("SJIS").length;
                    maxCharIndex = i;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (direction == 0) {
            // Horizontal size: width is the longest line plus padding, height is n line heights
            // plus n-1 gaps plus padding, e.g. 3 lines of height 59 give 3*59 + 2*20 + 75 = 292.
            textBitmap = Bitmap.createBitmap((int) Math.ceil(textPaint.measureText(text[maxCharIndex])) + boxPadding, getTextHeight() * text.length + lineSpace * (text.length - 1) + boxPadding, Bitmap.Config.ARGB_8888);
        } else {
            // Vertical text swaps the two dimensions: the lines become columns, and a column is
            // as long as its characters' steps, half the font spacing per SJIS byte.
            textBitmap = Bitmap.createBitmap(getTextHeight() * text.length + lineSpace * (text.length - 1) + boxPadding, (int) Math.ceil(textPaint.getFontSpacing() * maxCharNum / 2) + boxPadding, Bitmap.Config.ARGB_8888);
        }
        Canvas box = new Canvas(textBitmap);

        clickView.setWidth(textBitmap.getWidth());
        clickView.setHeight(textBitmap.getHeight());
        // When the box is wider or taller than the view, clickView is scaled from its laid-out
        // size up to the box size, and the half-difference offsets the center-pivot scaling.
        if (textBitmap.getWidth() > editViewWidth) {
            clickView.setScaleX((float) textBitmap.getWidth() / clickView.getWidth());
            fixScaleX = (textBitmap.getWidth() - clickView.getWidth()) / 2;
        } else {
            clickView.setScaleX(1);
            fixScaleX = 0;
        }
        if (textBitmap.getHeight() > editViewHeight) {
            clickView.setScaleY((float) textBitmap.getHeight() / clickView.getHeight());
            fixScaleY = (textBitmap.getHeight() - clickView.getHeight()) / 2;
        } else {
            clickView.setScaleY(1);
            fixScaleY = 0;
        }

        RectF back = new RectF(0, 0, textBitmap.getWidth(), textBitmap.getHeight());  //文字列全体の背景
        textPaint.setColor(getResources().getColor(R.color.alphaWhite3));
        box.drawRoundRect(back, 10, 10, textPaint);

        float charSize = textPaint.getFontSpacing();
        float x = boxPadding / 2;
        // The first baseline sits one ascent below the top padding.
        float y = boxPadding / 2 + Math.abs(textPaint.getFontMetrics().ascent);

        if (direction == 0) {
            for (int i = 0; i < text.length; i++) {
                textPaint.setColor(getResources().getColor(R.color.alphaWhite2));
                // A copy in the shadow colour goes one pixel down and right, then the text in
                // textColor is drawn over it.
                box.drawText(text[i], x + 1, y + 1, textPaint);
                textPaint.setColor(textColor);
                box.drawText(text[i], x, y, textPaint);
                y = y + (getTextHeight() + lineSpace);
            }
        } else {
            // Vertical columns run right to left: the first starts one character width inside the
            // right padding, and characters advance downward.
            x = textBitmap.getWidth() - boxPadding / 2 - charSize;
            y = boxPadding / 2;
            textPaint.setColor(textColor);
            for (int i = 0; i < text.length; i++) {
                String[] s = text[i].split("");
                for (int j = 0; j < s.length; j++) {
                    // A CharSettings entry gives a rotation and an offset in character units; null
                    // means upright. save and restore keep the rotation off later characters.
                    setting = CharSettings.getSetting(s[j]);
                    if(setting == null) {
                        box.drawText(s[j], x, y, textPaint);
                    }else {
                        box.save();
                        box.rotate(setting.angle,x,y);
                        box.drawText(s[j], x+charSize*setting.x, y+charSize*setting.y, textPaint);
                        box.restore();
                    }
                    // Characters encoding to one or two bytes advance half a step, longer ones a
                    // full step.
                    if(s[j].getBytes().length <= 2){
                        y = y + charSize/2;
                    }else{
                        y = y + charSize;
                    }
                }
                // The next column moves left by one character plus the line gap, and y returns to
                // the top padding.
                x = x - (lineSpace+charSize);
                y = boxPadding / 2;
            }
        }

        // Half the box size places the box center exactly on (centerX, centerY).
        fixX = textBitmap.getWidth() / 2;
        fixY = textBitmap.getHeight() / 2;

        clickView.setTranslationX(centerX - fixX + fixScaleX);
        clickView.setTranslationY(centerY - fixY + fixScaleY);
        // Translating first and then rotating about the center keeps the center fixed for any
        // angle.
        textMatrix.setTranslate(centerX - fixX, centerY - fixY);
        textMatrix.postRotate(rotate, centerX, centerY);

        canvas.drawBitmap(textBitmap, textMatrix, null);

        // The bitmap is already drawn, so its pixels are released straight away.
        textBitmap.recycle();
    }

    /**
     * Measures the whole comic text as one unbroken run; used only for the first placement, before
     * any box has been built.
     */
    public int getTextWidth() {
        return (int) Math.ceil(textPaint.measureText(common.comicCreater.comicText));
    }

    /**
     * Line height is ascent plus descent plus leading, rounded up.
     */
    public int getTextHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int) Math.ceil(Math.abs(fm.ascent) + Math.abs(fm.descent) + Math.abs(fm.leading));
    }

    /**
     * Only the first call does anything; later calls with other sizes are ignored. Example: a
     * 400x800 image in a 1080x1600 view gives ScaleSize 2, a scaled 800x1600 image and a left
     * offset of 540 - 400 = 140.
     */
    public void setMatrix(int viewWidth, int viewHeight) {
        if (matrix == null) {
            matrix = new Matrix();
            editViewWidth = viewWidth;
            editViewHeight = viewHeight;

            if (HorW) {
                ScaleSize = (float) viewHeight / imageHeight;
            } else {
                ScaleSize = (float) viewWidth / imageWidth;
            }

            matrix.postScale(ScaleSize, ScaleSize);

            // From here on imageWidth and imageHeight hold the scaled size, and the getters return
            // that.
            imageWidth = (int) (imageWidth * ScaleSize);
            imageHeight = (int) (imageHeight * ScaleSize);

            if (HorW) {
                TransSize = viewWidth / 2 - imageWidth / 2;
                matrix.postTranslate(TransSize, 0);
            } else {
                TransSize = viewHeight / 2 - imageHeight / 2;
                matrix.postTranslate(0, TransSize);
            }

            // In the example the top and bottom bands have zero height, the left band spans x
            // 0..140 and the right band 940..1080.
            whiteout[0] = new Rect(0, 0, viewWidth, (viewHeight - imageHeight) / 2);
            whiteout[1] = new Rect(0, (viewHeight - imageHeight) / 2 + imageHeight, viewWidth, viewHeight);
            whiteout[2] = new Rect(0, (viewHeight - imageHeight) / 2, (viewWidth - imageWidth) / 2, (viewHeight - imageHeight) / 2 + imageHeight);
            whiteout[3] = new Rect((viewWidth - imageWidth) / 2 + imageWidth, (viewHeight - imageHeight) / 2, viewWidth, (viewHeight - imageHeight) / 2 + imageHeight);
            setTextMatrix();
        }
    }

    /**
     * Starts the text centered in the view, with fix values estimated from the unwrapped text
     * width because no box exists yet.
     */
    private void setTextMatrix() {
        textMatrix = new Matrix();
        centerX = editViewWidth / 2;
        centerY = editViewHeight / 2;
        fixX = getTextWidth() / 2 + boxPadding / 2;
        fixY = getTextHeight() / 2 + boxPadding / 2;
        clickView.setTranslationX(centerX - fixX);
        clickView.setTranslationY(centerY - fixY);
    }

    /**
     * Restores center, rotation, size and font to their defaults; colour and direction are kept.
     */
    public void resetTextMatrix() {
        textMatrix = new Matrix();
        centerX = editViewWidth / 2;
        centerY = editViewHeight / 2;
        rotate = 0;
        textSize = defaultSize;
        textPaint.setTextSize(textSize);
        fontType = 0;
        textPaint.setTypeface(common.comicCreater.getFontFile(getContext().getApplicationContext(), fontType));
        fixX = getTextWidth() / 2 + boxPadding / 2;
        fixY = getTextHeight() / 2 + boxPadding / 2;
        clickView.setTranslationX(centerX - fixX);
        clickView.setTranslationY(centerY - fixY);
        clickView.setRotation(rotate);
    }

    /**
     * Down, up and move return true so the rest of the gesture keeps arriving, while other actions
     * return false. Raw coordinates keep each delta independent of where the view itself sits.
     */
    private boolean onTouchDragEvent(MotionEvent event, int actionCode) {
        boolean ret = false;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                ret = true;
                break;
            case MotionEvent.ACTION_UP:
                ret = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The anchor moves on every event, so each offset is only the step since the
                // previous move.
                offsetX = event.getRawX() - touchX;
                offsetY = event.getRawY() - touchY;
                touchX = event.getRawX();
                touchY = event.getRawY();
                actionMove();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * clickView follows at once, while the text itself moves on the redraw that invalidate
     * schedules.
     */
    private void actionMove() {
        centerX += offsetX;
        centerY += offsetY;
        clickView.setTranslationX(centerX - fixX + fixScaleX);
        clickView.setTranslationY(centerY - fixY + fixScaleY);
        super.invalidate();
    }

    public void actionRotate(int val) {
        rotate = val;
        clickView.setRotation(rotate);
        super.invalidate();
    }

    public void actionDirection(int val) {
        direction = val;
        super.invalidate();
    }

    /**
     * The size is clamped to 0..200, so 190 + 20 gives 200 and 10 - 30 gives 0.
     */
    public void actionSize(int val) {
        textSize = textSize + val;

        if (textSize < 0) {
            textSize = 0;
        } else if (textSize > 200) {
            textSize = 200;
        }
        textPaint.setTextSize(textSize);
        super.invalidate();
    }

    public void actionFont(int val) {
        fontType = val;
        textPaint.setTypeface(common.comicCreater.getFontFile(getContext().getApplicationContext(), fontType));
        super.invalidate();
    }

    public void actionColor(int c) {
        textColor = c;
        super.invalidate();
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public PointF getTouch() {
        return new PointF(touchX, touchY);
    }

    public PointF getOffset() {
        return new PointF(offsetX, offsetY);
    }

    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getRotate() {
        return this.rotate;
    }

    public int getDirection() {
        return this.direction;
    }

    public int getFontType() {
        return this.fontType;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    /**
     * Paints the text into editSegmentPreview without the rounded background shown on screen; that
     * bitmap must be mutable for the Canvas.
     */
    public void updateSegment() {
        Bitmap textBitmap;
        String[] text = common.comicCreater.comicText.trim().split("\n");

        int maxCharNum = 0;
        int maxCharIndex = 0;

        for (int i = 0; i < text.length; i++) {
            try {
                if (text[i].getBytes("SJIS").length > maxCharNum) {
                    maxCharNum = text[i].getBytes("SJIS").length;
                    maxCharIndex = i;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (direction == 0) {
            textBitmap = Bitmap.createBitmap((int) Math.ceil(textPaint.measureText(text[maxCharIndex])) + boxPadding, getTextHeight() * text.length + lineSpace * (text.length - 1) + boxPadding, Bitmap.Config.ARGB_8888);
        } else {
            textBitmap = Bitmap.createBitmap(getTextHeight() * text.length + lineSpace * (text.length - 1) + boxPadding, (int) Math.ceil(textPaint.getFontSpacing() * maxCharNum / 2) + boxPadding, Bitmap.Config.ARGB_8888);
        }
        Canvas box = new Canvas(textBitmap);

        float charSize = textPaint.getFontSpacing();
        float x = boxPadding / 2;
        float y = boxPadding / 2 + Math.abs(textPaint.getFontMetrics().ascent);

        if (direction == 0) {
            for (int i = 0; i < text.length; i++) {
                textPaint.setColor(getResources().getColor(R.color.alphaWhite2));
                box.drawText(text[i], x + 1, y + 1, textPaint);
                textPaint.setColor(textColor);
                box.drawText(text[i], x, y, textPaint);
                y = y + (getTextHeight() + lineSpace);
            }
        } else {
            x = textBitmap.getWidth() - boxPadding / 2 - charSize;
            y = boxPadding / 2;
            textPaint.setColor(textColor);
            for (int i = 0; i < text.length; i++) {
                String[] s = text[i].split("");
                for (int j = 0; j < s.length; j++) {
                    setting = CharSettings.getSetting(s[j]);
                    if(setting == null) {
                        box.drawText(s[j], x, y, textPaint);
                    }else {
                        box.save();
                        box.rotate(setting.angle,x,y);
                        box.drawText(s[j], x+charSize*setting.x, y+charSize*setting.y, textPaint);
                        box.restore();
                    }
                    if(s[j].getBytes().length <= 2){
                        y = y + charSize/2;
                    }else{
                        y = y + charSize;
                    }
                }
                x = x - (lineSpace+charSize);
                y = boxPadding / 2;
            }
        }

        fixX = textBitmap.getWidth() / 2;
        fixY = textBitmap.getHeight() / 2;
        // Converts the center from view to image coordinates by removing the centering offset and
        // undoing the scale, e.g. offset 140 and scale 2 turn 540 into 400, then 200; centerX and
        // centerY keep these values afterwards.
        centerX -= (editViewWidth - imageWidth) / 2;
        centerY -= (editViewHeight - imageHeight) / 2;
        centerX /= ScaleSize;
        centerY /= ScaleSize;
        textMatrix.setTranslate(centerX - fixX, centerY - fixY);
        // The text was sized in view pixels, so scaling by 1/ScaleSize about the center keeps its
        // size relative to the image.
        textMatrix.postScale(1 / ScaleSize, 1 / ScaleSize, centerX, centerY);
        textMatrix.postRotate(rotate, centerX, centerY);

        Canvas canvas = new Canvas(common.comicCreater.editSegmentPreview);

        // Bitmap filtering smooths the down-scaled text.
        Paint up = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(textBitmap, textMatrix, up);

        textBitmap.recycle();
    }
}
