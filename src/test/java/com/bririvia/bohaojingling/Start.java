package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.Servers;
import com.bririvia.bohaojingling.stubs.ShadowHostActivityGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric (not a test; kept out of the default test run):
 * mvn -B clean test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * A fresh install starts WelcomeActivity from the launcher, goes through the intro pages
 * (WelcomePage, "直接使用") to the main screen; a second launch embeds the main screen in
 * WelcomeActivity. Each screen's visible texts are printed and a PNG is written under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        JUnitCore.main(Start.class.getName());
    }

    @Test
    public void start() throws Exception {
        PhoneProviders.register(); Servers.start(); // STAND-INS: the phone's providers and the app's servers
        ShadowHostActivityGroup.install();

        // fresh install: splash, then the embedded main screen opens the intro pages and finishes,
        // which on a phone finishes WelcomeActivity too
        ActivityController<WelcomeActivity> first = launch();
        Intent next = runUntil(first.get());
        if (next == null) {
            show("main screen", first.get(), "start-main.png");
            return;
        }
        if (!WelcomePage.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("unexpected screen: " + next);
        }
        first.pause().stop().destroy();
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class, next).setup().get();
        ViewPager pages = (ViewPager) page.findViewById(R.id.container_viewpage);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1); // the last page offers 直接使用
        idle(5);
        show("intro page (WelcomePage)", page, "start-welcome-page.png");
        page.findViewById(R.id.tv_start).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<DialerContactsActivity> main = Robolectric
                .buildActivity(DialerContactsActivity.class, next).setup();
        idle(10);
        show("main screen after the intro", main.get(), "start-first-run.png");
        main.pause().stop().destroy();

        // after the first run (app closed): the launcher embeds the main screen in WelcomeActivity
        WelcomeActivity welcome = launch().get();
        if (runUntil(welcome) != null) {
            throw new AssertionError("the main screen did not show");
        }
        show("main screen (launcher, after the first run)", welcome, "start-main.png");
    }

    private static ActivityController<WelcomeActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
    }

    /** Runs the main looper until the embedded main screen shows or another screen is started. */
    private static Intent runUntil(WelcomeActivity welcome) {
        for (int i = 0; i < 50; i++) {
            idle(1);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Activity current = welcome.getCurrentActivity();
            if (current instanceof DialerContactsActivity
                    && current.getWindow().getDecorView().getParent() == welcome.findViewById(R.id.container)) {
                idle(5);
                return null;
            }
        }
        throw new AssertionError("the main screen did not show");
    }

    private static void idle(int tenthsOfSecond) {
        for (int i = 0; i < tenthsOfSecond; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(String title, Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        System.out.println("==== " + title);
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog over it:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", png);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- picture: " + file.getAbsolutePath());
    }

    /** Prints the texts of the shown TextViews (buttons too) that lie on the screen. */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
