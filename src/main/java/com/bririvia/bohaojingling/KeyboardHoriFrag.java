/*
 * Provides a landscape dialer input with two keyboards: a T9 numeric pad (mT9Board) that types
 * into mDigits_h and a QWERTY soft keyboard (SkbContainer) that types into mDigits_h_words.
 * onCreateView restores the saved mode and tone setting, inflates the layout and binds the root
 * views. It then calls switchKeyboard, which wires the chosen board the first time it is shown,
 * skins it, saves the mode and shows the matching field. Key presses from both boards become
 * KeyEvents in keyPressed and go to the field for the current mode. Dial, message, touch and some
 * long-click events are passed to the host DialerContactsActivity, which also holds the typed text
 * and the skins.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.keyboard.Environment;
import com.bririvia.bohaojingling.keyboard.InputModeSwitcher;
import com.bririvia.bohaojingling.keyboard.SkbContainer;
import com.bririvia.bohaojingling.keyboard.SoftKey;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.widget.DialpadEditText;
import com.bririvia.bohaojingling.widget.HInterceptFrameLayout;
import com.bririvia.bohaojingling.widget.HInterceptFrameLayout2;
import com.bririvia.bohaojingling.widget.TextImageButton;

/**
 * The fragment is the click, touch and long-click listener for every pad key it binds. onKey
 * always returns false, so it never consumes a key event.
 */
public class KeyboardHoriFrag extends Fragment implements View.OnClickListener,View.OnTouchListener,View.OnKeyListener,View.OnLongClickListener {

    private final static String TAG = "KeyboardHoriFrag";

    /**
     * Number field used in T9 mode; mDigits_h_words is the text field used in QWERTY mode, and
     * switchKeyboard shows only one of them at a time.
     */
    private DialpadEditText mDigits_h;
    private DialpadEditText mDigits_h_words;
    private View mRootView;
    private HInterceptFrameLayout mKeyboardHorizontalBottom;
    private HInterceptFrameLayout2 mKeyboardeHorizonalHandler;
    private SkbContainer mQwertyBoard;
    private LinearLayout mT9Board;
    private TextImageButton mDisplayT9orWords;
    private Environment mEnvironment;
    private InputModeSwitcher mInputModeSwitcher;
    /**
     * Current mode. The default of true is overwritten in onCreateView from the "is_t9_vertial"
     * preference.
     */
    private boolean mIsT9 = true;
    /**
     * Whether the keyboard panel is shown. setKeypadInVisible clears it; tapping an input field or
     * toggling the mode sets it again.
     */
    private boolean mIsDisplayUnderPanel = true;
    private PreferenceUtil mPueferenceUtil;
    /**
     * Tone setting read from "ishavesound"; any value above 0 makes QWERTY key presses play the
     * tock sound.
     */
    private int mIsHaveTone;
    private TextView mBtnHDialTextShowArea;

    private TextImageButton mView_h_num0;
    private TextImageButton mView_h_num1;
    private TextImageButton mView_h_num2;
    private TextImageButton mView_h_num3;
    private TextImageButton mView_h_num4;
    private TextImageButton mView_h_num5;
    private TextImageButton mView_h_num6;
    private TextImageButton mView_h_num7;
    private TextImageButton mView_h_num8;
    private TextImageButton mView_h_num9;
    private TextImageButton mView_h_num_star;
    private TextImageButton mView_h_num_del;
    private TextImageButton mView_h_num_dial;
    private TextImageButton mView_h_num_sms;
    public TextImageButton mDisplayUnderPanelButton;

    public SkinHorizData mSkin;
    public SkinCommonData mSkinCommon;
    private Animation mAnimationVerticalAllwordVisible;
    private Animation mAnimationVerticalAllwordGone;
    private DialerContactsActivity mActivity;
    /**
     * When true, setupCommonView reapplies the common skin on repeat calls; switchKeyboard resets
     * it to false only after setupCommonView has read it.
     */
    private boolean mNeedReloadSkin;
    private View mDisplayBottomView;

    /**
     * Compile-time debug switch; because it is true, every lifecycle log line is written.
     */
    private static final boolean D = true;
    /**
     * The layout id is used as a view tag key that marks the common views as already looked up.
     */
    private static final int COMMON_VIEW_INIT = R.layout.key_hori;

    /**
     * onCreateView calls getArguments() without a null check, so callers must pass a non-null
     * bundle here.
     */
    public static KeyboardHoriFrag newInstance(Bundle args) {
        KeyboardHoriFrag f = new KeyboardHoriFrag();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (D) Log.d(TAG, "onAttach: ");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (D) Log.d(TAG, "onCreate: ");
        // The cast means this fragment can only be attached to a DialerContactsActivity; any other
        // host throws ClassCastException here.
        mActivity = (DialerContactsActivity) getActivity();
        mPueferenceUtil = PreferenceUtil.getInstance(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (D) Log.d(TAG, "onDetach: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (D) Log.d(TAG, "onCreateView: ");
        // The mode is read before the layout is built, so switchKeyboard wires and shows the right
        // board on first display.
        mIsT9 = mPueferenceUtil.getBoolean("is_t9_vertial", true);
        mIsHaveTone = mPueferenceUtil.getInt("ishavesound", 0);
        mRootView = inflater.inflate(R.layout.key_hori, container, false);

        // Must run before switchKeyboard, which uses the boards and both fields bound here.
        setupRootViewInKeyboard();
        mSkin = ((DialerContactsActivity) getActivity()).mHorizSkin;
        mSkinCommon = ((DialerContactsActivity) getActivity()).mSkinCommon;
        // animGone is false, so the board visibility is set at once instead of through an
        // animation.
        switchKeyboard(mIsT9, mSkin, mSkinCommon, false);

        Bundle activityArgs = getArguments();

        // The "DATA" intent is removed after it is applied, so a later onCreateView with the same
        // arguments does not apply the dial number again.
        if (activityArgs.containsKey("DATA")) {
            formatDigitInput(((Intent) activityArgs.getParcelable("DATA")));
            activityArgs.remove("DATA");
        }

        // "input" is not removed, so it is written into the field for the current mode each time
        // the view is created.
        String input = activityArgs.getString("input");
        if (input != null) {
            setFilterText(input);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (D) Log.d(TAG, "onViewCreated: ");

    }

    @Override
    public void onStart() {
        super.onStart();
        if (D) Log.d(TAG, "onStart: ");

    }

    @Override
    public void onResume() {
        super.onResume();
        if (D) Log.d(TAG, "onResume: ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (D) Log.d(TAG, "onHiddenChanged: ");
    }

    /**
     * Replaces both skins and repaints the common bar, the T9 pad and the QWERTY field.
     * initHoriT9Skin writes to the pad buttons that initKeypadHorizental looks up.
     */
    public void changeSkin(SkinHorizData skin, SkinCommonData commonData) {
        this.mSkinCommon = commonData;
        this.mSkin = skin;
        initCommonViewSkin(skin, commonData);
        initHoriT9Skin(skin, commonData);
        initHoriQwertySkin(skin, commonData);
    }

    /**
     * ACTION_VIEW and ACTION_DIAL are handled the same way, and only for tel: URIs. For
     * "tel:10086" the scheme-specific part "10086" is used. T9 mode is restored first so that
     * setFilterText writes into the number field.
     */
    public void formatDigitInput(Intent i) {
        if(i != null) {
            final String action = i.getAction();
            final Uri data = i.getData();
            if (Intent.ACTION_VIEW.equals(action)) {
                if (data != null && "tel".equals(data.getScheme())) {
                    final String dataStr = data.getSchemeSpecificPart();

                    changeKeyBoard2FitDial();
                    setFormattedDigits(dataStr);
                }
            } else if (Intent.ACTION_DIAL.equals(action)) {
                if (data != null && "tel".equals(data.getScheme())) {
                    final String dataStr = data.getSchemeSpecificPart();

                    changeKeyBoard2FitDial();
                    setFormattedDigits(dataStr);
                }
            }
        }
    }

    /**
     * Keeps the dialable network portion of the data and formats it with PhoneNumberUtils. If the
     * result is empty, the field is left as it was.
     */
    protected void setFormattedDigits(String data) {
        // Extract the phone number from the data.
        String dialString = PhoneNumberUtils.extractNetworkPortion(data);
        // Format the extracted number.
        dialString = PhoneNumberUtils.formatNumber(dialString);
        if (!TextUtils.isEmpty(dialString)) {
            setFilterText(dialString);
        }
    }

    /**
     * Does nothing when T9 is already active; otherwise it switches without animation.
     */
    public void changeKeyBoard2FitDial() {
        if (!mIsT9) {
            // 先恢复T9
            mIsT9 = true;
            switchKeyboard(mIsT9, mSkin, mSkinCommon, false);
        }
    }

    /**
     * Each call saves the mode, makes sure the common views are bound, and wires the target board
     * once. A tag stored under R.id.dial_buttons_T9 on that board marks it as wired. The board is
     * then skinned and the label and field visibility are set. With animGone true, the caller
     * (onClick) controls board visibility through animations, so this method changes only the
     * fields.
     */
    public void switchKeyboard(boolean isT9, SkinHorizData skin, SkinCommonData commonData, boolean animGone) {
        // 记住t9横竖的状态
        mPueferenceUtil.save("is_t9_vertial", isT9);
        setupCommonView(mRootView, skin, commonData);
        if (isT9) {
            // The tag guard attaches the text watcher and key listeners only once; attaching the
            // watcher a second time would make it fire twice for each edit.
            if (mT9Board.getTag(R.id.dial_buttons_T9) == null) {
                mT9Board.setTag(R.id.dial_buttons_T9, new Object());
                mDigits_h.addTextChangedListener(mActivity.mTextWatcher);
                mDigits_h_words.setVisibility(View.GONE);
                initKeypadHorizental();
                initHoriT9Skin(skin, mSkinCommon);
            } else {
                if (mNeedReloadSkin) {
                    mNeedReloadSkin = false;
                }
            }

            // Runs on every switch, so a skin changed while the other board was active is applied
            // when this board comes back.
            initHoriT9Skin(skin, mSkinCommon);
            // The label names the mode the button switches to: ABC while in T9, and 123 while in
            // QWERTY.
            mDisplayT9orWords.setText("ABC\u25b2");
            mDigits_h.setVisibility(View.VISIBLE);
            mDigits_h_words.setVisibility(View.GONE);
            if (!animGone) {
                mQwertyBoard.setVisibility(View.GONE);
                mT9Board.setVisibility(View.VISIBLE);
                mActivity.freshSearchDisplay();
            }
            mDigits_h.requestFocus();
        } else {
            if (mQwertyBoard.getTag(R.id.dial_buttons_T9) == null) {
                mQwertyBoard.setTag(R.id.dial_buttons_T9, new Object());
                // No auto-text and no auto-capitalization, so letters go into the word field
                // exactly as typed.
                QwertyKeyListener qwertyKeyListener = QwertyKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE);
                mDigits_h_words.addTextChangedListener(mActivity.mTextWatcherQwerty);

                mDigits_h_words.setKeyListener(qwertyKeyListener);
                setupKeypadHorizentalAllwords();

                initHoriQwertySkin(skin, commonData);
            } else {
                if (mNeedReloadSkin) {
                    mNeedReloadSkin = false;
                }
            }
            initHoriQwertySkin(skin, commonData);
            mDisplayT9orWords.setText("123\u25bc");
            mDigits_h_words.setVisibility(View.VISIBLE);
            mDigits_h.setVisibility(View.GONE);
            if (!animGone) {
                mT9Board.setVisibility(View.GONE);
                mQwertyBoard.setVisibility(View.VISIBLE);
                mActivity.freshSearchDisplay();
            }
            mDigits_h_words.requestFocus();
        }
        // Restore the filter text once after the next layout pass
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initFilterText();
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public boolean getIsT9() {
        return mIsT9;
    }

    /**
     * Returns the text of the field for the current mode, or "" when that field is not bound. If
     * mIsT9 is true but mDigits_h is null, the word field is read instead.
     */
    public String getFilterText() {
        String ret = "";
        if (mIsT9 && mDigits_h != null) {
            ret = mDigits_h.getText().toString();
        } else if (mDigits_h_words != null) {
            ret = mDigits_h_words.getText().toString();
        }
        return ret;
    }

    /**
     * Always returns "" in QWERTY mode, so callers get text only when it came from the number pad.
     */
    public String getNumberFilterText() {
        String ret = "";
        if (mIsT9 && mDigits_h != null) {
            ret = mDigits_h.getText().toString();
        }
        return ret;
    }

    /**
     * Puts the cursor after the restored text. A null stored text gives cursor position 0.
     */
    public void initFilterText() {
        Log.d(TAG, "initFilterText: " + mActivity.mInputTextT9 + " " + mActivity.mInputTextQwerty);
        if (mIsT9) {
            mDigits_h.setText(mActivity.mInputTextT9);
            mDigits_h.setSelection(mActivity.mInputTextT9 != null ? mActivity.mInputTextT9.length() : 0);
        } else {
            mDigits_h_words.setText(mActivity.mInputTextQwerty);
            mDigits_h_words.setSelection(mActivity.mInputTextQwerty != null ? mActivity.mInputTextQwerty.length() : 0);
        }

    }

    /**
     * Creating an Exception only records the caller's stack in the debug log. text must be
     * non-null because its length is read. The call is ignored if the target field is not bound
     * yet.
     */
    public void setFilterText(String text) {
        if(D)Log.d(TAG, "setFilterText H", new Exception());
        if (mIsT9) {
            if (mDigits_h != null) {
                mDigits_h.setText(text);
                mDigits_h.setSelection(text.length());
            }
        } else {
            if (mDigits_h_words != null) {
                mDigits_h_words.setText(text);
                mDigits_h_words.setSelection(text.length());
            }
        }
    }

    /**
     * mActivity must already be set by onCreate, because it is passed as the listener of both
     * intercept layouts.
     */
    private void setupRootViewInKeyboard() {
        mQwertyBoard = (SkbContainer) mRootView.findViewById(R.id.skbcontainer);
        mT9Board = (LinearLayout) mRootView.findViewById(R.id.dial_pad_under);
        mKeyboardHorizontalBottom = (HInterceptFrameLayout) mRootView.findViewById(R.id.keypad_horizonal_bottom);
        mKeyboardeHorizonalHandler = (HInterceptFrameLayout2) mRootView.findViewById(R.id.keypad_horizonal_handler);
        mKeyboardHorizontalBottom.setListener(mActivity);
        mKeyboardeHorizonalHandler.setListener(mActivity);

        mDigits_h = (DialpadEditText) mRootView.findViewById(R.id.digits_h);
        mDigits_h_words = (DialpadEditText) mRootView.findViewById(R.id.digits_h_allword);
        // Returning true skips the field's own touch handling, so a tap only reopens the hidden
        // panel with the T9 board. It does not move the cursor.
        mDigits_h.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!mIsDisplayUnderPanel) { // 如果之前盘没打开过
                        mQwertyBoard.setVisibility(View.GONE);
                        mT9Board.setVisibility(View.VISIBLE);
                        // This branch runs only when the flag is false, so the expression always
                        // sets it to true.
                        mIsDisplayUnderPanel = !mIsDisplayUnderPanel ? true : false;
                    }
                }
                return true;
            }
        });
        mDigits_h_words.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!mIsDisplayUnderPanel) { // 如果之前盘没打开过
                        mT9Board.setVisibility(View.GONE);
                        mQwertyBoard.setVisibility(View.VISIBLE);
                        mIsDisplayUnderPanel = !mIsDisplayUnderPanel ? true : false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Environment is updated with the current configuration before the board uses it. The tag
     * guard in switchKeyboard limits this method to one call per view, so a single
     * InputModeSwitcher is created.
     */
    private void setupKeypadHorizentalAllwords() {
        mEnvironment = Environment.getInstance();
        mEnvironment.onConfigurationChanged(getResources().getConfiguration(), getActivity());        mInputModeSwitcher = new InputModeSwitcher(getActivity());
        mQwertyBoard.setDmg(mActivity.dmg);
        mQwertyBoard.setInputConnection(new SkbContainer.InputConnection() {

                                            @Override
                                            public void responseSoftKeyEvent(SoftKey key) {

                                                // Plays the tock sound only when the tone setting is
                                                // above 0 and a skin is loaded. The sound values
                                                // come from mSkinCommon.
                                                if (mIsHaveTone > 0 && mSkin != null) {
                                                    mActivity.playPhone(mActivity.player, mSkinCommon.def_tock, mActivity.tockPlayerId, mSkinCommon.tock);
                                                }
                                                mQwertyBoard.performHapticFeedback(
                                                        HapticFeedbackConstants.KEYBOARD_TAP);
                                                // Sent through keyPressed, which in QWERTY mode
                                                // delivers the key to mDigits_h_words.
                                                keyPressed(key.getKeyCode());
                                            }

                                            // A long press on any soft key clears the word field
                                            // and gives long-press haptic feedback.
                                            @Override
                                            public void responseSoftKeyLongclick(SoftKey key) {
                                                if (mDigits_h_words != null) {
                                                    if (mDigits_h_words.getText().length() > 0) {
                                                        mDigits_h_words.setText("");
                                                    }
                                                    mDigits_h_words.performHapticFeedback(
                                                            HapticFeedbackConstants.LONG_PRESS);
                                                }
                                            }

                                        }

        );
        mQwertyBoard.setInputModeSwitcher(mInputModeSwitcher);
        mQwertyBoard.updateInputMode();
    }


    /**
     * Binds fourteen pad buttons and the area label. Digits, star and delete get click, touch and
     * long-click listeners; dial and message get click and long-click only.
     */
    private void initKeypadHorizental() {
        View keyboardRoot = mT9Board;
        mView_h_num0 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_0);
        mView_h_num1 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_1);
        mView_h_num2 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_2);
        mView_h_num3 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_3);
        mView_h_num4 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_4);
        mView_h_num5 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_5);
        mView_h_num6 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_6);
        mView_h_num7 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_7);
        mView_h_num8 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_8);
        mView_h_num9 = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_num_h_9);
        mView_h_num_star = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_h_xing);
        mView_h_num_del = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_h_delete);
        mView_h_num_dial = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_h_dial);
        mView_h_num_sms = (TextImageButton)keyboardRoot.findViewById(R.id.dial_btn_h_send_msg);
        mBtnHDialTextShowArea = (TextView) keyboardRoot.findViewById(R.id.dial_btn_h_showarea);

        mView_h_num0.setOnClickListener(this);
        mView_h_num0.setOnTouchListener(this);
        mView_h_num0.setOnLongClickListener(this);
        mView_h_num1.setOnClickListener(this);
        mView_h_num1.setOnTouchListener(this);
        mView_h_num1.setOnLongClickListener(this);
        mView_h_num2.setOnClickListener(this);
        mView_h_num2.setOnTouchListener(this);
        mView_h_num2.setOnLongClickListener(this);
        mView_h_num3.setOnClickListener(this);
        mView_h_num3.setOnTouchListener(this);
        mView_h_num3.setOnLongClickListener(this);
        mView_h_num4.setOnClickListener(this);
        mView_h_num4.setOnTouchListener(this);
        mView_h_num4.setOnLongClickListener(this);
        mView_h_num5.setOnClickListener(this);
        mView_h_num5.setOnTouchListener(this);
        mView_h_num5.setOnLongClickListener(this);
        mView_h_num6.setOnClickListener(this);
        mView_h_num6.setOnTouchListener(this);
        mView_h_num6.setOnLongClickListener(this);
        mView_h_num7.setOnClickListener(this);
        mView_h_num7.setOnTouchListener(this);
        mView_h_num7.setOnLongClickListener(this);
        mView_h_num8.setOnClickListener(this);
        mView_h_num8.setOnTouchListener(this);
        mView_h_num8.setOnLongClickListener(this);
        mView_h_num9.setOnClickListener(this);
        mView_h_num9.setOnTouchListener(this);
        mView_h_num9.setOnLongClickListener(this);
        mView_h_num_star.setOnLongClickListener(this);
        mView_h_num_star.setOnClickListener(this);
        mView_h_num_star.setOnTouchListener(this);
        mView_h_num_del.setOnLongClickListener(this);
        mView_h_num_del.setOnClickListener(this);
        mView_h_num_del.setOnTouchListener(this);
        mView_h_num_dial.setOnLongClickListener(this);
        mView_h_num_dial.setOnClickListener(this);
        mView_h_num_sms.setOnClickListener(this);
        mView_h_num_sms.setOnLongClickListener(this);
    }

    /**
     * The views are looked up once per root view, marked by the COMMON_VIEW_INIT tag. Later calls
     * repaint only when mNeedReloadSkin is set.
     */
    private void setupCommonView(View v, SkinHorizData skin, SkinCommonData commonData) {
        if (v.getTag(COMMON_VIEW_INIT) == null) {
            mDisplayT9orWords = (TextImageButton) v.findViewById(R.id.btn_displayt9orwords);
            mDisplayUnderPanelButton = (TextImageButton) v.findViewById(R.id.isdisplay_dialpadunder);
            mDisplayBottomView = v.findViewById(R.id.display_bottom);

            initCommonViewSkin(skin, commonData);
            v.setTag(COMMON_VIEW_INIT, new Object());
        } else {
            if (mNeedReloadSkin) {
                initCommonViewSkin(skin, commonData);
            }

        }

    }

    /**
     * Also registers the click listeners, so the toggle and panel buttons respond only after this
     * has run once.
     */
    private void initCommonViewSkin(SkinHorizData skin, SkinCommonData commonData) {
        mDisplayT9orWords.setOnClickListener(this);
        mDisplayT9orWords.setScaleType(commonData.scaleType);
        mDisplayT9orWords.setImageDrawable(skin.hAndAbcResId);
        mDisplayT9orWords.setColor(commonData.barTitleColor);
        mDisplayT9orWords.setBackgroundColor(commonData.backgroundColor);

        mDisplayUnderPanelButton.setOnClickListener(this);
        mDisplayUnderPanelButton.setScaleType(commonData.scaleType);
        mDisplayUnderPanelButton.setImageDrawable(skin.hidet9);
        mDisplayUnderPanelButton.setColor(commonData.barTitleColor);

        mDisplayBottomView.setBackgroundColor(commonData.backgroundColor);
    }

    public void initHoriQwertySkin(SkinHorizData skin, SkinCommonData commonData) {
        mDigits_h_words.setBackgroundDrawable(skin.hInputResId);
        mDigits_h_words.setTextColor(commonData.barTitleColor);
    }

    /**
     * ht9BgResId is indexed by digit from 0 to 9, so the skin array needs at least ten entries.
     */
    public void initHoriT9Skin(SkinHorizData skin, SkinCommonData skinCommonData) {
        // 键盘背景
        mT9Board.setBackgroundColor(skinCommonData.backgroundColor);
        mDigits_h.setBackgroundDrawable(skin.hInputResId);
        mDigits_h.setTextColor(skinCommonData.barTitleColor);

        // 键盘按键
        DialerContactsActivity.setBgAndScalType(mView_h_num0, skinCommonData);
        mView_h_num0.setImageDrawable(skin.ht9BgResId[0]);
        DialerContactsActivity.setBgAndScalType(mView_h_num1, skinCommonData);
        mView_h_num1.setImageDrawable(skin.ht9BgResId[1]);
        DialerContactsActivity.setBgAndScalType(mView_h_num2, skinCommonData);
        mView_h_num2.setImageDrawable(skin.ht9BgResId[2]);
        DialerContactsActivity.setBgAndScalType(mView_h_num3, skinCommonData);
        mView_h_num3.setImageDrawable(skin.ht9BgResId[3]);
        DialerContactsActivity.setBgAndScalType(mView_h_num4, skinCommonData);
        mView_h_num4.setImageDrawable(skin.ht9BgResId[4]);
        DialerContactsActivity.setBgAndScalType(mView_h_num5, skinCommonData);
        mView_h_num5.setImageDrawable(skin.ht9BgResId[5]);
        DialerContactsActivity.setBgAndScalType(mView_h_num6, skinCommonData);
        mView_h_num6.setImageDrawable(skin.ht9BgResId[6]);
        DialerContactsActivity.setBgAndScalType(mView_h_num7, skinCommonData);
        mView_h_num7.setImageDrawable(skin.ht9BgResId[7]);
        DialerContactsActivity.setBgAndScalType(mView_h_num8, skinCommonData);
        mView_h_num8.setImageDrawable(skin.ht9BgResId[8]);
        DialerContactsActivity.setBgAndScalType(mView_h_num9, skinCommonData);
        mView_h_num9.setImageDrawable(skin.ht9BgResId[9]);

        DialerContactsActivity.setBgAndScalType(mView_h_num_dial, skinCommonData);
        mView_h_num_dial.setImageDrawable(skin.hcallResId);
        DialerContactsActivity.setBgAndScalType(mView_h_num_star, skinCommonData);
        mView_h_num_star.setImageDrawable(skin.hstarResId);
        DialerContactsActivity.setBgAndScalType(mView_h_num_del, skinCommonData);
        mView_h_num_del.setImageDrawable(skin.hdelResId);
        DialerContactsActivity.setBgAndScalType(mView_h_num_sms, skinCommonData);
        mView_h_num_sms.setImageDrawable(skin.hsmsResId);
        mBtnHDialTextShowArea.setTextColor(skinCommonData.barTitleColor);
    }

    /**
     * Builds only an ACTION_DOWN event and calls onKeyDown directly on the active field. The
     * field's key listener then inserts the character or, for KEYCODE_DEL, deletes.
     */
    private void keyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        if(mIsT9) {
            mDigits_h.onKeyDown(keyCode, event);
        }else {
            mDigits_h_words.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // While the call log is shown with bit 0x10 of mBatchOperationType set, every click,
        // including the mode toggle, only shows this notice. For example, 0x12 & 0x10 = 0x10
        // blocks input, while 0x02 & 0x10 = 0 lets it through.
        if(mActivity.mListStatus == DialerContactsActivity.ListStatus.ENUM_SHOW_CALL_LOG
                && (mActivity.mBatchOperationType & 0x10) != 0) {
            AlertDialog.Builder builders = new AlertDialog.Builder(mActivity);
            AlertDialog alert = builders.setMessage("批量删除通话记录时不可查询!")
                    .setNegativeButton("确定", null).create();
            alert.show();
        } else if(KeyboardVertFrag.mViewIdKeyCodeMap != null && KeyboardVertFrag.mViewIdKeyCodeMap.containsKey(viewId)) {
            v.performHapticFeedback(
                    HapticFeedbackConstants.KEYBOARD_TAP);
            keyPressed(KeyboardVertFrag.mViewIdKeyCodeMap.get(viewId));
        } else {
            switch (v.getId()) {
                case R.id.dial_btn_h_delete: {
                    v.performHapticFeedback(
                            HapticFeedbackConstants.KEYBOARD_TAP);
                    keyPressed(KeyEvent.KEYCODE_DEL);
                    break;
                }
                case R.id.dial_btn_h_dial:
                case R.id.dial_btn_h_send_msg: {
                    mActivity.onClick(v);
                    break;
                }
                // Opens the activity's button window, passing true only while the cloud contact
                // list is shown.
                case R.id.isdisplay_dialpadunder: {
                    if (mActivity.mListStatus == DialerContactsActivity.ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
                        mActivity.showButtonWindow(true);
                    } else {
                        mActivity.showButtonWindow(false);
                    }
                    break;
                }
                // The mode is flipped first and switchKeyboard is called with animGone true, so
                // the code below sets board visibility through the animations.
                case R.id.btn_displayt9orwords: {
                    if (mSkinCommon != null) {
                        mActivity.playPhone(mActivity.player, mSkinCommon.def_ussd, mActivity.ussdPlayerId, mSkinCommon.ussd);
                    }
                    mIsT9 = !mIsT9;
                    switchKeyboard(mIsT9, mSkin, mSkinCommon, true);

                    // Switching to QWERTY shows the board and slides it in; the shared animation
                    // listener hides the T9 board when the slide ends.
                    if (!mIsT9) {

                        if (mAnimationVerticalAllwordVisible == null) {
                            mAnimationVerticalAllwordVisible = AnimationUtils.loadAnimation(
                                    mActivity, R.anim.slide_vertical_words_visible);
                            mAnimationVerticalAllwordVisible
                                    .setAnimationListener(mAnimationBeforeFreshListener);
                        }
                        mQwertyBoard.setVisibility(View.VISIBLE);
                        mQwertyBoard.startAnimation(mAnimationVerticalAllwordVisible);
                    } else {

                        // Switching back to T9 slides the QWERTY board out if the panel is shown.
                        // Otherwise it does at once what the animation end handler would do: send
                        // message 9 and show the T9 board.
                        if (mIsDisplayUnderPanel) {
                            if (mAnimationVerticalAllwordGone == null) {
                                mAnimationVerticalAllwordGone = AnimationUtils.loadAnimation(
                                        mActivity, R.anim.slide_vertical_words_gone);
                                mAnimationVerticalAllwordGone
                                        .setAnimationListener(mAnimationBeforeFreshListener);
                            }
                            mQwertyBoard.startAnimation(mAnimationVerticalAllwordGone);
                        } else {
                            mActivity.sendMessageToHandler(9);
                            mQwertyBoard.setVisibility(View.GONE);
                            mT9Board.setVisibility(View.VISIBLE);
                        }
                    }
                    // 记住t9横竖的状态
                    mPueferenceUtil.save("is_t9_vertial", mIsT9);
                    // Toggling the mode always leaves the panel marked as shown.
                    if (!mIsDisplayUnderPanel) {
                        mIsDisplayUnderPanel = true;
                    }
                    break;
                }
            }
        }

    }

    /**
     * Touches on digits, star and delete are passed to the activity. Returning false lets the
     * click and long-click listeners still fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.dial_btn_num_h_1:
            case R.id.dial_btn_num_h_2:
            case R.id.dial_btn_num_h_3:
            case R.id.dial_btn_num_h_4:
            case R.id.dial_btn_num_h_5:
            case R.id.dial_btn_num_h_6:
            case R.id.dial_btn_num_h_7:
            case R.id.dial_btn_num_h_8:
            case R.id.dial_btn_num_h_9:
            case R.id.dial_btn_h_xing:
            case R.id.dial_btn_num_h_0:
            case R.id.dial_btn_h_delete:
                mActivity.onTouch(v, event);
                break;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }



    /**
     * Long press on star types '#', on 0 types '+', and on delete clears the number field; the
     * other listed keys go to the activity. Returning true consumes the long press, so no click
     * follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.dial_btn_num_h_1:
            case R.id.dial_btn_num_h_2:
            case R.id.dial_btn_num_h_3:
            case R.id.dial_btn_num_h_4:
            case R.id.dial_btn_num_h_5:
            case R.id.dial_btn_num_h_6:
            case R.id.dial_btn_num_h_7:
            case R.id.dial_btn_num_h_8:
            case R.id.dial_btn_num_h_9:
            case R.id.dial_btn_h_dial:
            case R.id.dial_btn_h_send_msg:{
                mActivity.onLongClick(v);
                break;
            }
            case R.id.dial_btn_h_xing: {
                keyPressed(KeyEvent.KEYCODE_POUND);
                break;
            }
            case R.id.dial_btn_num_h_0: {
                keyPressed(KeyEvent.KEYCODE_PLUS);
                break;
            }
            case R.id.dial_btn_h_delete: {
                if (mDigits_h.getText().length() > 0) {
                    mDigits_h.setText("");
                }
                break;
            }
        }
        return true;
    }

    /**
     * Hides both boards only if one is visible and the flag is set. Clearing the flag lets the
     * next tap on a field reopen the panel.
     */
    public void setKeypadInVisible() {
        if ((mT9Board.getVisibility() == View.VISIBLE || mQwertyBoard.getVisibility() == View.VISIBLE)
                && mIsDisplayUnderPanel) {
            mT9Board.setVisibility(View.GONE);
            mQwertyBoard.setVisibility(View.GONE);
            mIsDisplayUnderPanel = false;
        }
    }

    /**
     * Shared by both slide animations. At the end it reads mIsT9, which onClick flipped before
     * starting the animation, to decide which board stays visible.
     */
    private Animation.AnimationListener mAnimationBeforeFreshListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mActivity.sendMessageToHandler(9);
            if (mIsT9) {
                mQwertyBoard.clearAnimation();
                mQwertyBoard.setVisibility(View.GONE);
                mT9Board.setVisibility(View.VISIBLE);
            } else {
                mT9Board.clearAnimation();
                mT9Board.setVisibility(View.GONE);
                mQwertyBoard.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The area text is shown only in T9 mode; in QWERTY mode the call is ignored.
     */
    public void setArea(String area) {
        if(mIsT9) {
            mBtnHDialTextShowArea.setText(area);
        }
    }

}
