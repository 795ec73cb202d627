/*
 * Draws the shared creator's comic preview, layout template and title bitmaps stacked with one
 * matrix that fits them to the view and centres them, and fills the pressed segment's rectangle
 * with a highlight colour. setCommon must run before setMatrix or setActiveSegment, because it
 * sets the image size, the orientation and the paints they rely on. setMatrix needs the measured
 * view size. After it runs, imageWidth and imageHeight hold the displayed size, which
 * ComicPreviewActivity reads to map touches.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ComicPreviewImageView extends ImageView {
	private Common common;

	private int imageWidth;
	private int imageHeight;
	private boolean isPortrait;
	private float scaleSize;
	private float translateSize;

	private Paint paint;
	private Paint colorPaint;

	private int activeSegment;
	private Rect segment;

	private Matrix matrix;

	public ComicPreviewImageView(Context context) {
		super(context);
	}

	public ComicPreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComicPreviewImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void 	setCommon(Common common) {
		this.common = common;

		imageWidth = common.comicCreater.comicPreview.getWidth();
		imageHeight = common.comicCreater.comicPreview.getHeight();
		activeSegment = -1;

		// A square image counts as landscape, so it is fitted by width.
		if (imageHeight > imageWidth) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		colorPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setMatrix has run. The three bitmaps share one matrix, so they
		// stay aligned.
		if (matrix != null) {
			//作成したコミックを描写
			canvas.drawBitmap(
					common.comicCreater.comicPreview, matrix, paint);
			//テンプレートを描写
			canvas.drawBitmap(
					((BitmapDrawable) common.comicCreater
							.getLayoutResource(getResources(),
									common.comicCreater.getLayoutType()))
							.getBitmap(), matrix, paint);
			//作成したタイトルを描写
			canvas.drawBitmap(
					common.comicCreater.titlePreview,
					matrix,
					paint);

			if (activeSegment != -1) {
				colorPaint.setColor(getResources().getColor(
						R.color.activeSegmentColor));
				canvas.drawRect(segment, colorPaint);
			}
		}

	}

	/**
	 * Example: an 800 x 1200 portrait image in a 1080 x 1600 view gets scale 1600 / 1200 = 1.333
	 * and displays at 1066 x 1600, shifted right by 540 - 533 = 7. Only the first call does
	 * anything, so later view size changes are ignored.
	 */
	public void setMatrix(int viewWidth, int viewHeight) {
		if (matrix == null) {
			matrix = new Matrix();

			if (isPortrait) {
				scaleSize = (float) viewHeight / (float) imageHeight;
			} else {
				scaleSize = (float) viewWidth / (float) imageWidth;
			}

			matrix.postScale(scaleSize, scaleSize);

			// From here imageWidth and imageHeight hold the displayed size rather than the bitmap
			// size.
			imageWidth = (int) (imageWidth * scaleSize);
			imageHeight = (int) (imageHeight * scaleSize);

			if (isPortrait) {
				translateSize = viewWidth / 2 - imageWidth / 2;
				matrix.postTranslate(translateSize, 0);
			} else {
				translateSize = viewHeight / 2 - imageHeight / 2;
				matrix.postTranslate(0, translateSize);
			}
		}
	}

	public void setActiveSegment(int touchID) {
		activeSegment = touchID;

		// The layout rectangle is scaled and shifted by the same values as the matrix, so the
		// highlight lands on the drawn panel. -1 leaves segment untouched, and onDraw then skips
		// the overlay.
		if (activeSegment != -1) {
			if (isPortrait) {
				segment = new Rect(
						(int) ((common.comicCreater.layoutInfo[common.comicCreater
								.getLayoutType()][activeSegment].left * scaleSize) + translateSize),
						(int) (common.comicCreater.layoutInfo[common.comicCreater
								.getLayoutType()][activeSegment].top * scaleSize),
						(int) ((common.comicCreater.layoutInfo[common.comicCreater
								.getLayoutType()][activeSegment].right * scaleSize) + translateSize),
						(int) (common.comicCreater.layoutInfo[common.comicCreater
								.getLayoutType()][activeSegment].bottom * scaleSize));
			} else {
				segment = new Rect(
						(int) (common.comicCreater.layoutInfo[common.comicCreater
								.getLayoutType()][activeSegment].left * scaleSize),
						(int) ((common.comicCreater.layoutInfo[common.comicCreater
								.getLayoutType()][activeSegment].top * scaleSize) + translateSize),
						(int) (common.comicCreater.layoutInfo[common.comicCreater
								.getLayoutType()][activeSegment].right * scaleSize),
						(int) ((common.comicCreater.layoutInfo[common.comicCreater
								.getLayoutType()][activeSegment].bottom * scaleSize) + translateSize));
			}
		}
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}
}
