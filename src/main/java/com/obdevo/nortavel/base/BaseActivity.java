/*
 * Screen base class that ties three things together. A Handler whose callback is this activity
 * routes the request messages posted by network subscribers to onStartRequest, onEndRequest,
 * onNoMore and onFatal. A progress dialog built in onCreate is shown and dismissed by those
 * callbacks, and the toolbar views are looked up after every setContentView. toolbar and
 * customTitle stay null until setContentView runs or when the layout lacks them, and subscriptions
 * added to the shared CompositeSubscription are released in onDestroy.
 */
package com.obdevo.nortavel.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.view.ProcessDialog;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens: a handler that turns the request codes of the net subscribers (1000 start,
 * 1001 end, 1002 no more data, 1003 fatal error) into the overridable callbacks below, the subscriptions
 * released with the screen, and the toolbar (id toolbar, with the centred title tv_custom_title) that a
 * layout includes from layout_toolbar.
 */
public class BaseActivity extends AppCompatActivity implements Handler.Callback {

    public Toolbar toolbar;
    public TextView customTitle;
    public View statusBar;
    protected Context context = this;
    protected Gson gson = new Gson();
    /**
     * Built with this activity as its callback and bound to the looper of the thread that
     * constructs the activity, so messages reach handleMessage on that thread.
     */
    protected Handler actionHandler = new Handler(this);
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    protected ProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog gets the same handler the request messages arrive on. Making it not
        // cancelable stops the back key from closing it in the middle of a request.
        dialog = new ProcessDialog(this, actionHandler);
        dialog.setCancelable(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looking the bars up after each content change keeps the fields in step with the current
        // layout.
        findBars();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findBars();
    }

    /**
     * statusBar and customTitle become null when the new layout lacks them, but toolbar keeps its
     * previous value when no Toolbar is found.
     */
    private void findBars() {
        statusBar = findViewById(R.id.status_bar);
        customTitle = (TextView) findViewById(R.id.tv_custom_title);
        View bar = findViewById(R.id.toolbar);
        if (bar instanceof Toolbar) {
            toolbar = (Toolbar) bar;
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled through setTitle with showBack; it behaves
        // like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the title in the toolbar, with the back arrow when showBack is set.
     */
    public void setTitle(CharSequence title, boolean showBack) {
        setTitle(title);
        // When no Toolbar was set as the support action bar, only the title is set and showBack
        // has no effect.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        }
    }

    public void setTitle(@StringRes int title, boolean showBack) {
        setTitle(getString(title), showBack);
    }

    public void updateTitle(String title, boolean showBack) {
        setTitle(title, showBack);
    }

    public void setSubTitle(CharSequence subTitle) {
        if (toolbar != null) {
            toolbar.setSubtitle(subTitle);
        }
    }

    public void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.sure, listener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void closeSoftInput() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void replace(Fragment fragment, @IdRes int containerId) {
        // commitAllowingStateLoss lets the replace go through after onSaveInstanceState instead of
        // throwing, but the change can be lost if the state is later restored.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    protected void replace(Fragment fragment, @IdRes int containerId, String tag) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    protected void onStartRequest(String message) {
        // The dialog is skipped when it is already showing, so overlapping requests do not stack
        // dialogs, and when the activity is finishing. A null or empty message falls back to the
        // loading text.
        if (dialog != null && !dialog.isShowing() && !isFinishing()) {
            dialog.setMessage(TextUtils.isEmpty(message) ? getString(R.string.message_loading) : message);
            dialog.show();
        }
    }

    protected void onEndRequest() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * By default, no more data is treated as the end of a request; subclasses override this to
     * react differently.
     */
    protected void onNoMore() {
        onEndRequest();
    }

    protected void onFatal(int errorCode, String errorMsg, String moreMsg) {
        onEndRequest();
        // The dialog shows errorMsg, or 服务器异常 when it is empty, followed by the code. For example,
        // code 500 with no message reads 错误信息：服务器异常 then 错误代码：500.
        new AlertDialog.Builder(this).setTitle("错误提示")
                .setMessage("错误信息：" + (TextUtils.isEmpty(errorMsg) ? "服务器异常" : errorMsg) + "\n" + "错误代码：" + errorCode)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Constant.MessageCode.REQUEST_START:
                onStartRequest((String) msg.obj);
                break;
            case Constant.MessageCode.REQUEST_END:
                onEndRequest();
                break;
            case Constant.MessageCode.RESULT_NO_MORE:
                onNoMore();
                break;
            case Constant.MessageCode.RESULT_FATAL_ERROR:
                Bundle bundle = msg.getData();
                // A fatal error carries its code in arg1 and its texts in the data Bundle:
                // "not_simple_data" becomes errorMsg and "simple_data" becomes moreMsg.
                onFatal(msg.arg1, bundle.getString("not_simple_data"), bundle.getString("simple_data"));
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first, so no queued callback reaches the dialog after
        // destruction. clear unsubscribes running requests, and the final dismiss closes a dialog
        // still on screen.
        actionHandler.removeCallbacksAndMessages(null);
        subscriptions.clear();
        onEndRequest();
    }
}
