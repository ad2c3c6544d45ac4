/*
 * Base fragment for photo-taking screens that gives subclasses a shared progress dialog, error
 * dialogs and a subscription container. Background work reports back by posting messages to the
 * handler field. handleMessage turns start and end codes into showing or hiding the progress
 * dialog, and turns a fatal-error code into handleErrorCode, which picks one of two error dialog
 * variants. Subclasses build their layout in createContentView and must store it in contentView
 * before onCreateView returns it. The subscription set is created in onCreate and cleared on
 * progress-dialog cancel and in onDestroy, so onCreate must run before either of those paths.
 */
package com.obdevo.nortavel.photo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.setting.activity.SupportActivity;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.view.ProcessDialog;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.permission.InvokeListener;

import rx.subscriptions.CompositeSubscription;

/**
 * Acts as its own Handler.Callback, so messages sent through the handler field come back to
 * handleMessage on the looper of the thread that constructed this fragment.
 */
public abstract class BaseTakePhotoFragment extends TakePhotoFragment implements Handler.Callback, TakePhoto.TakeResultListener, InvokeListener {


    protected Gson gson = new Gson();
    protected View contentView;
    /**
     * Built with this fragment as callback; because handleMessage returns false, the Handler's own
     * handleMessage still runs after it.
     */
    protected Handler handler = new Handler(this);
    protected CompositeSubscription subscriptions;
    protected ProgressDialog progressDialog;
    /**
     * Built once on first use and reused afterwards; later error calls rewrite its message and
     * listeners instead of creating a new dialog.
     */
    protected AlertDialog errorDialog;


    /**
     * Only the error code is handed to the support screen, as the "simple_data" extra.
     */
    private void startSupportActivity(final String errorMessage, final String errorCode) {
        Intent intent = new Intent(getActivity(), SupportActivity.class);
        intent.putExtra("simple_data", errorCode);
        startActivity(intent);
    }

    /**
     * Dismisses any showing progress dialog first. A non-empty message wins for every code except
     * 3003 and is shown with the support button visible. Code 3003 always goes to the dialog with
     * the support button hidden, using the given message as is. Any other code with a null or
     * empty message falls through the switch and ends in showErrorDialog. Example: code 1000 with
     * "timeout" shows "timeout" with support, while 3003 with "timeout" shows it without support.
     */
    protected void handleErrorCode(int errorCode, final String errorMessage, final String requestId) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (!TextUtils.isEmpty(errorMessage)&&errorCode!=3003) {
            showErrorDialog(errorMessage,requestId);
            return;
        }
        final String errorContent;
        switch (errorCode) {
            case 1000:
                errorContent = "";
                break;

            case 3000:
                errorContent = "";
                break;
            // Returning here skips the shared showErrorDialog call after the switch.
            case 3003:
                showErrorDialogWithRetry(errorMessage,requestId,false);
                return;
            default:
                errorContent = "";
                break;
        }
        showErrorDialog(errorContent,requestId);
    }

    /**
     * Implementations must assign contentView, since onCreateView returns that field; leaving it
     * null gives the fragment no view.
     */
    protected abstract void createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 显示加载对话框，安全模式
     *
     * @param msg message
     */
    protected void showProgress(String msg) {
        // Does nothing when the dialog is missing or already showing, so repeated REQUEST_START
        // messages don't stack; any exception from showing is swallowed.
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                if (!TextUtils.isEmpty(msg)) {
                    progressDialog.setMessage(msg);
                } else {
                    progressDialog.setMessage(getString(R.string.message_loading));
                }
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Convenience form that keeps the support button visible.
     */
    protected void showErrorDialog(String errorContent, String errorCode) {
        showErrorDialogWithRetry(errorContent, errorCode, true);
    }

    /**
     * The retry flag only decides whether the negative button, which opens the support screen, is
     * visible.
     */
    protected void showErrorDialogWithRetry(String errorContent, final String errorCode, final boolean retry) {
        final String content = errorContent;
        // The first call builds the dialog with close, copy and support buttons; every later call
        // takes the else branch.
        if (errorDialog == null)
            errorDialog = new AlertDialog.Builder(getActivity()).setTitle("")
                    .setMessage(content + "\n请稍后再试一次，如果仍有问题，请您联系客服告诉我们以便能尽快解决问题。\n错误代码：" + errorCode)
                    .setPositiveButton(R.string.close, null)
                    .setNeutralButton(R.string.copy_error_code, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CommonUtils.INSTANCE.copyToClipBoard(getActivity(), "", errorCode);
                            Toast.makeText(getActivity(), "错误代码已复制", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startSupportActivity(content, errorCode);
                        }
                    })
                    .create();
        else {
            // On reuse the message and both listeners are replaced so the buttons act on this
            // call's code and content, not the ones captured when the dialog was first built; the
            // positive button stays as built.
            errorDialog.setMessage(content + "\n请稍后再试一次，如果仍有问题，请您联系客服告诉我们以便能尽快解决问题。\n错误代码：" + errorCode);
            errorDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CommonUtils.INSTANCE.copyToClipBoard(getActivity(), "", errorCode);
                    Toast.makeText(getActivity(), "错误代码已复制", Toast.LENGTH_SHORT).show();
                }
            });
            errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startSupportActivity(content, errorCode);
                }
            });
        }
        // Visibility is applied in the show listener because the dialog's buttons can only be
        // looked up once it is shown; re-registering on every call makes the current retry value
        // win.
        errorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                errorDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(retry?View.VISIBLE:View.GONE);
            }
        });
        errorDialog.show();
    }

    /**
     * 隐藏加载对话框，安全模式
     */
    protected void hideProgressSafely() {
        // Same as hideProgress, except that any exception from dismissing is swallowed.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏加载对话框
     */
    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message codes not listed here are ignored.
        switch (msg.what) {
            case Constant.MessageCode.REQUEST_START:
                showProgress((String) msg.obj);
                break;

            case Constant.MessageCode.REQUEST_END:
                hideProgressSafely();
                break;

            // Uses the unguarded hide, so a failure while dismissing propagates from here.
            case Constant.MessageCode.RESULT_NO_MORE:
                hideProgress();
                break;
            // The numeric code travels in arg1, the message text under "not_simple_data" and the
            // id shown as the error code under "simple_data".
            case Constant.MessageCode.RESULT_FATAL_ERROR: {
                int errorCode = msg.arg1;
                Bundle bundle = msg.getData();
                String not_simple_data = bundle.getString("not_simple_data");
                String simple_data = bundle.getString("simple_data");
                handleErrorCode(errorCode, not_simple_data, simple_data);
                break;
            }
        }
        // Returning false lets the Handler go on to its own handleMessage after this one.
        return false;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the cancel listener below or onDestroy can clear it.
        subscriptions = new CompositeSubscription();
        progressDialog = new ProcessDialog(getActivity(), handler);
        // Back-key cancelling is disabled, so the cancel listener below runs only when cancel() is
        // called from code.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Unsubscribes every pending subscription; clear leaves the container usable for
                // new ones.
                subscriptions.clear();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, including those added by the super call, so this
        // screen shows no options items.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createContentView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes anything still running once the fragment is destroyed.
        subscriptions.clear();
    }
}
