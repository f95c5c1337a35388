/*
 * Draws a circular progress control: a half-transparent grey ring, a white arc sweeping clockwise
 * from the top in proportion to a 0–100 progress value, and a filled white square while running or
 * a right-pointing triangle while paused. setProgress and setPause store state and call
 * invalidate, and draw repaints every layer from that state. Geometry comes from mViewWidth, the
 * shorter measured side set in onMeasure, and mCircleBorder, the stroke width. One shared Paint is
 * configured for each layer and rebuilt after it.
 */
package com.gartetor.gdzhongshan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.gartetor.gdzhongshan.R;
import com.gartetor.util.DisplayUtil;

public class ProgressBarExt extends View{
    //view的默认大小，dp单位
    private int DEFAULT_VIEW_WIDTH=48;
    //进度条的宽度，dp单位
    private int DEFAULT_BORER_WIDTH=2;
          
    private Paint  mPaint;      
  //圆背景的颜色
    private int mCircleBgColor = Color.GRAY;
    private int mCircleBgAlpha = 128;
    //圆环的颜色
    private int mCircleFgColor = Color.WHITE;
    private int mCircleFgAlpha = 255;
    //圆环的宽度
    private int mCircleBorder;
    /**
     * Default side in pixels, 48dp scaled by density in init; onMeasure uses it when the parent
     * does not fix the size.
     */
    private int pix=0;
    //view的边长
    private int mViewWidth;
    private float mProgress;
    private boolean mPause;
    /**
     * Ring bounds, rebuilt from the current mViewWidth and mCircleBorder every time initPaint
     * runs.
     */
    private RectF   oval;
    private OnCompleteListener mOnCompleteListener; 

    public ProgressBarExt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    
    public ProgressBarExt(Context context) {
        super(context);
        init();
    }



    public ProgressBarExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarExt, defStyle, 0);  
        // Only this constructor sets mCircleBorder: the attribute value, or 2 when absent, is
        // passed through dp2px; with the one-argument constructor it stays 0. init runs before
        // this assignment, so the oval built there uses a border of 0 until the next initPaint.
        mCircleBorder = DisplayUtil.dp2px(context, a.getDimensionPixelSize(0, DEFAULT_BORER_WIDTH));
        a.recycle(); 
    }

 


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = pix;
        int desiredHeight = pix;
      
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
      
        int width;
        int height;
      
        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }
      
        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }
        // Example: density 2.0, width EXACTLY 200 and height AT_MOST 150 give 200 x min(96, 150) =
        // 200 x 96, so mViewWidth is 96.
        setMeasuredDimension(width, height);
        // Drawing uses a square of the shorter side anchored at the top-left, so in the example
        // above the right part of a wide view stays empty.
        mViewWidth = Math.min(width, height);
    }
    

    
    private void init(){
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float density  = dm.density;
        // Rounds to the nearest pixel: density 1.5 gives 48 * 1.5 + 0.5 = 72.5, truncated to 72.
        pix = (int) (DEFAULT_VIEW_WIDTH * density + 0.5f);
        initPaint();
    }
    
    
    private void initPaint(){
        // Insets by half the stroke so the ring stays inside the view; integer division makes a
        // 3px border inset by 1px. Width 96 and border 4 give an oval from 2 to 94.
        float startx=mCircleBorder/2;
        float endx = mViewWidth - mCircleBorder/2;
        float starty = mCircleBorder/2;
        float endy = mViewWidth - mCircleBorder/2;
        oval = new RectF(startx, starty, endx, endy);
        // Each call allocates a new Paint and RectF, so resetPaint drops every setting made for
        // the previous layer.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }
    

    @Override
    public void draw(Canvas canvas) { 
        // Layer order matters: the background ring goes first so the progress arc paints over it,
        // and the center icon is drawn last on top.
        super.draw(canvas);
        drawBgCircle(canvas);
        drawProgress(canvas);
        if(mPause){
        	drawPause(canvas);
        }else{
        	drawRunning(canvas);
        }
        
    }
    
    private void resetPaint(){
        mPaint.reset();
        initPaint();
    }
    
    private void drawBgCircle(Canvas canvas){
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mCircleBgColor);
        // setAlpha must follow setColor because setColor replaces the alpha; 128 makes the ring
        // half transparent.
        mPaint.setAlpha(mCircleBgAlpha);
        mPaint.setStrokeWidth(mCircleBorder);
        canvas.drawArc(oval, 0, 360, false, mPaint);
        resetPaint();
    }
    
    private void drawProgress(Canvas canvas){
        // The stored value is clamped only here, so getProgress can still return values outside
        // 0–100.
        float progress = mProgress;
        if(progress < 0 )
            progress = 0;
        if(progress > 100)
            progress = 100;
        
        // Maps percent to degrees; starting at -90 puts 0 at 12 o'clock, so 25 sweeps 90 degrees
        // clockwise to 3 o'clock.
        progress = (float) ((progress)*3.6);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mCircleFgColor);
        mPaint.setAlpha(mCircleFgAlpha);
        mPaint.setStrokeWidth(mCircleBorder);
        canvas.drawArc(oval, -90, progress, false, mPaint);
        resetPaint();
    }
    
    private void drawRunning(Canvas canvas){
    	 mPaint.setStyle(Paint.Style.FILL); 
         mPaint.setColor(mCircleFgColor);
         mPaint.setAlpha(mCircleFgAlpha);
         mPaint.setStrokeWidth(mCircleBorder);
         //内切半径
         float inradius=mViewWidth-mCircleBorder*2;
         float h=3*inradius/10;
         canvas.drawRect(mCircleBorder+h, mCircleBorder+h, mViewWidth-(mCircleBorder+h), mViewWidth-(mCircleBorder+h), mPaint);
         resetPaint();
    }
    private void drawPause(Canvas canvas){
   	 mPaint.setStyle(Paint.Style.FILL); 
     mPaint.setColor(mCircleFgColor);
     mPaint.setAlpha(mCircleFgAlpha);
     mPaint.setStrokeWidth(mCircleBorder);
     
     //内切半径
     float inradius=mViewWidth-mCircleBorder*2;
     float h=3*inradius/10;
     Path pause=new Path();
     pause.reset();
     // With the same numbers the triangle's vertices are (38.32, 30.4), (73.52, 48) and (38.32,
     // 65.6); mViewWidth/2 uses integer division.
     pause.moveTo(mCircleBorder+h*1.3f, mCircleBorder+h);
     pause.lineTo(mViewWidth-(mCircleBorder+0.7f*h), mViewWidth/2);
     pause.lineTo(mCircleBorder+h*1.3f, mViewWidth-(mCircleBorder+h));
     //设置绘制的起点位置，moveTo参数是在当前坐标系的绝对坐标
     canvas.drawPath(pause,mPaint);
     resetPaint();
}

    
    /**
     * Stores the value as given and requests a redraw; clamping happens only in drawProgress.
     */
    public void setProgress(float progress){
        mProgress = progress;
        invalidate();
    }
    
    public float getProgress(){
        return mProgress;
    }
    
   
    
    public boolean isPause() {
        return mPause;
    }


    public void setPause(boolean pause) {
        this.mPause = pause;
        invalidate();
    }
    
    
    public OnCompleteListener getOnCompleteListener() {
        return mOnCompleteListener;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        mOnCompleteListener = onCompleteListener;
    }



    public static interface OnCompleteListener{
        public void onComplete(ProgressBarExt circle);
    } 

}
