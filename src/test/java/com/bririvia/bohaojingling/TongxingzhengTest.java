/*
 * Signs in through the Tongxingzheng screen under Robolectric. requestCode opens the screen, types
 * a phone number, redirects System.out into a buffer and taps the code button. signIn then reads
 * the code from that buffer, types it, taps the sign-in button and waits until the screen
 * finishes. waitFor is the polling loop that lets replies from network threads reach the main
 * looper, and WelcomeActivityTest reuses both waitFor and signIn. The @Before hook logs out, so
 * every test starts as a visitor.
 */
package com.bririvia.bohaojingling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bririvia.bohaojingling.chat.Client;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.SerializeData;
import com.bririvia.bohaojingling.chat.StorageData;
import com.bririvia.bohaojingling.stubs.Servers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in through the pass screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TongxingzhengTest {

    /** Runs the main looper until done answers true (replies arrive from the network threads). */
    public static <T> T waitFor(Callable<T> done) throws Exception {
        // The 15-second limit is wall-clock time, because the replies come from real threads that
        // the looper's virtual clock does not drive.
        long end = System.currentTimeMillis() + 15000;
        T value;
        // Only null or Boolean.FALSE counts as not done. Any other value ends the loop and is
        // returned, so the same helper serves yes/no checks and value lookups such as the matched
        // code string.
        while ((value = done.call()) == null || Boolean.FALSE.equals(value)) {
            // The deadline is checked before each retry, so a condition that never holds fails
            // with "timed out" instead of hanging the run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs every main-looper task posted so far; the short sleep then gives the
            // network threads time to post the next reply.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value;
    }

    /** Opens the pass screen, asks for a code and reads it from the stand-in's log line, as a user reads the SMS. */
    static Tongxingzheng requestCode(String phone, PrintStream[] restore, ByteArrayOutputStream log) throws Exception {
        // The servers must be running before the screen is built, so the code request has
        // somewhere to go.
        Servers.start();
        Tongxingzheng a = Robolectric.buildActivity(Tongxingzheng.class).setup().get();
        ((EditText) a.findViewById(R.id.tongxingzheng_phone)).setText(phone);
        // requestCode returns with System.out still redirected and the old stream left in this
        // slot, so each caller must put it back in a finally.
        restore[0] = System.out;
        // Autoflush makes each println reach the buffer at once, where the polling regex can see
        // it.
        System.setOut(new PrintStream(log, true));
        // The tap comes after the redirect, so the log line carrying the code is captured.
        a.findViewById(R.id.verifycode_btn).performClick();
        return a;
    }

    /** Signs in as phone through Tongxingzheng; returns the finished screen. */
    public static Tongxingzheng signIn(String phone) throws Exception {
        // Logging out first makes the sign-in start from a visitor state, even if an earlier call
        // left a session behind.
        LocalLogin.getInstance().logout(RuntimeEnvironment.getApplication());
        PrintStream[] out = new PrintStream[1];
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        Tongxingzheng a = requestCode(phone, out, log);
        String code;
        try {
            code = waitFor(() -> {
                // The whole log is searched again on each poll. A line "verify code for
                // 13800000101 is 123456" yields "123456"; with no match the lambda returns null
                // and waiting goes on.
                Matcher m = Pattern.compile("verify code for \\S+ is (\\d+)").matcher(log.toString("UTF-8"));
                return m.find() ? m.group(1) : null;
            });
        } finally {
            // The stream is restored even when waiting times out, so later output is not swallowed
            // by the buffer.
            System.setOut(out[0]);
        }
        ((EditText) a.findViewById(R.id.verifycode)).setText(code);
        a.findViewById(R.id.btn_reg).performClick();
        // The screen finishing is the sign of an accepted code; the rejected case in
        // wrongVerifyCodeKeepsVisitor keeps it open.
        waitFor(() -> a.isFinishing());
        return a;
    }

    @Before
    public void signedOut() {
        LocalLogin.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signInStoresSessionAndStartsUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Tongxingzheng a = signIn("13800000101");

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The session is stored under "key.obj". The checks below require the stored sid to match
        // both LocalLogin and Client, so all three must agree after sign-in.
        SerializeData saved = (SerializeData) new StorageData().readOut(app, "key.obj");
        assertEquals("13800000101", saved.number);
        assertTrue(LocalLogin.getInstance().isLogedin());
        assertEquals(saved.mSid, LocalLogin.getInstance().mSid);
        assertEquals(saved.mSid, Client.getInstance(app).mSid);
        boolean upload = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // With |= the test passes if any one broadcast carries the upload action, whatever
            // else was sent.
            upload |= "com.bririvia.bohaojingling.upload".equals(i.getAction());
        }
        assertTrue(upload);
    }

    @Test
    public void wrongVerifyCodeKeepsVisitor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrintStream[] out = new PrintStream[1];
        Tongxingzheng a;
        try {
            a = requestCode("13800000102", out, new ByteArrayOutputStream());
            // Waiting for this toast confirms the code request was handled before the wrong code
            // is typed. The log buffer here is never read.
            waitFor(() -> app.getString(R.string.get_active_code_wait).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setOut(out[0]);
        }
        ((EditText) a.findViewById(R.id.verifycode)).setText("wrong");
        a.findViewById(R.id.btn_reg).performClick();

        waitFor(() -> app.getString(R.string.active_code_error).equals(ShadowToast.getTextOfLatestToast()));
        // After a rejected code the screen stays open, there is no login, and readOut finds no
        // stored session (null).
        assertFalse(a.isFinishing());
        assertFalse(LocalLogin.getInstance().isLogedin());
        assertNull(new StorageData().readOut(app, "key.obj"));
    }
}
