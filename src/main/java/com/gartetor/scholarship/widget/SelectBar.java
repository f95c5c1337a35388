/*
 * A horizontally scrolling tab bar of six item views, each sized to a fraction of the screen
 * width, with an underline that slides to whichever item is clicked. The constructor reads styled
 * attributes, inflates the item layout into the bar, sizes the items, and gives all six items one
 * shared click listener and one shared touch listener. A click sets a target rectangle and calls
 * invalidate. onDraw then moves the underline toward the target by a tenth of the bar's width on
 * each frame, redrawing until it lands, and then tells the registered listener that the move is
 * over. A press instead draws a grey highlight box over the touched item for one frame.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.gartetor.scholarship.R;
import com.gartetor.util.DisplayUtil;

public class SelectBar extends HorizontalScrollView
{
    private ViewGroup inflateRootView;
    /**
     * Pixel width given to every item: the screen width divided by the showItemNum attribute.
     */
    public int myWidth;
    private LinearLayout llThesis;
    private LinearLayout llVideo;
    private LinearLayout llNewspaper;
    private LinearLayout llJournal;
    private LinearLayout llBook;
    private LinearLayout llChapter;
    private Paint paint;
    /**
     * Set on ACTION_DOWN and used up by the next onDraw, which draws the press highlight once and
     * then clears it.
     */
    private boolean isTouch = false;
    /**
     * Set by a click so that onDraw calls moveAnimationOver once the underline reaches its target;
     * it is cleared after that call and on touch up or cancel.
     */
    private boolean moveOver = false;
    private int touchColor = Color.rgb(178,
            178,
            178);
    private int bgColor = Color.rgb(240,
            240,
            240);
    private int scrollBarColor = Color.RED;

    /**
     * Bounds of the press highlight box, filled in by resetCubeMargin.
     */
    private float left,
            right,
            top,
            bottom;
    private int screenWidthInPx;
    /**
     * currentRect is the underline as it is drawn now, and targetRect is where it should end; the
     * first onDraw creates both from initView.
     */
    private Rect currentRect,
            targetRect;
    /**
     * The item under which the underline starts: llBook, unless initSelectedItem picks another
     * before the first draw.
     */
    private LinearLayout initView;
    public int offSetX;
    private SelectedViewOnClickListener selectedViewOnClick;
    
    public SelectBar(Context context)
    {
        this(context,
                null);
    }

    public SelectBar(Context context, AttributeSet attrs)
    {
        super(context,
                attrs);
        
        // 获取屏幕宽度（像素）
        screenWidthInPx = DisplayUtil.getScreenWidthInPx(context);
        
        // Attribute indices: 0 is the layout, 1 is the number of items shown per screen (default
        // 5), 2 the background colour, 3 the touch colour, 4 the underline colour. Each colour is
        // read as a resource id and resolved below; 0 keeps the field's default.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ScholarShipSelectBar);

        int inflateLayoutResource = a.getResourceId(0,
                0);
        float showItemNum = a.getFloat(1,
                5f);
        int bgColorAttr = a.getResourceId(2,
                0);
        int scrollBarColorAttr = a.getResourceId(4,
                0);
        int touchColorAttr = a.getResourceId(3,
                0);
        if (bgColorAttr != 0)
        {
            bgColor = getResources().getColor(bgColorAttr);
        }
        if (scrollBarColorAttr != 0)
        {
            scrollBarColor = getResources().getColor(scrollBarColorAttr);
        }
        if (touchColorAttr != 0)
        {
            touchColor = getResources().getColor(touchColorAttr);
        }

        a.recycle();

        // For example, a 1080 px screen with showItemNum 5 gives 216 px per item, while 4.5 gives
        // 240 px. This must be computed before initView(), which applies it.
        myWidth = (int) (screenWidthInPx / showItemNum);

        if (inflateLayoutResource == 0)
        {
            inflateLayoutResource = R.layout.select_bar;
        }
        // With attachToRoot true the inflater returns this bar itself, so the first child of
        // inflateRootView is the root of the inflated layout.
        inflateRootView = (ViewGroup) LayoutInflater.from(context).inflate(inflateLayoutResource,
                this,
                true);

        // A ViewGroup skips onDraw by default; without this call the background, highlight and
        // underline would not be drawn.
        setWillNotDraw(false);

        this.setHorizontalScrollBarEnabled(false);
        initView();

        initView = llBook;

        paint = new Paint();
        paint.setAntiAlias(true);

        this.offSetX = this.computeVerticalScrollOffset();
        
        OnClickListener viewOnClick = new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Underline target: 10 px in from each side of the clicked item and 8 px tall
                // along its bottom edge, the same shape onDraw uses for the first rectangles.
                targetRect.left = v.getLeft() + 10;
                targetRect.right = v.getRight() - 10;
                targetRect.top = v.getBottom() - 8;
                targetRect.bottom = v.getBottom();
                
                moveOver = true;
                SelectBar.this.invalidate();
                // The listener is told of the click at once, before the underline animation has
                // run.
                selectedViewOnClick.OnClick(v);
            }
            
        };
        
        OnTouchListener viewOnTouch = new OnTouchListener()
        {

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // On down, the item's bounds are stored and the bar redraws with the grey box; on
                // up or cancel the flags drop and the bar redraws normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    isTouch = true;
                    resetCubeMargin(view.getLeft(), view.getRight(), view.getTop(), view.getBottom());
                    SelectBar.this.invalidate();
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
                {
                    isTouch = false;
                    moveOver = false;
                    SelectBar.this.invalidate();
                }
                // Returning false leaves the event unconsumed, so the item's click listener still
                // runs.
                return false;
            }
        };

        llChapter.setOnClickListener(viewOnClick);
        llBook.setOnClickListener(viewOnClick);
        llJournal.setOnClickListener(viewOnClick);
        llNewspaper.setOnClickListener(viewOnClick);
        llVideo.setOnClickListener(viewOnClick);
        llThesis.setOnClickListener(viewOnClick);

        llChapter.setOnTouchListener(viewOnTouch);
        llBook.setOnTouchListener(viewOnTouch);
        llJournal.setOnTouchListener(viewOnTouch);
        llNewspaper.setOnTouchListener(viewOnTouch);
        llVideo.setOnTouchListener(viewOnTouch);
        llThesis.setOnTouchListener(viewOnTouch);
        
    }

    private void initView()
    {

        // The layout must contain all six ids as LinearLayouts that have layout params, or the
        // casts and setWidth fail.
        llChapter = (LinearLayout) this.findViewById(R.id.llChapter);
        llBook = (LinearLayout) this.findViewById(R.id.llBook);
        llJournal = (LinearLayout) this.findViewById(R.id.llJournal);
        llNewspaper = (LinearLayout) this.findViewById(R.id.llNewspaper);
        llVideo = (LinearLayout) this.findViewById(R.id.llVideo);
        llThesis = (LinearLayout) this.findViewById(R.id.llThesis);

        setWidth(llChapter);
        setWidth(llBook);
        setWidth(llJournal);
        setWidth(llNewspaper);
        setWidth(llVideo);
        setWidth(llThesis);
    }

    private void setWidth(LinearLayout linearLayout)
    {
        // Only the width changes; the height and other params stay as the layout defines them.
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.width = myWidth;
        linearLayout.setLayoutParams(params);
    }

    public SelectedViewOnClickListener getSelectedViewOnClickListener()
    {
        return selectedViewOnClick;
    }

    public void setSelectedViewOnClickListener(SelectedViewOnClickListener selectedViewOnClickListener)
    {
        this.selectedViewOnClick = selectedViewOnClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Step size of the slide on each frame: one tenth of the bar's own width.
        int bit = SelectBar.this.getWidth()/10;
        
        if (isTouch)
        {
            Paint touchPaint = new Paint();
            touchPaint.setColor(touchColor);

            canvas.drawRect(left,
                    top,
                    right,
                    bottom,
                    touchPaint);
            // The highlight shows for a single frame; the next redraw takes the else branch and
            // paints the background and underline again.
            isTouch = false;
        }
        else
        {
            canvas.drawColor(bgColor);
            paint.setColor(scrollBarColor);
            paint.setStyle(Paint.Style.FILL); //实心矩形   

            if (currentRect == null)
            {
                currentRect = new Rect(initView.getLeft() + 10,
                        initView.getBottom() - 8,
                        initView.getRight() - 10,
                        initView.getBottom());
            }
            if (targetRect == null)
            {
                targetRect = new Rect(initView.getLeft() + 10,
                        initView.getBottom() - 8,
                        initView.getRight() - 10,
                        initView.getBottom());
            }

            // Snapping when closer than one step makes the loop end exactly on target. Example: a
            // bar width of 1080 gives a step of 108, so moving from left 10 to 226 goes
            // 10→118→226, and on the frame that reaches 226 the check below calls
            // moveAnimationOver if a click started the move.
            if(Math.abs(currentRect.left - targetRect.left) < bit)
            {
                currentRect.left = targetRect.left;
                currentRect.right = targetRect.right;
            }
            if (currentRect.left > targetRect.left )
            {
                currentRect.left -= bit;
                currentRect.right -= bit;
                // Each step asks for another draw, which keeps the animation running until the
                // left edges match.
                SelectBar.this.invalidate();
            }
            if (currentRect.left < targetRect.left)
            {
                currentRect.left += bit;
                currentRect.right += bit;
                SelectBar.this.invalidate();
            }
            if(currentRect.left == targetRect.left && moveOver)
            {
                selectedViewOnClick.moveAnimationOver();
                moveOver = false;
            }
        }

        // Drawn in both branches; in the touch branch paint keeps the colour and style set on the
        // last normal frame.
        canvas.drawRect(currentRect,
                paint);

    }

    @Override
    public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled)
    {
        // The argument is ignored, so smooth scrolling always stays on.
        super.setSmoothScrollingEnabled(true);
    }

    /**
     * 说明：选中图标的位置
     */
    private void resetCubeMargin(int leftPos, int rightPos, int topPos, int bottomPos)
    {

        // Highlight box: 8 px in from each side, from 15 px above the item's top to 10 px above
        // its bottom.
        left = leftPos + 8;
        right = rightPos - 8;
        top = topPos - 15;
        bottom = bottomPos - 10;

    }

    /**
     * Picks the starting item by its index among the children of the inflated layout's root;
     * getChildAt gives null for an index out of range, which is ignored. The call only matters if
     * made before the first draw creates the rectangles, and the child must be a LinearLayout.
     */
    public void initSelectedItem(int selectedItemIndex)
    {
        ViewGroup viewGroup = (ViewGroup) this.inflateRootView.getChildAt(0);
        if (viewGroup != null)
        {
            View view = viewGroup.getChildAt(selectedItemIndex);
            if (view != null)
            {
                initView = (LinearLayout) view;
            }
        }

    }
    
    /**
     * OnClick runs on each item click; moveAnimationOver runs once the underline has finished
     * sliding after that click.
     */
    public interface SelectedViewOnClickListener
    {
        public void OnClick(View view);
        public void moveAnimationOver();
    }
}
