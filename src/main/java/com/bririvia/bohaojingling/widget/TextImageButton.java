/*
 * Draws one line of text centred over the button's image and sizes that text to fit the view. The
 * text, colour and starting size come from styled attributes or from the setters. Whenever the
 * size or the text changes, setMaxTextSize first grows the text until it is at least half the view
 * height. It then shrinks the text until its measured width fits between the paddings. onDraw
 * paints the text with whatever size that leaves.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.bririvia.bohaojingling.R;

public class TextImageButton extends ImageButton {

	String text;
	int textColor;
	float textSize;
	int width;
	
	/**
	 * Attributes are read by index from the TextImageButton styleable; an unset colour gives 0 and
	 * an unset size gives 15.
	 */
	public TextImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TextImageButton);
		text = ta.getString(2);
		textColor = ta.getColor(0, 0);
		textSize = ta.getDimension(1, 15);
		width = ta.getInt(3, 1);
		ta.recycle();
	}

	/**
	 * Built from code, text stays null, so nothing is drawn until setText is called.
	 */
	public TextImageButton(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// This is the first point where getWidth and getHeight hold real values, so the fit is
		// computed here.
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.text != null) {
			setMaxTextSize();
		}
	}

	/**
	 * Example: with a height of 100, the size rises by 1 until the truncated span reaches 50, then
	 * falls by 1 until the measured text fits the content width.
	 */
	public void setMaxTextSize() {
		Paint paint = new Paint();
		paint.setTextSize(this.textSize);
		Paint.FontMetrics fm = new Paint.FontMetrics();
		paint.getFontMetrics(fm);
		int height = this.getHeight();
		int current = (int)(fm.bottom - fm.ascent);// 个人猜测这个bottom、top是相对与baseline之间的距离
		while (current < height / 2) {
			this.textSize += 1;
			paint.setTextSize(this.textSize);
			fm = new Paint.FontMetrics();
			paint.getFontMetrics(fm);
			current = (int)(fm.bottom - fm.ascent);
		}
		if(this.text != null){
			paint.setTextSize(this.textSize);
			int w = (int)paint.measureText(this.text);
			int width = this.getWidth() - getPaddingLeft() - getPaddingRight();
			// A content width of 0 means the view is not laid out yet, so only the height-based
			// growth applies.
			if (width!=0) {
				if (w>width) {
					while (w>width) {
						this.textSize -= 1;
						paint.setTextSize(this.textSize);
						w = (int)paint.measureText(this.text);
					}
					
				}
			}
		}
	}

	public void setText(int resid) {
		String s = getContext().getString(resid);
		setText(s);
	}

	public void setText(String text) {
		// A null current text always refits; otherwise only a different string triggers a refit
		// and redraw.
		if (this.text == null || (this.text != null && !this.text.equals(text))) {
			this.text = text;
			setMaxTextSize();
			postInvalidate();
		}
	}

	public void setColor(int color) {
		this.textColor = color;
		postInvalidate();
	}

	/**
	 * The size is not refitted here; the next resize or text change refits starting from this
	 * value.
	 */
	public void setTextSize(int size) {
		this.textSize = size;
		postInvalidate();
	}
	
	public String getText(){
		return this.text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.text != null) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(this.textColor);
			paint.setTextSize(this.textSize);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// With a span of 40, the baseline lands 10 below the centre, which roughly centres the
			// glyphs vertically.
			float dy = (fm.descent - fm.ascent) / 4;
			canvas.drawText(this.text, this.getWidth() / 2, this.getHeight() / 2+dy, paint);
		}
		
	}

}
