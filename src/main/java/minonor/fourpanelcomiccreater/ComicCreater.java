/*
 * Holds the editing state of a four-panel comic page and draws it: fixed panel and title
 * rectangles for five page layouts, bitmaps for the whole page, the title and each panel, an
 * undo/redo store for the panel being edited, and lists of drawable IDs for decorations. Because
 * the bitmaps are transient, save first encodes every live one as PNG bytes into a 16-slot array.
 * After reading, loadAfter rebuilds the rectangles and decodes those bytes back into the same
 * fields, using the same fixed slot numbers. A panel edit copies one panel into
 * editSegmentPreview, records steps in editHistory, and saveSegment writes it back and paints it
 * onto the page preview.
 */
package minonor.fourpanelcomiccreater;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class ComicCreater extends FileSerializableBase {
		
	private static final long serialVersionUID = 1L;

	/**
	 * Fills the rectangle tables so they exist before any preview is built; the field initialisers
	 * have already sized them from layoutNum.
	 */
	ComicCreater(Context context){
		setLayoutInfo();
		setComicInfo();
}
	
	static public ComicCreater newInstance(Context context) {
		return newInstance(context, "ComicCreater.dat");
	}

	/**
	 * The cast relies on the base-class factory returning an object of the class passed in.
	 */
	static public ComicCreater newInstance(Context context, String filename) {
		return (ComicCreater) newInstance(context, ComicCreater.class, filename);
	}
	
	/**
	 * Set true at the end of serializeBitmap and false by destroyBitmapArray; nothing else in this
	 * class reads it.
	 */
	public boolean serialized = false;
	/**
	 * Encoding must come first: the bitmap fields are transient, so the PNG bytes in BitmapArray
	 * and the slot list in activeIndex are the only image data the base class writes. The result
	 * is whatever the base save returns.
	 */
	public boolean save(Context context){
		serializeBitmap();
		return super.save(context);
	}
	
	/**
	 * Drops the encoded bytes once they are no longer needed. activeIndex is left as it is.
	 */
	public void destroyBitmapArray() {
		for (int i = 0; i < activeIndex.size(); i++)
		{
			BitmapArray[activeIndex.get(i)] = null;
		}
		
		// Leaves 16 zero-length arrays rather than nulls.
		BitmapArray = new byte[16][0];
		
		serialized = false;
	}
	
	/**
	 * Fixed slot map, shared with deSerializeBitmap: 0 page, 1 title, 2-5 panels, 6-9 panel
	 * outlines, 10 panel being edited, 11 photo, 12-15 history. Changing a slot here means
	 * changing it there too. Each slot that holds a bitmap is listed in activeIndex, and only
	 * those slots are encoded.
	 */
	private final void serializeBitmap(){
		
		//どのBitmapが有効かを管理する。
		activeIndex.clear();
		
		// Temporary lookup from slot number to bitmap, as long as BitmapArray (16).
		bitmapPts = new Bitmap[BitmapArray.length];
		
		//各Bitmapをシリアライズする
		//シリアライズしたBitmapはBitmapArrayに格納される
		if(comicPreview != null) {
			bitmapPts[0] = comicPreview;
			activeIndex.add(0);
		} 
		if(titlePreview != null) {
			bitmapPts[1] = titlePreview;
			activeIndex.add(1);
		} 
			
		// Panels and outlines are taken as groups of four, judged only by their first entry.
		if(segPreview[0] != null){
			bitmapPts[2] = segPreview[0];
			bitmapPts[3] = segPreview[1];
			bitmapPts[4] = segPreview[2];
			bitmapPts[5] = segPreview[3];
			
			activeIndex.add(2);
			activeIndex.add(3);
			activeIndex.add(4);
			activeIndex.add(5);
		} 
		if(segOutline[0] != null){
			bitmapPts[6] = segOutline[0];
			bitmapPts[7] = segOutline[1];
			bitmapPts[8] = segOutline[2];
			bitmapPts[9] = segOutline[3];
			
			activeIndex.add(6);
			activeIndex.add(7);
			activeIndex.add(8);
			activeIndex.add(9);
		} 
			
		// Recycled bitmaps are skipped because their pixels can no longer be compressed.
		if((editSegmentPreview != null) && !editSegmentPreview.isRecycled()) {
			bitmapPts[10] = editSegmentPreview;
			activeIndex.add(10);
		}
		
		if((photo != null) && !photo.isRecycled()) {
			bitmapPts[11] = photo;
			activeIndex.add(11);
		}
			
		if((editHistory[0] != null) && !editHistory[0].isRecycled())
		{
			bitmapPts[12] = editHistory[0];
			activeIndex.add(12);
		}
		
		if((editHistory[1] != null) && !editHistory[1].isRecycled())
		{
			bitmapPts[13] = editHistory[1];
			activeIndex.add(13);
		}
			
		if((editHistory[2] != null) && !editHistory[2].isRecycled())
		{
			bitmapPts[14] = editHistory[2];
			activeIndex.add(14);
		}
			
		if((editHistory[3] != null) && !editHistory[3].isRecycled())
		{
			bitmapPts[15] = editHistory[3];
			activeIndex.add(15);
		}   
		
		for (final Integer data : activeIndex) {
			Log.d("activeIndexSerialize", String.valueOf(data));
		}
		
		//最後に各Bitmapをシリアライズ
		for (int i = 0; i < activeIndex.size(); i++)
		{
	        ByteArrayOutputStream bout = new ByteArrayOutputStream();
	        // PNG is lossless, so the quality value of 100 has no effect. If compression fails,
	        // that slot keeps whatever bytes it held before.
	        boolean success = bitmapPts[activeIndex.get(i)].compress(Bitmap.CompressFormat.PNG, 100, bout);
	        if (success)
	        	BitmapArray[activeIndex.get(i)] = bout.toByteArray();
		}
				
		// Clears the temporary references so the bitmaps stay reachable only through their own
		// fields.
		for (int i = 0; i < bitmapPts.length; i++)
			bitmapPts[i] = null;
		bitmapPts = null;
		
		serialized = true;
	}
	

	/**
	 * Runs after the stored object is read back. It allocates fresh transient arrays and nulls
	 * every bitmap field, then refills the rectangles, so decoding starts from an empty state. A
	 * slot with no bytes leaves its field null.
	 */
	public void loadAfter(){
		layoutInfo = new Rect[layoutNum][5];
		comicInfo = new Rect[layoutNum];
		
		 comicPreview = null;
		 titlePreview = null;
		 segPreview = new Bitmap[4];
		 segOutline = new Bitmap[4];
		 editSegmentPreview = null;
		 photo = null;
		 editHistory = new Bitmap[4];
		
		setLayoutInfo();
		setComicInfo();
		
		//各Reserved変数からRuntimeStack変数へコピー
		deSerializeBitmap();
	}
	
	/**
	 * Reverses serializeBitmap with the same slot map, decoding only the slots named in
	 * activeIndex.
	 */
	private final void deSerializeBitmap(){
		
		for (final Integer data : activeIndex) {
			Log.d("activeIndexDeSerialize", String.valueOf(data));
		}
		
		bitmapPts = new Bitmap[BitmapArray.length];
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoded bitmaps must be mutable because saveSegment and the other drawing methods paint
		// on them through a Canvas.
		options.inMutable = true;
		for (int i = 0; i < activeIndex.size(); i++)
		{
			// Slots that were never filled are skipped. Bytes that cannot be decoded give null,
			// which the checks below then ignore.
			if(BitmapArray[activeIndex.get(i)] != null)
				bitmapPts[activeIndex.get(i)] = BitmapFactory.decodeByteArray(BitmapArray[activeIndex.get(i)], 0, BitmapArray[activeIndex.get(i)].length,options);
		}
		
		// Each field is set only when its slot decoded, so a missing slot leaves the null that
		// loadAfter put there.
		if(bitmapPts[0] != null) comicPreview = bitmapPts[0];
		if(bitmapPts[1] != null) titlePreview = bitmapPts[1];
		
		if(bitmapPts[2] != null)  segPreview[0] = bitmapPts[2];
		if(bitmapPts[3] != null)  segPreview[1] = bitmapPts[3];
		if(bitmapPts[4] != null)  segPreview[2] = bitmapPts[4];
		if(bitmapPts[5] != null)  segPreview[3] = bitmapPts[5];
		
		if(bitmapPts[6] != null)  segOutline[0] = bitmapPts[6];
		if(bitmapPts[7] != null)  segOutline[1] = bitmapPts[7];
		if(bitmapPts[8] != null)  segOutline[2] = bitmapPts[8];
		if(bitmapPts[9] != null)  segOutline[3] = bitmapPts[9];
		
		if(bitmapPts[10] != null)  editSegmentPreview = bitmapPts[10];
		if(bitmapPts[11] != null)  photo = bitmapPts[11];
		
		if(bitmapPts[12] != null) editHistory[0] = bitmapPts[12];
		if(bitmapPts[13] != null) editHistory[1] = bitmapPts[13];
		if(bitmapPts[14] != null) editHistory[2] = bitmapPts[14];
		if(bitmapPts[15] != null) editHistory[3] = bitmapPts[15];
		
		for (int i = 0; i < bitmapPts.length; i++)
			bitmapPts[i] = null;
		bitmapPts = null;
	}
	
	//編集状態保持用の変数
	private int scale;
	/**
	 * Editor settings kept with the object so they survive save and load; this class only stores
	 * them and hands them back.
	 */
	private int textSize;
	private int rotate;
	private int textFontType;
	private int textColor;
	private int direction;
	/**
	 * Points are stored as plain float pairs. Each getter builds a new PointF, so changing a
	 * returned point does not change this state.
	 */
	private float touchX, touchY;
	private float centerX, centerY;
	private float offsetX, offsetY;
	/**
	 * True after updateHistory, meaning the latest edit result lives only in editSegmentPreview
	 * and not yet in editHistory.
	 */
	private boolean frontFlg;
	//編集状態保持のための関数
	public void setScale(int _scale){
		scale = _scale;
	}
	
	public void setTextColor(int _color){
		textColor = _color;
	}
	
	public void setTextSize(int _size){
		textSize = _size;
	}
	
	public void setRotate(int _rotate){
		rotate = _rotate;
	}
	
	public void setDirection(int _direction){
		direction = _direction;
	}
	
	public void setTextFontType(int _type){
		textFontType = _type;
	}
	
	public void setTouch(PointF _touch){
		touchX = _touch.x;
		touchY = _touch.y;
	}
	
	public void setOffset(PointF _offset){
		offsetX = _offset.x;
		offsetY = _offset.y;
	}
	
	public void setCenter(PointF _center){
		centerX = _center.x;
		centerY = _center.y;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy; getFRHistory returns that same object.
	 */
	public void setFRHistory(ArrayList<Integer> _fr_history){
		FRHistory = _fr_history;
		}
	public int getScale(){
		return scale;
	}
	
	public int getTextColor(){
		return textColor;
	}
	
	public int getTextSize(){
		return textSize;
	}
	
	public int getRotate(){
		return rotate;
	}
	
	public int getdirection(){
		return direction;
	}
	
	public int getTextFontType(){
		return textFontType;
	}
	
	public PointF getTouch(){
		return new PointF(touchX, touchY);
	}
	
	public PointF getOffset(){
		return new PointF(offsetX, offsetY);
	}
	
	public PointF getCenter(){
		return new PointF(centerX, centerY);
	}
	 
	public ArrayList<Integer> getFRHistory(){
		return FRHistory;
	}
	
	private ArrayList<Integer> FRHistory;
	
	// UNDO or REDO History Bitmap Preview
	public void initHistory(){
		// Only the first call after creation or destroyHistory resets the counters; later calls
		// keep the existing history.
		if(historyInited == false){
			maxHistory = 0;
			historyIndex = 0;
			backCount = 0;
			editHistory = new Bitmap[4];
			historyInited = true;
			frontFlg = false;
		}
	}
	/**
	 * Trace: after one updateHistory, historyIndex is 1 and maxHistory is 1. backHistory stores a
	 * copy of the current edit into slot 1, recycles the live bitmap, then moves to slot 0 and
	 * sets backCount to 1. A following nextHistory returns to slot 1.
	 */
	public void backHistory(){
		if(frontFlg == true){
			// The copy is taken before the recycle, because a recycled bitmap has no pixels left
			// to copy.
			editHistory[historyIndex] = editSegmentPreview.copy(Bitmap.Config.ARGB_8888, true);
			editSegmentPreview.recycle();
			editSegmentPreview = null;
			frontFlg = false;
		}
		
		if(historyIndex > 0){
			--historyIndex;
			// editSegmentPreview is now the same object as the history entry, not a copy.
			editSegmentPreview = editHistory[historyIndex];
			++backCount;
		}
	}
	public void nextHistory(){
		// maxHistory caps redo at the newest stored step.
		if(historyIndex < maxHistory){
			++historyIndex;
			editSegmentPreview = editHistory[historyIndex];
			--backCount;
		}
	}
	/**
	 * Records a copy of the current edit. Any steps undone so far (backCount of them, after
	 * historyIndex) are recycled first, so a new edit removes the redo path.
	 */
	public void updateHistory(){
		if(backCount > 0){
			for(int i = 0 ; i < backCount ; ++i){
				editHistory[historyIndex+1+i].recycle();
				editHistory[historyIndex+1+i] = null;
			}
			backCount = 0;
		}
		frontFlg = true;
		// With historyIndex at 3, the oldest entry 0 is recycled, entries 1 and 2 move down one
		// place, and the new copy goes into slot 2. historyIndex and maxHistory stay unchanged.
		if(historyIndex == 3){
			editHistory[0].recycle();
			editHistory[0] = null;
			for(int i =0 ; i < 2 ; ++i)
				editHistory[i] = editHistory[i+1];
			editHistory[2] = editSegmentPreview.copy(Bitmap.Config.ARGB_8888, true);
		}else{
			// Otherwise the copy fills the current slot. Both the index and the redo limit then
			// advance, e.g. from 0 to 1.
			editHistory[historyIndex] = editSegmentPreview.copy(Bitmap.Config.ARGB_8888, true);
			++historyIndex;
			maxHistory = historyIndex;
		}
	}
	public void destroyHistory(){
		// Recycles whatever is stored, so the next initHistory starts over.
		for(int i = 0 ; i < 4 ; ++i){
			if(editHistory[i] != null){
				editHistory[i].recycle();
				editHistory[i] = null;
			}
		}
		historyInited = false;
	}
	// SegmentDeco Edit
	//コマ編集関連
	public void saveSegment(){
		// segmentNumber is 1-based: panel N uses segPreview[N-1] but layoutInfo row N, because row
		// 0 is the title band. Example: layout 1, panel 2 is drawn at (668,158). The new panel is
		// painted over the old pixels of comicPreview, which must be mutable.
		segPreview[segmentNumber-1].recycle();
		segPreview[segmentNumber-1] = null;
		segPreview[segmentNumber-1] = editSegmentPreview.copy(Bitmap.Config.ARGB_8888, true);
		destroyEditSegmentPreview();
		Canvas c = new Canvas(comicPreview);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		c.drawBitmap(segPreview[segmentNumber-1], layoutInfo[layoutType][segmentNumber].left, layoutInfo[layoutType][segmentNumber].top, p);
	}
	private void createSegmentPreview(Resources res){
		// Each panel bitmap matches its rectangle. For layout 0, panel 1 is 638-58 by 518-158,
		// that is 580x360, filled opaque white.
		segPreview[0] = Bitmap.createBitmap(layoutInfo[layoutType][1].width(), layoutInfo[layoutType][1].height(), Bitmap.Config.ARGB_8888);
		segPreview[1] = Bitmap.createBitmap(layoutInfo[layoutType][2].width(), layoutInfo[layoutType][2].height(), Bitmap.Config.ARGB_8888);
		segPreview[2] = Bitmap.createBitmap(layoutInfo[layoutType][3].width(), layoutInfo[layoutType][3].height(), Bitmap.Config.ARGB_8888);
		segPreview[3] = Bitmap.createBitmap(layoutInfo[layoutType][4].width(), layoutInfo[layoutType][4].height(), Bitmap.Config.ARGB_8888);
		Canvas c1 = new Canvas(segPreview[0]);
		c1.drawColor(0xFFFFFFFF);
		Canvas c2 = new Canvas(segPreview[1]);
		c2.drawColor(0xFFFFFFFF);
		Canvas c3 = new Canvas(segPreview[2]);
		c3.drawColor(0xFFFFFFFF);
		Canvas c4 = new Canvas(segPreview[3]);
		c4.drawColor(0xFFFFFFFF);
	}
	private void createSegementOutline(Resources res){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true; 
		// The outline drawable chosen depends on the current layoutType. The outlines are decoded
		// mutable so they can be drawn on.
		segOutline[0] = BitmapFactory.decodeResource(res, getSegmentOutline(res,1), options);
		segOutline[1] = BitmapFactory.decodeResource(res, getSegmentOutline(res,2), options);
		segOutline[2] = BitmapFactory.decodeResource(res, getSegmentOutline(res,3), options);
		segOutline[3] = BitmapFactory.decodeResource(res, getSegmentOutline(res,4), options);
	}
	
	public void createEditSegmentPreview(){
		// Any earlier edit copy is recycled before it is replaced.
		if(editSegmentPreview != null){
			editSegmentPreview.recycle();
			editSegmentPreview = null;
		}
		// Editing works on this copy, so segPreview is unchanged until saveSegment.
		editSegmentPreview = segPreview[segmentNumber-1].copy(Bitmap.Config.ARGB_8888, true);
	}
	public void destroyEditSegmentPreview(){
		editSegmentPreview.recycle();
		editSegmentPreview = null;
	}
	
	
	//タイトルの編集関連
	private void createTitlePreview(Resources res) {
		// The title bitmap is the size of the whole page and transparent outside the text, so
		// createComic can lay it over the page at 0,0.
		int w = comicInfo[layoutType].width();
		int h = comicInfo[layoutType].height();
		titlePreview = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		titleText = "Title";
		int textSize = 58;
		Canvas c = new Canvas(titlePreview);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(textSize);
		p.setFakeBoldText(true);
		p.setColor(res.getColor(R.color.textColor));
		p.setTextAlign(Paint.Align.CENTER);

		// Centres the text in title row 0. getFontMetrics(null) returns the line spacing, and a
		// third of it moves the baseline down. Layout 0: x = 58+580/2 = 348, y = 28+50 plus that
		// third.
		c.drawText(titleText, layoutInfo[layoutType][0].left+layoutInfo[layoutType][0].width()/2, layoutInfo[layoutType][0].top+layoutInfo[layoutType][0].height()/2+p.getFontMetrics(null)/3, p);
	}
	
	/**
	 * Replaces the title bitmap each call, so titlePreview must already exist.
	 */
	public void editTitlePreview(Context context ,String text){
		titlePreview.recycle();
		titlePreview=null;
		int w = comicInfo[layoutType].width();
		int h = comicInfo[layoutType].height();
		titlePreview = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		int textSize = 58;
		final int MARGIN = 40;
		Canvas c = new Canvas(titlePreview);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With fontType -1 the default typeface is kept.
		if(fontType != -1)
			p.setTypeface(getFontFile(context,fontType));
		p.setTextSize(textSize);
		p.setFakeBoldText(true);
		p.setColor(context.getResources().getColor(R.color.textColor));
		p.setTextAlign(Paint.Align.CENTER);
		float calcWidth = p.measureText(text);
		// Shrinks the size one step at a time until the text fits the title width less MARGIN. In
		// layout 0 the text may be at most 580-40 = 540 px wide. Empty text measures 0 and is
		// never shrunk.
		while(calcWidth > (layoutInfo[layoutType][0].width()-MARGIN)){
			--textSize;
			p.setTextSize(textSize);
			calcWidth = p.measureText(text);
		}
		c.drawText(text, layoutInfo[layoutType][0].left+layoutInfo[layoutType][0].width()/2, layoutInfo[layoutType][0].top+layoutInfo[layoutType][0].height()/2+p.getFontMetrics(null)/3, p);
	}
	
	//コマ作成関連
	public void createComicPreview(Context context){
		// Builds the page first, then the panels, outlines and title that depend on layoutType.
		// Panels are placed at their rectangles; the page stays transparent outside them.
		int w = comicInfo[layoutType].width();
		int h = comicInfo[layoutType].height();
		comicPreview = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		
		createSegmentPreview(context.getResources());
		createSegementOutline(context.getResources());
		createTitlePreview(context.getResources());
		
	    Canvas canvas = new Canvas(comicPreview);	    
	    canvas.drawBitmap(segPreview[0], layoutInfo[layoutType][1].left, layoutInfo[layoutType][1].top, null);
	    canvas.drawBitmap(segPreview[1], layoutInfo[layoutType][2].left, layoutInfo[layoutType][2].top, null);
	    canvas.drawBitmap(segPreview[2], layoutInfo[layoutType][3].left, layoutInfo[layoutType][3].top, null);
	    canvas.drawBitmap(segPreview[3], layoutInfo[layoutType][4].left, layoutInfo[layoutType][4].top, null);
	}
	
	/**
	 * Layers, bottom to top: white fill, panel page, layout frame drawable (decoded on each call),
	 * title. Returns a new bitmap; none of this object's fields refer to it.
	 */
	public Bitmap createComic(Context context){
	    int w = comicInfo[layoutType].width();
		int h = comicInfo[layoutType].height();
		Bitmap bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);	    
	    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	    p.setColor(context.getResources().getColor(R.color.White));
	    canvas.drawRect(new Rect(0,0,w,h),p);
	    canvas.drawBitmap(comicPreview, 0, 0, null);
	    canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), getLayoutResourceID(layoutType)), 0, 0, null);
	    canvas.drawBitmap(titlePreview, 0, 0, null);
	    return bitmap;
	}
	
	/**
	 * Every bitmap recycled here must be non-null, as after createComicPreview. Resetting fontType
	 * makes the next title use the default typeface.
	 */
	public void destroyPreviewBitmap(){
		comicPreview.recycle();
		comicPreview=null;
		titlePreview.recycle();
		titlePreview=null;
		for(int i = 0 ; i < 4 ; ++i){
			segPreview[i].recycle();
			segPreview[i] = null;
			segOutline[i].recycle();
			segOutline[i] = null;
		}
		fontType = -1;
	}
	
	public void destroyPhoto(){
		photo.recycle();
		photo=null;
	}
	
	//Layout関連
	public void setLayoutType(int _layoutType){
		layoutType = _layoutType;
	}
	
	public int getLayoutNum(){
		return layoutNum;
	}

	public int getLayoutType(){
		return layoutType;
	}
	
	public int getFontNum(){
		return fontNum;
	}
	
	
	//ID保持のための関数
	public void setEditSegmentID(int id){
		segmentNumber = id;
		}
	
	public int getEditSegmentID(){
		return segmentNumber;
	}
	
	/**
	 * type is the 0-based layout index; unknown values keep layout01.
	 */
	private int getLayoutResourceID(int type){
		int r =R.drawable.layout01;
		switch (type+1) {
		case 1:
			r = R.drawable.layout01;
			break;
		case 2:
			r = R.drawable.layout02;
			break;
		case 3:
			r = R.drawable.layout03;
			break;
		case 4:
			r = R.drawable.layout04;
			break;
		case 5:
			r = R.drawable.layout05;
			break;

		default:	
			break;
		}
		return r;
	}
	
	/**
	 * Same mapping as getLayoutResourceID, returning a Drawable instead of an ID.
	 */
	public Drawable getLayoutResource(Resources res, int type){
		Drawable d;
		switch (type+1) {
		case 1:
			d = res.getDrawable(R.drawable.layout01);
			break;
		case 2:
			d = res.getDrawable(R.drawable.layout02);
			break;
		case 3:
			d = res.getDrawable(R.drawable.layout03);
			break;
		case 4:
			d = res.getDrawable(R.drawable.layout04);
			break;
		case 5:
			d = res.getDrawable(R.drawable.layout05);
			break;

		default:
			d = res.getDrawable(R.drawable.layout01);
		}
		return d;
	}
	
	
	
	/**
	 * Layouts 0, 2 and 3 use one outline for every panel. Layouts 1 and 4 choose by panel id, and
	 * in layout 4 panels 1 and 2 share seg1 while panels 3 and 4 share seg3.
	 */
	private int getSegmentOutline(Resources res, int id){
		int r = R.drawable.layout01_seg;
		switch (layoutType+1) {
		case 1:
			break;
		case 2:
			if(id == 1){
				r = R.drawable.layout02_seg1;
				break;
			}
			if(id == 2){
				r = R.drawable.layout02_seg2;
				break;
			}
			if(id == 3){
				r = R.drawable.layout02_seg3;
				break;
			}
			if(id == 4){
				r = R.drawable.layout02_seg4;
				break;
			}
		case 3:
			r = R.drawable.layout03_seg;
			break;
		case 4:
			r = R.drawable.layout04_seg;
			break;
		case 5:
			if(id == 1){
				r = R.drawable.layout05_seg1;
				break;
			}
			if(id == 2){
				r = R.drawable.layout05_seg1;
				break;
			}
			if(id == 3){
				r = R.drawable.layout05_seg3;
				break;
			}
			if(id == 4){
				r = R.drawable.layout05_seg3;
				break;
			}
	
		default:
			r =R.drawable.layout01_seg;
			break;
		}

		return r;
	}
	
	/**
	 * Maps exact page pixel sizes, the same ones as in comicInfo, back to a layout index; for
	 * example 1308x968 gives 1. Any other size gives -1.
	 */
	public int getLayoutType(int w,int h){
		if(w==698 &&h==1748){
			return 0;
		}else if(w==1308 &&h==968){
			return 1;
		}else if(w==698 &&h==1268){
			return 2;
		}else if(w==1168 &&h==798){
			return 3;
		}else if(w==870 &&h==1440){
			return 4;
		}
		else{
			return -1;
		}
	}
	
	/**
	 * True when the rectangle is taller than wide. Layout 3, panel 1 is 240x580, giving true;
	 * layout 0, panel 1 is 580x360, giving false.
	 */
	public boolean getHorW(int type,int id){
			return layoutInfo[type][id].width() < layoutInfo[type][id].height();
	}
	
	//コマの座標
	private void setLayoutInfo(){
		// Rows are page-pixel Rects (left, top, right, bottom): index 0 is the title band, 1-4 the
		// panels. Layouts 0-3 leave a 30 px gap between rows, e.g. 128 to 158.
		layoutInfo[0][0] = new Rect(58 , 28,  638, 128);
		layoutInfo[0][1] = new Rect(58 ,158,  638, 518);
		layoutInfo[0][2] = new Rect(58 ,548,  638, 908);
		layoutInfo[0][3] = new Rect(58 ,938,  638, 1298);
		layoutInfo[0][4] = new Rect(58 ,1328, 638, 1688);
		
		layoutInfo[1][0] = new Rect(58, 28,1248, 128);
		layoutInfo[1][1] = new Rect(58,158, 638, 518);
		layoutInfo[1][2] = new Rect(668,158, 1248, 518);
		layoutInfo[1][3] = new Rect(58,548,  638, 908);
		layoutInfo[1][4] = new Rect(668,548, 1248, 908);
		
		layoutInfo[2][0] = new Rect(58 , 28,  638, 128);
		layoutInfo[2][1] = new Rect(58 , 158,  638, 398);
		layoutInfo[2][2] = new Rect(58 , 428,  638, 668);
		layoutInfo[2][3] = new Rect(58 , 698,  638, 938);
		layoutInfo[2][4] = new Rect(58 , 968,  638, 1208);
		
		layoutInfo[3][0] = new Rect(58, 28,  1108, 128);
		layoutInfo[3][1] = new Rect(58,158,  298, 738);
		layoutInfo[3][2] = new Rect(328,158,  568, 738);
		layoutInfo[3][3] = new Rect(598,158,  838, 738);
		layoutInfo[3][4] = new Rect(868,158,  1108, 738);
		
		layoutInfo[4][0] = new Rect(60 , 30,  810, 130);
		layoutInfo[4][1] = new Rect(60 , 160,  420, 700);
		layoutInfo[4][2] = new Rect(450, 160,  810, 700);
		layoutInfo[4][3] = new Rect(60 , 730,  810, 1040);
		layoutInfo[4][4] = new Rect(60 ,1070,  810, 1380);

	}
	private void setComicInfo(){
		// Full page size for each layout. Every rectangle in setLayoutInfo fits inside it; in
		// layout 0 the right edge 638 leaves 60 px to 698.
		comicInfo[0] = new Rect(0,0,698,1748);
		comicInfo[1] = new Rect(0,0,1308,968);
		comicInfo[2] = new Rect(0,0,698,1268);
		comicInfo[3] = new Rect(0,0,1168,798);
		comicInfo[4] = new Rect(0,0,870,1440);
	}
	
	 /**
	  * Instance initialisers run in textual order, so this must stay above layoutInfo and
	  * comicInfo. If it were declared after them, it would still be 0 there and size those arrays
	  * to 0.
	  */
	 private int layoutNum = 5;
	 private int layoutType;
	 /**
	  * Matches the seven cases 0-6 in getFontFile.
	  */
	 private int fontNum = 7;
	 
	 public Typeface getLogoFontFile(Context context) {
		 // Reads from the app's private files directory, so the font file must already be stored
		 // there.
		 String path = context.getFilesDir().toString() + File.separator + "DymaxionScript.ttf";
		 Typeface tface = Typeface.createFromFile(path);
		 
		 return tface;
	 }
	 
	 /**
	  * Types 0-6 map to font files in the private files directory; any other type returns null.
	  */
	 public Typeface getFontFile(Context context, int type) {
		 String path;
		 Typeface tface;
		 
		 switch (type){
		 
			 case 0:
				path = context.getFilesDir().toString() + File.separator
						+ "07Yasashisa.ttf";
				tface = Typeface.createFromFile(path);
				break;
			 case 1: 
	        	path = context.getFilesDir().toString() + File.separator
	        			+ "UtsukushiFONT.otf";
	        	tface = Typeface.createFromFile(path);
	        	break;
			case 2:
				path = context.getFilesDir().toString() + File.separator
						+ "07YasashisaAntique.otf";
				tface = Typeface.createFromFile(path);
				break;
			case 3:
				path = context.getFilesDir().toString() + File.separator
						+ "TanukiMagic.ttf";
				tface = Typeface.createFromFile(path);
				break;
			case 4:
				path = context.getFilesDir().toString() + File.separator
						+ "uzura.ttf";
				tface = Typeface.createFromFile(path);
				break;
			case 5:
				path = context.getFilesDir().toString() + File.separator + "nikumaru.otf";
				tface = Typeface.createFromFile(path);
				break;
			case 6:
				path = context.getFilesDir().toString() + File.separator + "lpop.otf";
				tface = Typeface.createFromFile(path);
				break;
			default:
				tface = null;
		 }
         return tface;
	 }

	 
	 //これはBalloonData更新したら確認すること！！！
	 public void setBallonData(){
    	// An index into this array is the only link to its drawable, so inserting an entry moves
    	// every later index.
    	Integer [] data = {R.drawable.fukidashi001a,R.drawable.fukidashi002a,R.drawable.fukidashi003a,R.drawable.fukidashi004a, 
    	R.drawable.fukidashi001,R.drawable.fukidashi002,R.drawable.fukidashi003,R.drawable.fukidashi004,
    	R.drawable.fukidashi002b,R.drawable.fukidashi003b,R.drawable.fukidashi006b,R.drawable.fukidashi005,
    	R.drawable.fukidashi006,R.drawable.fukidashi007,R.drawable.fukidashi007b,R.drawable.fukidashi008b,
    	R.drawable.fukidashi009b,R.drawable.fukidashi010b,R.drawable.fukidashi011b,R.drawable.fukidashi012b,
    	R.drawable.fukidashi008,R.drawable.fukidashi009,R.drawable.fukidashi010,R.drawable.fukidashi011,
		R.drawable.fukidashi013b ,R.drawable.fukidashi014b, R.drawable.fukidashi015b, R.drawable.fukidashi016b,
		R.drawable.fukidashi017b, R.drawable.fukidashi012, R.drawable.fukidashi004b,R.drawable.fukidashi013,
		R.drawable.fukidashi014, R.drawable.fukidashi023b, R.drawable.fukidashi024b, R.drawable.fukidashi025b,
		R.drawable.fukidashi026b ,R.drawable.fukidashi005b, R.drawable.fukidashi015, R.drawable.fukidashi016,
		R.drawable.fukidashi017, R.drawable.fukidashi018, R.drawable.fukidashi019, R.drawable.fukidashi020,
		R.drawable.fukidashi021, R.drawable.fukidashi022, R.drawable.fukidashi023, R.drawable.fukidashi018b,
		R.drawable.fukidashi019b, R.drawable.fukidashi020b, R.drawable.fukidashi021b, R.drawable.fukidashi022b,
		R.drawable.fukidashi024, R.drawable.fukidashi025, R.drawable.fukidashi026
    	};
    	this.balloonData = data; 
    }
    
    public void setStampData(){
    	Integer[] data = {R.drawable.stamp001,R.drawable.stamp002,R.drawable.stamp003,R.drawable.stamp004,R.drawable.stamp005,R.drawable.stamp006,
    			R.drawable.stamp007,R.drawable.stamp008,R.drawable.stamp009,R.drawable.stamp010,R.drawable.stamp011,R.drawable.stamp012,
    			R.drawable.stamp013,R.drawable.stamp014,R.drawable.stamp015,R.drawable.stamp016,R.drawable.stamp017,R.drawable.stamp018,
    			R.drawable.stamp019,R.drawable.stamp020,R.drawable.stamp021,R.drawable.stamp022,R.drawable.stamp023,R.drawable.stamp024,R.drawable.stamp025,R.drawable.stamp026,R.drawable.stamp027,R.drawable.stamp028,
    			R.drawable.stamp029,R.drawable.stamp030,R.drawable.stamp031	,R.drawable.stamp032,R.drawable.stamp033
    	};
    	stampData = data;
    }
    
    public void setOnoData(){
    Integer[] data = {R.drawable.ono001,R.drawable.ono002,R.drawable.ono003,R.drawable.ono004,R.drawable.ono005,R.drawable.ono006,   
    		R.drawable.ono007,R.drawable.ono008,R.drawable.ono009,R.drawable.ono010,R.drawable.ono011,R.drawable.ono012,
    		R.drawable.ono013,R.drawable.ono014,R.drawable.ono015,R.drawable.ono016,R.drawable.ono017,R.drawable.ono018,
    		R.drawable.ono019,R.drawable.ono020,R.drawable.ono021,R.drawable.ono022,R.drawable.ono023,R.drawable.ono024,
    		R.drawable.ono025,R.drawable.ono026,R.drawable.ono027,R.drawable.ono028,R.drawable.ono029,R.drawable.ono030,
    		R.drawable.ono031,R.drawable.ono032,R.drawable.ono033,R.drawable.ono034,R.drawable.ono035,R.drawable.ono036,
    		R.drawable.ono037,R.drawable.ono038,R.drawable.ono039,R.drawable.ono040,R.drawable.ono041,R.drawable.ono042,
    		R.drawable.ono043,R.drawable.ono044,R.drawable.ono045,R.drawable.ono046,R.drawable.ono047,R.drawable.ono048,
    		R.drawable.ono049,R.drawable.ono050,R.drawable.ono051,R.drawable.ono052,R.drawable.ono053,R.drawable.ono054,
    		R.drawable.ono055,R.drawable.ono056,R.drawable.ono057,R.drawable.ono058,R.drawable.ono059,R.drawable.ono060,
    		R.drawable.ono061,R.drawable.ono062,R.drawable.ono063,R.drawable.ono064,R.drawable.ono065,R.drawable.ono066,R.drawable.ono067,R.drawable.ono068,R.drawable.ono069,R.drawable.ono070,R.drawable.ono071,R.drawable.ono072,R.drawable.ono073,R.drawable.ono074,R.drawable.ono075,R.drawable.ono076,R.drawable.ono077,R.drawable.ono078,R.drawable.ono079,R.drawable.ono080,R.drawable.ono081,R.drawable.ono082,R.drawable.ono083,R.drawable.ono084,R.drawable.ono085,R.drawable.ono086,R.drawable.ono087,R.drawable.ono088,R.drawable.ono089,R.drawable.ono090,R.drawable.ono091,R.drawable.ono092
    };
     	onoData = data;
    }
    
    public void setLayoutData(){
    	// One preview per layout, five entries like layoutNum.
    	Integer[] data = {R.drawable.layoutpreview01,R.drawable.layoutpreview02,R.drawable.layoutpreview03,R.drawable.layoutpreview04,R.drawable.layoutpreview05
    	};
    	layoutData = data;
    }
    
    //ID保留のための変数
    private int segmentNumber;
    //fontType -1ならフォント未指定
    public int fontType = -1;
    //タイトルの文字保存用
    public String titleText;

	//UNDO or REDOのため
	public final int historyNum = 3;
    /**
     * Upper limit for nextHistory, set by updateHistory.
     */
    public int maxHistory;
    /**
     * Slot in editHistory for the current step.
     */
    public int historyIndex;
    /**
     * Guards initHistory; cleared by destroyHistory.
     */
    public boolean historyInited;
    /**
     * Number of undo steps taken since the last updateHistory; updateHistory recycles that many
     * redo entries.
     */
    private int backCount;
    
    //吹き出し
    public Integer[] balloonData;
    //スタンプ
    public Integer[] stampData;
   //効果音
    public Integer[] onoData;
    public Integer[] layoutData;
    
    /**
     * Transient, so it is not written with the object; loadAfter rebuilds it.
     */
    public transient Rect[][] layoutInfo = new Rect[layoutNum][5];
    public transient Rect[] comicInfo = new Rect[layoutNum];
    public transient Bitmap comicPreview = null;
    public transient Bitmap titlePreview = null;
    private transient Bitmap[] segPreview = new Bitmap[4];
    public transient Bitmap[] segOutline = new Bitmap[4];
    public transient Bitmap editSegmentPreview = null;
	public transient Bitmap photo = null;
	
	//UNDOとREDOの写真
	public transient Bitmap[] editHistory = new Bitmap[4];

	//画像シリアライズ用のByte
	private byte[][] BitmapArray = new byte[16][];    
	/**
	 * Only used inside serializeBitmap and deSerializeBitmap; null outside them.
	 */
	private transient Bitmap[] bitmapPts;

	//どのBitmapを保存するかの配列
	private ArrayList<Integer> activeIndex = new ArrayList<Integer>();
	
    public String comicText = null;
    
    //各ファイル名管理用
    public String comicFileName = null;
    public String comicTitleName = null;
    //マンガの通し番号格納用
    public int comicNumber = 0;
}
