/*
 * Shows a horizontal pair of tab buttons, inflated from tabbutton_layout with its centre button
 * hidden. The constructor makes this view the click listener of the left and right buttons and
 * labels them from the TabButton styleable. A click first swaps the pressed and normal backgrounds
 * through setStatus. It then notifies the optional TabButtonClickListenter, passing this view.
 * Callers can also call setStatus directly to select a tab without firing the listener.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bririvia.bohaojingling.R;

/**
 * @describe 双按钮,有两个选项
 */
public class TwoTabButtons extends LinearLayout implements View.OnClickListener {

	public static enum Status {
		LEFT, CENTER, RIGHT
	}

	private String leftText;
	private String rightText;
	/**
	 * false means the left tab shows as pressed and true means the right one does.
	 */
	private boolean mStatus = false;

	private Button mLeftBtn;
	private Button mRightBtn;
	
	private TabButtonClickListenter onTabClickListener;
	
	public TabButtonClickListenter getOnTabClickListener() {
		return onTabClickListener;
	}

	public void setOnTabClickListener(TabButtonClickListenter onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}

	public TwoTabButtons(Context context) {
		this(context, null);
	}

	public TwoTabButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this layout makes the inflated buttons children of this view, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.tabbutton_layout, this,
				true);
		mLeftBtn = (Button) findViewById(R.id.left_btn);
		mRightBtn = (Button) findViewById(R.id.right_btn);
		findViewById(R.id.center_btn).setVisibility(View.GONE);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TabButton);
		// Only indices 0 and 2 of the styleable are read; a missing attribute leaves that button's
		// label null.
		leftText = typedArray.getString(0);
		rightText = typedArray.getString(2);
		typedArray.recycle();

		mLeftBtn.setText(leftText);
		mRightBtn.setText(rightText);
	}

	/**
	 * Exactly one side gets a pressed drawable, so the pair always shows a single selected tab.
	 */
	public void setStatus(boolean status) {
		mStatus = status;
		if (!mStatus) {
			mLeftBtn.setBackgroundResource(R.drawable.tabbutton_leftpressed);
			mRightBtn.setBackgroundResource(R.drawable.tabbutton_right);
		} else {
			mLeftBtn.setBackgroundResource(R.drawable.tabbutton_left);
			mRightBtn.setBackgroundResource(R.drawable.tabbutton_rightpressed);
		}
	}

	public void setLeftBtnText(String label) {
		mLeftBtn.setText(label);
	}

	public void setRightBtnText(String label) {
		mRightBtn.setText(label);
	}

	public void setLeftBtnTextSize(float size) {
		mLeftBtn.setTextSize(size);
	}

	public void setRightBtnTextSize(float size) {
		mRightBtn.setTextSize(size);
	}

	/**
	 * The buttons are created by the constructors. This method checks for null, but
	 * the other setters assume the buttons are present.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The checks matter because super's constructor can call setEnabled before the buttons are
		// assigned.
		if (mLeftBtn != null)
			mLeftBtn.setEnabled(enabled);
		if (mRightBtn != null)
			mRightBtn.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the two visible buttons are registered, so any other id falls through without
		// effect.
		switch (id) {
		case R.id.left_btn:
			// The selection changes before the listener runs, so the listener already sees the new
			// backgrounds.
			setStatus(false);
			if(onTabClickListener != null){
				// The listener's boolean result is ignored.
				onTabClickListener.onLeftButtonClick(this);
			}
			break;
		case R.id.right_btn:
			setStatus(true);
			if(onTabClickListener != null){
				onTabClickListener.onRightButtonClick(this);
			}
			break;
		}
	}
	
	/**
	 * Both callbacks receive the whole TwoTabButtons rather than the clicked Button.
	 */
	public interface TabButtonClickListenter {
		boolean onLeftButtonClick(View view);
		boolean onRightButtonClick(View view);
	}
}
