/*
 * Applies a fixed vertical variant of the grid-rounding layout: child 0 is a LinearLayout and
 * child 1 is the ButtonGridLayout. Before the normal layout pass, the grid height is rounded up to
 * a multiple of rows and child 0 loses the same amount. The grid width is rounded up to a multiple
 * of columns, and that width is given to both children.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ButtonGridLinearLayoutForAbc extends LinearLayout {

	public ButtonGridLinearLayoutForAbc(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		ButtonGridLayout bgl = ((ButtonGridLayout) getChildAt(1)); // ButtonGrid
		LinearLayout ll = ((LinearLayout) getChildAt(0)); // DialpadTitle

		int w1 = bgl.getMeasuredWidth();
		int h1 = bgl.getMeasuredHeight();
		int w2 = ll.getMeasuredWidth();
		int h2 = ll.getMeasuredHeight();

		int w = this.getMeasuredWidth();
		int h = this.getMeasuredHeight();

		int columns = bgl.getColumns(); // buttonGrid的列数
		int rows = bgl.getRows(); // buttonGrid的行数

		int w_re, h_re;
		int temp;
	
			// 高度
			temp = h1 % rows;
			// Example: h1 = 250 and rows = 4 give temp = 2, so the grid grows to 252 and child 0
			// shrinks by 2.
			if (temp != 0) {
				h1 += (rows - temp);
				h2 -= (rows - temp);
			}

			// 宽度
			temp = w1 % columns;
			if (temp != 0) {
				w1 += (columns - temp);
			}

			w_re = MeasureSpec.makeMeasureSpec(w1, MeasureSpec.EXACTLY);
			h_re = MeasureSpec.makeMeasureSpec(h1, MeasureSpec.EXACTLY);
			(getChildAt(1)).measure(w_re, h_re);

			w_re = MeasureSpec.makeMeasureSpec(w1, MeasureSpec.EXACTLY);
			h_re = MeasureSpec.makeMeasureSpec(h2, MeasureSpec.EXACTLY);
			(getChildAt(0)).measure(w_re, h_re);

		// Positions the children with the sizes just forced on them.
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
}
