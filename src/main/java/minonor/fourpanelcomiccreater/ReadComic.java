/*
 * Draws one saved comic bitmap through a matrix that either fits the whole page to the screen or
 * zooms into one panel. `setCommon` must run first: it loads the bitmap named in the shared
 * creator and creates the matrix and paint. Then `setDisplay` records the screen size and
 * `setMatrix` positions the image. `onDraw` paints nothing until the matrix exists, and `clear`
 * recycles the bitmap.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ReadComic extends ImageView {

	private Paint paint;
	private Bitmap comic;
	private Matrix matrix;
	private Common common;
	private int displayWidth, displayHeight;
	private float posX, posY;
	private float scale;
	private boolean HorW;

	public ReadComic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ReadComic(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ReadComic(Context context) {
		super(context);
	}

	public void setCommon(Common common){
		this.common = common;
		comic = ActivityUtility.getBitmapFromFile(common.comicFilesInfo.getDirectoryPath(), common.comicCreater.comicFileName);
		matrix = new Matrix();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	public void serialize(){

	}

	public void deserialized(){

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(matrix != null){
			canvas.drawBitmap(comic, matrix, paint);
		}
	}

	public void setDisplay(int w, int h){
		displayWidth = w;
		displayHeight = h;
	}

	public void setMatrix(){
		// The panel rectangle is chosen by the layout type derived from the bitmap's width and
		// height, together with the current panel number.
		Rect info = common.comicCreater.layoutInfo[common.comicCreater.getLayoutType(comic.getWidth(),comic.getHeight())][common.comicCreater.comicNumber];

		if(common.comicCreater.comicNumber == 0){
			// For panel 0, the bitmap's longer side is fitted. A 1000x600 bitmap on a 1080x1920
			// display gets scale 1.08×0.99≈1.069, a drawn height of about 641, and is shifted down
			// about 639 to centre it vertically.
			if(comic.getWidth() > comic.getHeight()){
				scale = (float)displayWidth / (float)comic.getWidth();
				// The 0.99 factor shrinks the fit by 1%, leaving a small margin at the screen
				// edge.
				scale = (float) (scale * 0.99);
				matrix.setScale(scale, scale);
				matrix.postTranslate(0, displayHeight / 2 - (comic.getHeight() * scale) / 2.0F);
			}else{
				scale = (float)displayHeight / (float)comic.getHeight();
				scale = (float) (scale * 0.99);
				matrix.setScale(scale, scale);
				matrix.postTranslate(displayWidth / 2 - (comic.getWidth() * scale) / 2.0F, 0);
			}
		}else{
			posX = info.left;
			posY = info.top;

			// `HorW` picks which panel side to fit to the display; the same layout type and panel
			// number as the rectangle above are used.
			HorW = common.comicCreater.getHorW(common.comicCreater.getLayoutType(comic.getWidth(), comic.getHeight()), common.comicCreater.comicNumber);
			//縦は高さに合わせる
			if(HorW){
				scale = (float)displayHeight / (float)info.height();
				scale = (float) (scale * 0.99);
				matrix.setScale(scale, scale);
				// Scaling by the panel height and then translating by -left×scale and -top×scale
				// puts the panel's corner at the origin; the extra x offset centres the panel
				// horizontally.
				matrix.postTranslate(-posX * scale + (displayWidth / 2 - (info.width() * scale) / 2.0F), -posY * scale);
			}else{
				scale = (float) displayWidth / (float)info.width();
				scale = (float) (scale * 0.99);
				matrix.setScale(scale, scale);
				// The mirror case fits the panel width and centres it vertically.
				matrix.postTranslate(-posX * scale, -posY * scale + (displayHeight / 2 - (info.height() * scale) / 2.0F));
			}
		}
	}

	public void clear(){
		comic.recycle();
		comic = null;
		super.setImageBitmap(null);
	}
}
