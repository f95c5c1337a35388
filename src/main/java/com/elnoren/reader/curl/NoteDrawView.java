/*
 * Draws and edits a text-selection highlight over a laid-out page of words, with draggable start
 * and end handles, a magnifier and a popup action menu. Touch callbacks turn finger positions into
 * WordInfo objects through getLineInfoInTouch and getWordIndexInTouchLine, which split the gaps
 * between lines and between words at their midpoints. The results are stored in mBeginWord and
 * mEndWord, and onDraw then paints the range, records the handle hit rectangles and copies the
 * range into mNoteInfo. The flags isFirstTouchDown, isFirstTouchUp and handleSelected carry the
 * gesture state between onTouchDown, onTouchMove, onTouchUp and hideMagnifier. setPageInfo must be
 * called before any word can be resolved, and menu taps copy, search or pass mNoteInfo to the
 * NoteProvider before clearView resets the mode.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.document.LineInfo;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.note.NotePopMenu;

/**
 * Registers as the menu's click listener, so taps come back to onNoteMenuTapConfirmed and
 * tag-dialog closes come back to onNoteTagDialogDismiss.
 */
public class NoteDrawView extends View implements NotePopMenu.OnNoteMenuClickListener
{
    /**
     * Owns the magnifier and the action popup; this view decides when each is shown, hidden or
     * moved.
     */
    private NotePopMenu mNoteMenu;
    private Context mContext;
    
    private float mZoomValue = 1.0f;
    /**
     * Set by onTouchUp when the initial selection gesture ends. While it is set, onTouchDown
     * returns false instead of starting the first-touch phase again; clearView, hideMagnifier's
     * caller path and a later handled touch-up change it.
     */
    private boolean isFirstTouchUp = false;
    /**
     * True from onTouchDown until the first touch-up. While true, moves retarget the whole minimal
     * selection, and onDraw shows a single-word highlight with the magnifier.
     */
    private boolean isFirstTouchDown = false;
    
    //共享变量
    public Paint mPaint;
    /**
     * doDraw only draws style 1; any other value makes the handle-editing phase draw nothing.
     */
    public int mNoteStyle; // 划线类型, 1:全线条
    private boolean mDrawNoteMode = false;
    
    // view settings and draw object
    private WordInfo mBeginWord;
    private WordInfo mEndWord;
    private PageWordInfo mPageInfo;
    /**
     * Pixel size of the magnifier overlay; the transform helpers map the focused word's centre to
     * the zone centre (56, 30).
     */
    private int zoneBmW = 113;
    private int zoneBmH = 61;
    /**
     * A single overlay bitmap reused by every overlaySelected call, so each magnifier frame
     * overwrites the previous one.
     */
    private Bitmap bmOverlay = null;
    private Canvas overlayCanvas = null;
    /**
     * Page bitmap sampled for the magnifier; which setter fills it depends on mReadModel.
     */
    private Bitmap curBmp = null;

    private Bitmap handleLeft = null;
    private Bitmap handleRight = null;
    private Paint splitPaint;
    private int splitWidth; //分割线的宽度;
    private int SLIDE_SPACE;// 滑块与选中文字之间的偏移
    /**
     * Touch hit areas of the start and end handles, refreshed by setHandelRect while drawing and
     * read by checkHandle.
     */
    private RectF  rectStart;
    private RectF  rectEnd;
    
    /**
     * Only told when selection mode ends, through clearView.
     */
    private ReaderViewActionListener actionListener;
    
    private int mReadModel = 0;//0:default, FullCurl 1;
    private int handleSelected = 0; //0-no select, 1-start, 2-end.
    
    /**
     * Page offsets added to word coordinates when drawing and subtracted from touch coordinates
     * when hit-testing.
     */
    private int marginTop = 3;
    private int marginLeft = 29;
    
    /**
     * The constructor hands this same Point instance to the menu; setScreenSize updates its fields
     * rather than replacing it.
     */
    private Point bgSize; //background size;
    
    // view construct
    public NoteDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;
        // Must run before the menu is built, because it creates bgSize, which is passed to
        // setScreenSize next.
        initMember();
        
        mNoteMenu = new NotePopMenu(context);
        mNoteMenu.setScreenSize(bgSize);
        mNoteMenu.setOnlicklistener(this);
    }
    
    private void initMember() {
        mNoteStyle = 1;
        
        splitWidth = 2;
        SLIDE_SPACE = 2;
        
        mPaint = new Paint();
        initPaint(-2147431169);
        splitPaint = new Paint();
        splitPaint.setColor(-15368745);
        rectStart = new RectF();
        rectEnd = new RectF();
        
        handleLeft = getResourcesBmp(Res.getResourceId(mContext, "drawable", "pstart"));
        handleRight = getResourcesBmp(Res.getResourceId(mContext, "drawable", "pend"));
        
        // mNoteInfo is declared further down but is already a field, so creating it here gives
        // drawSelectedLines a target before any saved note is loaded.
        mNoteInfo = new NoteInfo();
        mBeginWord = new WordInfo();
        mEndWord = new WordInfo();
        bgSize = new Point(0, 0);
        
        // The overlay is sized once, here; changing zoneBmW or zoneBmH later would not resize it.
        bmOverlay = Bitmap.createBitmap(zoneBmW, zoneBmH, Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(bmOverlay);
    }
    
    private Bitmap getResourcesBmp(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }
    
    private void drawSelectedLines(Canvas c) {
        if( mPageInfo == null ){
            return;
        }
        
        int iLineBegin = mBeginWord.getLineIndex();
        int iLineEnd = mEndWord.getLineIndex();
        // Zero or negative when the end line lies before the begin line; then neither branch below
        // sets rcSel and nothing is drawn.
        int iLines = iLineEnd - iLineBegin +1;
        Rect rcSel = null;
        for( int i=0; i<iLines-1; i++ ){
            if( i == 0 ){
                WordInfo wiE = getLineLastWord(iLineBegin);
                // Starts one pixel above the word, and the bottom below adds one more, so the bar
                // is lineHeight + 1 pixels tall.
                rcSel = mBeginWord.getRect(marginLeft, marginTop-1);
                rcSel.right = wiE.getRight(marginLeft);
                rcSel.bottom = rcSel.top + mBeginWord.lineHeight +1;
                drawHandleLine(c, rcSel, false, true);
                mNoteInfo.setStartWord(mBeginWord);
            }
            else{
                // Clamped to the last line so that a stale end index cannot read past the array.
                int line = Math.min((iLineBegin+i), mPageInfo.lines.length-1);
                WordInfo wi = getWordIndexFirstAndNoSpaceInLine(line);
                rcSel = wi.getRect(marginLeft, marginTop-1);
                rcSel.right = rcSel.left + mPageInfo.lines[line].allWordsWidth();
                rcSel.bottom = rcSel.top + mPageInfo.lines[line].Height +1;
            }
            c.drawRect(rcSel, mPaint);
        }
        
        if( iLines > 1 ){
            WordInfo wiE = getWordIndexFirstAndNoSpaceInLine(iLineEnd);
            rcSel = wiE.getRect(marginLeft, marginTop-1);
            rcSel.right = mEndWord.getRight(marginLeft);
            rcSel.bottom = rcSel.top + mEndWord.lineHeight +1;
            drawHandleLine(c, rcSel, true, true);
            mNoteInfo.setEndWord(mEndWord);
        }
        else if( iLines == 1 ){
            rcSel = mBeginWord.getRect(marginLeft, marginTop-1);
            drawHandleLine(c, rcSel, false, true);
            mNoteInfo.setStartWord(mBeginWord);
            
            // rcSel is the same object drawHandleLine just used for the start handle; widening it
            // only afterwards keeps the start handle at the begin word's left edge.
            rcSel.right = mEndWord.getRight(marginLeft);
            rcSel.bottom = rcSel.top + mEndWord.lineHeight +1;
            drawHandleLine(c, rcSel, true, true);
            mNoteInfo.setEndWord(mEndWord);
        }
        
        if( rcSel != null ){
            c.drawRect(rcSel, mPaint);
        }
    }
    
    /**
     * Draws a bar splitWidth wide along one edge of the selection and a handle bitmap beyond it.
     * For an end handle, the bar runs from SLIDE_SPACE below rcSel.bottom up to a quarter of the
     * height below the top, and the right handle hangs below it. For a start handle, the bar runs
     * from SLIDE_SPACE above the top down to three quarters of the height, with the left handle
     * above it. With rcSel 20 pixels high, ey is 15, so a start bar ends 15 pixels below the top.
     * The hit rectangle moves only when refreshHandleRect is true, which is why the magnifier
     * drawing passes false.
     */
    private void drawHandleLine(Canvas c, Rect rcSel, boolean isEnd, boolean refreshHandleRect) {
        float ex, ey, sx, sy;
        ey = rcSel.height()*3/4;
        Paint paint = new Paint();
        if( isEnd ){
            ex = rcSel.right; ey = rcSel.bottom - ey;
            // Places the right handle so that its right edge sits near the bar, using handleLeft's
            // width for both handles.
            sx = ex-handleLeft.getWidth()+splitWidth/2; sy = rcSel.bottom+SLIDE_SPACE;
            c.drawRect( ex-splitWidth/2, rcSel.bottom+SLIDE_SPACE, ex+splitWidth/2, ey, splitPaint);
            c.drawBitmap(handleRight,sx, sy, paint); 
            if( refreshHandleRect ){
                setHandelRect(sx, sy, 2);
            }
        }
        else{
            ex = rcSel.left; ey = rcSel.top + ey;
            sx = ex; sy = rcSel.top-handleLeft.getHeight()-splitWidth; 
            c.drawRect( ex-splitWidth/2, rcSel.top-SLIDE_SPACE, ex+splitWidth/2, ey, splitPaint);
            c.drawBitmap(handleLeft, sx-splitWidth/2, sy, paint);
            if( refreshHandleRect ){
                setHandelRect(sx, sy, 1);
            }
        }
    }
    
    private void doDraw(Canvas canvas) {
        switch (mNoteStyle) {
            case 1: // 全划线样式
                drawSelectedLines(canvas);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * During the first touch, highlights only mBeginWord and records it as the note's start word.
     */
    private void drawSelectedWord(Canvas c) {
        Rect rc = getMiniSelectedRect(false);
        
        c.drawRect(rc,mPaint);
        mNoteInfo.setStartWord(mBeginWord);
    }
    
    /**
     * Takes the begin word's box grown by one pixel up and down; with all set, the box is
     * stretched to mEndWord's right edge.
     */
    private Rect getMiniSelectedRect(boolean all) {
        Rect rc = mBeginWord.getRect(marginLeft, marginTop);
        rc.top = rc.top-1;
        rc.bottom = rc.bottom+1;
        if( all ){
            rc.right = mEndWord.x+mEndWord.width+marginLeft;
        }
        return rc;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Nothing is drawn unless setDrawNoteMode(true) has been called.
        if(mDrawNoteMode){
            if( isFirstTouchDown ){
                drawSelectedWord(canvas);
                setMagnifierPositon(false);
                // Requests another frame every time, so the single-word highlight and the
                // magnifier keep redrawing for as long as the first touch lasts.
                invalidate();
            }
            else{
                // The magnifier follows a handle only while that handle is being dragged.
                if( handleSelected != 0 ){
                    setMagnifierPositon(true);
                }
                doDraw(canvas);
            }
        }
    }
    
    /**
     * Accepted only in curl mode (mReadModel 1). setViewBmp is its counterpart for every other
     * mode, so in any one mode only one of the two setters changes the magnifier source.
     */
    public void setCurlViewBmp(Bitmap bmp) {
        if( mReadModel == 1 ){
            curBmp = bmp;
        }
    }
    
    public void setViewBmp(Bitmap bmp) {
        if( mReadModel != 1 ){
            curBmp = bmp;
        }
    }
    
    /**
     * Samples the page bitmap around the focused word's centre, overlays the selection and shows
     * the magnifier one line height above the word. During the first touch the focus is
     * mBeginWord, and the magnifier is centred on it horizontally. While dragging, the focus is
     * the begin word for handle 1 and the end word otherwise, and the magnifier is anchored at
     * that word's right edge.
     */
    private void setMagnifierPositon(boolean moving) {
        Point p ;
        int w, lineHeight = mBeginWord.getLineHeight();
        if( !moving ){
            p = mBeginWord.getXY(marginLeft, marginTop);
            Bitmap zoomedBm = mNoteMenu.getZoneBitmap(curBmp, p.x+mBeginWord.width/2, p.y+lineHeight/2);
            zoomedBm = overlaySelected(zoomedBm, false, mBeginWord.width);
            mNoteMenu.showNoteMagnifier(this, zoomedBm, p.x+mBeginWord.width/2, p.y-lineHeight);
        }
        else{
            w = mEndWord.width;
            if( handleSelected == 1 ){
                p = mBeginWord.getXY(marginLeft, marginTop);
                lineHeight = mBeginWord.getLineHeight();
                w = mBeginWord.width;
            }
            else{
                p = mEndWord.getXY(marginLeft, marginTop);
                lineHeight = mEndWord.getLineHeight();
            }
            Bitmap zoomedBm = mNoteMenu.getZoneBitmap(curBmp, p.x + w / 2, p.y + lineHeight / 2);
            zoomedBm = overlaySelected(zoomedBm, true, w);
            mNoteMenu.showNoteMagnifier(this, zoomedBm, p.x + w, p.y - lineHeight);
        }
    }
    
    /**
     * Builds the magnifier frame in the shared bmOverlay from four layers: the sampled bitmap, the
     * neighbour-line highlight, the current-line highlight and the handle bars placed on
     * getOverlayRect's zone coordinates. When no sample bitmap was produced, it returns null and
     * leaves bmOverlay untouched.
     */
    private Bitmap overlaySelected(Bitmap bmp, boolean moving, int width) {
        Bitmap retVal = null;
        if( bmp != null ){
            overlayCanvas.drawBitmap(bmp, 0, 0, null);
            Rect rcExtra = getOverlayExtraRect();
            overlayCanvas.drawRect(rcExtra, mPaint);
            Rect rc = getOverlayRect(moving);
            overlayCanvas.drawRect(rc, mPaint);
            
            // While dragging, only the dragged handle is drawn; during the first touch, both
            // handles frame the single word.
            if( moving ){
                if( handleSelected == 2 ){
                    drawHandleLine(overlayCanvas, rc, true, false);
                }
                else{
                    drawHandleLine(overlayCanvas, rc, false, false);
                }
            }
            else{
                drawHandleLine(overlayCanvas, rc, true, false);
                drawHandleLine(overlayCanvas, rc, false, false);
            }
            retVal = bmOverlay;
        }
        return retVal;
    }
    
    /**
     * When the selection spans lines, adds a highlight for the adjacent selected line: the line
     * above the end word when handle 2 is dragged, otherwise the line below the begin word. A
     * single-line selection gets an empty rectangle, which draws nothing.
     */
    private Rect getOverlayExtraRect() {
        Rect rtRct;
        if( mBeginWord.getLineIndex() != mEndWord.getLineIndex() ){
            if( handleSelected == 2 ){
                rtRct = getOverlayExtraRectTop();
            }
            else{
                rtRct = getOverlayExtraRectBottom();
            }
        }
        else{
            rtRct = new Rect(0, 0, 0, 0);
        }
        return rtRct;
    }
    
    /**
     * Highlights the previous line's area above the end line, ending the gap's height above where
     * the end line starts in zone coordinates. Horizontal bounds are set only when the gap is
     * smaller than top; otherwise left and right stay 0 and nothing shows. left is 56 minus the
     * distance from the line's start to the end word's centre, clamped at 0. Example: a start x of
     * 100 and a centre x of 130 give 56 - 30 = 26. right is 56 plus the distance to that line's
     * last word, capped at zoneBmW.
     */
    private Rect getOverlayExtraRectTop() {
        int space = getPrevLineSpace(mEndWord.getLineIndex());
        int top = transformTop(mEndWord);
        Rect rtRct = new Rect(0, 0, 0, top-space);
        if( space < top ){
            int sX = getPrevLineStartX(mEndWord.getLineIndex());
            int length = mEndWord.getCenterXY().x - sX;
            if( length < zoneBmW/2 ){
                rtRct.left = zoneBmW/2-length;
            }
            else{
                rtRct.left = 0;
            }
            WordInfo wiE = getPrevLineLastWord(mEndWord.getLineIndex());
            length = wiE.getCenterXY().x - mEndWord.x;
            if( length < zoneBmW/2 ){
                rtRct.right = zoneBmW/2+length;
            }
            else{
                rtRct.right = zoneBmW;
            }
        }
        return rtRct;
    }
    
    /**
     * Mirror of getOverlayExtraRectTop for the line below mBeginWord. It is a band as tall as the
     * gap at the bottom of the zone, with left and right derived from the next line's start and
     * last word relative to the begin word.
     */
    private Rect getOverlayExtraRectBottom() {
        int space = getNextLineSpace(mBeginWord.getLineIndex());
        Rect rtRct = new Rect(0, zoneBmH-space, 0, zoneBmH);
        int top = transformTop(mBeginWord);
        if( space < top ){
            int sX = getNextLineStartX(mBeginWord.getLineIndex());
            int length = mBeginWord.getCenterXY().x - sX;
            if( length < zoneBmW/2 ){
                rtRct.left = zoneBmW/2-length;
            }
            else{
                rtRct.left = 0;
            }
            WordInfo wiE = getNextLineLastWord(mBeginWord.getLineIndex());
            length = wiE.getCenterXY().x - mBeginWord.x;
            if( length < zoneBmW/2 ){
                rtRct.right = zoneBmW/2+length;
            }
            else{
                rtRct.right = zoneBmW;
            }
        }
        return rtRct;
    }
    
    private int transformRight(WordInfo wi) {
        return zoneBmW/2+wi.width/2;
    }
    
    private int transformTop(WordInfo wi) {
        return zoneBmH/2-wi.getLineHeight()/2-1;
    }
    
    private Rect transformCenterRect(WordInfo wi) {
        int cX = zoneBmW/2, cY = zoneBmH/2;
        int wX = wi.width/2, wY = wi.getLineHeight()/2+1;
        return new Rect(cX-wX, cY-wY, cX+wX, cY+wY);
    }
    
    /**
     * Starts from the begin word centred in the zone; while dragging, it widens the rectangle
     * toward the rest of the selection on the focused line. Example for handle 2 on one line: with
     * mEndWord centred at x 150 and mBeginWord at x 120, length is 30, so left becomes 56 - 30 =
     * 26 and the highlight reaches back to the begin word. A distance of 56 or more clamps left to
     * 0.
     */
    private Rect getOverlayRect(boolean moving) {
        Log.d("testNote", "transform: "+mBeginWord.toString());
        Rect rtRct = transformCenterRect(mBeginWord);
        if( moving ){
            if( mBeginWord.getLineIndex() == mEndWord.getLineIndex() ){
                if( handleSelected == 2 ){
                    int length = mEndWord.getCenterXY().x - mBeginWord.x;
                    if( length < zoneBmW/2 ){
                        rtRct.left = zoneBmW/2-length;
                    }
                    else{
                        rtRct.left = 0;
                    }
                    rtRct.right = transformRight(mEndWord);
                }
                else{
                    int length = mEndWord.x - mBeginWord.x + mBeginWord.width/2;
                    if( length < zoneBmW/2 ){
                        rtRct.right = zoneBmW-length;
                    }
                    else{
                        rtRct.right = zoneBmW;
                    }
                }
            }
            else{
                // Across lines, only the dragged word's own line is highlighted: from that line's
                // start or the begin word for handle 2, or up to the begin line's last word for
                // handle 1.
                if( handleSelected == 2 ){
                    int sX = getCurLineStartX(mEndWord.getLineIndex());
                    int length = mEndWord.getCenterXY().x-sX;
                    
                    if( length < zoneBmW/2 ){
                        rtRct.left = zoneBmW/2-length;
                    }
                    else{
                        rtRct.left = 0;
                    }
                    rtRct.right = transformRight(mEndWord);
                }
                else{
                    WordInfo wiE = getLineLastWord(mBeginWord.getLineIndex());
                    int length = wiE.getCenterXY().x-mBeginWord.x;
                    if( length < zoneBmW/2 ){
                        rtRct.right = zoneBmW/2+length;
                    }
                    else{
                        rtRct.right = zoneBmW;
                    }
                }
            }
        }
        return rtRct;
    }
    
    /**
     * FILL style makes drawRect paint solid bars, and the colour passed from initMember is used
     * for every highlight.
     */
    private void initPaint(int color) {
        mPaint.setColor(color);  
        mPaint.setAntiAlias(true);  
        mPaint.setDither(false);  
        mPaint.setStyle(Paint.Style.FILL);  
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeWidth(1);
    }
    
    public void setNoteStyle(int style) {
        mNoteStyle = style;
    }
    
    public float getmZoomCurValue() {
        return mZoomValue;
    }
    
    public void setReadModel(int rm) {
        mReadModel = rm;
    }
    
    public void setmZoomCurValue(float zoomValue) {
        mZoomValue = zoomValue;
    }
    
    /**
     * Type 0 updates both handles, 1 only the start and 2 only the end. Both rectangles take
     * handleLeft's size, so hit-testing uses the left bitmap's dimensions for the right handle as
     * well.
     */
    private void setHandelRect(float x, float y, int type) {
        if( type == 0 || type == 1 ){
            rectStart.left = x;
            rectStart.right = rectStart.left + handleLeft.getWidth();
            rectStart.top = y;
            rectStart.bottom = rectStart.top + handleLeft.getHeight();
        }
        if( type == 0 || type == 2 ){
            rectEnd.left = x;
            rectEnd.right = rectEnd.left + handleLeft.getWidth();
            rectEnd.top = y;
            rectEnd.bottom = rectEnd.top + handleLeft.getHeight();
        }
    }
    
    /**
     * Hit-tests the handles first, so handleSelected is refreshed on every touch-down, even when
     * the method then returns false because the first selection has already ended. A hit hides the
     * popup menu before the drag starts. The method enters the first-touch phase and returns true
     * only while isFirstTouchUp is false.
     */
    public boolean onTouchDown(MotionEvent event) {
        handleSelected = checkHandle(event.getX(), event.getY());
        if( handleSelected != 0 ){
            mNoteMenu.hideNotePopupMenu();
        }
        if( isFirstTouchUp ){
            return false;
        }

        isFirstTouchDown = true;
        return true;
    }
    
    public boolean onTouchMove(MotionEvent event) {
        return touchMoveNew(event);
    }
    
    /**
     * Recomputes the start handle's hit rectangle from mBeginWord, with the same vertical offset
     * as the start branch of drawHandleLine. It then anchors the popup menu at that rectangle's
     * top-left corner, so the menu follows the selection start.
     */
    private void updatePopPostion() {
        float sx = mBeginWord.x+marginLeft; 
        float sy = mBeginWord.y+marginTop-handleLeft.getHeight()-splitWidth;
        setHandelRect(sx, sy, 1);
        
        mNoteMenu.setPopupPos(new Point((int)rectStart.left, (int)rectStart.top));
    }
    
    /**
     * During the first touch, the whole selection follows the finger. mBeginWord becomes the
     * touched word, mEndWord becomes the word up to three places after it, the note tag text is
     * cleared, and the method returns false. Afterwards only the dragged handle moves, with guards
     * so the range does not invert and keeps at least the minimal span. Word y values are set from
     * their line, so comparing y values compares lines.
     */
    private boolean touchMoveNew(MotionEvent event) {
        boolean retVal = false;
        WordInfo wiTemple = verifyTouchPointWord((int) event.getX(), (int) event.getY());
        if (isFirstTouchDown)
        {
            mBeginWord.setWordInfo(wiTemple);
            WordInfo wiTempleE = getMiniSelectedWord(wiTemple, true);
            mEndWord.setWordInfo(wiTempleE);
            updatePopPostion();
            invalidate();
            mNoteMenu.setNoteTagText("");
        }
        else {
            if (handleSelected == 2) {
                mEndWord.setWordInfo(wiTemple);
                // On the same line or an earlier one, the end snaps to the minimal end unless the
                // finger is already past it. Example: if begin is word 2, the minimal end is word
                // 5, so dragging onto word 4 of that line snaps back to word 5.
                if (mEndWord.y <= mBeginWord.y) { // 终点不能在起点之前, 至少保留最小选择范围
                    WordInfo wiTempleE = getMiniSelectedWord(mBeginWord, true);
                    if (mEndWord.x < wiTempleE.x || mEndWord.isFirst() ) {
                        mEndWord.setWordInfo(wiTempleE);
                    }
                }

                if (mEndWord.y < mBeginWord.y) { // 移动到了起点之前的行, 改取起点所在行中触摸位置的字
                    WordInfo wiTempleE = getWordIndexInTouchLine(mBeginWord.getLineIndex(), (int) event.getX());
                    mEndWord.setWordInfo(wiTempleE);
                }
            }
            else if (handleSelected == 1) {
                mBeginWord.setWordInfo(wiTemple);
                // Mirror of the end-handle guard, using the word up to three places before
                // mEndWord as the latest allowed start.
                if (mEndWord.y <= mBeginWord.y) {
                    WordInfo wiTempleE = getMiniSelectedWord(mEndWord, false);
                    if (mBeginWord.x > wiTempleE.x || mBeginWord.isLast()) {
                        mBeginWord.setWordInfo(wiTempleE);
                    }
                }
                
                // If the start is dragged below the end's line, it stays on the end's line at the
                // finger's x.
                if( mEndWord.y < mBeginWord.y ){
                    WordInfo wiTempleE = getWordIndexInTouchLine(mEndWord.getLineIndex(), (int) event.getX());
                    mBeginWord.setWordInfo(wiTempleE);
                }
            }
            updatePopPostion();
            invalidate();
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Ending the first touch hides the magnifier, sets isFirstTouchUp and returns false. Ending
     * any later touch clears that flag, redraws and returns true.
     */
    public boolean onTouchUp(MotionEvent event) {
        boolean retVal = false;
        Log.d("testNote", "TouchUp: TrackModel ="+isFirstTouchDown);
        
        if( isFirstTouchDown ){
            isFirstTouchUp = true;
            isFirstTouchDown = false;
            mNoteMenu.hideNoteMagnifier();
        }
        else{
            isFirstTouchUp = false;
            invalidate();
            retVal = true;
        }
        
        return retVal;
    }
    
    /**
     * Returns the word up to three places after wiBegin (forward) or before it, clamped to the
     * ends of its line. Example: index 5 on a 7-word line gives index 6 forward and index 2
     * backward. Returns null without page info.
     */
    private WordInfo getMiniSelectedWord(WordInfo wiBegin, boolean forward) {
        WordInfo wiRetVal = null;
        if( mPageInfo != null ){
            int iline = wiBegin.getLineIndex();
            int iword = wiBegin.index;
            WordInfo[] wis = mPageInfo.lines[iline].words;
            if( forward ){
                int idxEnd = Math.min(iword+3, wis.length-1);
                wiRetVal = wis[idxEnd];
            }
            else{
                int idxBegin = Math.max(0, iword-3);
                wiRetVal = wis[idxBegin];
            }
        }
        return wiRetVal;        
    }
    
    public int getSelectedHandle() {
        return handleSelected;
    }
    
    /**
     * hideMagnifier shows the popup and clears handleSelected only in draw mode; the reset here
     * also clears the flag outside it.
     */
    public boolean onNoteModeTouchUp(MotionEvent event) {
        hideMagnifier();
        handleSelected = 0;
        return true;
    }
    
    /**
     * Leaves selection mode: hides the menu, stops drawing, reports the change to the listener if
     * one is set, and resets mNoteInfo. mBeginWord and mEndWord keep their last values.
     */
    public void clearView(){
        mNoteMenu.hideNotePopupMenu();
        mDrawNoteMode = false;
        isFirstTouchUp = false;
        invalidate();
        if( actionListener != null ){
            actionListener.onActionNoteModeChange(false);
        }
        mNoteInfo.init();
    }
    
    /**
     * Tests the end handle first, so where the two hit rectangles overlap, the end handle wins.
     * Returns 0 for none, 1 for start and 2 for end.
     */
    private int checkHandle(float x, float y) {
        int handle = 0; // none
        boolean inStart = rectStart.contains(x, y);
        boolean inEnd = rectEnd.contains(x, y);
        
        if (inEnd) {
            handle = 2; // end selected.
        } else if (inStart) {
            handle = 1; // start selected.
        }
        return handle;
    }
    
    // 在指定坐标点找出当前行唯一的word object
    public boolean verifyTouchPointInfo(int x, int y)
    {
        // Sets mBeginWord to the word under a raw touch point. Returns false when no page is set,
        // when no line matches or when no word on that line matches.
        boolean rtVal = false;
        if( mPageInfo == null ){
            return rtVal;
        }
        
        // x,y 为原始坐标
        LineInfo li = getLineInfoInTouch(y, false);
        if( li != null ){
            int iline = li.index;
            WordInfo wif = getWordIndexInTouchLine(iline, x);
            if( wif != null ){
                mBeginWord.setWordInfo(wif);
                rtVal = true;
            }
        }
        else{
            Log.e("testNote", "verify Point: return LineInfo is null.");
        }
        
        return rtVal;
    }
    
    /**
     * The same lookup, but it leaves mBeginWord alone and returns the WordInfo or null;
     * touchMoveNew uses it on every move.
     */
    public WordInfo verifyTouchPointWord(int x, int y){
        WordInfo wif = null;
        if( mPageInfo == null ){
            return wif;
        }
        
        // x,y 为原始坐标
        // return  WordIndex object.
        LineInfo li = getLineInfoInTouch(y, false);
        if( li != null ){
            int iline = li.index;
            wif = getWordIndexInTouchLine(iline, x);
        }
        else{
            Log.e("testNote", "verify Point Word: return LineInfo is null.");
        }
        
        return wif;
    }
    
    // curline 从0开始。
    private int getPrevLineSpace(int curline) {
        int rtSpace = 0;
        if( mPageInfo == null || curline < 1 ){
            return rtSpace; //前一行不存在
        }
        
        int idx = Math.min(curline, mPageInfo.lines.length-1);
        LineInfo curli = mPageInfo.lines[idx];
        LineInfo preli = mPageInfo.lines[idx-1];
        
        if( curli != null && preli != null ){
            rtSpace = curli.y - preli.y - preli.Height;
        }
        return rtSpace;
    }
    // curline 从0开始。
    private int getNextLineSpace(int curline) {
        // Gap below a line, measured the same way; 0 for the last line or without page info.
        int rtSpace = 0;
        if( mPageInfo == null || curline >= mPageInfo.lines.length-1 ){
            return rtSpace; //后一行不存在
        }

        int idx = Math.max(0, curline);
        LineInfo li = mPageInfo.lines[idx];
        LineInfo nextli = mPageInfo.lines[idx+1];
        
        if( li != null && nextli != null ){
            rtSpace = nextli.y - li.y - li.Height;
        }
        return rtSpace;
    }
    
    /**
     * x where the selection starts on a line: mBeginWord.x if the begin word is on that line,
     * otherwise the x of the line's first word, and 0 when no word is found.
     */
    private int getCurLineStartX(int lineIndex) {
        WordInfo wi = getLineWord(lineIndex, false);
        int X = 0;
        if( wi != null ){
            X = wi.getLineIndex() == mBeginWord.getLineIndex() ? mBeginWord.x:wi.x;
        }
        
        return X;
    }
    
    private int getPrevLineStartX(int lineIndex) {
        return getCurLineStartX(lineIndex-1);
    }
    
    private int getNextLineStartX(int lineIndex) {
        return getCurLineStartX(lineIndex+1);
    }
    
    private WordInfo getPrevLineLastWord(int index) {
        return getLineLastWord(index-1);
    }
    
    /**
     * Last word of the following line, replaced by mEndWord when that line holds the selection
     * end, so overlays stop at the end word.
     */
    private WordInfo getNextLineLastWord(int lineIndex) {
        WordInfo wi = getLineWord(lineIndex+1, true);
        if( wi != null && wi.getLineIndex() == mEndWord.getLineIndex() ){
            wi = mEndWord;
        }
        return wi;
    }
    
    // 获取某一行line的最后一个wordinfo
    private WordInfo getLineLastWord(int index) {
        // Returns the page's own last WordInfo for the line, not a copy, and writes the line's y
        // into it.
        WordInfo rtVal = null;
        if( mPageInfo == null ){
            return rtVal;
        }
        
        int idx = Math.min(index, mPageInfo.lines.length-1);
        idx = Math.max(0, index);
        LineInfo curli = mPageInfo.lines[idx];
        if( curli != null ){
            int endIdx = curli.words.length - 1; //最后一个字
            rtVal = curli.words[endIdx];
            rtVal.y = curli.y;
        }
        return rtVal;
    }
    
    /**
     * First word of a line, or its last when endWord is true. Like getLineLastWord, it returns the
     * page's own object with its y set to the line's y.
     */
    private WordInfo getLineWord(int index, boolean endWord) {
        WordInfo rtVal = null;
        if( mPageInfo == null ){
            return rtVal;
        }
        
        int idx = Math.min(index, mPageInfo.lines.length-1);
        idx = Math.max(0, index);
        LineInfo li = mPageInfo.lines[idx];
        if( li != null ){
            int endIdx = 0;
            if( endWord ){
                endIdx = li.words.length - 1; //最后一个字
            }
            rtVal = li.words[endIdx];
            rtVal.y = li.y;
        }
        return rtVal;
    }
    
    private LineInfo getLineInfoInTouch(int y, boolean isWholeLine) {
        LineInfo line = null;
        if( mPageInfo == null ){
            return line;
        }

        int i = y - marginTop;

        int iLines = mPageInfo.lines.length;
        for (int i1 = 0; i1 < iLines; i1++) {
            LineInfo li = mPageInfo.lines[i1];
            if (i1 == 0) {
                if (iLines <= 1) { // 只有一行, 返回该行即可.
                    line = li;
                    return line;
                }
                int vtSpaceN = mPageInfo.lines[i1 + 1].y - li.y - li.Height; // getNextLineSpace.

                if (isWholeLine ) {
                    if (i > li.y && i <= li.y + li.Height + vtSpaceN/2) {
                        line = li;
                        return line;
                    }
                } else {
                    if (i <= li.y + li.Height + vtSpaceN/2) {
                        line = li;
                        return line;
                    }
                }
            } else if (i1 == iLines - 1) {
                int vtSpaceP = li.y - mPageInfo.lines[i1 - 1].y + mPageInfo.lines[i1 - 1].Height; // getPrevLineSpace.
                if (isWholeLine) {
                    if (i > li.y - vtSpaceP/2 && i <= li.y + li.Height) {
                        line = li;
                        return line;
                    }
                } else {
                    if (i > li.y - vtSpaceP/2) {
                        line = li;
                        return line;
                    }
                }
            } else {
                int vtSpaceN = mPageInfo.lines[i1 + 1].y - li.y - li.Height; // getNextLineSpace.
                int vtSpaceP = li.y - mPageInfo.lines[i1 - 1].y + mPageInfo.lines[i1 - 1].Height; // getPrevLineSpace.
                if (i > li.y - vtSpaceP/2 && i <= li.y + li.Height + vtSpaceN/2) {
                    line = li;
                    return line;
                }
            }
        }
        
        return line;
    }
    
    // x 为原始坐标， 未处理缩放
    private WordInfo getWordIndexInTouchLine(int line, int x) {
        // Picks the word under a raw x on a line: after subtracting marginLeft, it splits each gap
        // between words at its midpoint. The first word also takes everything to its left and the
        // last word everything to its right. Example: a word at x 10 and 20 wide, with the next
        // word at x 36, leaves a 6-pixel gap, so the first word's right bound is 33. The line
        // index is clamped into range, and the found word's y is set to its line's y.
        WordInfo word = null;
        if( mPageInfo == null ){
            return word;
        }
        

        int i  = x - marginLeft;
        
        int max = Math.max(0, Math.min(line, mPageInfo.lines.length - 1));
        WordInfo[] wis = mPageInfo.lines[max].words;
        for (int i1 = 0; i1 < wis.length; i1++) {
            WordInfo wi = wis[i1];
            if (i1 == 0) {
                if (wis.length <= 1) { // 只有一个字, 返回该字即可.
                    word = wi;
                    break;
                }

                int wdSpaceN = wis[i1 + 1].x - wi.x - wi.width; // getNextWordSpace
                int right = wi.x + wi.width + wdSpaceN/2;
                if (i <= right) {
                    word = wi;
                    break;
                }
            } else if (i1 == wis.length - 1) {
                int wdSpaceP = wi.x - wis[i1-1].x - wis[i1-1].width;
                int left = wi.x - wdSpaceP/2; // 相对于上一个Space中间分割线
                
                if( i >= left ){
                    word = wi;
                    break;
                }
            } else {
                int wdSpaceN = wis[i1 + 1].x - wi.x - wi.width; // getNextWordSpace
                int wdSpaceP = wi.x - wis[i1-1].x - wis[i1-1].width; // getPrevWordSpace

                int left = wi.x - wdSpaceP/2; // 相对于上一个Space中间分割线
                int right = wi.x + wi.width + wdSpaceN/2; // 相对于下一个Space中间分割线
                if( i >= left && i <= right ){
                    word = wi;
                    break;
                }
            }
        }
        
        if( word != null ){
            word.y = mPageInfo.lines[max].y;
        }
        else{
            Log.d("testNote", "getWordIndexInTouchLine: word is null. lineIdx ="+max+", x ="+i);
        }
        
        return word;
    }
    
    // line从0开始。下标为已处理的index
    public WordInfo getWordIndexFirstAndNoSpaceInLine(int line) {
        // First word whose trimmed text is not blank, so leading spaces are not highlighted.
        // Returns null if every word on the line is blank and a new empty WordInfo when no page is
        // set; a line index past the end uses the last line.
        WordInfo word = null;
        if( mPageInfo != null ){
            int i = line > mPageInfo.lines.length-1 ? mPageInfo.lines.length - 1 : line;
            WordInfo[] wis = mPageInfo.lines[i].words;
            for (int i1 = 0; i1 < wis.length; i1++) {
                WordInfo wi = wis[i1];
                if( !wi.toWord().trim().equals("") ){
                    word = wi;
                    break;
                }
            }
        }
        else{
            word = new WordInfo();
        }
        return word;
    }
    /**
     * Rebuilds the selected text from mNoteInfo's line indices and offsets. The first line runs
     * from the start offset to its last word's offset, or to the end offset for a one-line
     * selection. Lines in between are taken whole through toLineWord, and the last line runs from
     * 0 to the end offset. Needs mPageInfo set and mNoteInfo filled by drawing or by setNoteInfo.
     */
    private String getSelectedString() {
        String rtVal = "";
        int sOffset = mNoteInfo.getOffset_S();
        int eOffset = mNoteInfo.getOffset_E();
        int iMin = mNoteInfo.getLineIndex_S();
        int iMax = mNoteInfo.getLineIndex_E();
        
        for( int i=iMin; i<=iMax; i++ ){
            LineInfo li = mPageInfo.lines[i];
            if( i == iMin ){
                int iMaxOffset = li.words[li.words.length-1].offset;
                if( iMax == iMin ){
                    iMaxOffset = eOffset;
                }
                rtVal = li.getLineSubString(sOffset, iMaxOffset);
            }
            else if( i == iMax ){
                rtVal += li.getLineSubString(0, eOffset);
            }
            else{
                rtVal += li.toLineWord();
            }
        }
        return rtVal;
    }

    /**
     * Finishes the current gesture in draw mode: hides the magnifier, ends the first-touch phase
     * as a touch-up would, and shows the action popup menu.
     */
    public void hideMagnifier() {
        if( mDrawNoteMode ){
            mNoteMenu.hideNoteMagnifier();
            isFirstTouchDown = false;
            isFirstTouchUp = true;
            mNoteMenu.showNotePopupMenu(this, 0, -1);
            handleSelected = 0;
        }
    }
    
    public void setDrawNoteMode(boolean mode) {
        mDrawNoteMode = mode;
    }
    
    public void setPageInfo(PageWordInfo pwi) {
        mPageInfo = pwi;
    }
    
    public void setMarginLeft(int ml) {
        marginLeft = ml;
    }
    
    public void setMarginTop(int mt) {
        // Stores the given value plus 3, so passing 0 gives back the initial value of 3.
        marginTop = mt +3;
    }
    
    private NoteProvider mNoteProvider;
    /**
     * Receives the selected NoteInfo, with the menu id as type (1, 2, 5 or 6 here) and a colour
     * only for type 5; this view ignores the returned int.
     */
    public static interface NoteProvider{
        int onDrawNote(NoteInfo pn, int type, int lineColor);
    }
    
    public void setNoteProvider(NoteProvider np) {
        mNoteProvider = np;
    }
    
    // 弹出菜单使用的屏幕尺寸
    public void setScreenSize(int w, int h) {
        bgSize.x = w;
        bgSize.y = h;
    }
    
    /**
     * Uses the android.text ClipboardManager, whose setText stores plain text.
     */
    private void copyToClipboard(String str) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(str);
    }
    
    private void searchSelection() {
        String strTemp = getSelectedString();
        if( strTemp != null ){
            mNoteMenu.goSearch(strTemp);
        }
    }
    
    public void setActionListener(ReaderViewActionListener actionListener) {
        this.actionListener = actionListener;
    }
    
    private NoteInfo mNoteInfo;
    
    /**
     * Dispatches a popup tap by id. Id 0 copies the selected text, and ids 1, 5 and 6 hand
     * mNoteInfo to the NoteProvider; each of these then clears the view. Id 2 loads the current
     * tag into the menu and id 3 starts a search, and both keep the selection. Other ids do
     * nothing, and any exception, such as one from a provider that was never set, is logged and
     * swallowed.
     */
    @Override
    public void onNoteMenuTapConfirmed(int menuType, int id, int resId, int color) {
        try{
            switch(id){
                case 0://copy
                    String strTemp = getSelectedString();
                    copyToClipboard(strTemp);
                    Toast.makeText(mContext, "复制成功", 0).show();
                    clearView();
                    break;
                case 1:
                    mNoteProvider.onDrawNote(mNoteInfo, id, 0);
                    clearView();
                    break;
                case 2: // note
                    String sTagText = mNoteInfo.getNoteTag();
                    mNoteMenu.setNoteTagText(sTagText);
                    break;
                case 3: // search
                    searchSelection();
                    break;
                case 5:
                    mNoteProvider.onDrawNote(mNoteInfo, id, color);
                    clearView();
                    break;
                case 6:
                    mNoteProvider.onDrawNote(mNoteInfo, id, 0);
                    clearView();
                    break;
            }
        }
        catch(Exception e){
            Log.e("UserNote", "menuTapConfirmed Error: "+e.toString());
        }
        
    }
    
    /**
     * An empty tag leaves the selection and the note untouched. Any other text is stored as the
     * tag and sent to the provider as type 2, and then the view is cleared.
     */
    @Override
    public void onNoteTagDialogDismiss(int menuType, String noteText) {
        if( !noteText.equals("") ){
            mNoteInfo.setNoteTag(noteText);
            mNoteProvider.onDrawNote(mNoteInfo, 2, 0);
            clearView();
        }
    }
    
    /**
     * Adopts an existing note as mNoteInfo, replacing the previous object, and resolves its
     * content positions to words on the current page; mPageInfo must be set first.
     */
    public void setNoteInfo(NoteInfo pn) {
        mNoteInfo = pn;
        setBeginWord(pn);
        setEndWord(pn);
    }
    
    /**
     * Scans the words in page order and takes the first one at or after the note's start: one with
     * a later contentID, or the same contentID and an offset not below s_offset. If no word
     * qualifies, mBeginWord keeps its previous value.
     */
    public void setBeginWord(NoteInfo pn){
        for( int i=0; i<mPageInfo.lineCount(); i++ ){
            LineInfo li = mPageInfo.lines[i];
            for( int j=0; j<li.words.length; j++ ){
                WordInfo wi = li.words[j];
                if( pn.s_contentID < wi.contentID ){
                    mBeginWord.setWordInfo(wi);
                    return;
                }
                if( pn.s_contentID == wi.contentID ){
                    if( pn.s_offset <= wi.offset ){
                        mBeginWord.setWordInfo(wi);
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Mirror scan from the last word backward, taking the first word at or before the note's end
     * by contentID and e_offset; if none qualifies, mEndWord is left unchanged.
     */
    public void setEndWord(NoteInfo pn) {
        for( int i=mPageInfo.lineCount()-1; i >= 0; i-- ){
            LineInfo li = mPageInfo.lines[i];
            for( int j=li.words.length-1; j >= 0; j-- ){
                WordInfo wi = li.words[j];
                if( pn.e_contentID > wi.contentID ){
                    mEndWord.setWordInfo(wi);
                    return;
                }
                if( pn.e_contentID == wi.contentID ){
                    if( pn.e_offset >= wi.offset ){
                        mEndWord.setWordInfo(wi);
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Reopens a saved note: loads its range, hides the magnifier, anchors the popup at the start
     * handle and shows the menu with arguments 1 and 20, rather than the 0 and -1 used after a new
     * selection.
     */
    public void editNode(NoteInfo pn) {
        setNoteInfo(pn);
        mNoteMenu.hideNoteMagnifier();
        updatePopPostion();
        
        mNoteMenu.showNotePopupMenu(this, 1, 20);
    }

    public void hideNotePopupMenu() {
        mNoteMenu.hideNotePopupMenu();
    }
}
