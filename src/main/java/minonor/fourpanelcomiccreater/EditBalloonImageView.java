/*
 * Lets the user place a photo inside one comic panel segment by dragging, zooming, turning by
 * quarter turns and flipping, then draws the result into the segment's preview bitmap. setCommon
 * must run first to read the preview size. setMatrix then builds the fixed preview-to-view matrix,
 * the four translucent margin rectangles and the initial photo matrix, and the other methods rely
 * on all of these. Drags and the action methods change editMatrix live around the tracked center,
 * and flips and turns are also logged as codes in FRHistory. updateSegment converts that
 * view-space state back to preview pixels and draws the photo into the preview, while serialize
 * and deserialize store and rebuild the same state through common.comicCreater.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class EditBalloonImageView extends ImageView implements View.OnTouchListener{
	private transient Common common;
	
	/**
	 * matrix maps the segment preview into the view and is built once; editMatrix maps the photo
	 * into the view and builds up every drag, zoom, turn and flip.
	 */
	private transient Matrix matrix, editMatrix;
	private transient Paint paint;
	/**
	 * Four rectangles covering the view outside the fitted preview (top, bottom, left, right),
	 * painted translucent over the photo.
	 */
	private transient Rect [] whiteout;
	
	/**
	 * imageWidth and imageHeight start as the preview's pixel size and are replaced with the
	 * scaled size in setMatrix; editViewWidth and editViewHeight are the view size recorded when
	 * editMatrix is built.
	 */
	private transient int editViewWidth, editViewHeight, imageWidth, imageHeight;
	/**
	 * ScaleSize is the preview-to-view factor; TransSize is the centering margin on the short
	 * axis.
	 */
	private transient float ScaleSize, TransSize;
	/**
	 * True when the preview is taller than wide, so it is fitted by height; a square preview is
	 * fitted by width.
	 */
	private transient boolean HorW;
	
	/**
	 * Zoom in percent, 100 meaning the photo's own pixel size in the view; actionZoom divides by
	 * it, so it must not become zero.
	 */
	private int scale = 100;
	
	/**
	 * View-space point the photo is centered on; turns, flips and zooms pivot here, and drags move
	 * it together with the matrix.
	 */
	private float centerX, centerY;
	/**
	 * Last raw touch position; offsetX and offsetY hold the delta of the latest move.
	 */
	private float touchX     = 0;
	private float touchY     = 0;
	private float offsetX    = 0;
	private float offsetY    = 0;
	
	/**
	 * Flip and turn codes in the order applied: 1 left turn, 2 right turn, 3 horizontal flip, 4
	 * vertical flip.
	 */
	private ArrayList<Integer> FRHistory;
	
	public EditBalloonImageView (Context context) {
		super(context);
		setTouchListener(context);
	}
	
	public EditBalloonImageView (Context context, AttributeSet attrs) {
		super(context, attrs);
		setTouchListener(context);
	}

	public EditBalloonImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTouchListener(context);
	}
	
	public void serialize() {
		common.comicCreater.setScale(scale);
		common.comicCreater.setTouch(new PointF(touchX, touchY));
		common.comicCreater.setOffset(new PointF(offsetX, offsetY));
		common.comicCreater.setCenter(new PointF(centerX, centerY));
		common.comicCreater.setFRHistory(FRHistory);
	}
	
	public void deserialize() {
		int editImageWidth = common.comicCreater.photo.getWidth();
		int editImageHeight = common.comicCreater.photo.getHeight();
		scale = common.comicCreater.getScale();
		touchX = common.comicCreater.getTouch().x;
		touchY = common.comicCreater.getTouch().y;
		offsetX = common.comicCreater.getOffset().x;
		offsetY = common.comicCreater.getOffset().y;
		centerX = common.comicCreater.getCenter().x;
		centerY = common.comicCreater.getCenter().y;
		// Copied into a new list, so later edits here do not change the list comicCreater
		// returned.
		FRHistory = new ArrayList<Integer> (common.comicCreater.getFRHistory());
		// Rebuilds editMatrix from the saved center and zoom instead of replaying drags: center
		// the photo on the point, scale about it by scale/100, then reapply the logged flips and
		// turns. editMatrix must already exist, so setMatrix has to run first.
		editMatrix.setTranslate(centerX - (editImageWidth/2), centerY - (editImageHeight/2));
		editMatrix.postScale(scale / 100.0f, scale / 100.0f, centerX, centerY);
		for(int val : FRHistory) doFRfromSerial(val);
	}
	
	private void setTouchListener(Context context) {
		super.setOnTouchListener(this);
	}
	
	public void setCommon(Common common) {
		this.common = common;
		this.imageWidth = common.comicCreater.editSegmentPreview.getWidth();
		this.imageHeight = common.comicCreater.editSegmentPreview.getHeight();
		if (this.imageHeight > this.imageWidth) HorW = true;
		else HorW = false;
		this.paint = new Paint();
		this.whiteout = new Rect[4];
		FRHistory = new ArrayList<Integer>();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch ((event.getAction() & MotionEvent.ACTION_MASK)){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				return onTouchDragEvent(event, (event.getAction() & MotionEvent.ACTION_MASK));
			default:
		}
		// Other actions, such as a second pointer or a cancel, are not consumed.
		return false;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setMatrix has run. The order is preview, photo, translucent
		// margins, then the segment outline on top so it stays visible.
		if (matrix != null && common.comicCreater.editSegmentPreview != null) {
			canvas.drawBitmap( common.comicCreater.editSegmentPreview, matrix, null);
			canvas.drawBitmap(common.comicCreater.photo , editMatrix, null);
			paint.setColor(this.getResources().getColor(R.color.alphaWhite2));
			for(int i = 0; i < whiteout.length; i++){canvas.drawRect(whiteout[i],paint);}
			// Segment IDs are taken as 1-based here, so ID 1 picks segOutline[0].
			canvas.drawBitmap( common.comicCreater.segOutline[common.comicCreater.getEditSegmentID() - 1], matrix, null);
		}
	}
	
	public void setMatrix(int viewWidth, int viewHeight){
		// Runs only once; later calls with a new size are ignored, which also keeps imageWidth and
		// imageHeight from being scaled twice.
		if( matrix == null ) {
			matrix = new Matrix();		
			// Example: a 400x800 preview in a 1080x1600 view gives ScaleSize 2, then imageWidth
			// 800 and imageHeight 1600.
			if (HorW) ScaleSize = (float) viewHeight / imageHeight;
			else ScaleSize = (float) viewWidth / imageWidth;
			matrix.postScale(ScaleSize, ScaleSize);
			imageWidth *= ScaleSize;
			imageHeight *= ScaleSize;
			if (HorW) {
				// Centers the preview along its short axis; in the example TransSize = 540 - 400 =
				// 140.
				TransSize = viewWidth / 2 - (imageWidth/ 2);
				matrix.postTranslate(TransSize, 0);
			} else {
				TransSize = viewHeight / 2 - (imageHeight/ 2);
				matrix.postTranslate(0, TransSize);
			}
			// Edges use integer halves of the spare space; in the example the top and bottom
			// rectangles are empty and the sides span x 0–140 and 940–1080.
			whiteout[0] = new Rect(0, 0, viewWidth, (viewHeight - imageHeight)/2);
			whiteout[1] = new Rect(0, (((viewHeight - imageHeight)/2) + imageHeight), viewWidth, viewHeight);
			whiteout[2] = new Rect(0, (viewHeight - imageHeight)/2, (viewWidth - imageWidth)/2, (((viewHeight - imageHeight)/2) + imageHeight));
			whiteout[3] = new Rect(((viewWidth - imageWidth)/2) + imageWidth, (viewHeight - imageHeight)/2, viewWidth, (((viewHeight - imageHeight)/2) + imageHeight));
			setEditMatrix(viewWidth, viewHeight);
		}
	}
	
	private void setEditMatrix(int viewWidth, int viewHeight) {
		// Only the first build puts the center at the view middle and centers the photo there;
		// resetEditMatrix does the same unconditionally.
		if ( editMatrix == null) {
			editMatrix = new Matrix();
			int editImageWidth = common.comicCreater.photo.getWidth();
			int editImageHeight = common.comicCreater.photo.getHeight();
			editViewWidth = viewWidth;
			editViewHeight = viewHeight;
			centerX = viewWidth / 2;
			centerY = viewHeight / 2;
			editMatrix.setTranslate(centerX - (editImageWidth/2), centerY - (editImageHeight/2));
		}
	}
	
	public void resetEditMatrix(int viewWidth, int viewHeight) {
		editMatrix = new Matrix();
		int editImageWidth = common.comicCreater.photo.getWidth();
		int editImageHeight = common.comicCreater.photo.getHeight();
		editViewWidth = viewWidth;
		editViewHeight = viewHeight;
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		editMatrix.setTranslate(centerX - (editImageWidth/2), centerY - (editImageHeight/2));
		// Also drops logged flips and turns and returns zoom to 100 percent, matching the fresh
		// matrix.
		FRHistory = new ArrayList<Integer> ();
		scale = 100;
	}
	
	public void fixCenter(Bitmap src, Bitmap photo) {
		int preWidth = photo.getWidth();
		int preHeight = photo.getHeight();
		int curWidth = src.getWidth();
		int curHeight = src.getHeight();
		// Shifts in the photo's own coordinates by half the size change, so a replacement bitmap
		// keeps the old center; old 600x400 and new 400x600 give preTranslate(100, -100).
		editMatrix.preTranslate((preWidth - curWidth)/2, (preHeight - curHeight)/2);
	}
	
	private boolean onTouchDragEvent(MotionEvent event, int actionCode){
		boolean ret = false;
		switch( event.getAction() & MotionEvent.ACTION_MASK ){
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates make the deltas independent of where the view sits.
				touchX = event.getRawX();
				touchY = event.getRawY();
				// Returning true for DOWN is what keeps the later MOVE and UP events coming to
				// this listener.
				ret = true;
				break;
			case MotionEvent.ACTION_UP:
				ret = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only the delta since the previous event is applied, so the photo follows the
				// finger step by step.
				offsetX = event.getRawX() - touchX;
				offsetY = event.getRawY() - touchY;
				touchX = event.getRawX();
				touchY = event.getRawY();
				actionMove();
				ret = true;
				break;
			default:
		}
		return ret;
	}

	private void actionMove() {
		// The pivot moves with the photo so later turns and zooms stay centered on it.
		centerX += offsetX;
		centerY += offsetY;
		editMatrix.postTranslate(offsetX, offsetY);
		super.invalidate();
	}
	
	public void actionRotate(int val) {
		// Callers are expected to pass -90 or 90: only the sign is logged, and replays always turn
		// by exactly 90 degrees.
		if (val < 0) FRHistory.add(1);
		else FRHistory.add(2);
		editMatrix.postRotate(val,centerX,centerY);
		super.invalidate();
	}
	
	public void actionFlipX() {
		FRHistory.add(3);
		editMatrix.postScale(-1f,1f,centerX,centerY);
		super.invalidate();
	}
	
	public void actionFlipY() {
		FRHistory.add(4);
		editMatrix.postScale(1f,-1f,centerX,centerY);
		super.invalidate();
	}
	
	public void actionZoom(int val) {
		// Zero is raised to 1 so the next call never divides by a zero scale.
		if (val == 0)val = 1;
		// Scales relative to the current zoom: going from 100 to 150 applies 1.5, then from 150 to
		// 75 applies 0.5, leaving 0.75 overall.
		float rate = (float)val / this.scale;
		this.scale = val;
		editMatrix.postScale(rate,rate,centerX,centerY);
		super.invalidate();
	}
	
	public int getScale(){return this.scale;}
	public PointF getTouch(){return new PointF(this.touchX, this.touchY);}
	public PointF getOffset(){return new PointF(this.offsetX, this.offsetY);}
	public PointF getCenter(){return new PointF(this.centerX, this.centerY);}
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Integer> getFRHistory(){return FRHistory;}
	public int getImageWidth(){return this.imageWidth;}
	public int getImageHeight(){return this.imageHeight;}
	
	
	
	public void updateSegment(){
		int editImageWidth = common.comicCreater.photo.getWidth();
		int editImageHeight = common.comicCreater.photo.getHeight();
		Matrix comMatrix = new Matrix();
		// Maps the center from view to preview pixels: remove the margin, divide by ScaleSize,
		// then subtract half the photo to get its top-left. Example: view width 1080, scaled
		// preview 800, ScaleSize 2, photo width 600 and centerX 540 give 400, then 200, then -100.
		// The fields are overwritten, so afterwards they no longer hold view coordinates.
		centerX -= ((editViewWidth - imageWidth)/2);
		centerY -= ((editViewHeight - imageHeight)/2);
		centerX /= ScaleSize;
		centerY /= ScaleSize;
		centerX -= (editImageWidth/2);
		centerY -= (editImageHeight/2);
		
		comMatrix.postTranslate(centerX, centerY);
		// Zoom is divided by ScaleSize because the preview appears ScaleSize times larger in the
		// view; the pivot is the photo center in preview pixels.
		comMatrix.postScale(scale / 100.0f / ScaleSize, scale / 100.0f / ScaleSize, centerX + editImageWidth/2, centerY + editImageHeight/2);
		// Flips and turns are replayed about that same pivot, in their logged order.
		for (int val : FRHistory) doFR(val, comMatrix, editImageWidth, editImageHeight);
		
		// Draws directly into the preview bitmap, which therefore must be mutable, with filtering
		// for a smooth result.
		Canvas canvas = new Canvas(common.comicCreater.editSegmentPreview);
		Paint up = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(common.comicCreater.photo, comMatrix, up);
	}
	
	private void doFR(Integer num, Matrix comMatrix, int editImageWidth, int editImageHeight) {
		// Codes outside 1 to 4 leave the matrix unchanged.
		switch(num) {
		//左回転
		case 1:
			comMatrix.postRotate(-90,centerX + editImageWidth/2,centerY + editImageHeight/2);
			break;
		//右回転
		case 2:
			comMatrix.postRotate(90,centerX + editImageWidth/2,centerY + editImageHeight/2);
			break;
		//左右反転
		case 3:
			comMatrix.postScale(-1f, 1f, centerX + editImageWidth/2,centerY + editImageHeight/2);
			break;
		//上下反転
		case 4:
			comMatrix.postScale(1f, -1f, centerX + editImageWidth/2,centerY + editImageHeight/2);
			break;
		}
	}
	
	private void doFRfromSerial(Integer num) {
		// Uses the same codes as doFR but pivots on the view-space center, for the live matrix.
		switch(num) {
		//左回転
		case 1:
			editMatrix.postRotate(-90,centerX, centerY);
			break;
		//右回転
		case 2:
			editMatrix.postRotate(90,centerX, centerY);
			break;
		//左右反転
		case 3:
			editMatrix.postScale(-1f, 1f, centerX, centerY);
			break;
		//上下反転
		case 4:
			editMatrix.postScale(1f, -1f, centerX, centerY);
			break;
		}
	}
	
}
