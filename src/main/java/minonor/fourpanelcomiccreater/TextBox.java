/*
 * EditText that also keeps its own Paint, position, rotation and direction, used to measure its
 * text and place a box around it. Text size and font go into that Paint, while setPosition and
 * setRotate set the centre and the angle. setMatrix must be called after them to turn these into a
 * translation and rotation, since nothing recomputes the matrix on its own.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextBox extends EditText implements TextWatcher {

	private boolean required = false;
	private RectF textBox;
	private Paint paint;
	private Matrix matrix;
	/**
	 * 0 lays the box out horizontally; any other value swaps its width and height.
	 */
	private int direction;
	private int rotate;
	private int centerX;
	private int centerY;

	/**
	 * Pixels added to the box width and height beyond the measured text.
	 */
	private int boxPadding = 50;

	public TextBox(Context context) {
		super(context);
		instanceInit();
	}

	public TextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		instanceInit();
	}

	private void instanceInit() {

		this.addTextChangedListener(this);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.mainColorSolid));
		matrix = new Matrix();
		direction = 0;
		rotate = 0;
		centerX = 0;
		centerY = 0;
	}

	/**
	 * With an int argument this overload is chosen over TextView's float version, and it changes
	 * only the measuring Paint, not the text the EditText shows.
	 */
	public void setTextSize(int textSize) {
		paint.setTextSize(textSize);
	}

	public void setTextFont(Typeface font) {
		paint.setTypeface(font);
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public void setPosition(Point position) {
		this.centerX = position.x;
		this.centerY = position.y;
	}

	public void setMatrix() {
		// Centres the text rectangle on (centerX, centerY), then rotates around that point.
		// Example: centre (200,100) with text 120x30 translates by (140,85).
		matrix.setTranslate(centerX - (getTextWidth() / 2), centerY - (getTextHeight() / 2));
		matrix.postRotate(rotate, centerX, centerY);
	}

	public void setTextBoxEditableSpace() {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (required) {

			Bitmap textBoxImage = null;

			// Example: text measuring 120x30 gives a 170x80 bitmap, or 80x170 when direction is
			// not 0.
			if (direction == 0) {
				textBoxImage = Bitmap.createBitmap(getTextWidth() + boxPadding, getTextHeight() + boxPadding, Bitmap.Config.ARGB_8888);
			} else {
				textBoxImage = Bitmap.createBitmap(getTextHeight() + boxPadding, getTextWidth() + boxPadding, Bitmap.Config.ARGB_8888);
			}

			Canvas textBoxCanvas = new Canvas(textBoxImage);

			textBox = new RectF(0, 0, textBoxImage.getWidth(), textBoxImage.getHeight());
			textBoxCanvas.drawRect(textBox, paint);
		}
	}

	public int getTextWidth() {
		return (int) Math.ceil(paint.measureText(super.getText().toString()));
	}

	public int getTextHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Absolute values are summed because ascent is negative; the ceiling keeps a fractional
		// height from being cut short.
		return (int) Math.ceil(Math.abs(fm.ascent) + Math.abs(fm.descent) + Math.abs(fm.leading));
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}


}
