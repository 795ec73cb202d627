/*
 * Draws the segment preview bitmap with the outline of the segment being edited, scaled to fit the
 * view and centred. setCommon must come first, because it reads the bitmap size and picks the axis
 * to fit. setMatrix then uses these once to build the matrix that onDraw applies.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SegmentPreviewImageView extends ImageView {
	private Matrix matrix;
	private Paint paint;

	private Common common;
	/**
	 * True for portrait bitmaps, which are fitted to the display height; square and landscape ones
	 * are fitted to the width.
	 */
	private boolean HorW;
	private int imageWidth;
	private int imageHeight;
	private float ScaleSize;
	private float TransSize;

	public SegmentPreviewImageView(Context context) {
		super(context);
	}

	public SegmentPreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SegmentPreviewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCommon(Common common) {
		this.common = common;

		imageWidth = common.comicCreater.editSegmentPreview.getWidth();
		imageHeight = common.comicCreater.editSegmentPreview.getHeight();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		if (imageHeight > imageWidth) {
			HorW = true;
		} else {
			HorW = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (matrix != null && common.comicCreater.editSegmentPreview != null) {
			canvas.drawBitmap(common.comicCreater.editSegmentPreview, matrix, paint);
			// Segment ids are 1-based, hence the -1 when indexing segOutline.
			canvas.drawBitmap(common.comicCreater.segOutline[common.comicCreater.getEditSegmentID()-1], matrix, paint);
		}
	}

	/**
	 * Built only on the first call, so later display sizes are ignored. Example: a 200x400 bitmap
	 * in a 600x800 view gets scale 2, becomes 400x800 and shifts right by 300-200=100. Afterwards
	 * imageWidth and imageHeight hold the scaled size, which the getters return.
	 */
	public void setMatrix(int displayWidth, int displayHeight) {
		if (matrix == null) {
			matrix = new Matrix();

			if (HorW) {
				ScaleSize = (float) displayHeight / (float) imageHeight;
			} else {
				ScaleSize = (float) displayWidth / (float) imageWidth;
			}
			matrix.postScale(ScaleSize, ScaleSize);
			imageWidth = (int) (imageWidth * ScaleSize);
			imageHeight = (int) (imageHeight * ScaleSize);

			if (HorW) {
				TransSize = (displayWidth / 2) - (imageWidth / 2);
				matrix.postTranslate(TransSize, 0);
			} else {
				TransSize = (displayHeight / 2) - (imageHeight / 2);
				matrix.postTranslate(0, TransSize);
			}
		}
	}

	public int getImageWidth() {
		return this.imageWidth;
	}

	public int getImageHeight() {
		return this.imageHeight;
	}
}
