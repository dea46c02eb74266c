/*
 * Draws a letter keyboard and turns touches into key reports. updateInputMode builds SoftKey rows
 * from the InputModeSwitcher, and layoutKeys gives each key its rectangle; onDraw paints those
 * rectangles, and onTouchEvent hit-tests them. setInputModeSwitcher must come before
 * updateInputMode, and setInputConnection before the first touch on a key, because both are used
 * without null checks. A key pressed at ACTION_DOWN is kept until the gesture ends, and a delayed
 * runnable turns a held press into a long click.
 */
package com.bririvia.bohaojingling.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bririvia.bohaojingling.widget.DialerMainGroup;

import java.util.ArrayList;

/**
 * 横屏拨号盘的全键盘: 按输入模式画出字母键 (最后一行末尾是删除键), 点击一个键报告给
 * InputConnection.responseSoftKeyEvent, 长按报告 responseSoftKeyLongclick.
 */
public class SkbContainer extends View {

    /**
     * For one press, exactly one of the two calls is made: the long click if the timeout passes
     * while the finger is down, otherwise the normal event on ACTION_UP.
     */
    public interface InputConnection {
        void responseSoftKeyEvent(SoftKey key);

        void responseSoftKeyLongclick(SoftKey key);
    }

    private static final int BG_COLOR = 0xff37474f;
    private static final int KEY_COLOR = 0xffeceff1;
    private static final int KEY_PRESSED_COLOR = 0xff7fb3e6;
    private static final int LABEL_COLOR = 0xff202020;

    private DialerMainGroup mDmg;
    private InputConnection mInputConnection;
    private InputModeSwitcher mInputModeSwitcher;
    /**
     * Rows of keys in display order; each key's mRect is filled by layoutKeys.
     */
    private ArrayList<ArrayList<SoftKey>> mRows = new ArrayList<ArrayList<SoftKey>>();
    /**
     * The key hit at ACTION_DOWN, or null; onDraw paints it in the pressed color.
     */
    private SoftKey mPressedKey;
    /**
     * Set by the long-press runnable so that ACTION_UP does not also report a normal key event.
     */
    private boolean mLongPressed;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks for a pressed key because the runnable reads the shared field when it runs,
            // not when it was posted.
            if (mPressedKey != null) {
                mLongPressed = true;
                mInputConnection.responseSoftKeyLongclick(mPressedKey);
            }
        }
    };

    public SkbContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDmg(DialerMainGroup dmg) {
        mDmg = dmg;
    }

    public void setInputConnection(InputConnection inputConnection) {
        mInputConnection = inputConnection;
    }

    public void setInputModeSwitcher(InputModeSwitcher inputModeSwitcher) {
        mInputModeSwitcher = inputModeSwitcher;
    }

    /**
     * 按当前输入模式重建按键.
     */
    public void updateInputMode() {
        mRows.clear();
        for (String row : mInputModeSwitcher.getKeyRows()) {
            ArrayList<SoftKey> keys = new ArrayList<SoftKey>();
            for (char c : row.toCharArray()) {
                // KEYCODE_A through KEYCODE_Z are consecutive, so the letter offset maps directly:
                // 'q' is 16 past 'a' and gives KEYCODE_Q.
                keys.add(new SoftKey(KeyEvent.KEYCODE_A + (c - 'a'), String.valueOf(c).toUpperCase()));
            }
            mRows.add(keys);
        }
        // The delete key goes at the end of the last row, so "zxcvbnm" becomes 8 keys.
        mRows.get(mRows.size() - 1).add(new SoftKey(KeyEvent.KEYCODE_DEL, "删"));
        // Lays out at once with the current size, because onSizeChanged does not fire when the
        // size stays the same; requestLayout follows because the measured height depends on the
        // row count.
        layoutKeys(getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes whatever the spec allows; height is rows times the Environment key height,
        // for example 3 × 90 = 270 px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                mRows.size() * Environment.getInstance().getKeyHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutKeys(w, h);
    }

    /**
     * 每行按键等宽, 键宽按最长的一行算, 较短的行居中.
     */
    private void layoutKeys(int width, int height) {
        if (mRows.isEmpty()) {
            return;
        }
        int columns = 0;
        for (ArrayList<SoftKey> row : mRows) {
            columns = Math.max(columns, row.size());
        }
        // Every key has the width of one column of the widest row. For rows of 10, 9 and 8 keys on
        // a 1000 px view, keyWidth is 100, and the 9-key row starts at (1000 − 900)/2 = 50.
        int keyWidth = width / columns;
        // Row height divides the actual view height, which may differ from the Environment key
        // height that onMeasure asked for.
        int keyHeight = height / mRows.size();
        for (int r = 0; r < mRows.size(); r++) {
            ArrayList<SoftKey> row = mRows.get(r);
            int left = (width - row.size() * keyWidth) / 2;
            for (int i = 0; i < row.size(); i++) {
                row.get(i).mRect.set(left + i * keyWidth, r * keyHeight,
                        left + (i + 1) * keyWidth, (r + 1) * keyHeight);
            }
        }
        mPaint.setTextSize(keyHeight * 0.45f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BG_COLOR);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (ArrayList<SoftKey> row : mRows) {
            for (SoftKey key : row) {
                mPaint.setColor(key == mPressedKey ? KEY_PRESSED_COLOR : KEY_COLOR);
                // Each key is inset by 2 px on every side, leaving visible gaps between keys.
                canvas.drawRect(key.mRect.left + 2, key.mRect.top + 2, key.mRect.right - 2,
                        key.mRect.bottom - 2, mPaint);
                mPaint.setColor(LABEL_COLOR);
                canvas.drawText(key.mLabel, key.mRect.exactCenterX(),
                        key.mRect.exactCenterY() - (fm.ascent + fm.descent) / 2, mPaint);
            }
        }
    }

    /**
     * Returns the first key whose rectangle holds the point, or null in margins and gaps.
     */
    private SoftKey findKey(int x, int y) {
        for (ArrayList<SoftKey> row : mRows) {
            for (SoftKey key : row) {
                if (key.mRect.contains(x, y)) {
                    return key;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 在键盘上滑动时主界面不翻页
                if (mDmg != null) {
                    mDmg.requestDisallowInterceptTouchEvent(true);
                }
                mLongPressed = false;
                mPressedKey = findKey((int) event.getX(), (int) event.getY());
                if (mPressedKey != null) {
                    // A long press is scheduled only when a key was actually hit.
                    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPressRunnable);
                // There is no ACTION_MOVE handling, so releasing anywhere still reports the key
                // pressed at ACTION_DOWN.
                if (mPressedKey != null && !mLongPressed) {
                    mInputConnection.responseSoftKeyEvent(mPressedKey);
                }
                mPressedKey = null;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPressRunnable);
                mPressedKey = null;
                invalidate();
                break;
        }
        // Returns true for every action so that the view receives the rest of the gesture.
        return true;
    }
}
