/*
 * Shows a row of up to four buttons from tabbutton_layout as a selector that highlights one and
 * reports clicks. init inflates the layout, makes this view the click handler of each button and
 * labels them from the TabButton attributes. It shows the fourth button only when an attribute
 * asks for it. setStatus gives the chosen button the pressed call-log background and black text
 * and gives the rest the normal look. onClick runs setStatus and then the optional
 * TabButtonClickListenter, but the fourth button only notifies the listener.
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

public class TabButtonBlackList extends LinearLayout implements View.OnClickListener{

    public enum Status {
        LEFT, CENTER, RIGHT,RIGHT2
    }
    /**
     * Starts as LEFT, but no status is applied during construction, so the layout's own
     * backgrounds show until setStatus or a click.
     */
    private Status mStatus=Status.LEFT;
    private Button mLeftBtn;
    private Button mCenterBtn;
    private Button mRightBtn;
    private String leftText;
    private String centerText;
    private String rightText;
    private String rightText2;
    /**
     * Unlike the other three buttons, its visibility is set in init, and clicking it never changes
     * the selection.
     */
    private Button mRightBtn2;

    private TabButtonClickListenter onTabClickListener;
    /**
     * Runs from the two-argument constructor, which the one-argument constructor reaches with null
     * attributes.
     */
    private void init(Context context, AttributeSet attrs) {
        // Uses the same layout file as TabButton, and this class also looks up right_btn2 in it.
        LayoutInflater.from(context).inflate(R.layout.tabbutton_layout, this,true);
        mLeftBtn = (Button) findViewById(R.id.left_btn);
        mCenterBtn = (Button) findViewById(R.id.center_btn);
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mRightBtn2 = (Button) findViewById(R.id.right_btn2);


        mLeftBtn.setOnClickListener(this);
        mCenterBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mRightBtn2.setOnClickListener(this);


        // Reads the TabButton styleable: indexes 0 to 3 give the four labels, which are null when
        // absent and show as empty text, and index 4 gives a flag.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
        leftText = a.getString(0);
        centerText =a.getString(1);
        rightText = a.getString(2);
        rightText2= a.getString(3);

        // Defaults to false, so without the attribute the fourth button is GONE and takes no space
        // in the row.
        boolean isShow = a.getBoolean(4,false);
        // Recycled only after all five values are read, since a TypedArray cannot be read after
        // recycle.
        a.recycle();
        if(isShow){
            mRightBtn2.setVisibility(View.VISIBLE);
        }else{
            mRightBtn2.setVisibility(View.GONE);
        }

        mLeftBtn.setText(leftText);
        mCenterBtn.setText(centerText);
        mRightBtn.setText(rightText);
        mRightBtn2.setText(rightText2);


    }

    public TabButtonClickListenter getOnTabClickListener() {
        return onTabClickListener;
    }

    public void setOnTabClickListener(TabButtonClickListenter onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Inflates the layout with no attributes, so the labels start empty and right_btn2 is hidden.
     */
    public TabButtonBlackList(Context context) {
        this(context, null);
    }

    public TabButtonBlackList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    /**
     * Each case sets both the background and the text colour on all four buttons, so the result
     * does not depend on the previous status. Calling it with RIGHT2 is the only way to highlight
     * the fourth button.
     */
    public void setStatus(Status status) {
        this.mStatus = status;

        switch (mStatus) {
            case LEFT:
                mLeftBtn.setBackgroundResource(R.drawable.calllog_tab_pressed);
                    mLeftBtn.setTextColor(0xFF000000);
                mCenterBtn.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mCenterBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mRightBtn.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mRightBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mRightBtn2.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mRightBtn2.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                break;
            case CENTER:
                mLeftBtn.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mLeftBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mCenterBtn.setBackgroundResource(R.drawable.calllog_tab_pressed);
                mCenterBtn.setTextColor(0xFF000000);
                mRightBtn.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mRightBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mRightBtn2.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mRightBtn2.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                break;
            case RIGHT:
                mLeftBtn.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mLeftBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mCenterBtn.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mCenterBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mRightBtn.setBackgroundResource(R.drawable.calllog_tab_pressed);
                mRightBtn.setTextColor(0xFF000000);

                mRightBtn2.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mRightBtn2.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                break;
            case RIGHT2:
                mLeftBtn.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mLeftBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mCenterBtn.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mCenterBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));
                mRightBtn.setBackgroundResource(R.drawable.calllog_tab_nomal);
                mRightBtn.setTextColor(getResources().getColor(R.color.tabbutton_notselect));

                mRightBtn2.setBackgroundResource(R.drawable.calllog_tab_pressed);
                mRightBtn2.setTextColor(0xFF000000);
                break;
        }
    }

    public void setLeftBtnText(String content){
        mLeftBtn.setText(content);
    }

    public  void setCenterBtnText(String content){
        mCenterBtn.setText(content);
    }
    public  void setRightBtnText(String content){
        mRightBtn.setText(content);
    }
    /**
     * The setters ending in 2 act on the fourth button whether or not it is visible.
     */
    public  void setRightBtnText2(String content){
        mRightBtn2.setText(content);
    }

    public void setLeftBtnTextSize(float size){
        mLeftBtn.setTextSize(size);
    }
    public  void setCenterBtnTextSize(float size){
        mCenterBtn.setTextSize(size);
    }
    public  void setRightBtnTextSize(float size){
        mRightBtn.setTextSize(size);
    }
    public  void setRightBtnTextSize2(float size){
        mRightBtn2.setTextSize(size);
    }

    /**
     * Each method receives this view, not the Button that was clicked, and onClick ignores the
     * boolean it returns.
     */
    public interface TabButtonClickListenter {

        public boolean onLeftButtonClick(View aView);

        public boolean onCenterButtonClick(View aView);

        public boolean onRightButtonClick(View aView);

        public boolean onRightButton2Click(View aView);
    }
    /**
     * For the first three buttons the highlight changes before the listener is called, so the
     * listener sees the new status.
     */
    @Override
    public void onClick(View v) {
         int id = v.getId();
        switch (id){
            case R.id.left_btn:
                setStatus(Status.LEFT);
                if(onTabClickListener!=null){
                    onTabClickListener.onLeftButtonClick(this);
                }   break;
            case R.id.center_btn:
                setStatus(Status.CENTER);
                if(onTabClickListener!=null){
                    onTabClickListener.onCenterButtonClick(this);
                }
                break;
            case R.id.right_btn:
                setStatus(Status.RIGHT);
                if(onTabClickListener!=null){
                    onTabClickListener.onRightButtonClick(this);
                }
                break;
            // No setStatus here, so clicking the fourth button leaves the current highlight as it
            // was and only informs the listener.
            case R.id.right_btn2:
                if(onTabClickListener!=null){
                    onTabClickListener.onRightButton2Click(this);
                }
                break;
        }

    }
}
