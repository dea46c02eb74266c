package com.bririvia.bohaojingling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvia.bohaojingling.keyboard.SkbContainer;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.ShadowHostActivityGroup;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Native graphics: TextImageButton sizes its label from real font metrics (all zero in legacy mode). */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    @Before
    public void setUp() {
        PhoneProviders.register();
        ShadowHostActivityGroup.install();
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).save("first_started", false);
    }

    /** The main screen with the keypad of the given layout (1 portrait, 2 landscape). */
    private static DialerContactsActivity start(int orientation) {
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).save("keyboard_layout_orientation", orientation);
        DialerContactsActivity dca = Robolectric.buildActivity(DialerContactsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dca;
    }

    private static String text(View pad, int id) {
        return ((EditText) pad.findViewById(id)).getText().toString();
    }

    /** Portrait T9 pad: keys type digits into the dial field, long-pressing 0 gives '+', delete removes one. */
    @Test
    public void verticalPadTypesIntoDialField() {
        DialerContactsActivity dca = start(1);
        View pad = dca.findViewById(R.id.keypad_vert_container);
        pad.findViewById(R.id.dial_btn_num1).performClick();
        pad.findViewById(R.id.dial_btn_num3).performClick();
        pad.findViewById(R.id.dial_btn_num0).performLongClick();
        assertEquals("13+", text(pad, R.id.digits));
        pad.findViewById(R.id.dial_btn_delete).performClick();
        assertEquals("13", text(pad, R.id.digits));
        // the main screen's search sees the typed text
        assertEquals("13", dca.mInputTextT9);
    }

    /** Landscape pad: T9 keys type digits; after the ABC toggle a tap on the soft keyboard types a letter. */
    @Test
    public void horizontalPadTypesDigitsAndSoftKeyboardLetters() {
        DialerContactsActivity dca = start(2);
        View pad = dca.findViewById(R.id.keypad_hori_container);
        pad.findViewById(R.id.dial_btn_num_h_5).performClick();
        assertEquals("5", text(pad, R.id.digits_h));

        pad.findViewById(R.id.btn_displayt9orwords).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SkbContainer skb = (SkbContainer) pad.findViewById(R.id.skbcontainer);
        skb.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        skb.layout(0, 0, 400, skb.getMeasuredHeight());
        // the first key of the first row is Q
        long now = SystemClock.uptimeMillis();
        skb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 5, 0));
        skb.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 5, 0));
        assertEquals("q", text(pad, R.id.digits_h_allword));
        assertEquals("q", dca.mInputTextQwerty);
    }

    /** Taps 拨打 (the dialog's negative button); its handler runs on the main looper. */
    private static void dial(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Speed dial: long-pressing 2 saves and calls the typed number, 3 refuses an empty one, 2 again calls the saved number. */
    @Test
    public void longPressDigitSavesAndCallsSpeedDial() {
        DialerContactsActivity dca = start(1);
        View pad = dca.findViewById(R.id.keypad_vert_container);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();

        pad.findViewById(R.id.dial_btn_num2).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.quick_dial_text)).setText("10086");
        dial(dialog);
        assertEquals("10086", PreferenceUtil.getInstance(dca).getString("quick_dial_2", null));
        assertEquals("tel:10086", app.getNextStartedActivity().getDataString());

        pad.findViewById(R.id.dial_btn_num3).performLongClick();
        assertEquals("快速拨号 3", ((TextView) dialog.findViewById(R.id.quick_dial_title)).getText().toString());
        dial(dialog);
        assertEquals(dca.getString(R.string.quick_dial_empty), ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());

        pad.findViewById(R.id.dial_btn_num2).performLongClick();
        assertEquals("10086", text(dialog.getWindow().getDecorView(), R.id.quick_dial_text));
        dial(dialog);
        assertEquals("tel:10086", app.getNextStartedActivity().getDataString());
    }
}
