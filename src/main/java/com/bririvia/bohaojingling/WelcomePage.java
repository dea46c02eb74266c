/*
 * Shows a swipeable set of pages with a row of dot indicators, in one of two modes chosen by the
 * launching intent's action. With ACTION_HELP it reads a title, drawable ids and matching
 * descriptions from extras, shows the title bar and builds one help page per drawable plus a
 * closing page; any other action gives five fixed intro images. onCreate reads the mode and extras
 * before initWelcomePage builds pages and dots, and onPageSelected then moves the selected dot and
 * reveals the mode's end controls on the last page. In intro mode both entry controls save
 * first_started as false and open DialerContactsActivity.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.adapter.WelcomePageAdapter;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WelcomePage extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Extra keys: INTENT_INT carries an int array of drawable ids and INTENT_STRING a String array
     * of descriptions, which must have at least as many items as the drawable array.
     */
    public final static String INTENT_TITLE = "intent_title";
    public final static String INTENT_INT = "intent_int";
    public final static String INTENT_STRING = "intent_string";
    /**
     * Action that selects help mode; any other action, including none, gives the intro pages.
     */
    public final static String ACTION_HELP = "action_help";

    private ViewPager mWelcomePage;
    private WelcomePageAdapter mWelcomePageAdapter;
    private LayoutInflater mLayoutInflater = null;
    private LinearLayout mContainerSelect = null;
    private Button mBtnComeOn = null;
    private TextView mTvStart = null;
    private LinearLayout mContainerIcon = null;
    private ImageView mWait = null;
    private String mAction = null;
    private int[] mDrawables = null;
    private String[] mDescribes = null;
    private LinearLayout mRootLayout = null;
    private RelativeLayout mTitleBar = null;
    private TextView mTitle = null;
    private String mStrTitle = null;
    private Button mBtnBack = null;
    /**
     * Reassigned by every getHelpViewByResrouce call, so after building they refer to the closing
     * help page's call button and finger image.
     */
    private Button mBtnCall = null;
    private ImageView mIvFinger = null;

    /**
     * One dot per page; onPageSelected indexes it by page position, so its length must equal the
     * number of pages given to the adapter.
     */
    private ImageView[] mImageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_welcome_page);

        Intent intent = getIntent();
        mAction = intent.getAction();
        // Help-mode extras are read here because initWelcomePage tests mDrawables and mDescribes,
        // so this block must run before it.
        if (ACTION_HELP.equals(mAction)) {
            // 获取控件对像
            mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
            mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
            mTitle = (TextView) findViewById(R.id.bar_title);
            // 设置标题
            mStrTitle = intent.getStringExtra(INTENT_TITLE);
            mTitle.setText(mStrTitle);
            mBtnBack = (Button) findViewById(R.id.btn_back);
            mBtnBack.setOnClickListener(this);
            // 获取图片信息
            mDrawables = intent.getIntArrayExtra(INTENT_INT);
            // 获取说明信息
            mDescribes = intent.getStringArrayExtra(INTENT_STRING);
            // 设置背景颜色
            mRootLayout.setBackgroundColor(0xfff1f2f4);
            // 显示标题栏
            mTitleBar.setVisibility(View.VISIBLE);
        }

        initWelcomePage();
    }

    /**
     * Finds the pager and controls, hides the entry button, wait image and icon row so they appear
     * only later, builds the page views for the mode, then adds one dot per page and attaches the
     * adapter.
     */
    private void initWelcomePage() {
        mWelcomePage = (ViewPager) findViewById(R.id.container_viewpage);
        mContainerSelect = (LinearLayout) findViewById(R.id.viewGroup);
        mBtnComeOn = (Button) findViewById(R.id.come_on);
        mTvStart = (TextView) findViewById(R.id.tv_start);
        // The u tag underlines the text.
        mTvStart.setText(Html.fromHtml("<u>直接使用</u>"));
        mTvStart.setOnClickListener(this);
        mWait = (ImageView) findViewById(R.id.wait_for_open);
        mWait.setVisibility(View.GONE);
        mBtnComeOn.setVisibility(View.GONE);
        mBtnComeOn.setOnClickListener(this);
        mContainerIcon = (LinearLayout) findViewById(R.id.container_icon);
        mContainerIcon.setVisibility(View.GONE);

        List<View> lstViews = new ArrayList<View>();

        if (ACTION_HELP.equals(mAction)) {
            // Help pages are built only when both arrays are non-empty; otherwise the list stays
            // empty, no dots are added and the pager has no pages. Each drawable takes the
            // description at the same index, so a shorter description array throws
            // ArrayIndexOutOfBoundsException. Example: 3 drawables and 3 descriptions give 3 pages
            // plus the help_bg page, so 4 dots.
            if ((null != mDrawables && mDrawables.length > 0) && (null != mDescribes && mDescribes.length > 0)) {
                int index = 0;
                for (int draw : mDrawables) {
                    lstViews.add(getHelpViewByResrouce(draw, mDescribes[index]));
                    index++;
                }
                // Built last, so mBtnCall and mIvFinger end up holding this page's button and
                // finger image, which onPageSelected shows on the last page.
                lstViews.add(getHelpViewByResrouce(R.drawable.help_bg, ""));
            }
        } else {
            // Intro mode always has five pages, so the entry controls appear at position 4.
            lstViews.add(getPageByResrouce(R.drawable.page_1));
            lstViews.add(getPageByResrouce(R.drawable.page_2));
            lstViews.add(getPageByResrouce(R.drawable.page_3));
            lstViews.add(getPageByResrouce(R.drawable.page_4));
            lstViews.add(getPageByResrouce(R.drawable.open_background));
        }

        mImageViews = new ImageView[lstViews.size()];
        for (int index = 0; index < lstViews.size(); index++) {
            ImageView imgView = new ImageView(this);
            // Each dot is 15 by 15 pixels with 7 pixels either side; these constructor values are
            // raw pixels, not dp.
            LinearLayout.LayoutParams mLayoutParms = new LinearLayout.LayoutParams(15, 15);
            mLayoutParms.setMargins(7, 0, 7, 0);
            imgView.setLayoutParams(mLayoutParms);
            mImageViews[index] = imgView;

            // The first dot starts selected to match setCurrentItem(0) below.
            if (index == 0) {
                mImageViews[index].setBackgroundResource(R.drawable.select);
            } else {
                mImageViews[index].setBackgroundResource(R.drawable.unselect);
            }

            mContainerSelect.addView(mImageViews[index]);
        }

        mWelcomePageAdapter = new WelcomePageAdapter(lstViews);
        mWelcomePage.setAdapter(mWelcomePageAdapter);
        mWelcomePage.setCurrentItem(0);
        // The listener is attached after setCurrentItem, so the state of page 0 comes from the
        // setup above, not from onPageSelected.
        mWelcomePage.setOnPageChangeListener(this);

    }

    /**
     * Inflates item_welcome_page, whose root must be an ImageView for the cast, and shows res in
     * it.
     */
    private View getPageByResrouce(int res) {
        ImageView imgView = (ImageView) mLayoutInflater.inflate(R.layout.item_welcome_page, null);
        imgView.setImageResource(res);
        return imgView;
    }

    /**
     * Builds one help page from an image and its description. Every page's call button sets
     * RESULT_OK and closes the activity, so the caller learns the user chose to try calling.
     * mBtnCall and mIvFinger are overwritten on each call, leaving only the latest page's views
     * tracked.
     */
    private View getHelpViewByResrouce(int res, String describe) {
        View view = mLayoutInflater.inflate(R.layout.item_help_page, null);
        TextView tvDec = (TextView) view.findViewById(R.id.describe);
        tvDec.setText(describe);
        ImageView iv = (ImageView) view.findViewById(R.id.img_page);
        mBtnCall = (Button) view.findViewById(R.id.try_to_call);

        mBtnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 WelcomePage.this.setResult(RESULT_OK);
                 WelcomePage.this.finish();
            }

        });

        mIvFinger = (ImageView) view.findViewById(R.id.finger);
        iv.setImageResource(res);
        return view;
    }

    /**
     * Reports the activity's foreground time to Umeng analytics, paired with the call in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPageScrollStateChanged(int flag) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Marks the dot at position selected and every other dot unselected. On the last page,
     * position equal to length minus 1, it shows the mode's end controls with anim_gradually_show;
     * on other pages it hides them. Example: with 5 intro pages, position 4 shows the entry button
     * and the icon row, positions 0 to 3 hide them and the wait image.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[position].setBackgroundResource(R.drawable.select);
            if (position != i) {
                mImageViews[i].setBackgroundResource(R.drawable.unselect);
            }

            if (!ACTION_HELP.equals(mAction)) {
                if ((position + 1) == mImageViews.length) {
                    mBtnComeOn.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_gradually_show);
                    // The icon row stays GONE until the listener's onAnimationStart makes it
                    // visible.
                    mContainerIcon.setAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation anim) {
                            mContainerIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {

                        }
                    });
                } else {
                    mContainerIcon.setVisibility(View.GONE);
                    mBtnComeOn.setVisibility(View.GONE);
                    mWait.setVisibility(View.GONE);
                }
            } else {
                // In help mode the intro controls stay hidden on every page.
                mContainerIcon.setVisibility(View.GONE);
                mBtnComeOn.setVisibility(View.GONE);
                mWait.setVisibility(View.GONE);

                // These are the closing page's views, so reaching the last page shows its call
                // button and finger image.
                if ((position + 1) == mImageViews.length) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_gradually_show);
                    mBtnCall.setVisibility(View.VISIBLE);
                    mIvFinger.setVisibility(View.VISIBLE);
                    mBtnCall.setAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {
                            mBtnCall.setVisibility(View.VISIBLE);
                            mIvFinger.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {

                        }
                    });
                } else {
                    // Hides them again when the user swipes back from the last page.
                    mBtnCall.setVisibility(View.GONE);
                    mIvFinger.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Both entry paths save first_started as false and open DialerContactsActivity; they differ in
     * the Umeng event name and the intent action, LOGIN for the button and MAIN for the underlined
     * text. Back only closes the page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.come_on:
                MobclickAgent.onEvent(this, "entrance_login");
                PreferenceUtil.getInstance(this).save("first_started", false);
                Intent intent_login = new Intent(this, DialerContactsActivity.class);
                intent_login.setAction("android.intent.action.LOGIN");
                startActivity(intent_login);
                mBtnComeOn.setVisibility(View.GONE);
                mWait.setVisibility(View.VISIBLE);
                mTvStart.setVisibility(View.GONE);
                // The looping wait animation runs only until the finish call below closes the
                // activity.
                mWait.setImageResource(R.drawable.anim_rotate);
                AnimationDrawable animDrawable = (AnimationDrawable) mWait.getDrawable();
                animDrawable.setOneShot(false);
                animDrawable.start();
                finish();
                break;
            case R.id.tv_start:
                MobclickAgent.onEvent(this, "entrance_direct");
                PreferenceUtil.getInstance(this).save("first_started", false);
                Intent intent = new Intent(this, DialerContactsActivity.class);
                intent.setAction("android.intent.action.MAIN");
                startActivity(intent);
                mBtnComeOn.setVisibility(View.GONE);
                mTvStart.setVisibility(View.GONE);
                mWait.setVisibility(View.VISIBLE);
                mWait.setImageResource(R.drawable.anim_rotate);
                AnimationDrawable anim = (AnimationDrawable) mWait.getDrawable();
                anim.setOneShot(false);
                anim.start();
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
