/*
 * A ViewGroup that arranges TextImageButton children in a fixed grid. The two-argument constructor
 * reads gap, rows and columns from the ButtonGrid styleable. onFinishInflate caches the first
 * rows*columns children in mButtons. onLayout splits the padded area into equal cells, measures
 * each button at its span (button.width cells wide) and places the buttons row by row. The
 * three-argument constructor reads no attributes, so mButtons stays null and rows and columns stay
 * zero.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bririvia.bohaojingling.R;

public class ButtonGridLayout extends ViewGroup {

    // 每个Grid之间的间隔
    private float mGap; 

    private int mButtonWidth;  //Button的宽度
    private int mButtonHeight; //Button的高度

    private int mWidth;
    private int mHeight;

    private int rows;
    private int columns;
    private int num_children;
   
    private View[] mButtons;
    private Context context;
    private static final String TAG = "ButtonGridLayout";
    private static final boolean DBG = false;

    public ButtonGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ButtonGrid);

        // Styleable indices are 0 for the gap, 1 for columns and 2 for rows; each defaults to 1.
        mGap = array.getDimension(0, 1);  //Button之间的间隙
        rows = array.getInteger(2, 1);    //获取Grid的中行数
        columns = array.getInteger(1, 1); //获取Grid的中列数
        // The slot count is fixed at construction; getChildAt returns null for indices past the
        // real child count, so those slots hold null.
        num_children = rows * columns;
        mButtons = new View[num_children];
        array.recycle();
        
    }

    public ButtonGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View[] buttons = mButtons;
        for (int i = 0; i < num_children; i++) {
            buttons[i] = getChildAt(i);
        }
    }
    
    public void setChildrenBackgroundResource(int id) {
        final View[] buttons = mButtons;
        // Calls setBackgroundResource on every cached slot, so each of the rows*columns slots must
        // hold a view.
        for (int i = 0; i < num_children; i++) {
            buttons[i].setBackgroundResource(id);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        mWidth = right - left;
        mHeight = bottom - top;

        int width = mWidth, height = mHeight;

        Log.d(TAG, "value: ");

        // height equals mHeight here, so top reduces to the top padding.
        top = height - mHeight + getPaddingTop();
        // getSize on a plain pixel value strips no mode bits for small sizes and just truncates
        // the float gap, e.g. 1.5 becomes 1.
        final int gap = View.MeasureSpec.getSize((int) mGap);

        // Example: width 480, no padding, 3 columns, gap 1 gives (480 - 2) / 3 = 159; the
        // remainder from integer division is left unused.
        mButtonWidth = (width - getPaddingLeft() - getPaddingRight() - (columns - 1)
                * gap)
                / columns;
        mButtonHeight = (height - getPaddingTop() - getPaddingBottom() - (rows - 1)
                * gap)
                / rows;


        final int buttonHeightSpec = View.MeasureSpec.makeMeasureSpec(mButtonHeight,
                View.MeasureSpec.EXACTLY);

        for (int i = 0; i < num_children; i++) {
            TextImageButton button = (TextImageButton) mButtons[i];
            if (button != null) {
                // A button's width field is its span in cells, so a span of 2 is measured at 2 *
                // 159 = 318 with the example above; the gap between spanned cells is not added.
                button.measure(View.MeasureSpec.makeMeasureSpec(button.width * mButtonWidth,
                        View.MeasureSpec.EXACTLY), buttonHeightSpec);
            }
        }       
        
        int index = 0;

        final View[] buttons = mButtons;
        int leftMost = getPaddingLeft();
        final int buttonWidth = mButtonWidth;
        final int buttonHeight = mButtonHeight;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                TextImageButton button = (TextImageButton) buttons[index];
                
                if (button != null ) { 
                	button.layout(leftMost, top, leftMost + (buttonWidth*button.width), top + buttonHeight);
                    
                    
                    // Each placed button moves the x position by one cell plus the gap, and index
                    // advances only when a button was found.
                    leftMost += buttonWidth + gap;
                    index += 1;
                }

            }
            // After each row, y moves down by one cell height plus the gap and x returns to the
            // left padding.
            top += buttonHeight + gap;
            leftMost = getPaddingLeft();
        }
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the default View sizing from the specs; children are measured later in onLayout,
        // not here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}
}
