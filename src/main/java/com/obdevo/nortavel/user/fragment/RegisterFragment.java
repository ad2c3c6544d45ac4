/*
 * Runs one form for both account registration and password reset, with the mode fixed once in
 * initView from the "start_type" argument. The account field drives the rest: a text watcher shows
 * or hides the pin row and password field for phone numbers and email addresses, and
 * validateInput, checkInput and submit branch on the same phone/email tests. requestPincode asks
 * the server for a pin; on success it sets the pin-sent preference and starts a 60-second
 * countdown on the pin button. onCreate clears that flag, and onResume reads it before pasting a
 * six-digit pin from the clipboard. Every request and the timer are added to subscriptions, and a
 * successful register or reset replaces this fragment with LoginFragment.
 */
package com.obdevo.nortavel.user.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.user.UserService;
import com.obdevo.nortavel.utils.CheckUtils;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 注册
 */

public class RegisterFragment extends BaseFragment {

    private TextInputLayout accountLayout;

    private TextInputLayout pinLayout;

    private AutoCompleteTextView accountInput;

    private AutoCompleteTextView passwordInput;

    private TextInputLayout passwordLayout;

    private AutoCompleteTextView pinInput;

    private Button pinButton;

    private Button submitButton;

    /**
     * Link back to the login screen; it and dividerLine are shown only in register mode.
     */
    private View loginLink;

    private View dividerLine;

    /**
     * True for registration and false for reset; set once in initView and read by the watcher,
     * validation, requestPincode and submit to pick labels, checks and endpoints.
     */
    private boolean isRegister;


    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register, container, false);

        // A missing arguments bundle and a missing "start_type" key both yield -1.
        int type = getArguments() == null ? -1 : getArguments().getInt("start_type", -1);
        // 0xFFFFFFFF is the int -1, so registration is the default: no arguments or no start_type
        // gives register mode, while any other value, say 1, gives reset mode.
        isRegister = type == 0xFFFFFFFF;

        // Optional account text to prefill; Bundle.getString returns null for a missing key, which
        // the TextUtils.isEmpty check below treats as empty.
        String data = getArguments() == null ? "" : getArguments().getString("simple_data");


        accountLayout = (TextInputLayout) rootView.findViewById(R.id.til_register_username);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.til_register_password);
        pinLayout = (TextInputLayout) rootView.findViewById(R.id.til_register_pin);
        accountInput = (AutoCompleteTextView) rootView.findViewById(R.id.et_register_username);
        passwordInput = (AutoCompleteTextView) rootView.findViewById(R.id.et_register_password);
        pinInput = (AutoCompleteTextView) rootView.findViewById(R.id.et_register_pin);

        final View pinLayoutView = rootView.findViewById(R.id.layout_pin);

        pinLayoutView.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);

        passwordLayout.setHint(isRegister ? "密码" : "新密码");

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A phone account needs both a pin and a password in either mode, so both rows are
                // shown.
                if (CheckUtils.isPhone(s.toString())) {
                    pinLayoutView.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);

                } else if (CheckUtils.isEmail(s.toString())) {

                    // Email accounts never use the pin row; the password field is shown only when
                    // registering, and in reset mode its visibility is left as it was.
                    pinLayoutView.setVisibility(View.GONE);

                    if (isRegister) {
                        passwordLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Text that is neither phone nor email hides both rows, for example while a
                    // number is still only partly typed.
                    pinLayoutView.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                }
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action on the password field submits the three current
                // values; submit runs checkInput before any request is made, and returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submit(accountInput.getText().toString(), passwordInput.getText().toString(),
                            pinInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        pinButton = (Button) rootView.findViewById(R.id.btn_register_pin);
        pinButton.setText(R.string.send_pincode);
        pinButton.setEnabled(true);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the account field holds; requestPincode picks the endpoint by
                // mode.
                requestPincode(accountInput.getText().toString());
            }
        });

        submitButton = (Button) rootView.findViewById(R.id.btn_register);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button path runs validateInput, which toasts its own messages, before submit
                // applies checkInput.
                if (validateInput()) {
                    submit(accountInput.getText().toString(), passwordInput.getText().toString(), pinInput.getText().toString());
                }
            }
        });
        submitButton.setEnabled(true);

        pinLayoutView.setVisibility(View.GONE);

        loginLink = rootView.findViewById(R.id.tv_register_login);
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLogin(accountInput.getText().toString());
            }
        });

        dividerLine = rootView.findViewById(R.id.line_register);

        // Setting the text fires the account watcher added above, so a prefilled phone number or
        // email already shows its matching rows.
        if (!TextUtils.isEmpty(data)) {
            accountInput.setText(data);
        }

        // Button label, login link and divider all follow the mode.
        if (isRegister) {
            submitButton.setText(R.string.create_new_user_account);
            loginLink.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);


        } else {
            submitButton.setText(R.string.label_reset_password);
            loginLink.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);

        }
    }


    /**
     * Checks the form before a button submit and toasts only the first problem found. The order
     * is: empty account, then email (password checked only when registering), then phone (pin
     * before password), and otherwise a format error. For example, a reset for a valid email
     * passes with no password or pin, while a phone account with a bad pin fails before its
     * password is looked at.
     */
    private boolean validateInput() {


        if (!TextUtils.isEmpty(accountInput.getText())) {
            if (CheckUtils.isEmail(accountInput.getText().toString())) {
                if (isRegister) {
                    if (CheckUtils.checkPassword(passwordInput.getText().toString())) {
                        return true;
                    } else {
                        Toast.makeText(getActivity(), "密码为8-20位，由字母和数字组成", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                return true;

            } else if (CheckUtils.isPhone(accountInput.getText().toString())) {

                if (CheckUtils.checkPin(pinInput.getText().toString())) {
                    if (CheckUtils.checkPassword(passwordInput.getText().toString())) {
                        return true;
                    } else {
                        Toast.makeText(getActivity(), "密码为8-20位，由字母和数字组成", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(getActivity(), "请填写正确的验证码", Toast.LENGTH_SHORT).show();
                    return false;
                }


            } else {
                Toast.makeText(getActivity(), "用户名格式错误", Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_SHORT).show();
            return false;

        }

    }

    private void requestPincode(String username) {
        // The button stays disabled with a requesting label until a reply arrives; register mode
        // calls pinCode and reset mode calls reset for the same username.
        pinButton.setText(R.string.requesting_pincode);
        pinButton.setEnabled(false);
        Observable<CommonBean> observable;
        if (isRegister) {
            observable = NetUtils.getInstance(getActivity()).getRetrofit().create(UserService.class).pinCode(username);
        } else {
            observable = NetUtils.getInstance(getActivity()).getRetrofit().create(UserService.class).reset(username);
        }

        // The request runs on the io scheduler and its callbacks are observed on the main thread,
        // so the handlers below may update views; the subscription is kept in subscriptions.
        subscriptions.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetHandleSubscriber(handler, getActivity()) {
                    @Override
                    protected void onSuccess(JsonElement data) {
                        Toast.makeText(getActivity(), R.string.pincode_sent, Toast.LENGTH_SHORT).show();
                        // Marks a pin as sent so onResume may paste a six-digit clipboard code,
                        // then hands the still-disabled button to the countdown, which re-enables
                        // it when it finishes.
                        PreferenceUtils.getInstance(getActivity()).setPinSent(true);
                        startCountdown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures go to the base handling first; then the button is
                        // re-enabled with the request-again label so the user can retry.
                        super.onError(e);
                        pinButton.setEnabled(true);
                        pinButton.setText(R.string.request_again);
                    }

                    @Override
                    protected void onLogicError(int errorCode, String errorMessage, JsonElement data) {
                        // Each listed server code sends REQUEST_END to the handler and shows its
                        // own message; any other code falls back to the base class.
                        switch (errorCode) {
                            case 1000: {
                                handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(getActivity(), R.string.account_format_error, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 2013: {
                                handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(getActivity(), R.string.account_already_exist, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 2002: {
                                handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(getActivity(), R.string.account_not_exist, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 2014: {
                                handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                Toast.makeText(getActivity(), R.string.account_not_verified, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            default:
                                super.onLogicError(errorCode, errorMessage, data);
                        }
                    }
                }));
    }

    /**
     * Sends the register or reset request for the given values only after checkInput accepts them;
     * when it does not, nothing is sent.
     */
    private void submit(String username, String password, String pin) {

        if (checkInput(username, password, pin)) {

            // Computed once and captured by the callbacks below, which use it to pick both the
            // request and the success message.
            boolean isEmail = CheckUtils.isEmail(username);

            if (isRegister) {
                // email registration first requests a pin, then registers when that succeeded
                Observable<CommonBean> observable = isEmail ? NetUtils.getInstance(getActivity()).getRetrofit().create(UserService.class).pinCode(username)
                        .flatMap(new Func1<CommonBean, Observable<CommonBean>>() {
                            @Override
                            public Observable<CommonBean> call(CommonBean commonBean) {
                                // The register call runs only for a response with rc 0; a null or
                                // non-zero response is passed on unchanged to the subscriber's own
                                // handling.
                                if (null != commonBean && commonBean.getRc() == 0) {
                                    return NetUtils.getInstance(getActivity()).getRetrofit().create(UserService.class).registerEmail(username, password);
                                } else {
                                    return Observable.just(commonBean);
                                }
                            }
                        })
                        : NetUtils.getInstance(getActivity()).getRetrofit().create(UserService.class).registerPhone(username, password, pin);


                subscriptions.add(observable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new NetHandleSubscriber(handler, getActivity()) {

                            @Override
                            protected void onSuccess(JsonElement data) {
                                // Email registration first toasts a prompt to check the mailbox;
                                // both kinds then go to login with the username as an argument.
                                if (isEmail) {
                                    Toast.makeText(getActivity(), R.string.check_email_send_to_mailbox, Toast.LENGTH_SHORT).show();
                                }
                                navigateToLogin(username);
                            }

                            @Override
                            protected void onLogicError(int errorCode, String errorMessage, JsonElement data) {
                                // Known register codes send REQUEST_END and toast their message;
                                // other codes go to the base handling.
                                switch (errorCode) {
                                    case 2013: {
                                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                        Toast.makeText(getActivity(), R.string.account_already_exist, Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    case 2014: {
                                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                        Toast.makeText(getActivity(), R.string.account_not_verified, Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    default:
                                        super.onLogicError(errorCode, errorMessage, data);
                                }
                            }
                        }));
            } else {


                Observable<CommonBean> observable;
                // In reset mode an email account calls the same reset endpoint that requestPincode
                // uses, while a phone account posts a JSON body instead.
                if (CheckUtils.isEmail(username)) {
                    observable = NetUtils.getInstance(getActivity()).getRetrofit().create(UserService.class).reset(username);
                } else {
                    JsonObject jsonObject = new JsonObject();

                    // Empty values are left out of the body rather than sent as empty strings; the
                    // pin is sent under the key "token".
                    if (!TextUtils.isEmpty(pin)) {

                        jsonObject.addProperty("token", pin);
                    }

                    if (!TextUtils.isEmpty(password)) {

                        jsonObject.addProperty("password", password);
                    }


                    observable = NetUtils.getInstance(getActivity()).getRetrofit().create(UserService.class).resetPassword(jsonObject);
                }
                subscriptions.add(observable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new NetHandleSubscriber(handler, getActivity()) {
                            @Override
                            protected void onSuccess(JsonElement data) {

                                // The success toast follows the same email test that chose the
                                // request.
                                int info = isEmail ? R.string.check_email_send_to_mailbox
                                        : R.string.reset_success_login;
                                Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                navigateToLogin(username);
                            }

                            @Override
                            protected void onLogicError(int errorCode, String errorMessage, JsonElement data) {

                                // Known reset codes send REQUEST_END and toast their message;
                                // other codes go to the base handling.
                                switch (errorCode) {
                                    case 2002: {
                                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                        Toast.makeText(getActivity(), R.string.account_not_exist, Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    case 2005: {
                                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                        Toast.makeText(getActivity(), R.string.pincode_not_exist, Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    case 2006: {
                                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                        Toast.makeText(getActivity(), R.string.pincode_already_expired, Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    default:

                                        super.onLogicError(errorCode, errorMessage, data);
                                }
                            }
                        }));
            }
        }
    }

    /**
     * Accepts an email with no further checks, and accepts a phone only with a valid password and
     * pin, testing the password first. On failure it toasts one message and sets a single-space
     * error on the matching TextInputLayout, which marks the field with a blank message. Text that
     * is neither phone nor email fails against the account field.
     */
    private boolean checkInput(String username, String password, String pin) {


        if (CheckUtils.isPhone(username)) {
            if (CheckUtils.checkPassword(password)) {
                if (CheckUtils.checkPin(pin)) {
                    return true;
                } else {
                    Toast.makeText(getActivity(), R.string.message_pin_error, Toast.LENGTH_SHORT).show();

                    pinLayout.setError(" ");
                }
            } else {
                Toast.makeText(getActivity(), R.string.message_password_error, Toast.LENGTH_SHORT).show();
                passwordLayout.setError(" ");
            }
        } else if (CheckUtils.isEmail(username)) {
            return true;
        } else {
            Toast.makeText(getActivity(), R.string.message_email_error, Toast.LENGTH_SHORT).show();
            accountLayout.setError(" ");
        }

        return false;
    }

    /**
     * Replaces the fragment in the layout_replace container with a new LoginFragment whose
     * "username" argument carries the account; it is used by the login link and by both success
     * paths.
     */
    public void navigateToLogin(String username) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_replace, loginFragment).commit();
    }

    /**
     * Keeps the pin button disabled while its label counts down, and re-enables it with the
     * request-again label only when the sequence completes.
     */
    public void startCountdown() {
        pinButton.setEnabled(false);
        // counts down from 60 to 0 once per second
        Subscription countdown = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long tick) {
                        // Tick n becomes 60 - n, so the first tick, emitted at once, shows 60 and
                        // tick 15 shows 45; take(61) stops after tick 60, which shows 0, and that
                        // completion triggers onCompleted.
                        return 60 - tick.intValue();
                    }
                })
                .take(61)
                .subscribe(new Subscriber() {
                    // Formats the remaining seconds into the button label through the cool-down
                    // string resource.
                    public void showCountdown(Integer newValue) {

                        pinButton.setText(getString(R.string.format_pincode_cool_down, newValue));
                    }

                    @Override
                    public void onCompleted() {
                        pinButton.setEnabled(true);
                        pinButton.setText(R.string.request_again);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object newValue) {

                        // The raw Subscriber receives values as Object; the map step only emits
                        // Integers, so the cast holds.
                        showCountdown((Integer) newValue);
                    }
                });
        // Kept in the same subscriptions collection as the network requests.
        subscriptions.add(countdown);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the pin-sent flag each time the fragment is created, so a code left on the
        // clipboard is not pasted until a new pin request succeeds.
        PreferenceUtils.getInstance(getActivity()).setPinSent(false);

    }

    @Override
    public void onResume() {
        super.onResume();

        // fills in a six-digit pin found on the clipboard after one was requested
        ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clip there is nothing to fill.
        if (!clip.hasPrimaryClip()) {
            return;
        } else {
            // Items are scanned in order, and the first text of exactly six digits is used, but
            // only once a pin was sent. For example, "482913" fills the pin field and stops the
            // scan, while "48291" or "48a913" is skipped; with no pin sent, the loop ends without
            // filling anything.
            for (int i = 0; i < clip.getPrimaryClip().getItemCount(); i++) {
                ClipData.Item item = clip.getPrimaryClip().getItemAt(i);
                if (!TextUtils.isEmpty(item.getText())) {
                    String text = item.getText().toString();

                    if (6 == text.length() && TextUtils.isDigitsOnly(text)) {
                        if (PreferenceUtils.getInstance(getActivity()).isPinSent()) {
                            pinInput.setText(text);
                            Toast.makeText(getActivity(), R.string.pincode_auto_filled, Toast.LENGTH_SHORT).show();
                            return;
                        }


                    }
                }
            }
        }
    }


}
