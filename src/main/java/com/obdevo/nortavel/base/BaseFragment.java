/*
 * Abstract support-library Fragment that gives subclasses a progress dialog, a reusable error
 * dialog, a CompositeSubscription and a Handler whose messages drive both dialogs. onCreate builds
 * the subscriptions and progress dialog, onCreateView calls the subclass's initView and returns
 * whatever it put in rootView, and onDestroy clears the subscriptions. Messages sent to handler
 * start or stop the progress dialog, or carry an error code, message and request id into
 * handleRequestError, which chooses the text and shows the error dialog.
 */
package com.obdevo.nortavel.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment implements Handler.Callback {

    /**
     * Created in onCreate, so it is null before then; every show and hide method checks for null
     * first.
     */
    protected ProgressDialog progressDialog;
    protected Gson gson = new Gson();
    protected View rootView;
    /**
     * Built while the fragment is constructed, so it uses that thread's Looper and dispatches to
     * handleMessage below.
     */
    protected Handler handler = new Handler(this);
    protected CompositeSubscription subscriptions;
    protected AlertDialog errorDialog;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes every item already in the menu, so a subclass adding its own items must
        // do so after calling super.
        menu.clear();
    }

    private void startSupportActivity(String errorMessage, String errorCode) {
        Intent supportIntent = new Intent(getActivity(), SupportActivity.class);
        // The error code goes under "simple_data", the same key handleMessage reads the request id
        // from.
        supportIntent.putExtra("simple_data", errorCode);
        startActivity(supportIntent);
    }

    protected void dismissProgressSafely() {
        // Exceptions from dismiss are swallowed, so a dialog whose window is already gone does not
        // crash the fragment.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    protected abstract void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected void handleRequestError(int errorCode, String errorMessage, String requestId) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // A non-empty server message is shown as is unless the code is 3003; otherwise the text
        // comes from the code: 1000 gives 程序异常, 3000 gives 服务器异常, anything else 未知错误. Code 3003
        // always ends in a dialog without the contact button, showing errorMessage even when
        // empty. The requestId is what the dialog displays as the error code.
        if (!TextUtils.isEmpty(errorMessage) && errorCode != 3003) {
            showError(errorMessage, requestId);
        } else {
            String errorMsg;
            switch (errorCode) {
                case 1000:
                    errorMsg = "程序异常";
                    break;
                case 3000:
                    errorMsg = "服务器异常";
                    break;
                case 3003:
                    showErrorDialog(errorMessage, requestId, false);
                    return;
                default:
                    errorMsg = "未知错误";
                    break;
            }
            showError(errorMsg, requestId);
        }
    }

    protected void replaceFragment(Fragment fragment, @IdRes int containerId) {
        // Uses the manager this fragment belongs to, so the new fragment replaces a sibling in the
        // host's container; commit runs asynchronously.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    protected void showProgressWithMessage(String message) {
        try {
            // Does nothing while already showing, so a second start message keeps the first text;
            // an empty message falls back to the message_loading string.
            if (progressDialog != null && !progressDialog.isShowing()) {
                if (!TextUtils.isEmpty(message))
                    progressDialog.setMessage(message);
                else
                    progressDialog.setMessage(getString(R.string.message_loading));
                progressDialog.show();
            }
        } catch (Exception e) {

        }
    }

    protected void showError(final String errorMessage, final String errorCode) {
        showErrorDialog(errorMessage, errorCode, true);
    }

    /**
     * 显示错误对话框。errorMessage展示给用户
     *
     * @param showContact 是否显示联系客服按钮
     */
    protected void showErrorDialog(final String errorMessage, final String errorCode, final boolean showContact) {
        // The dialog is built once and reused: later calls only replace the message and
        // re-register the neutral and negative listeners so they capture the new errorCode and
        // errorMessage.
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(getActivity()).setTitle("错误提示")
                    .setMessage("错误信息：" + errorMessage + "\n" + "请稍后再试一次，如果仍有问题，请您联系客服告诉我们以便能尽快解决问题。" + "\n" + "错误代码：" + errorCode)
                    .setPositiveButton(R.string.close, null)
                    .setNeutralButton(R.string.copy_error_code, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CommonUtils.INSTANCE.copyToClipBoard(getActivity(), "错误代码", errorCode);
                            Toast.makeText(getActivity(), "错误代码已复制", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("联系客服", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startSupportActivity(errorMessage, errorCode);
                        }
                    }).create();
        } else {
            errorDialog.setMessage("错误信息：" + errorMessage + "\n" + "请稍后再试一次，如果仍有问题，请您联系客服告诉我们以便能尽快解决问题。" + "\n" + "错误代码：" + errorCode);
            errorDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "复制错误代码", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CommonUtils.INSTANCE.copyToClipBoard(getActivity(), "错误代码", errorCode);
                    Toast.makeText(getActivity(), "错误代码已复制", Toast.LENGTH_SHORT).show();
                }
            });
            errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "联系客服", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startSupportActivity(errorMessage, errorCode);
                }
            });
        }
        // Buttons only exist once the dialog is shown, so the contact button's visibility is set
        // here; the listener is replaced on every call, so the latest showContact wins.
        errorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                errorDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(showContact ? View.VISIBLE : View.GONE);
            }
        });
        errorDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message codes not listed here are ignored.
        switch (msg.what) {
            case Constant.MessageCode.REQUEST_START:
                showProgressWithMessage((String) msg.obj);
                break;
            case Constant.MessageCode.REQUEST_END:
                dismissProgressSafely();
                break;
            case Constant.MessageCode.RESULT_NO_MORE:
                hideProgress();
                break;
            case Constant.MessageCode.RESULT_FATAL_ERROR:
                // arg1 holds the numeric error code, "not_simple_data" the message and
                // "simple_data" the request id.
                Bundle bundle = msg.getData();
                handleRequestError(msg.arg1, bundle.getString("not_simple_data"), bundle.getString("simple_data"));
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing by
        // default.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the cancel listener or onDestroy use it, so both depend on onCreate
        // having run.
        subscriptions = new CompositeSubscription();
        // The dialog gets this fragment's handler.
        progressDialog = new ProcessDialog(getActivity(), handler);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // clear unsubscribes all pending work but leaves the composite usable for new
                // subscriptions.
                subscriptions.clear();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must assign rootView; if it does not, null is returned and the fragment has no
        // view.
        initView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear rather than unsubscribe, so the composite could still accept subscriptions
        // afterwards.
        subscriptions.clear();
    }
}
