/*
 * Shows three buttons from tabbutton_layout as a segmented selector that highlights one and
 * reports clicks. The constructor inflates the layout into this LinearLayout, makes itself the
 * click handler of each button and labels them from the first three TabButton attributes. A click
 * runs setStatus for that button, which gives it the selected background and black text and gives
 * the others their unselected look. It then calls the matching method of the optional
 * TabButtonClickListenter.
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

public class TabButton extends LinearLayout implements View.OnClickListener {

    public enum Status {
        LEFT, CENTER, RIGHT
    };

    /**
     * Starts as LEFT, but the constructor does not call setStatus, so the buttons keep the
     * layout's own backgrounds until setStatus or a click.
     */
    private Status mStatus = Status.LEFT;

    private Button mLeftBtn;
    private Button mCenterBtn;
    private Button mRightBtn;
    private String leftText;
    private String centerText;
    private String rightText;

    /**
     * Optional; while it is null, clicks only change the highlight.
     */
    private TabButtonClickListenter onTabClickListener;

    public TabButtonClickListenter getOnTabClickListener() {
        return onTabClickListener;
    }

    public void setOnTabClickListener(TabButtonClickListenter onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Inflates the layout with no attributes, so the three labels start empty.
     */
    public  TabButton(Context context) {
		this(context, null);
	}

	public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root and attachToRoot true makes the buttons children, so
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.tabbutton_layout, this, true);
        mLeftBtn = (Button) findViewById(R.id.left_btn);
        mCenterBtn = (Button) findViewById(R.id.center_btn);
        mRightBtn = (Button) findViewById(R.id.right_btn);

        mLeftBtn.setOnClickListener(this);
        mCenterBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        // Indexes 0, 1 and 2 of the TabButton styleable give the left, centre and right labels; a
        // missing attribute yields null, which shows as empty text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
        leftText = a.getString(0);
        centerText = a.getString(1);
        rightText = a.getString(2);
        // Released once its three values are read, since a TypedArray cannot be read after
        // recycle.
        a.recycle();
        mLeftBtn.setText(leftText);
        mCenterBtn.setText(centerText);
        mRightBtn.setText(rightText);
    }

    /**
     * Each case sets both the background and the text colour of all three buttons, so any earlier
     * status is fully overwritten.
     */
    public void setStatus(Status status) {
        mStatus = status;

        switch (mStatus) {
            case LEFT:
                mLeftBtn.setBackgroundResource(R.drawable.moshi_left_selected);
                mLeftBtn.setTextColor(0xFF000000);
                mCenterBtn.setBackgroundResource(R.drawable.moshi_mid_unselected);
                mCenterBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mRightBtn.setBackgroundResource(R.drawable.moshi_right_unselected);
                mRightBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                break;
            case CENTER:
                mLeftBtn.setBackgroundResource(R.drawable.moshi_left_unselected);
                mLeftBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mCenterBtn.setBackgroundResource(R.drawable.moshi_mid_selected);
                mCenterBtn.setTextColor(0xFF000000);
                mRightBtn.setBackgroundResource(R.drawable.moshi_right_unselected);
                mRightBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                break;
            case RIGHT:
                mLeftBtn.setBackgroundResource(R.drawable.moshi_left_unselected);
                mLeftBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mCenterBtn.setBackgroundResource(R.drawable.moshi_mid_unselected);
                mCenterBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mRightBtn.setBackgroundResource(R.drawable.moshi_right_selected);
                mRightBtn.setTextColor(0xFF000000);
                break;
        }
    }

    /**
     * These text setters replace the attribute labels and leave the status unchanged.
     */
    public void setLeftBtnText(String content) {
        mLeftBtn.setText(content);
    }

    public void setCenterBtnText(String content) {
        mCenterBtn.setText(content);
    }

    public void setRightBtnText(String content) {
        mRightBtn.setText(content);
    }

    public void setLeftBtnTextSize(float size) {
        mLeftBtn.setTextSize(size);
    }

    public void setCenterBtnTextSize(float size) {
        mCenterBtn.setTextSize(size);
    }

    public void setRightBtnTextSize(float size) {
        mRightBtn.setTextSize(size);
    }

    /**
     * The highlight changes before the listener runs, so the listener sees the new status; the
     * boolean it returns is ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                setStatus(Status.LEFT);
                if (onTabClickListener != null) {
                    onTabClickListener.onLeftButtonClick(this);
                }
                break;
            case R.id.center_btn:
                setStatus(Status.CENTER);
                if (onTabClickListener != null) {
                    onTabClickListener.onCenterButtonClick(this);
                }
                break;
            case R.id.right_btn:
                setStatus(Status.RIGHT);
                if (onTabClickListener != null) {
                    onTabClickListener.onRightButtonClick(this);
                }
                break;
        }
    }

    /**
     * Each method receives this TabButton, not the Button that was clicked.
     */
    public interface TabButtonClickListenter {

        public boolean onLeftButtonClick(View v);

        public boolean onCenterButtonClick(View v);

        public boolean onRightButtonClick(View v);
    }
}
