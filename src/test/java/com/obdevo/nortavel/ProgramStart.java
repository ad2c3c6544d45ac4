/*
 * Walks a new user through the app's start in one Robolectric test, from the guide screen to the
 * main screen, using the helpers and server fixture inherited from AppTest. Each step takes the
 * activity that the previous screen started. That fixes the order: consent, guide pages, splash,
 * login, data loading, then the main screen. The visible texts of each screen go to standard
 * output, and the main screen is also drawn to a PNG. Native graphics mode is needed so that
 * drawing produces real pixels.
 */
package com.obdevo.nortavel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdevo.nortavel.dataLoading.DataLoadingActivity;
import com.obdevo.nortavel.guide.activity.GuidePageActivity;
import com.obdevo.nortavel.guide.activity.SplashActivity;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.user.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): from the launcher to the main screen as a new user goes, against the stand-in
 * server; prints what each screen shows and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart extends AppTest {

    @Test
    public void newUserGoesFromTheLauncherToTheMainScreen() throws IOException {
        GuidePageActivity guide = start(GuidePageActivity.class, new Intent(app(), GuidePageActivity.class));
        // The consent dialog opens as the guide starts, so it has to be taken while it is still
        // the latest dialog, before any other dialog replaces it.
        Dialog privacy = ShadowDialog.getLatestDialog();
        print("privacy consent", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.tv_agree).performClick();
        idle();
        ViewPager pager = guide.findViewById(R.id.pager);
        // Visits every page of the pager without animation. It idles after each page so the work
        // each page change posts runs before the next one.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
        }
        print("guide, last page", guide.getWindow().getDecorView());
        click(guide, R.id.btn_guide_finish);

        SplashActivity splash = next(guide, SplashActivity.class);
        print("splash", splash.getWindow().getDecorView());
        // Advances the main looper's clock by two seconds so that work the splash posted with a
        // delay runs. The next line expects that work to have started login.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        LoginActivity login = next(splash, LoginActivity.class);
        print("login", login.getWindow().getDecorView());
        type(login, R.id.et_login_username, USER);
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.btn_login);
        // Login answers off the main thread, so the test polls. Peeking leaves the queued intent
        // in place for next() to take.
        waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);

        DataLoadingActivity loading = next(login, DataLoadingActivity.class);
        print("loading company data", loading.getWindow().getDecorView());
        waitUntil("the company data", () -> {
            // Each poll first runs the services started so far, then checks whether loading has
            // queued its next activity.
            runStartedServices();
            return shadowOf(loading).peekNextStartedActivity() != null;
        });

        MainReplaceActivity main = next(loading, MainReplaceActivity.class);
        print("main screen", main.getWindow().getDecorView());
        // containsAll ignores order and any other texts on the screen; it only requires that all
        // five tab labels are shown.
        assertTrue(shownTexts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("首页", "订单", "申请", "报销", "我的")));
        screenshot(main, "main-screen.png");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_mine).getVisibility());
    }

    private static void print(String screen, View root) {
        // Prints one line such as "== login: text1 | text2".
        System.out.println("== " + screen + ": " + String.join(" | ", shownTexts(root)));
    }

    /**
     * The decor view must already be laid out, because a zero width or height makes createBitmap
     * throw. The target directory must exist, or opening the stream fails. PNG is lossless, so the
     * quality argument of 100 has no effect.
     */
    static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
