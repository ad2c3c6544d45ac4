package com.obdevo.nortavel.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.AppTest;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the expense-entry tests: the entry form opens its pickers on ACTION_UP touches; list popups,
 * toolbar menus, screens answering for a result (the app drops taps quicker than 500 ms after the last one).
 */
public abstract class AccountTestBase extends AppTest {

    AccountCalculatorActivityReplace openCalculator() {
        MainReplaceActivity main = enterMain();
        click(main, R.id.tv_top_account_fragment_main);
        return next(main, AccountCalculatorActivityReplace.class);
    }

    /** The camera writes its photo where the form asked; the form lists it as an attachment. */
    public static void attachPhoto(AccountCalculatorActivityReplace calc) throws Exception {
        RecyclerView list = calc.findViewById(R.id.rv_account_attachment);
        click(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_img));
        tapText(shadowOf(app()).getLatestPopupWindow().getContentView(), "拍照");
        Intent capture = shadowOf(calc).peekNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the file the provider lends is in the form's folder on the external storage
        File file = new File(Environment.getExternalStorageDirectory(), "sscl/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(calc, new Intent());
    }

    /** Taps the view showing the text (an item of a list or grid, say). */
    static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** A finger lifted off a field: the entry form opens its pickers on ACTION_UP. */
    public static void touch(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        pause();
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        idle();
    }

    /** Picks a row of the list popup showing now. */
    static void pickPopup(String text) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue("no popup shows", popup != null && popup.isShowing());
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("the popup has no " + text);
    }

    /** Answers the screen the activity started last for a result, as that screen would. */
    public static Intent answer(Activity activity, Intent result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started from " + activity.getClass().getSimpleName(), request);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        return request;
    }

    /** Hands what a screen started for a result gave back to the screen that started it. */
    static void returnTo(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** What the city list returns for a city of the stand-in's cities.json. */
    public static Intent city(String name, String depthPath) {
        StateZone zone = new StateZone();
        zone.setDepthPath(depthPath);
        return new Intent().putExtra("simple_data", name).putExtra("delivery_entity", zone);
    }

    Account account(String id) {
        return new Gson().fromJson(stored("accountsId", id).get(0), Account.class);
    }

    List<JsonObject> stored(String field, Object value) {
        return Store.where(server.store.array("accounts"), field, value);
    }
}
