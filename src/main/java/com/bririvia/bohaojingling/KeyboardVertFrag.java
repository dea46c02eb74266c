package com.bririvia.bohaojingling;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.drawable.ColorDrawable;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.skin.GetSkinResource;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.widget.DialpadEditText;
import com.bririvia.bohaojingling.widget.InterceptFrameLayout;
import com.bririvia.bohaojingling.widget.TextImageButton;

import java.util.HashMap;

public class KeyboardVertFrag extends Fragment implements OnClickListener, OnTouchListener, OnKeyListener,
        OnLongClickListener, OnSharedPreferenceChangeListener {
    /**
     * Log tag for the focus-change messages written by both input fields.
     */
    private static final String TAG = "KeyboardVertFrag";
    private static final boolean D = false;
    // Vertical
    public static final int KEY_IS_INIT = R.id.dial_buttons_T9;
    /**
     * Looked up once in onCreateView and used only to pass the activity in as its listener.
     */
    private InterceptFrameLayout mKeyboardeVertical;
    /**
     * Root view returned by onCreateView; every pad lookup and the one-shot layout listener in
     * switchKeyboard go through it, so none of them may run before onCreateView.
     */
    private View mKeyVert;

    /**
     * True when the pad-switch button sits on the right; read from "keypad_at_right" (default
     * true) in onCreate and refreshed by onSharedPreferenceChanged, but the buttons only move when
     * controlDisplayImageButtonForT9OrAllwords is next called.
     */
    public boolean mKeypadAtRight;

    /**
     * Containers of the two pads; each stays null until its stub is inflated and the matching init
     * method has looked it up, which is why the visibility changes check them for null.
     */
    private View mAllWordPad;
    private View mT9DialPad;
    private TextImageButton mBtnSendMsg;
    /**
     * Text view for the number's home area, filled by setArea; it lives in the T9 pad only.
     */
    private TextView mBtnDialTextShowArea;
    /**
     * Skin currently applied; replaced by changeSkin and by the first switchKeyboard into each
     * pad, and read at release time by the pad-switch buttons' touch handlers.
     */
    public SkinVertyData mSkin;
    /**
     * Pad-switch buttons come in a right and a left copy on each pad;
     * controlDisplayImageButtonForT9OrAllwords keeps exactly one of the active pad's pair visible.
     */
    public TextImageButton mChangeDialPadT9_vertical_right;
    public TextImageButton mChangeDialPadT9_vertical_left;
    public TextImageButton mChangeDialPadAllWord_vertical_right;
    public TextImageButton mChangeDialPadAllWord_vertical_left;
    /**
     * Slide animations created on first use by animAllwordRight and animAllwordLeft and kept for
     * reuse.
     */
    private Animation mAnimationRightAllwordVisible;
    private Animation mAnimationRightAllwordGone;
    private Animation mAnimationLeftAllwordVisible;
    private Animation mAnimationLeftAllwordGone;

    /**
     * Input field of the T9 pad; keyPressed, getFilterText and the T9 branches of initFilterText
     * and setFilterText read or write it.
     */
    private DialpadEditText mDigits;
    /**
     * Input field of the A-to-Z pad, given a QwertyKeyListener so synthesized letter key codes
     * become characters.
     */
    private DialpadEditText mDigits_words_vertical;
    /**
     * Refers to the same view as mView_v_dial, both being found by R.id.dial_btn_dial; this field
     * is the ImageButton view of it.
     */
    private ImageButton mBtnDial;
    private TextImageButton mView_v_num1;
    private TextImageButton mView_v_num2;
    private TextImageButton mView_v_num3;
    private TextImageButton mView_v_num4;
    private TextImageButton mView_v_num5;
    private TextImageButton mView_v_num6;
    private TextImageButton mView_v_num7;
    private TextImageButton mView_v_num8;
    private TextImageButton mView_v_num9;
    private TextImageButton mView_v_num0;
    private TextImageButton mView_v_num_dial;
    private TextImageButton mView_v_num_star;
    private TextImageButton mView_v_num_del;
    private TextImageButton mView_v_num_sms;
    private TextImageButton mView_v_dial;// dial
    private TextImageButton mView_v_wordA;
    private TextImageButton mView_v_wordB;
    private TextImageButton mView_v_wordC;
    private TextImageButton mView_v_wordD;
    private TextImageButton mView_v_wordE;
    private TextImageButton mView_v_wordF;
    private TextImageButton mView_v_wordG;
    private TextImageButton mView_v_wordH;
    private TextImageButton mView_v_wordI;
    private TextImageButton mView_v_wordJ;
    private TextImageButton mView_v_wordK;
    private TextImageButton mView_v_wordL;
    private TextImageButton mView_v_wordM;
    private TextImageButton mView_v_wordN;
    private TextImageButton mView_v_wordO;
    private TextImageButton mView_v_wordP;
    private TextImageButton mView_v_wordQ;
    private TextImageButton mView_v_wordR;
    private TextImageButton mView_v_wordS;
    private TextImageButton mView_v_wordT;
    private TextImageButton mView_v_wordU;
    private TextImageButton mView_v_wordV;
    private TextImageButton mView_v_wordW;
    private TextImageButton mView_v_wordX;
    private TextImageButton mView_v_wordY;
    private TextImageButton mView_v_wordZ;
    private TextImageButton mView_v_word_del;
    /**
     * Host activity, cast in onCreate; hosting this fragment in any other activity fails there
     * with a ClassCastException.
     */
    private DialerContactsActivity mActivity;
    public SkinCommonData mSkinCommonData;
    /**
     * Skin loader created on the first switchKeyboard call and reused afterwards.
     */
    private GetSkinResource mResource;
    /**
     * Stubs for the T9 and A-to-Z pads; inflating one replaces it in the hierarchy with the pad
     * layout.
     */
    private ViewStub mT9viewSub;
    private ViewStub mABCviewSub;
    /**
     * 当前是否为T9键盘.
     */
    public boolean mIsT9 = true;
    private boolean mNeedReloadSkin = false;
    /**
     * Preference access used for "keypad_at_right", "is_t9_vertial", "ishavesound" and
     * "keyboard_packagename".
     */
    private PreferenceUtil mPreferenceUtil;

    /**
     * Listener for a pad slide animation: when the slide ends it posts message 9 to the activity's
     * handler and hides whichever pad mIsT9 says is no longer current, so mIsT9 must already name
     * the new pad when the animation starts.
     */
    private Animation.AnimationListener mAnimationBeforeFreshListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation anim) {
        }

        @Override
        public void onAnimationRepeat(Animation anim) {
        }

        @Override
        public void onAnimationEnd(Animation anim) {
            mActivity.sendMessageToHandler(9);
            if (!mIsT9) {
                // clearAnimation comes before setVisibility(GONE) because a view still holding an
                // animation can otherwise stay drawn in its animated state after being marked
                // gone.
                mT9DialPad.clearAnimation();
                mT9DialPad.setVisibility(View.GONE);
            } else {
                mAllWordPad.clearAnimation();
                mAllWordPad.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Key-tone setting read from "ishavesound" in onCreate, defaulting to 0.
     */
    private int mIsHaveTone;

    /**
     * Set when a pad stub is inflated; onCreateView clears both again before returning, so later
     * inits rely on their findViewById null check rather than on these flags.
     */
    private boolean IsInflateT9 = false;
    private boolean IsInflateWords = false;

    /**
     * Maps each key button id to the key code it types; onClick consults it before its own switch,
     * so any id added here is handled as a plain key press and skips the switch. Example: a tap on
     * dial_btn_num7 looks up KEYCODE_7 and keyPressed sends a key-down for it to the active field.
     */
    public static HashMap<Integer, Integer> mViewIdKeyCodeMap = new HashMap<>();
    static {
        mViewIdKeyCodeMap.put(R.id.dial_btn_num1, KeyEvent.KEYCODE_1);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num2, KeyEvent.KEYCODE_2);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num3, KeyEvent.KEYCODE_3);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num4, KeyEvent.KEYCODE_4);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num5, KeyEvent.KEYCODE_5);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num6, KeyEvent.KEYCODE_6);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num7, KeyEvent.KEYCODE_7);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num8, KeyEvent.KEYCODE_8);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num9, KeyEvent.KEYCODE_9);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num0, KeyEvent.KEYCODE_0);

        // The _h_ ids map to the same digit codes as the portrait buttons, so either set of views
        // types the same characters.
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_1, KeyEvent.KEYCODE_1);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_2, KeyEvent.KEYCODE_2);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_3, KeyEvent.KEYCODE_3);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_4, KeyEvent.KEYCODE_4);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_5, KeyEvent.KEYCODE_5);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_6, KeyEvent.KEYCODE_6);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_7, KeyEvent.KEYCODE_7);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_8, KeyEvent.KEYCODE_8);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_9, KeyEvent.KEYCODE_9);
        mViewIdKeyCodeMap.put(R.id.dial_btn_num_h_0, KeyEvent.KEYCODE_0);

        mViewIdKeyCodeMap.put(R.id.dial_btn_A, KeyEvent.KEYCODE_A);
        mViewIdKeyCodeMap.put(R.id.dial_btn_B, KeyEvent.KEYCODE_B);
        mViewIdKeyCodeMap.put(R.id.dial_btn_C, KeyEvent.KEYCODE_C);
        mViewIdKeyCodeMap.put(R.id.dial_btn_D, KeyEvent.KEYCODE_D);
        mViewIdKeyCodeMap.put(R.id.dial_btn_E, KeyEvent.KEYCODE_E);
        mViewIdKeyCodeMap.put(R.id.dial_btn_F, KeyEvent.KEYCODE_F);
        mViewIdKeyCodeMap.put(R.id.dial_btn_G, KeyEvent.KEYCODE_G);
        mViewIdKeyCodeMap.put(R.id.dial_btn_H, KeyEvent.KEYCODE_H);
        mViewIdKeyCodeMap.put(R.id.dial_btn_I, KeyEvent.KEYCODE_I);
        mViewIdKeyCodeMap.put(R.id.dial_btn_J, KeyEvent.KEYCODE_J);
        mViewIdKeyCodeMap.put(R.id.dial_btn_K, KeyEvent.KEYCODE_K);
        mViewIdKeyCodeMap.put(R.id.dial_btn_L, KeyEvent.KEYCODE_L);
        mViewIdKeyCodeMap.put(R.id.dial_btn_M, KeyEvent.KEYCODE_M);
        mViewIdKeyCodeMap.put(R.id.dial_btn_N, KeyEvent.KEYCODE_N);
        mViewIdKeyCodeMap.put(R.id.dial_btn_O, KeyEvent.KEYCODE_O);
        mViewIdKeyCodeMap.put(R.id.dial_btn_P, KeyEvent.KEYCODE_P);
        mViewIdKeyCodeMap.put(R.id.dial_btn_Q, KeyEvent.KEYCODE_Q);
        mViewIdKeyCodeMap.put(R.id.dial_btn_R, KeyEvent.KEYCODE_R);
        mViewIdKeyCodeMap.put(R.id.dial_btn_S, KeyEvent.KEYCODE_S);
        mViewIdKeyCodeMap.put(R.id.dial_btn_T, KeyEvent.KEYCODE_T);
        mViewIdKeyCodeMap.put(R.id.dial_btn_U, KeyEvent.KEYCODE_U);
        mViewIdKeyCodeMap.put(R.id.dial_btn_V, KeyEvent.KEYCODE_V);
        mViewIdKeyCodeMap.put(R.id.dial_btn_W, KeyEvent.KEYCODE_W);
        mViewIdKeyCodeMap.put(R.id.dial_btn_X, KeyEvent.KEYCODE_X);
        mViewIdKeyCodeMap.put(R.id.dial_btn_Y, KeyEvent.KEYCODE_Y);
        mViewIdKeyCodeMap.put(R.id.dial_btn_Z, KeyEvent.KEYCODE_Z);

        // The T9 delete button dial_btn_delete is not in the map, so onClick's switch handles it;
        // both star buttons type KEYCODE_STAR.
        mViewIdKeyCodeMap.put(R.id.btn_delete, KeyEvent.KEYCODE_DEL);
        mViewIdKeyCodeMap.put(R.id.dial_btn_xing, KeyEvent.KEYCODE_STAR);
        mViewIdKeyCodeMap.put(R.id.dial_btn_h_xing, KeyEvent.KEYCODE_STAR);
    };

    /**
     * Stores the bundle as the fragment arguments; onCreateView reads them without a null check,
     * so the bundle passed here must not be null.
     */
    public static KeyboardVertFrag newInstance(Bundle bundle) {
        KeyboardVertFrag f = new KeyboardVertFrag();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Reads the saved keypad position, active pad and key-tone setting before any view exists, so
     * onCreateView can build only the pad that was last in use.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (DialerContactsActivity) getActivity();
        mPreferenceUtil = PreferenceUtil.getInstance(mActivity);
        mKeypadAtRight = mPreferenceUtil.getBoolean("keypad_at_right", true);
        mIsT9 = mPreferenceUtil.getBoolean("is_t9_vertial", true);
        mIsHaveTone = mPreferenceUtil.getInt("ishavesound", 0);
        // The listener registered here acts only on "keypad_at_right" (see
        // onSharedPreferenceChanged); a change to "is_t9_vertial" made elsewhere does not update
        // mIsT9.
        mPreferenceUtil.registerOnSharedPreferenceChangeListener("keypad_at_right", this);

    }

    /**
     * Public entry for reskinning; delegates to initAllSkin, which rebuilds both pads with the new
     * skin.
     */
    public void changeSkin(SkinVertyData skin, SkinCommonData skincommondata) {
        initAllSkin(skin, skincommondata);
    }

    /**
     * Acts only on ACTION_VIEW or ACTION_DIAL intents whose URI has the tel scheme; for those it
     * forces the T9 pad and writes the number into it, while a null intent, a null URI or any
     * other action leaves the keypad unchanged. Example: ACTION_DIAL with tel:5551234 switches to
     * T9 and hands "5551234" to setFormattedDigits.
     */
    public void formatDigitInput(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Uri uri = intent.getData();
            if (Intent.ACTION_VIEW.equals(action)) {
                if ((uri != null) && ("tel".equals(uri.getScheme()))) {
                    String data = uri.getSchemeSpecificPart();
                    // The switch comes first because setFilterText writes to whichever field mIsT9
                    // selects, so without it a dialed number could land in the A-to-Z field.
                    changeKeyBoard2FitDial();
                    setFormattedDigits(data);
                }
            } else if (Intent.ACTION_DIAL.equals(action)) {
                if ((uri != null) && ("tel".equals(uri.getScheme()))) {
                    String data = uri.getSchemeSpecificPart();
                    changeKeyBoard2FitDial();
                    setFormattedDigits(data);
                }
            }
        }
    }

    /**
     * mIsT9 is set before switchKeyboard runs because switchKeyboard never updates it itself, yet
     * the button placement and text restore it triggers read mIsT9; nothing happens when the T9
     * pad is already current.
     */
    public void changeKeyBoard2FitDial() {
        if (!mIsT9) {
            mIsT9 = true;
            switchKeyboard(mIsT9, mSkin, false);
        }
    }

    /**
     * Strips the string down to its dialable network portion, formats it, and writes it to the
     * active field only if something is left. Example: "555-1234" becomes "5551234" before
     * formatting; an empty result leaves the field as it was, and in T9 mode a result longer than
     * 20 characters is also dropped by setFilterText.
     */
    protected void setFormattedDigits(String data) {
        // strip the non-dialable numbers out of the data string
        String dialString = PhoneNumberUtils.extractNetworkPortion(data);
        dialString = PhoneNumberUtils.formatNumber(dialString);
        if (!TextUtils.isEmpty(dialString)) {
            setFilterText(dialString);
        }
    }

    /**
     * Inflates the keypad root and only the pad that mIsT9 names, applies the activity's current
     * skins to it, then consumes the arguments: a "DATA" intent becomes dial digits and an "input"
     * string becomes the filter text. The other pad stays an uninflated stub until switchKeyboard
     * or initAllSkin needs it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mKeyVert = inflater.inflate(R.layout.key_vert, container, false);

        mKeyboardeVertical = (InterceptFrameLayout) mKeyVert.findViewById(R.id.keypad_vertical);
        // 将触摸事件设给主界面
        mKeyboardeVertical.setListener(mActivity);
        mT9viewSub = (ViewStub) mKeyVert.findViewById(R.id.viewsub_dialpad);
        mABCviewSub = (ViewStub) mKeyVert.findViewById(R.id.viewsub_allwords);
        // Skins are taken from the activity's fields, so the activity must have loaded them before
        // this fragment creates its view.
        mSkin = ((DialerContactsActivity) getActivity()).mVertySkin;
        mSkinCommonData = ((DialerContactsActivity) getActivity()).mSkinCommon;
        // The stub is inflated here at most once per view creation; the init method then finds the
        // pad by id.
        if (mIsT9) {
            if (!IsInflateT9) {
                IsInflateT9 = true;
                mT9viewSub.inflate();
            }
            initT9Layout(mSkin, mSkinCommonData);
        } else {
            if (!IsInflateWords) {
                IsInflateWords = true;
                mABCviewSub.inflate();
            }
            initAllwordsLayout(mSkin, mSkinCommonData);
        }

        // Fragment的参数
        Bundle args = getArguments();
        // The intent is removed after use so that a later onCreateView with the same arguments,
        // for example after the view is recreated, does not prefill the number a second time.
        if (args.containsKey("DATA")) {
            Intent intent = args.getParcelable("DATA");
            formatDigitInput(intent);
            args.remove("DATA");
        }
        // The "input" string is applied after any DATA intent, so when both are present the input
        // text replaces the dialed number.
        String input = args.getString("input");
        if (input != null) {
            setFilterText(input);
        }
        // init the buttons
        if (!mKeypadAtRight) {
            // Positions the pad-switch buttons only when the keypad is on the left; in the
            // right-hand case they keep the visibility they have after inflation.
            controlDisplayImageButtonForT9OrAllwords(mKeypadAtRight);
        }
        // Clearing isloadT9 and isloadAbc makes the first switchKeyboard into either pad after
        // each view creation reload that pad's skin data and re-run its layout init against the
        // new views.
        IsInflateT9 = IsInflateWords = isloadAbc = isloadT9 = false;
        return mKeyVert;
    }

    /**
     * Finds the T9 pad, inflating its stub first if the pad is not in the hierarchy yet, then
     * looks up its buttons, skins them and attaches listeners. The order matters: skinning and
     * listener setup dereference the button fields that initKeypadVertical fills.
     */
    private void initT9Layout(SkinVertyData skin, SkinCommonData skinCommondata) {
        mT9DialPad = mKeyVert.findViewById(R.id.dial_buttons_T9);
        // A null result means the stub has not been inflated; inflating only then avoids calling
        // inflate on a stub that has already been replaced, which ViewStub rejects with an
        // exception.
        if (null == mT9DialPad) {
            mT9viewSub.inflate();
            IsInflateT9 = true;
            mT9DialPad = mKeyVert.findViewById(R.id.dial_buttons_T9);
        }
        initKeypadVertical();
        initVerticalT9Skin(skin, skinCommondata);
        setupKeypadVertical();
    }

    /**
     * Same sequence as initT9Layout for the A-to-Z pad: find or inflate the pad, look up its
     * buttons, skin them, attach listeners.
     */
    private void initAllwordsLayout(SkinVertyData skin, SkinCommonData skinCommondata) {
        mAllWordPad = mKeyVert.findViewById(R.id.dial_buttons_allwords);
        if (null == mAllWordPad) {
            mABCviewSub.inflate();
            IsInflateWords = true;
            mAllWordPad = mKeyVert.findViewById(R.id.dial_buttons_allwords);
        }
        initKeypadPortraitAllwords();
        initVerticalAllwordsSkin(skin, skinCommondata);
        setupKeypadPortraitAllwords();
    }

    /**
     * Rebuilds both pads with a new skin and shows the one the "is_t9_vertial" preference names;
     * the preference, not mIsT9, picks the visible pad here. Building both inflates whichever stub
     * was still pending, so afterwards neither pad is created lazily any more.
     */
    private void initAllSkin(SkinVertyData skin, SkinCommonData skinCommondata) {
        boolean isT9 = mPreferenceUtil.getBoolean("is_t9_vertial", true);
        mSkinCommonData = skinCommondata;
        mSkin = skin;
        if (isT9) {
            initAllwordsLayout(skin, skinCommondata);
            initT9Layout(skin, skinCommondata);
            if (mT9DialPad != null)
                mT9DialPad.setVisibility(View.VISIBLE);
            if (mAllWordPad != null)
                mAllWordPad.setVisibility(View.GONE);
        } else {
            initT9Layout(skin, skinCommondata);
            initAllwordsLayout(skin, skinCommondata);
            if (mT9DialPad != null)
                mT9DialPad.setVisibility(View.GONE);
            if (mAllWordPad != null)
                mAllWordPad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Per-pad flags, true once switchKeyboard has loaded that pad's skin data since the view was
     * last created.
     */
    boolean isloadT9 = false, isloadAbc = false;

    /**
     * Shows the T9 pad when isT9 is true, otherwise the A-to-Z pad, and saves the choice to
     * "is_t9_vertial". The caller must set mIsT9 to the same value first, because this method does
     * not change it while controlDisplayImageButtonForT9OrAllwords and the deferred initFilterText
     * both read it. With needAnim false the visibilities flip at once and the activity refreshes
     * its search display; with needAnim true the visibilities are not touched here.
     */
    public void switchKeyboard(boolean isT9, SkinVertyData data, boolean needAnim) {
        // A null skin is replaced with an empty SkinVertyData so the skin loader always receives
        // an object.
        if (null == data) {
            data = new SkinVertyData();
        }
        // Name of the selected keyboard skin package, "local" when none is saved; passed to the
        // skin loader.
        String fileName = mPreferenceUtil.getString("keyboard_packagename", "local");
        if (null == mResource) {
            mResource = new GetSkinResource(mActivity);
        }
        mPreferenceUtil.save("is_t9_vertial", isT9);
        if (isT9) {
            // Skin data is loaded only on the first switch into a pad since the view was created;
            // later switches just flip visibility and focus.
            if (!isloadT9) {
                isloadT9 = true;
                mSkin = mResource.getVertT9SkinData(data, mActivity, fileName);
                initT9Layout(data, mSkinCommonData);
            }
            if (mNeedReloadSkin) {
                mNeedReloadSkin = false;
            }
            if (!needAnim) {
                if (mAllWordPad != null)
                    mAllWordPad.setVisibility(View.GONE);
                if (mT9DialPad != null)
                    mT9DialPad.setVisibility(View.VISIBLE);
                mActivity.freshSearchDisplay();
            }
            // Focus moves to the newly active field so hardware key input lands there.
            mDigits.requestFocus();
        } else {
            if (!isloadAbc) {
                isloadAbc = true;
                mSkin = mResource.getVertABCSkinData(data, mActivity, fileName);
                initAllwordsLayout(mSkin, mSkinCommonData);
            }
            if (mNeedReloadSkin) {
                mNeedReloadSkin = false;
            }
            if (!needAnim) {
                if (mT9DialPad != null)
                    mT9DialPad.setVisibility(View.GONE);
                if (mAllWordPad != null)
                    mAllWordPad.setVisibility(View.VISIBLE);
                mActivity.freshSearchDisplay();
            }
            mDigits_words_vertical.requestFocus();
        }
        // The saved input is restored only after the next layout pass, once the newly shown pad is
        // laid out; the listener removes itself so it runs once per switch.
        mKeyVert.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 等待布局加载完毕后再更新历史输入的关键字
            @Override
            public void onGlobalLayout() {
                initFilterText();// 历史输入关键字初始化
                mKeyVert.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Shows the left or right pad-switch button of the now-active pad according to
        // mKeypadAtRight.
        controlDisplayImageButtonForT9OrAllwords(mKeypadAtRight);
    }

    /**
     * Wires the A-to-Z pad: its field gets the activity's qwerty text watcher and a
     * QwertyKeyListener, and every letter and delete button routes clicks, touches, keys and long
     * clicks to this fragment.
     */
    private void setupKeypadPortraitAllwords() {
        // No auto-text and no capitalization, so a synthesized KEYCODE_A inserts a lowercase "a".
        final QwertyKeyListener qwertyKeyListener = QwertyKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE);

        // Consuming every touch keeps the field from its own touch handling, so a tap can neither
        // move the cursor nor open the system input method; text enters through the pad's buttons
        // or from code.
        mDigits_words_vertical.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        // 设置输入监听
        mDigits_words_vertical.removeTextChangedListener(mActivity.mTextWatcherQwerty);
        // The watcher is removed right before it is added because this setup runs again on every
        // rebuild of the pad (initAllSkin, switchKeyboard); without the removal each rebuild would
        // register another copy and each edit would run the search once more.
        mDigits_words_vertical.addTextChangedListener(mActivity.mTextWatcherQwerty);
        mDigits_words_vertical.setKeyListener(qwertyKeyListener);

        // Pressed-state feedback for the pad-switch buttons: the pressed image on ACTION_DOWN, the
        // skin's normal image on ACTION_UP or ACTION_CANCEL. Returning false lets the click
        // listener still fire.
        OnTouchListener mButtonTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextImageButton btn = (TextImageButton) v;
                int id = event.getAction();
                switch (id) {
                case MotionEvent.ACTION_DOWN:
                    btn.setImageResource(R.drawable.button_pressed);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // mSkin is read when the finger lifts, so a skin change made after setup is
                    // picked up here.
                    btn.setImageDrawable(mSkin.vAndAbcResId_normal);
                    break;
                default:
                    break;
                }
                return false;
            }
        };

        mChangeDialPadAllWord_vertical_right.setOnClickListener(this);
        mChangeDialPadAllWord_vertical_right.setOnTouchListener(mButtonTouchListener);

        mChangeDialPadAllWord_vertical_left.setOnClickListener(this);
        mChangeDialPadAllWord_vertical_left.setOnTouchListener(mButtonTouchListener);

        // Every letter button gets the same four listeners: onClick types its mapped letter,
        // onTouch forwards the event to the activity, onKey passes hardware keys through, and
        // onLongClick types "*" for A only.
        mView_v_wordA.setOnClickListener(this);
        mView_v_wordA.setOnTouchListener(this);
        mView_v_wordA.setOnKeyListener(this);
        mView_v_wordA.setOnLongClickListener(this);

        mView_v_wordB.setOnClickListener(this);
        mView_v_wordB.setOnTouchListener(this);
        mView_v_wordB.setOnKeyListener(this);
        mView_v_wordB.setOnLongClickListener(this);

        mView_v_wordC.setOnClickListener(this);
        mView_v_wordC.setOnTouchListener(this);
        mView_v_wordC.setOnKeyListener(this);
        mView_v_wordC.setOnLongClickListener(this);

        mView_v_wordD.setOnClickListener(this);
        mView_v_wordD.setOnTouchListener(this);
        mView_v_wordD.setOnKeyListener(this);
        mView_v_wordD.setOnLongClickListener(this);

        mView_v_wordE.setOnClickListener(this);
        mView_v_wordE.setOnTouchListener(this);
        mView_v_wordE.setOnKeyListener(this);
        mView_v_wordE.setOnLongClickListener(this);

        mView_v_wordF.setOnClickListener(this);
        mView_v_wordF.setOnTouchListener(this);
        mView_v_wordF.setOnKeyListener(this);
        mView_v_wordF.setOnLongClickListener(this);

        mView_v_wordG.setOnClickListener(this);
        mView_v_wordG.setOnTouchListener(this);
        mView_v_wordG.setOnKeyListener(this);
        mView_v_wordG.setOnLongClickListener(this);

        mView_v_wordH.setOnClickListener(this);
        mView_v_wordH.setOnTouchListener(this);
        mView_v_wordH.setOnKeyListener(this);
        mView_v_wordH.setOnLongClickListener(this);

        mView_v_wordI.setOnClickListener(this);
        mView_v_wordI.setOnTouchListener(this);
        mView_v_wordI.setOnKeyListener(this);
        mView_v_wordI.setOnLongClickListener(this);

        mView_v_wordJ.setOnClickListener(this);
        mView_v_wordJ.setOnTouchListener(this);
        mView_v_wordJ.setOnKeyListener(this);
        mView_v_wordJ.setOnLongClickListener(this);

        mView_v_wordK.setOnClickListener(this);
        mView_v_wordK.setOnTouchListener(this);
        mView_v_wordK.setOnKeyListener(this);
        mView_v_wordK.setOnLongClickListener(this);

        mView_v_wordL.setOnClickListener(this);
        mView_v_wordL.setOnTouchListener(this);
        mView_v_wordL.setOnKeyListener(this);
        mView_v_wordL.setOnLongClickListener(this);

        mView_v_wordM.setOnClickListener(this);
        mView_v_wordM.setOnTouchListener(this);
        mView_v_wordM.setOnKeyListener(this);
        mView_v_wordM.setOnLongClickListener(this);

        mView_v_wordN.setOnClickListener(this);
        mView_v_wordN.setOnTouchListener(this);
        mView_v_wordN.setOnKeyListener(this);
        mView_v_wordN.setOnLongClickListener(this);

        mView_v_wordO.setOnClickListener(this);
        mView_v_wordO.setOnTouchListener(this);
        mView_v_wordO.setOnKeyListener(this);
        mView_v_wordO.setOnLongClickListener(this);

        mView_v_wordP.setOnClickListener(this);
        mView_v_wordP.setOnTouchListener(this);
        mView_v_wordP.setOnKeyListener(this);
        mView_v_wordP.setOnLongClickListener(this);

        mView_v_wordQ.setOnClickListener(this);
        mView_v_wordQ.setOnTouchListener(this);
        mView_v_wordQ.setOnKeyListener(this);
        mView_v_wordQ.setOnLongClickListener(this);

        mView_v_wordR.setOnClickListener(this);
        mView_v_wordR.setOnTouchListener(this);
        mView_v_wordR.setOnKeyListener(this);
        mView_v_wordR.setOnLongClickListener(this);

        mView_v_wordS.setOnClickListener(this);
        mView_v_wordS.setOnTouchListener(this);
        mView_v_wordS.setOnKeyListener(this);
        mView_v_wordS.setOnLongClickListener(this);

        mView_v_wordT.setOnClickListener(this);
        mView_v_wordT.setOnTouchListener(this);
        mView_v_wordT.setOnKeyListener(this);
        mView_v_wordT.setOnLongClickListener(this);

        mView_v_wordU.setOnClickListener(this);
        mView_v_wordU.setOnTouchListener(this);
        mView_v_wordU.setOnKeyListener(this);
        mView_v_wordU.setOnLongClickListener(this);

        mView_v_wordV.setOnClickListener(this);
        mView_v_wordV.setOnTouchListener(this);
        mView_v_wordV.setOnKeyListener(this);
        mView_v_wordV.setOnLongClickListener(this);

        mView_v_wordW.setOnClickListener(this);
        mView_v_wordW.setOnTouchListener(this);
        mView_v_wordW.setOnKeyListener(this);
        mView_v_wordW.setOnLongClickListener(this);

        mView_v_wordX.setOnClickListener(this);
        mView_v_wordX.setOnTouchListener(this);
        mView_v_wordX.setOnKeyListener(this);
        mView_v_wordX.setOnLongClickListener(this);

        mView_v_wordY.setOnClickListener(this);
        mView_v_wordY.setOnTouchListener(this);
        mView_v_wordY.setOnKeyListener(this);
        mView_v_wordY.setOnLongClickListener(this);

        mView_v_wordZ.setOnClickListener(this);
        mView_v_wordZ.setOnTouchListener(this);
        mView_v_wordZ.setOnKeyListener(this);
        mView_v_wordZ.setOnLongClickListener(this);

        // The delete button gets the same listeners, but onTouch does not forward btn_delete, so
        // only its click (one backspace) and long click (clear the field) have an effect.
        mView_v_word_del.setOnClickListener(this);
        mView_v_word_del.setOnKeyListener(this);
        mView_v_word_del.setOnLongClickListener(this);
        mView_v_word_del.setOnTouchListener(this);
    }

    /**
     * Wires the T9 pad like the A-to-Z pad, plus the dial and send-message buttons whose clicks
     * and long clicks go to the activity; no key listener is set on the digit field here, unlike
     * the A-to-Z field.
     */
    private void setupKeypadVertical() {
        // Same pressed-image handling as the A-to-Z pad's switch buttons.
        OnTouchListener mButtonTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextImageButton btn = (TextImageButton) v;
                int id = event.getAction();
                switch (id) {
                case MotionEvent.ACTION_DOWN:
                    btn.setImageResource(R.drawable.button_pressed);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    btn.setImageDrawable(mSkin.vAndAbcResId_normal);
                    break;
                default:
                    break;
                }
                return false;
            }
        };
        mChangeDialPadT9_vertical_right.setOnClickListener(this);
        mChangeDialPadT9_vertical_right.setOnTouchListener(mButtonTouchListener);

        mChangeDialPadT9_vertical_left.setOnClickListener(this);
        mChangeDialPadT9_vertical_left.setOnTouchListener(mButtonTouchListener);

        // Swallows touches on the digit field for the same reason as on the A-to-Z field.
        mDigits.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }

        });
        // 设置输入监听
        mDigits.removeTextChangedListener(mActivity.mTextWatcher);
        // Removed just before being added so repeated setup leaves a single registration of the
        // activity's T9 watcher.
        mDigits.addTextChangedListener(mActivity.mTextWatcher);

        // mBtnDial is the same view as mView_v_dial, so the click listener set here is set again
        // on that view at the end of this method.
        mBtnDial.setOnClickListener(this);
        mBtnSendMsg.setOnClickListener(this);
        mBtnSendMsg.setOnLongClickListener(this);

        mView_v_num0.setOnClickListener(this);
        mView_v_num0.setOnTouchListener(this);
        mView_v_num0.setOnKeyListener(this);
        mView_v_num0.setOnLongClickListener(this);

        mView_v_num1.setOnClickListener(this);
        mView_v_num1.setOnTouchListener(this);
        mView_v_num1.setOnLongClickListener(this);
        mView_v_num1.setOnKeyListener(this);

        mView_v_num2.setOnClickListener(this);
        mView_v_num2.setOnTouchListener(this);
        mView_v_num2.setOnKeyListener(this);
        mView_v_num2.setOnLongClickListener(this);

        mView_v_num3.setOnClickListener(this);
        mView_v_num3.setOnTouchListener(this);
        mView_v_num3.setOnKeyListener(this);
        mView_v_num3.setOnLongClickListener(this);

        mView_v_num4.setOnClickListener(this);
        mView_v_num4.setOnTouchListener(this);
        mView_v_num4.setOnKeyListener(this);
        mView_v_num4.setOnLongClickListener(this);

        mView_v_num5.setOnClickListener(this);
        mView_v_num5.setOnTouchListener(this);
        mView_v_num5.setOnKeyListener(this);
        mView_v_num5.setOnLongClickListener(this);

        mView_v_num6.setOnClickListener(this);
        mView_v_num6.setOnTouchListener(this);
        mView_v_num6.setOnKeyListener(this);
        mView_v_num6.setOnLongClickListener(this);

        mView_v_num7.setOnClickListener(this);
        mView_v_num7.setOnTouchListener(this);
        mView_v_num7.setOnKeyListener(this);
        mView_v_num7.setOnLongClickListener(this);

        mView_v_num8.setOnClickListener(this);
        mView_v_num8.setOnTouchListener(this);
        mView_v_num8.setOnKeyListener(this);
        mView_v_num8.setOnLongClickListener(this);

        mView_v_num9.setOnClickListener(this);
        mView_v_num9.setOnTouchListener(this);
        mView_v_num9.setOnKeyListener(this);
        mView_v_num9.setOnLongClickListener(this);

        mView_v_num_star.setOnClickListener(this);
        mView_v_num_star.setOnTouchListener(this);
        mView_v_num_star.setOnKeyListener(this);
        mView_v_num_star.setOnLongClickListener(this);

        // The delete key has no key listener; its touches are still forwarded to the activity by
        // onTouch.
        mView_v_num_del.setOnClickListener(this);
        mView_v_num_del.setOnLongClickListener(this);
        mView_v_num_del.setOnTouchListener(this);

        // A long press on dial is forwarded to the activity by onLongClick.
        mView_v_dial.setOnLongClickListener(this);
        mView_v_dial.setOnClickListener(this);
    }

    /**
     * Looks up every T9 button inside mT9DialPad, so mT9DialPad must already be set; an id missing
     * from the layout leaves its field null and fails later in skinning or setup.
     */
    private void initKeypadVertical() {
        View v = mT9DialPad;
        mChangeDialPadT9_vertical_right = (TextImageButton) v.findViewById(R.id.displaypanelT9_right);
        mChangeDialPadT9_vertical_left = (TextImageButton) v.findViewById(R.id.displaypanelT9_left);

        mDigits = (DialpadEditText) v.findViewById(R.id.digits);
        // The focus listener only logs the change.
        mDigits.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean arg1) {
                Log.d(TAG, "mDigits onFocusChange: " + view + " " + arg1);
            }
        });

        mBtnDialTextShowArea = (TextView) v.findViewById(R.id.dial_btn_showarea);
        mBtnSendMsg = (TextImageButton) v.findViewById(R.id.dial_btn_send_msg);

        mView_v_num0 = (TextImageButton) v.findViewById(R.id.dial_btn_num0);
        mView_v_num1 = (TextImageButton) v.findViewById(R.id.dial_btn_num1);
        mView_v_num2 = (TextImageButton) v.findViewById(R.id.dial_btn_num2);
        mView_v_num3 = (TextImageButton) v.findViewById(R.id.dial_btn_num3);
        mView_v_num4 = (TextImageButton) v.findViewById(R.id.dial_btn_num4);
        mView_v_num5 = (TextImageButton) v.findViewById(R.id.dial_btn_num5);
        mView_v_num6 = (TextImageButton) v.findViewById(R.id.dial_btn_num6);
        mView_v_num7 = (TextImageButton) v.findViewById(R.id.dial_btn_num7);
        mView_v_num8 = (TextImageButton) v.findViewById(R.id.dial_btn_num8);
        mView_v_num9 = (TextImageButton) v.findViewById(R.id.dial_btn_num9);
        mView_v_num_star = (TextImageButton) v.findViewById(R.id.dial_btn_xing);
        mView_v_num_del = (TextImageButton) v.findViewById(R.id.dial_btn_delete);
        // Both assignments resolve R.id.dial_btn_dial to the same view, seen once as a
        // TextImageButton and once as an ImageButton.
        mView_v_dial = (TextImageButton) v.findViewById(R.id.dial_btn_dial);
        mBtnDial = (ImageButton) v.findViewById(R.id.dial_btn_dial);
    }

    /**
     * Looks up the A-to-Z field and buttons inside mAllWordPad, which must already be set.
     */
    private void initKeypadPortraitAllwords() {
        View v = mAllWordPad;
        mDigits_words_vertical = (DialpadEditText) v.findViewById(R.id.digits_words_vertical);
        mDigits_words_vertical.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean arg1) {
                Log.d(TAG, "mDigits_words_vertical onFocusChange: " + view + " " + arg1);
            }
        });

        mChangeDialPadAllWord_vertical_right = (TextImageButton) v.findViewById(R.id.displaypanelAllWord_right);
        mChangeDialPadAllWord_vertical_left = (TextImageButton) v.findViewById(R.id.displaypanelAllWord_left);
        mView_v_wordA = (TextImageButton) v.findViewById(R.id.dial_btn_A);
        mView_v_wordB = (TextImageButton) v.findViewById(R.id.dial_btn_B);
        mView_v_wordC = (TextImageButton) v.findViewById(R.id.dial_btn_C);
        mView_v_wordD = (TextImageButton) v.findViewById(R.id.dial_btn_D);
        mView_v_wordE = (TextImageButton) v.findViewById(R.id.dial_btn_E);
        mView_v_wordF = (TextImageButton) v.findViewById(R.id.dial_btn_F);
        mView_v_wordG = (TextImageButton) v.findViewById(R.id.dial_btn_G);
        mView_v_wordH = (TextImageButton) v.findViewById(R.id.dial_btn_H);
        mView_v_wordI = (TextImageButton) v.findViewById(R.id.dial_btn_I);
        mView_v_wordJ = (TextImageButton) v.findViewById(R.id.dial_btn_J);
        mView_v_wordK = (TextImageButton) v.findViewById(R.id.dial_btn_K);
        mView_v_wordL = (TextImageButton) v.findViewById(R.id.dial_btn_L);
        mView_v_wordM = (TextImageButton) v.findViewById(R.id.dial_btn_M);
        mView_v_wordN = (TextImageButton) v.findViewById(R.id.dial_btn_N);
        mView_v_wordO = (TextImageButton) v.findViewById(R.id.dial_btn_O);
        mView_v_wordP = (TextImageButton) v.findViewById(R.id.dial_btn_P);
        mView_v_wordQ = (TextImageButton) v.findViewById(R.id.dial_btn_Q);
        mView_v_wordR = (TextImageButton) v.findViewById(R.id.dial_btn_R);
        mView_v_wordS = (TextImageButton) v.findViewById(R.id.dial_btn_S);
        mView_v_wordT = (TextImageButton) v.findViewById(R.id.dial_btn_T);
        mView_v_wordU = (TextImageButton) v.findViewById(R.id.dial_btn_U);
        mView_v_wordV = (TextImageButton) v.findViewById(R.id.dial_btn_V);
        mView_v_wordW = (TextImageButton) v.findViewById(R.id.dial_btn_W);
        mView_v_wordX = (TextImageButton) v.findViewById(R.id.dial_btn_X);
        mView_v_wordY = (TextImageButton) v.findViewById(R.id.dial_btn_Y);
        mView_v_wordZ = (TextImageButton) v.findViewById(R.id.dial_btn_Z);

        mView_v_word_del = (TextImageButton) v.findViewById(R.id.btn_delete);
    }

    /**
     * Init the vertical T9 keypad skin
     * 
     * @param skinData
     * @param skinCommondata
     */
    public void initVerticalT9Skin(SkinVertyData skinData, SkinCommonData skinCommondata) {
        // Index i of vt9BgResId is the image of digit key i, so the array needs at least ten
        // entries; each key first gets the common background and scale type, then its own image.
        DialerContactsActivity.setBgAndScalType(mView_v_num0, skinCommondata);
        mView_v_num0.setImageDrawable(skinData.vt9BgResId[0]);

        DialerContactsActivity.setBgAndScalType(mView_v_num1, skinCommondata);
        mView_v_num1.setImageDrawable(skinData.vt9BgResId[1]);

        DialerContactsActivity.setBgAndScalType(mView_v_num2, skinCommondata);
        mView_v_num2.setImageDrawable(skinData.vt9BgResId[2]);

        DialerContactsActivity.setBgAndScalType(mView_v_num3, skinCommondata);
        mView_v_num3.setImageDrawable(skinData.vt9BgResId[3]);

        DialerContactsActivity.setBgAndScalType(mView_v_num4, skinCommondata);
        mView_v_num4.setImageDrawable(skinData.vt9BgResId[4]);

        DialerContactsActivity.setBgAndScalType(mView_v_num5, skinCommondata);
        mView_v_num5.setImageDrawable(skinData.vt9BgResId[5]);

        DialerContactsActivity.setBgAndScalType(mView_v_num6, skinCommondata);
        mView_v_num6.setImageDrawable(skinData.vt9BgResId[6]);

        DialerContactsActivity.setBgAndScalType(mView_v_num7, skinCommondata);
        mView_v_num7.setImageDrawable(skinData.vt9BgResId[7]);

        DialerContactsActivity.setBgAndScalType(mView_v_num8, skinCommondata);
        mView_v_num8.setImageDrawable(skinData.vt9BgResId[8]);

        DialerContactsActivity.setBgAndScalType(mView_v_num9, skinCommondata);
        mView_v_num9.setImageDrawable(skinData.vt9BgResId[9]);
        // The dial button is skinned twice in this method, here as mBtnDial and below as
        // mView_v_dial, both times with vcallResId.
        DialerContactsActivity.setBgAndScalType(mBtnDial, skinCommondata);

        mBtnDial.setImageDrawable(skinData.vcallResId);// call
        // The field's text and the switch buttons' labels all use barTitleColor.
        mDigits.setBackgroundDrawable(skinData.vInputResId);
        mDigits.setTextColor(skinCommondata.barTitleColor);

        DialerContactsActivity.setBgAndScalType(mChangeDialPadT9_vertical_right, skinCommondata);
        mChangeDialPadT9_vertical_right.setImageDrawable(skinData.vAndAbcResId_normal);
        mChangeDialPadT9_vertical_right.setColor(skinCommondata.barTitleColor);

        // The whole pad behind the keys is filled with the common background colour.
        mT9DialPad.setBackgroundDrawable(new ColorDrawable(skinCommondata.backgroundColor));

        DialerContactsActivity.setBgAndScalType(mChangeDialPadT9_vertical_left, skinCommondata);
        mChangeDialPadT9_vertical_left.setImageDrawable(skinData.vAndAbcResId_normal);
        mChangeDialPadT9_vertical_left.setColor(skinCommondata.barTitleColor);

        DialerContactsActivity.setBgAndScalType(mView_v_dial, skinCommondata);
        mView_v_dial.setImageDrawable(skinData.vcallResId);// call

        DialerContactsActivity.setBgAndScalType(mView_v_num_star, skinCommondata);
        mView_v_num_star.setImageDrawable(skinData.vstarResId);// star

        DialerContactsActivity.setBgAndScalType(mView_v_num_del, skinCommondata);
        mView_v_num_del.setImageDrawable(skinData.vt9delResId);// del

        DialerContactsActivity.setBgAndScalType(mBtnSendMsg, skinCommondata);
        mBtnSendMsg.setImageDrawable(skinData.vsmsResId);// sendMsg
        mBtnDialTextShowArea.setTextColor(skinCommondata.barTitleColor);// 号码归属地
    }

    /**
     * Init the vertical all-words keypad skin
     * 
     * @param skinData
     * @param skinCommondata
     */
    public void initVerticalAllwordsSkin(SkinVertyData skinData, SkinCommonData skinCommondata) {
        // Indexes 0 to 25 of abcBgResId are the images for A to Z, so the array needs at least 26
        // entries. A key gets a visible label only when needSetText contains its lowercase letter;
        // otherwise the label is cleared and the image alone shows.
        DialerContactsActivity.setBgAndScalType(mView_v_wordA, skinCommondata);
        mView_v_wordA.setImageDrawable(skinData.abcBgResId[0]);
        if (skinData.needSetText.contains("a")) {
            // A is labelled "A*" because a long press on A types a star (see onLongClick).
            mView_v_wordA.setText("A*");
            mView_v_wordA.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordA.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordB, skinCommondata);
        mView_v_wordB.setImageDrawable(skinData.abcBgResId[1]);
        if (skinData.needSetText.contains("b")) {
            mView_v_wordB.setText("B");
            mView_v_wordB.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordB.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordC, skinCommondata);
        mView_v_wordC.setImageDrawable(skinData.abcBgResId[2]);
        if (skinData.needSetText.contains("c")) {
            mView_v_wordC.setText("C");
            mView_v_wordC.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordC.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordD, skinCommondata);
        mView_v_wordD.setImageDrawable(skinData.abcBgResId[3]);
        if (skinData.needSetText.contains("d")) {
            mView_v_wordD.setText("D");
            mView_v_wordD.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordD.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordE, skinCommondata);
        mView_v_wordE.setImageDrawable(skinData.abcBgResId[4]);
        if (skinData.needSetText.contains("e")) {
            mView_v_wordE.setText("E");
            mView_v_wordE.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordE.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordF, skinCommondata);
        mView_v_wordF.setImageDrawable(skinData.abcBgResId[5]);
        if (skinData.needSetText.contains("f")) {
            mView_v_wordF.setText("F");
            mView_v_wordF.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordF.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordG, skinCommondata);
        mView_v_wordG.setImageDrawable(skinData.abcBgResId[6]);
        if (skinData.needSetText.contains("g")) {
            mView_v_wordG.setText("G");
            mView_v_wordG.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordG.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordH, skinCommondata);
        mView_v_wordH.setImageDrawable(skinData.abcBgResId[7]);
        if (skinData.needSetText.contains("h")) {
            mView_v_wordH.setText("H");
            mView_v_wordH.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordH.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordI, skinCommondata);
        mView_v_wordI.setImageDrawable(skinData.abcBgResId[8]);
        if (skinData.needSetText.contains("i")) {
            mView_v_wordI.setText("I");
            mView_v_wordI.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordI.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordJ, skinCommondata);
        mView_v_wordJ.setImageDrawable(skinData.abcBgResId[9]);
        if (skinData.needSetText.contains("j")) {
            mView_v_wordJ.setText("J");
            mView_v_wordJ.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordJ.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordK, skinCommondata);
        mView_v_wordK.setImageDrawable(skinData.abcBgResId[10]);
        if (skinData.needSetText.contains("k")) {
            mView_v_wordK.setText("K");
            mView_v_wordK.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordK.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordL, skinCommondata);
        mView_v_wordL.setImageDrawable(skinData.abcBgResId[11]);
        if (skinData.needSetText.contains("l")) {
            mView_v_wordL.setText("L");
            mView_v_wordL.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordL.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordM, skinCommondata);
        mView_v_wordM.setImageDrawable(skinData.abcBgResId[12]);
        if (skinData.needSetText.contains("m")) {
            mView_v_wordM.setText("M");
            mView_v_wordM.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordM.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordN, skinCommondata);
        mView_v_wordN.setImageDrawable(skinData.abcBgResId[13]);
        if (skinData.needSetText.contains("n")) {
            mView_v_wordN.setText("N");
            mView_v_wordN.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordN.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordO, skinCommondata);
        mView_v_wordO.setImageDrawable(skinData.abcBgResId[14]);
        if (skinData.needSetText.contains("o")) {
            mView_v_wordO.setText("O");
            mView_v_wordO.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordO.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordP, skinCommondata);
        mView_v_wordP.setImageDrawable(skinData.abcBgResId[15]);
        if (skinData.needSetText.contains("p")) {
            mView_v_wordP.setText("P");
            mView_v_wordP.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordP.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordQ, skinCommondata);
        mView_v_wordQ.setImageDrawable(skinData.abcBgResId[16]);
        if (skinData.needSetText.contains("q")) {
            mView_v_wordQ.setText("Q");
            mView_v_wordQ.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordQ.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordR, skinCommondata);
        mView_v_wordR.setImageDrawable(skinData.abcBgResId[17]);
        if (skinData.needSetText.contains("r")) {
            mView_v_wordR.setText("R");
            mView_v_wordR.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordR.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordS, skinCommondata);
        mView_v_wordS.setImageDrawable(skinData.abcBgResId[18]);
        if (skinData.needSetText.contains("s")) {
            mView_v_wordS.setText("S");
            mView_v_wordS.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordS.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordT, skinCommondata);
        mView_v_wordT.setImageDrawable(skinData.abcBgResId[19]);
        if (skinData.needSetText.contains("t")) {
            mView_v_wordT.setText("T");
            mView_v_wordT.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordT.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordU, skinCommondata);
        mView_v_wordU.setImageDrawable(skinData.abcBgResId[20]);
        if (skinData.needSetText.contains("u")) {
            mView_v_wordU.setText("U");
            mView_v_wordU.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordU.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordV, skinCommondata);
        mView_v_wordV.setImageDrawable(skinData.abcBgResId[21]);
        if (skinData.needSetText.contains("v")) {
            mView_v_wordV.setText("V");
            mView_v_wordV.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordV.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordW, skinCommondata);
        mView_v_wordW.setImageDrawable(skinData.abcBgResId[22]);
        if (skinData.needSetText.contains("w")) {
            mView_v_wordW.setText("W");
            mView_v_wordW.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordW.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordX, skinCommondata);
        mView_v_wordX.setImageDrawable(skinData.abcBgResId[23]);
        if (skinData.needSetText.contains("x")) {
            mView_v_wordX.setText("X");
            mView_v_wordX.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordX.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordY, skinCommondata);
        mView_v_wordY.setImageDrawable(skinData.abcBgResId[24]);
        if (skinData.needSetText.contains("y")) {
            mView_v_wordY.setText("Y");
            mView_v_wordY.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordY.setText("");

        DialerContactsActivity.setBgAndScalType(mView_v_wordZ, skinCommondata);
        mView_v_wordZ.setImageDrawable(skinData.abcBgResId[25]);
        if (skinData.needSetText.contains("z")) {
            mView_v_wordZ.setText("Z");
            mView_v_wordZ.setColor(skinCommondata.barTitleColor);
        } else
            mView_v_wordZ.setText("");

        // The field gets the same input background as the T9 field.
        mDigits_words_vertical.setBackgroundDrawable(skinData.vInputResId);
        mDigits_words_vertical.setTextColor(skinCommondata.barTitleColor);

        DialerContactsActivity.setBgAndScalType(mChangeDialPadAllWord_vertical_right, skinCommondata);
        mChangeDialPadAllWord_vertical_right.setImageDrawable(skinData.vAndAbcResId_normal);
        mChangeDialPadAllWord_vertical_right.setColor(skinCommondata.barTitleColor);

        DialerContactsActivity.setBgAndScalType(mChangeDialPadAllWord_vertical_left, skinCommondata);
        mChangeDialPadAllWord_vertical_left.setImageDrawable(skinData.vAndAbcResId_normal);
        mChangeDialPadAllWord_vertical_left.setColor(skinCommondata.barTitleColor);

        mAllWordPad.setBackgroundColor(skinCommondata.backgroundColor);
        DialerContactsActivity.setBgAndScalType(mView_v_word_del, skinCommondata);
        mView_v_word_del.setImageDrawable(skinData.vabcdelResId);
    }

    /**
     * Loads the right-side show and hide slide animations on the first call only and attaches the
     * listener to both; later calls keep the listener set on that first call.
     */
    private void animAllwordRight(AnimationListener listener) {
        if (null == mAnimationRightAllwordVisible) {
            mAnimationRightAllwordVisible = AnimationUtils.loadAnimation(mActivity, R.anim.slide_right_words_visible);
            mAnimationRightAllwordVisible.setAnimationListener(listener);
            mAnimationRightAllwordGone = AnimationUtils.loadAnimation(mActivity, R.anim.slide_right_words_gone);
            mAnimationRightAllwordGone.setAnimationListener(listener);
        }
    }

    /**
     * Left-side counterpart of animAllwordRight, with the same load-once rule.
     */
    private void animAllwordLeft(AnimationListener listener) {
        if (null == mAnimationLeftAllwordVisible) {
            mAnimationLeftAllwordVisible = AnimationUtils.loadAnimation(mActivity, R.anim.slide_left_words_visible);
            mAnimationLeftAllwordVisible.setAnimationListener(listener);
            mAnimationLeftAllwordGone = AnimationUtils.loadAnimation(mActivity, R.anim.slide_left_words_gone);
            mAnimationLeftAllwordGone.setAnimationListener(listener);
        }
    }

    /**
     * Routes a tap: it is blocked with a dialog during call-log batch deletion, typed into the
     * active field when the id is in mViewIdKeyCodeMap, and otherwise forwarded by id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The dialog, saying searching is unavailable while call records are batch-deleted,
        // appears when the call log is listed and bit 0x10 of mBatchOperationType is set; the tap
        // is dropped so the search filter cannot change.
        if (mActivity.mListStatus == DialerContactsActivity.ListStatus.ENUM_SHOW_CALL_LOG
                && (mActivity.mBatchOperationType & 0x10) != 0) {
            new AlertDialog.Builder(mActivity).setMessage("批量删除通话记录时不可查询!").setNegativeButton("确定", null).create().show();
            return;
        }
        // The map check returns before the switch, so ids in the map never reach it.
        if (mViewIdKeyCodeMap != null && mViewIdKeyCodeMap.containsKey(id)) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            // Example: dial_btn_B maps to KEYCODE_B, and with the A-to-Z pad active the qwerty key
            // listener inserts "b".
            keyPressed(mViewIdKeyCodeMap.get(id));
            return;
        }
        switch (id) {
        // vertical
        case R.id.dial_btn_dial:
        // Dial and send-message clicks are handled entirely by the activity.
        case R.id.dial_btn_send_msg: {
            mActivity.onClick(view);
            break;
        }
        case R.id.displaypanelT9_right:
        case R.id.displaypanelT9_left:
        case R.id.displaypanelAllWord_right:
        // Any pad-switch button opens the activity's button window; the flag is true only while
        // the cloud contact list is shown.
        case R.id.displaypanelAllWord_left: {
            if (mActivity.mListStatus == DialerContactsActivity.ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
                mActivity.showButtonWindow(true);
            } else {
                mActivity.showButtonWindow(false);
            }
            break;
        }
        case R.id.dial_btn_delete:
        // dial_btn_delete reaches this case because it is absent from mViewIdKeyCodeMap; each tap
        // sends one KEYCODE_DEL, removing one character.
        case R.id.btn_delete: {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            keyPressed(KeyEvent.KEYCODE_DEL);
            break;
        }
        default:
        }
    }

    /**
     * Returns the T9 field's text when mIsT9 is true and that field exists, otherwise the A-to-Z
     * field's text, and null when neither applies; with mIsT9 true but mDigits still null the
     * A-to-Z field is read instead.
     */
    public String getFilterText() {
        String filterText = null;
        if (mIsT9 && mDigits != null)
            filterText = mDigits.getText().toString();
        else if (mDigits_words_vertical != null)
            filterText = mDigits_words_vertical.getText().toString();
        return filterText;
    }

    /**
     * Returns the T9 field's text, or "" whenever the A-to-Z pad is active or the T9 field is not
     * built; it never returns null.
     */
    public String getNumFilterText() {
        String filterText = "";
        if (mIsT9 && mDigits != null)
            filterText = mDigits.getText().toString();
        return filterText;
    }

    /**
     * Restores the activity's last input into the active pad's field after a pad switch has been
     * laid out; that field must already exist.
     */
    public void initFilterText() {
        if (mIsT9) {
            // A null saved T9 string, or one longer than 20 characters, is not restored and the
            // field keeps its current text.
            if (mActivity.mInputTextT9 != null && mActivity.mInputTextT9.length() <= 20) {
                mDigits.setText(mActivity.mInputTextT9);
                mDigits.setSelection(mActivity.mInputTextT9.length());
            }
        } else {
            // The qwerty text is restored without a length limit; a null value clears the field
            // and puts the cursor at 0.
            mDigits_words_vertical.setText(mActivity.mInputTextQwerty);
            mDigits_words_vertical
                    .setSelection(mActivity.mInputTextQwerty != null ? mActivity.mInputTextQwerty.length() : 0);
        }
    }

    /**
     * Writes text into the active field and puts the cursor at its end. In T9 mode text over 20
     * characters is ignored, so a 21-character string leaves the field unchanged; null text or a
     * field not yet built is also ignored.
     */
    public void setFilterText(String text) {
        if (mIsT9) {
            if (text != null && text.length() <= 20 && mDigits != null) {
                mDigits.setText(text);
                mDigits.setSelection(text.length());
            }
        } else {
            if (text != null && mDigits_words_vertical != null) {
                mDigits_words_vertical.setText(text);
                mDigits_words_vertical.setSelection(text.length());
            }
        }
    }

    /**
     * Forwards touches on letter, digit, star and T9 delete keys to the activity and always
     * returns false, so the buttons' own pressed states, clicks and long clicks still run.
     */
    @Override
    public boolean onTouch(View view, MotionEvent arg1) {
        switch (view.getId()) {
        case R.id.dial_btn_A:
        case R.id.dial_btn_B:
        case R.id.dial_btn_C:
        case R.id.dial_btn_D:
        case R.id.dial_btn_E:
        case R.id.dial_btn_F:
        case R.id.dial_btn_G:
        case R.id.dial_btn_H:
        case R.id.dial_btn_I:
        case R.id.dial_btn_J:
        case R.id.dial_btn_K:
        case R.id.dial_btn_L:
        case R.id.dial_btn_M:
        case R.id.dial_btn_N:
        case R.id.dial_btn_O:
        case R.id.dial_btn_P:
        case R.id.dial_btn_Q:
        case R.id.dial_btn_R:
        case R.id.dial_btn_S:
        case R.id.dial_btn_T:
        case R.id.dial_btn_U:
        case R.id.dial_btn_V:
        case R.id.dial_btn_W:
        case R.id.dial_btn_X:
        case R.id.dial_btn_Y:
        case R.id.dial_btn_Z:
        case R.id.dial_btn_num1:
        case R.id.dial_btn_num2:
        case R.id.dial_btn_num3:
        case R.id.dial_btn_num4:
        case R.id.dial_btn_num5:
        case R.id.dial_btn_num6:
        case R.id.dial_btn_num7:
        case R.id.dial_btn_num8:
        case R.id.dial_btn_num9:
        case R.id.dial_btn_xing:
        case R.id.dial_btn_num0:
        case R.id.dial_btn_delete: {
            mActivity.onTouch(view, arg1);
            break;
        }
        }// switch

        return false;
    }

    /**
     * Returns false for every key so hardware key events on the buttons get their default
     * handling.
     */
    @Override
    public boolean onKey(View view, int id, KeyEvent event) {
        return false;
    }

    /**
     * Always returns true, which consumes the long press so no click follows it, even for ids not
     * listed below.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
        case R.id.dial_btn_num1:
        case R.id.dial_btn_num2:
        case R.id.dial_btn_num3:
        case R.id.dial_btn_num4:
        case R.id.dial_btn_num5:
        case R.id.dial_btn_num6:
        case R.id.dial_btn_num7:
        case R.id.dial_btn_num8:
        case R.id.dial_btn_num9:
        case R.id.dial_btn_dial:
        case R.id.dial_btn_send_msg: {
            // Long presses on digits 1 to 9, dial and send-message are left to the activity.
            mActivity.onLongClick(view);
            break;
        }
        case R.id.dial_btn_num0:
            // A long press on 0 types "+".
            keyPressed(KeyEvent.KEYCODE_PLUS);
            break;
        case R.id.dial_btn_A:
            // A long press on A types "*", matching the "A*" label set in
            // initVerticalAllwordsSkin.
            keyPressed(KeyEvent.KEYCODE_STAR);
            break;
        case R.id.dial_btn_xing:
            // A long press on star types "#", so one key gives both symbols.
            keyPressed(KeyEvent.KEYCODE_POUND);
            break;
        case R.id.btn_delete:
            // A long press on either delete key clears the whole field; an empty field is left
            // alone so its text watchers are not triggered.
            if (mDigits_words_vertical.getText().length() > 0)
                mDigits_words_vertical.setText("");
            break;
        case R.id.dial_btn_delete:
            if (mDigits.getText().length() > 0)
                mDigits.setText("");
            break;
        }// end switch
        return true;
    }

    /**
     * 控制T9左右键盘的图片button 达到坐右直换.
     * 
     * @param isRight
     */
    public void controlDisplayImageButtonForT9OrAllwords(boolean isRight) {
        // Acts only on the active pad's pair of pad-switch buttons, showing the right copy when
        // isRight is true and the left copy otherwise, and leaves the inactive pad's buttons
        // untouched. The active pad must have been initialized, since its button fields are
        // dereferenced without null checks.
        if (isRight) {
            if (mIsT9) {
                mChangeDialPadT9_vertical_right.setVisibility(View.VISIBLE);
                mChangeDialPadT9_vertical_left.setVisibility(View.GONE);
            } else {
                mChangeDialPadAllWord_vertical_right.setVisibility(View.VISIBLE);
                mChangeDialPadAllWord_vertical_left.setVisibility(View.GONE);
            }
        } else {
            if (mIsT9) {
                mChangeDialPadT9_vertical_right.setVisibility(View.GONE);
                mChangeDialPadT9_vertical_left.setVisibility(View.VISIBLE);
            } else {
                mChangeDialPadAllWord_vertical_right.setVisibility(View.GONE);
                mChangeDialPadAllWord_vertical_left.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a key-down event for the code and hands it straight to the active field's onKeyDown,
     * bypassing focus, so the field's key listener inserts or deletes text and its watchers fire
     * as for a real key; no key-up is sent.
     */
    private void keyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        if (mIsT9)
            mDigits.onKeyDown(keyCode, event);
        else
            mDigits_words_vertical.onKeyDown(keyCode, event);
    }

    /**
     * Keeps mKeypadAtRight in step with the preference; the buttons are not moved here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if ("keypad_at_right".equals(key)) {
            mKeypadAtRight = sp.getBoolean(key, true);
        }
    }

    /**
     * Shows the area text only while the T9 pad is active; in A-to-Z mode the call is ignored.
     */
    public void setArea(String area) {
        if (mIsT9) {
            mBtnDialTextShowArea.setText(area);
        }
    }

}
