/*
 * A LinearLayout that re-measures its ButtonGridLayout child and the LinearLayout after it, just
 * before the normal linear layout pass. The aim is that the grid's size divides evenly by its rows
 * and columns. In vertical orientation the grid is child 1 and the other view is child 2;
 * otherwise they are children 0 and 1. Pixels added to the grid along the layout axis are taken
 * from the other child, so their total along that axis stays the same.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ButtonGridLinearLayout extends LinearLayout {

	private int finalHeight;
	private int finalWidth;

	public ButtonGridLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int orientation = this.getOrientation();

		int tag = 0;
		// The grid's child index depends on orientation: vertical uses 1, horizontal uses 0.
		if (orientation == LinearLayout.VERTICAL) {
			tag = 1;
		} else {
			tag = 0;
		}

		ButtonGridLayout bgl = ((ButtonGridLayout) getChildAt(tag)); // ButtonGrid
		LinearLayout ll = ((LinearLayout) getChildAt(tag + 1)); // DialpadTitle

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
		if (orientation == LinearLayout.VERTICAL) {

			// 高度
			temp = h1 % rows;
			// Example: h1 = 301 and rows = 4 give temp = 1, so h1 becomes 304 and h2 becomes h2 -
			// 3.
			if (temp != 0) {
				h1 += (rows - temp);
				h2 -= (rows - temp);
			}

			// 宽度
			temp = w1 % columns;
			// The width is rounded up the same way but not taken from the other child; both
			// children then get this width.
			if (temp != 0) {
				w1 += (columns - temp);
			}

			w_re = MeasureSpec.makeMeasureSpec(w1, MeasureSpec.EXACTLY);
			h_re = MeasureSpec.makeMeasureSpec(h1, MeasureSpec.EXACTLY);
			(getChildAt(tag)).measure(w_re, h_re);

			w_re = MeasureSpec.makeMeasureSpec(w1, MeasureSpec.EXACTLY);
			h_re = MeasureSpec.makeMeasureSpec(h2, MeasureSpec.EXACTLY);
			(getChildAt(tag + 1)).measure(w_re, h_re);

		} else {
			// 宽度
			temp = w1 % columns;
			// In horizontal orientation the extra width comes out of the other child's width,
			// while both children share the rounded grid height.
			if (temp != 0) {
				w1 += (columns - temp);
				w2 -= (columns - temp);
			}

			// 高度
			temp = h1 % rows;
			if (temp != 0) {
				h1 += (rows - temp);
			}

			w_re = MeasureSpec.makeMeasureSpec(w1, MeasureSpec.EXACTLY);
			h_re = MeasureSpec.makeMeasureSpec(h1, MeasureSpec.EXACTLY);
			(getChildAt(tag)).measure(w_re, h_re);

			w_re = MeasureSpec.makeMeasureSpec(w2, MeasureSpec.EXACTLY);
			h_re = MeasureSpec.makeMeasureSpec(h1, MeasureSpec.EXACTLY);
			(getChildAt(tag + 1)).measure(w_re, h_re);

		}

		// Runs after the re-measuring so the standard LinearLayout positioning uses the adjusted
		// measured sizes.
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
}
