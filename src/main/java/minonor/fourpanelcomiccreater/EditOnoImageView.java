/*
 * Lets the user place a photo over one comic segment. The segment preview is fitted into the view
 * with margins on one axis, and the photo is drawn on top from a center point, a percentage scale
 * and a rotation; dragging moves that center. setCommon must run first, since it reads the preview
 * size and creates the paint and margin rectangles; setMatrix then builds the fit once, and onDraw
 * draws nothing until it has. serialize and deserialize copy the state to and from the shared
 * comicCreater, and updateSegment paints the photo into the preview bitmap in segment pixels.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class EditOnoImageView extends ImageView implements View.OnTouchListener {

	private transient Common common;

	private transient Matrix matrix;

	/**
	 * Zoom as a percentage, where 100 is the photo's own size; rotate is in degrees, as
	 * Matrix.postRotate takes them.
	 */
	private int scale;
	private int rotate;
	private int color;
	/**
	 * Last raw screen position of the pointer; offsetX and offsetY hold only the step of the
	 * latest move, not the whole drag.
	 */
	private float touchX;
	private float touchY;
	private float offsetX;
	private float offsetY;
	/**
	 * Photo center in view pixels, used as the pivot for both scaling and rotation.
	 */
	private float centerX;
	private float centerY;

	/**
	 * Top, bottom, left and right margins around the fitted segment, filled in by setMatrix.
	 */
	private transient Rect[] whiteout;

	private transient Matrix editMatrix;
	private transient Paint paint;

	private transient int imageWidth;
	private transient int imageHeight;
	private transient int editViewWidth;
	private transient int editViewHeight;
	/**
	 * True when the segment preview is taller than wide, so it is fitted by height and centered
	 * horizontally.
	 */
	private transient boolean HorW;
	/**
	 * ScaleSize is the view-to-segment ratio; TransSize is the margin shift along the axis that is
	 * not fitted.
	 */
	private transient float ScaleSize;
	private transient float TransSize;

	/**
	 * All constructors start from the same state: no drag, 100 percent scale, no rotation, black
	 * color, with this view as its own touch listener.
	 */
	public EditOnoImageView(Context context) {
		super(context);
		this.touchX = 0;
		this.touchY = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.scale = 100;
		this.rotate = 0;
		this.color = Color.BLACK;
		this.setTouchListener(context);
	}

	public EditOnoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.touchX = 0;
		this.touchY = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.scale = 100;
		this.rotate = 0;
		this.color = Color.BLACK;
		this.setTouchListener(context);
	}

	public EditOnoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.touchX = 0;
		this.touchY = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.scale = 100;
		this.rotate = 0;
		this.color = Color.BLACK;
		this.setTouchListener(context);
	}

	/**
	 * Copies the editing state into comicCreater; deserialize reads the same six values back.
	 */
	public void serialize() {
		common.comicCreater.setScale(this.scale);
		common.comicCreater.setRotate(this.rotate);
		common.comicCreater.setTextColor(this.color);
		common.comicCreater.setTouch(new PointF(this.touchX, this.touchY));
		common.comicCreater.setOffset(new PointF(this.offsetX, this.offsetY));
		common.comicCreater.setCenter(new PointF(this.centerX, this.centerY));
	}

	/**
	 * Restores the state and rebuilds editMatrix in the same translate, scale, rotate order that
	 * onDraw uses; editMatrix must already exist, so setMatrix has to have run.
	 */
	public void deserialize() {
		int editImageWidth = common.comicCreater.photo.getWidth();
		int editImageHeight = common.comicCreater.photo.getHeight();
		this.scale = common.comicCreater.getScale();
		this.rotate = common.comicCreater.getRotate();
		this.color = common.comicCreater.getTextColor();
		this.touchX = common.comicCreater.getTouch().x;
		this.touchY = common.comicCreater.getTouch().y;
		this.offsetX = common.comicCreater.getOffset().x;
		this.offsetY = common.comicCreater.getOffset().y;
		this.centerX = common.comicCreater.getCenter().x;
		this.centerY = common.comicCreater.getCenter().y;

		editMatrix
				.setTranslate(this.centerX - editImageWidth / 2, this.centerY
						- editImageHeight / 2);
		editMatrix.postScale(this.scale / 100.0f, this.scale / 100.0f,
				this.centerX, this.centerY);
		editMatrix.postRotate(this.rotate, this.centerX, this.centerY);
	}

	private void setTouchListener(Context ctx) {
		super.setOnTouchListener(this);
	}

	public void setCommon(Common common) {
		this.common = common;
		// These start as preview bitmap pixels, and setMatrix turns them into fitted view pixels.
		imageWidth = common.comicCreater.editSegmentPreview.getWidth();
		imageHeight = common.comicCreater.editSegmentPreview.getHeight();
		if (imageHeight > imageWidth)
			HorW = true;
		else
			HorW = false;
		paint = new Paint();
		whiteout = new Rect[4];
	}

	/**
	 * Masking with ACTION_MASK removes the pointer index bits, so second-finger actions match no
	 * case and are not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {

		// イベント取得
		return onTouchDragEvent(e, e.getAction() & MotionEvent.ACTION_MASK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setMatrix has built the fit matrix.
		if (this.matrix == null || common.comicCreater.editSegmentPreview == null)
			return;

		// 漫画画像描画
		canvas.drawBitmap(common.comicCreater.editSegmentPreview, matrix, null);

		// 編集画像描画
		editMatrix.setTranslate(this.centerX
				- common.comicCreater.photo.getWidth() / 2, this.centerY
				- common.comicCreater.photo.getHeight() / 2);
		// Rebuilt on every frame, so the photo's center sits on centerX and centerY before scaling
		// and rotation. For example, a 200-pixel-wide photo with centerX 540 starts at x 440.
		editMatrix.postScale(this.scale / 100.0f, this.scale / 100.0f,
				this.centerX, this.centerY);
		editMatrix.postRotate(this.rotate, this.centerX, this.centerY);
		canvas.drawBitmap(common.comicCreater.photo, editMatrix, null);

		// 画像外を白で塗りつぶし
		paint.setColor(getResources().getColor(R.color.alphaWhite2));

		// The margins are painted after the photo, so any overhanging part is dimmed, and before
		// the outline, so the frame stays on top; segOutline is indexed by the segment ID minus
		// one.
		for (int i = 0; i < whiteout.length; i++) {
			canvas.drawRect(whiteout[i], paint);
		}

		// コマ枠の描画
		canvas.drawBitmap(
				common.comicCreater.segOutline[common.comicCreater
						.getEditSegmentID() - 1], matrix, null);
	}

	/**
	 * Builds the fit only on the first call; later calls with another size change nothing.
	 */
	public void setMatrix(int width, int height) {
		if (this.matrix == null) {
			this.matrix = new Matrix();

			// 縮尺の設定
			if (HorW)// 縦長の画像
				ScaleSize = (float) height / (float) imageHeight;
			else
				ScaleSize = (float) width / (float) imageWidth;

			this.matrix.postScale(ScaleSize, ScaleSize);
			// The compound assignment truncates to int, so imageWidth and imageHeight become the
			// fitted size in whole view pixels, which updateSegment relies on.
			this.imageWidth *= ScaleSize;
			this.imageHeight *= ScaleSize;
			// Example: a 1080x1920 view and a 400x800 preview give ScaleSize 2.4, a fitted size of
			// 960x1920 and a TransSize of 540 - 480 = 60 to the right.
			if (HorW) { // 縦長画像移動
				TransSize = width / 2 - imageWidth / 2;
				this.matrix.postTranslate(TransSize, 0f);
			} else {
				TransSize = height / 2 - imageHeight / 2;
				this.matrix.postTranslate(0f, TransSize);
			}
			

			// 白塗りつぶし（上・下・左・右の余白）
			whiteout[0] = new Rect(0, 0, width, (height - imageHeight) / 2);
			// The top and bottom strips span the full width, while the left and right ones cover
			// only the band the segment occupies, so the four do not overlap. In the example
			// above, the top and bottom strips are empty and each side strip is 60 wide.
			whiteout[1] = new Rect(0, (height - imageHeight) / 2 + imageHeight,
					width, height);
			whiteout[2] = new Rect(0, (height - imageHeight) / 2,
					(width - imageWidth) / 2, (height - imageHeight) / 2
							+ imageHeight);
			whiteout[3] = new Rect((width - imageWidth) / 2 + imageWidth,
					(height - imageHeight) / 2, width, (height - imageHeight)
							/ 2 + imageHeight);

			// Places the photo at the view center only the first time.
			setEditMatrix(width, height);
		}
	}

	private void setEditMatrix(int width, int height) {
		if (this.editMatrix == null) {
			this.editMatrix = new Matrix();

			int editImageWidth = common.comicCreater.photo.getWidth();
			int editImageHeight = common.comicCreater.photo.getHeight();

			// The view size is kept for the margin offset that updateSegment removes.
			this.editViewWidth = width;
			this.editViewHeight = height;
			centerX = width / 2;
			centerY = height / 2;
			this.editMatrix.setTranslate(centerX - editImageWidth / 2, centerY
					- editImageHeight / 2);
		}
	}
	
	/**
	 * Unlike setEditMatrix, this always recenters and also resets scale, rotation and color; the
	 * touch and offset values are kept.
	 */
	public void resetEditMatrix(int width, int height) {
		this.editMatrix = new Matrix();

		int editImageWidth = common.comicCreater.photo.getWidth();
		int editImageHeight = common.comicCreater.photo.getHeight();

		this.editViewWidth = width;
		this.editViewHeight = height;
		centerX = width / 2;
		centerY = height / 2;
		this.editMatrix.setTranslate(centerX - editImageWidth / 2, centerY
				- editImageHeight / 2);
		
		// 変数初期化
		this.scale = 100;
		this.rotate = 0;
		this.color = Color.BLACK;
	}

	/**
	 * Shifts editMatrix by half the size difference, in photo coordinates, so a resized photo
	 * keeps its center. For example, a 200x100 photo replaced by a 100x50 one moves by 50 and 25.
	 */
	public void fixCenter(Bitmap cur, Bitmap pre) {
		int preWidth = pre.getWidth();
		int preHeight = pre.getHeight();
		int curWidth = cur.getWidth();
		int curHeight = cur.getHeight();

		editMatrix.preTranslate((preWidth - curWidth) / 2,
				(preHeight - curHeight) / 2);
	}

	private boolean onTouchDragEvent(MotionEvent event, int action) {
		boolean ret = false;

		// イベント時処理
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 座標を保存する。
			this.touchX = event.getRawX();
			this.touchY = event.getRawY();
			// Returning true for ACTION_DOWN keeps later move events coming to this listener.
			ret = true;
			break;

		// The offset is measured from the previous event, not from the down point, so each move
		// adds only its own step. A touch down at 100 followed by moves to 130 and 135 shifts the
		// center by 30, then by 5.
		case MotionEvent.ACTION_MOVE:
			// スクロール中
			this.offsetX = event.getRawX() - this.touchX; // 移動距離（横）
			this.offsetY = event.getRawY() - this.touchY; // 移動距離（縦）

			this.touchX = event.getRawX();
			this.touchY = event.getRawY();
			this.actionMove();
			ret = true;
			break;

		case MotionEvent.ACTION_UP:
			ret = true;
			break;
		}

		return ret;
	}

	private void actionMove() {
		this.centerX += this.offsetX;
		this.centerY += this.offsetY;
		super.invalidate();
	}

	/**
	 * Sets an absolute angle, whereas actionSize adds a relative step to the scale.
	 */
	public void actionRotate(int rotate) {
		this.rotate = rotate;
		super.invalidate();
	}

	public void actionSize(int scale) {
		this.scale += scale;
		// Scale is a percentage; a result of zero or below is clamped to 1.
		if (this.scale <= 0)
			this.scale = 1;
		super.invalidate();
	}

	/**
	 * Every fully opaque pixel that is not pure white takes the new color; transparent, partly
	 * transparent and white pixels keep theirs, and the photo bitmap is changed in place.
	 */
	public void actionColor(int newColor) {
		int width = common.comicCreater.photo.getWidth();
		int height = common.comicCreater.photo.getHeight();
		int[] pixels = new int[width * height];
		int color = newColor;

		// A requested pure white is stored as 254,254,254 so the recolored pixels do not equal
		// Color.WHITE and can be recolored again later.
		if (newColor == Color.WHITE)
			color = Color.rgb(254, 254, 254);

		// 色を変える
		common.comicCreater.photo.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final int pixel = pixels[y * width + x];
				if (Color.alpha(pixel) == 255 && pixel != Color.WHITE)
					pixels[y * width + x] = color;
			}
		}
		common.comicCreater.photo.setPixels(pixels, 0, width, 0, 0, width, height);
		this.color = color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
	public int getColor() {
		return this.color;
	}

	public int getScale() {
		return this.scale;
	}

	public PointF getTouch() {
		return new PointF(this.touchX, this.touchY);
	}

	public PointF getOffset() {
		return new PointF(this.offsetX, this.offsetY);
	}

	public PointF getCenter() {
		return new PointF(this.centerX, this.centerY);
	}

	public int getRotate() {
		return this.rotate;
	}
	
	public int getImageWidth() {
		return this.imageWidth;
	}
	
	public int getImageHeight() {
		return this.imageHeight;
	}

	/**
	 * Uses the view size and fitted size stored by setMatrix and setEditMatrix, so both must have
	 * run.
	 */
	public void updateSegment() {
		int editImageWidth = common.comicCreater.photo.getWidth();
		int editImageHeight = common.comicCreater.photo.getHeight();

		// Maps the on-screen center back to segment-bitmap pixels by undoing the letterbox offset,
		// then the ScaleSize fit, then shifting by half the photo to get its top-left. Order
		// matters: the offset is in view pixels, so it must come off before dividing. Example:
		// view 1080 wide, fitted width 540 gives offset 270; with a ScaleSize (the view/segment
		// ratio) of 2, a center at 810 becomes (810-270)/2 = 270.
		Matrix comMatrix = new Matrix();
		this.centerX -= (editViewWidth - imageWidth) / 2;
		this.centerY -= (editViewHeight - imageHeight) / 2;
		this.centerX /= ScaleSize;
		this.centerY /= ScaleSize;
		// After these steps the fields hold the photo's top-left corner in segment pixels rather
		// than its view center, so the conversion must not run twice without restoring the center.
		this.centerX -= editImageWidth / 2;
		this.centerY -= editImageHeight / 2;

		// translate
		comMatrix.postTranslate(this.centerX, this.centerY);

		// scaling
		comMatrix.postScale((this.scale / 100.0f) / ScaleSize,
				(this.scale / 100.0f) / ScaleSize, this.centerX
						+ editImageWidth / 2, this.centerY + editImageHeight
						/ 2);

		// rotate
		comMatrix.postRotate(this.rotate, this.centerX + editImageWidth / 2,
				this.centerY + editImageHeight / 2);

		// Update Segment
		Canvas comCanvas = new Canvas(common.comicCreater.editSegmentPreview);

		// The zoom is divided by ScaleSize because it was set in view pixels; for example, scale
		// 150 with a ScaleSize of 2 draws the photo at 0.75 in the segment. Both pivots add back
		// half the photo to reach its center, and filtering smooths the scaled, rotated pixels.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		// Draws directly into editSegmentPreview, so the preview bitmap itself is changed and must
		// be mutable.
		comCanvas.drawBitmap(common.comicCreater.photo, comMatrix, paint);
	}
}
