/*
 * Drives the login screen: it wires the username and password inputs, routes to registration or
 * password recovery, and submits credentials. When the view is created, it may start an update
 * service. If a stored version is newer, it opens an update screen instead; otherwise it tries
 * automatic login from a saved refresh token. A manual login runs a token request, a device-token
 * upload and a user-info fetch on an IO thread, then handles the results on the main thread. Both
 * paths end in onLoginSuccess, which saves user data and opens the data-loading screen, and an
 * EventBus event can also finish the host activity.
 */
package com.obdevo.nortavel.user.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.coder.zzq.smartshow.a.c
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.obdevo.nortavel.R
import com.obdevo.nortavel.base.BaseFragment
import com.obdevo.nortavel.dataLoading.DataLoadingActivity
import com.obdevo.nortavel.db.CacheDatabaseHelper
import com.obdevo.nortavel.net.CommonBean
import com.obdevo.nortavel.net.NetUtils
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber
import com.obdevo.nortavel.net.subscriber.StringSubscriber
import com.obdevo.nortavel.service.UpdateService
import com.obdevo.nortavel.setting.activity.UpdateActivity
import com.obdevo.nortavel.setting.event.FinishActivityEvent
import com.obdevo.nortavel.user.UserInfo
import com.obdevo.nortavel.user.UserService
import com.obdevo.nortavel.utils.CheckUtils
import com.obdevo.nortavel.utils.CommonUtils
import com.obdevo.nortavel.utils.Constant
import com.obdevo.nortavel.utils.PreferenceUtils
import com.obdevo.nortavel.utils.RepeatedlyClickUtils
import com.obdevo.nortavel.view.CommonEmailInput
import com.umeng.message.PushAgent
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.Observable
import rx.functions.Func1
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LoginFragment : BaseFragment(), View.OnClickListener{
    
    /**
     * Credentials are captured from the inputs when a login is submitted. Both stay null until
     * then, so automatic login reaches onLoginSuccess with them null and skips saving the
     * username.
     */
    private var username: String? = null
    private var password: String? = null
    
    /**
     * Opens RegisterFragment in place of this fragment, prefilled with whatever is typed in the
     * username field; the transaction is not added to the back stack.
     */
    private fun navigateToRegister() {
        val registerFragment = RegisterFragment()
        val bundle = Bundle()
        val emailInput = view!!.findViewById<CommonEmailInput>(R.id.et_login_username)
        bundle.putString("simple_data", emailInput.text.toString())
        registerFragment.arguments = bundle
        activity.supportFragmentManager
            .beginTransaction()
            .replace(R.id.layout_replace, registerFragment)
            .commit()
    }
    
    private fun navigateToForgotPassword() {
        val registerFragment = RegisterFragment()
        val bundle = Bundle()
        // Setting start_type to 0 is what separates this route from navigateToRegister, which
        // passes no start_type.
        bundle.putInt("start_type", 0)
        val emailInput = view!!.findViewById<CommonEmailInput>(R.id.et_login_username)
        bundle.putString("simple_data", emailInput.text.toString())
        registerFragment.arguments = bundle
        fragmentManager.beginTransaction().replace(R.id.layout_replace, registerFragment).commit()
    }
    
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        // The inflated layout is kept in rootView, and attaching it to the container is left to
        // the fragment framework.
        rootView = inflater.inflate(R.layout.fragment_login, container, false)
    }
    
    /**
     * Completes a login. A manual login passes the user-info payload, while automatic login passes
     * null, which skips parsing user info and setting push state.
     */
    fun onLoginSuccess(jsonElement: JsonElement?) {
        // Only a manual submit sets both fields; the password is then cleared from preferences and
        // only the username is kept.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            PreferenceUtils.getInstance(activity).setUsername(username)
            PreferenceUtils.getInstance(activity).clearPassword()
            PreferenceUtils.getInstance(activity).setUsernameCache(username)
            
            // Email-shaped usernames are also cached in the database; an insert failure is caught,
            // so it cannot stop the navigation below.
            if (CheckUtils.isEmail(username)) {
                val emailAddressList: ArrayList<String> = ArrayList()
                emailAddressList.add(username!!)
                try {
                    CacheDatabaseHelper.getInstance(activity).insertEmailAddresses(emailAddressList)
                } catch (ex: Exception) {
                }
            }
        }
        
        if (jsonElement != null) {
            val userinfo = gson.fromJson(jsonElement, UserInfo::class.java)
            PreferenceUtils.getInstance(activity).setUserinfo(userinfo)
            // Push delivery follows the saved preference and is applied after the user info is
            // stored.
            if (PreferenceUtils.getInstance(activity).pushEnable()) {
                PushAgent.getInstance(activity).enable(null)
            } else {
                PushAgent.getInstance(activity).disable(null)
            }
        }
        
        // The extra simple_data = 1 goes to DataLoadingActivity, and the host activity is finished
        // so this screen does not stay behind it.
        val intent = Intent(activity, DataLoadingActivity::class.java)
        intent.putExtra("simple_data", 1)
        startActivity(intent)
        activity.finish()
    }
    
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // This registration is undone in onDetach. The pair keeps one EventBus registration per
        // attach, since EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
    }
    
    override fun onClick(v: View) {
        // Rapid repeat taps are dropped before any dispatch, so a double tap on the login button
        // does not send two token requests.
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return
        }
        
        when (v.id) {
            com.obdevo.zyrf.nortavel.R.id.btn_login -> {
                // The fields are read at click time, so login() uses the current input.
                val emailInput = view!!.findViewById<CommonEmailInput>(R.id.et_login_username)
                username = emailInput.text.toString()
                val passwordInput = view!!.findViewById<CommonEmailInput>(R.id.et_login_password)
                password = passwordInput.text.toString()
                login()
            }
            com.obdevo.zyrf.nortavel.R.id.tv_forget -> navigateToForgotPassword()
            com.obdevo.zyrf.nortavel.R.id.tv_register -> navigateToRegister()
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }
    
    /**
     * Received from the default EventBus while this fragment is attached; a FinishActivityEvent
     * finishes the host activity.
     */
    @Subscribe
    fun onEvent(event: FinishActivityEvent) {
        if (activity != null) {
            activity.finish()
        } else {
            handler.postDelayed({ activity.finish() }, 2000)
        }
    }
    
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Each field gets its own watcher, and each watcher checks both fields, so editing either
        // one updates the login button.
        val usernameInput = view!!.findViewById<CommonEmailInput>(R.id.et_login_username)
        usernameInput.addTextChangedListener(LoginTextWatcher())
        val passwordInput = view.findViewById<CommonEmailInput>(R.id.et_login_password)
        passwordInput.addTextChangedListener(LoginTextWatcher())
        
        view.findViewById<CommonEmailInput>(R.id.et_login_password).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // The send action on the password keyboard hides the keyboard and then logs in the
                // same way as the button. Returning true consumes the action, while other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val imm = textView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(
                            textView.applicationWindowToken, 0)
                    }
                    val emailInput = this@LoginFragment.view!!.findViewById<CommonEmailInput>(R.id.et_login_username)
                    username = emailInput.text.toString()
                    val passwordInput = this@LoginFragment.view!!.findViewById<CommonEmailInput>(R.id.et_login_password)
                    password = passwordInput.text.toString()
                    login()
                    return true
                }
                return false
            }
        }
        )
        
        view.findViewById<Button>(R.id.btn_login).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_forget).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        
        // The register link gets a click listener but is then hidden, so only the forgot link and
        // the login button can be tapped.
        val registerTextView = view.findViewById<TextView>(R.id.tv_register)
        registerTextView.visibility = View.GONE
        
        val etv = view.findViewById<CommonEmailInput>(R.id.et_login_username)
        // A username passed in the arguments takes priority over the cached username.
        etv.setText(arguments?.getString("username") ?: PreferenceUtils.getInstance(activity).usernameCache)
        
        // Start update service if not shown before
        if (!PreferenceUtils.getInstance(activity).isUpdateShowed) {
            activity.startService(Intent(activity, UpdateService::class.java))
            // Setting the flag means later view creations skip starting the service.
            PreferenceUtils.getInstance(activity).isUpdateShowed = true
        }
        
        // The stored android_update value is JSON, and its version field decides whether
        // UpdateActivity is shown.
        val keyValue = PreferenceUtils.getInstance(activity).getKeyValue("android_update")
        if (keyValue != null && !TextUtils.isEmpty(keyValue.getValue())) {
            val updateInfo = Gson().fromJson(keyValue.getValue(), JsonObject::class.java)
            val element = updateInfo["version"]
            // Example: a stored version of 4307 launches UpdateActivity with the key-value entry
            // and returns before autoLogin runs. A version of 4306 or lower falls through to
            // automatic login.
            if (element.asInt > 4306) {
                val intent = Intent(activity, UpdateActivity::class.java)
                intent.putExtra("delivery_entity", keyValue)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                
                return
            }
        }
        
        autoLogin()
    }
    
    
    /**
     * Keeps the login button enabled only while both inputs have text; with username "a" and an
     * empty password, the button is disabled.
     */
    private inner class LoginTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            
        }
        
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }
        
        override fun afterTextChanged(editable: Editable) {
            val loginBtn = view!!.findViewById<Button>(R.id.btn_login)
            val usernameInput = view!!.findViewById<CommonEmailInput>(R.id.et_login_username)
            val isEnable =
                !TextUtils.isEmpty(usernameInput.text) &&
                        !TextUtils.isEmpty(view!!.findViewById<CommonEmailInput>(R.id.et_login_password).text)
            loginBtn.isEnabled = isEnable
        }
    }
    
    /**
     * Builds UserService from the shared Retrofit instance and runs the login chain, reporting
     * results through a NetHandleSubscriber on the main thread.
     */
    private fun login() {
        val netUtils = NetUtils.getInstance(activity)
        val retrofit = netUtils.retrofit
        val userService = retrofit.create(UserService::class.java)
        
        val subscriber = object : NetHandleSubscriber(handler, activity, false) {
            // Server logic codes that get specific messages. Each handled code first sends
            // REQUEST_END to the handler, and codes not listed here fall back to the base
            // handling.
            override fun onLogicError(code: Int, message: String, jsonElement: JsonElement?) {
                
                when (code) {
                    2000, 2001 -> {
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        Toast.makeText(activity,
                            R.string.wrong_username_or_password, Toast.LENGTH_SHORT).show()
                    }
                    1001 -> {
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        // -1 means the account was disabled, otherwise the value is the retry count
                        val retriesLeft = jsonElement!!.asInt
                        if (retriesLeft != -1) {
                            Toast.makeText(activity,
                                getString(
                                    R.string.retry_approach_limit, retriesLeft + 1),
                                Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(activity,
                                R.string.account_disabled_by_admin, Toast.LENGTH_SHORT).show()
                        }
                    }
                    2014 -> {
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        Toast.makeText(activity,
                            R.string.account_not_verified, Toast.LENGTH_SHORT).show()
                    }
                    
                    3000 -> {
                        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END)
                        val gson = Gson()
                        // For code 3000 the message text is itself JSON; only the error values
                        // temporary_locked and invalid_grant produce a message, and any other
                        // value shows nothing.
                        val json = gson.fromJson(message, JsonObject::class.java)
                        if (json.has("error") && json["error"].asString == "temporary_locked") {
                            c.b("密码输入错误次数过多，请5分钟之后再试")
                        } else if (json.has("error") && json["error"].asString == "invalid_grant") {
                            c.b("账号或密码错误,请检查")
                        }
                    }
                    else -> super.onLogicError(code, message, jsonElement)
                }
            }
            
            // Matches the code 3000 case for error codes that arrive as a string.
            override fun onToastExpired(errorCode: String?) {
                if (errorCode == "temporary_locked") {
                    c.b("密码输入错误次数过多，请5分钟之后再试")
                } else if (errorCode == "invalid_grant") {
                    c.b("账号或密码错误,请检查")
                }
            }
            
            override fun onSuccess(jsonElement: JsonElement?) {
                onLoginSuccess(jsonElement)
            }
            
            override fun onSessionExpired() {
                clear()
            }
        }
        
        // Steps in order: fetch the OAuth token for the captured credentials, store it, upload the
        // push registration id, then fetch user info. An error at any step skips the remaining
        // steps and goes to the subscriber's error handling.
        val subscription = NetUtils
            .getInstance(activity)
            .token(username, password)
            .flatMap(object : Func1<JsonObject, Observable<CommonBean>> {
                override fun call(jsonObject: JsonObject): Observable<CommonBean> {
                    // The token is saved before the device-token request is made.
                    PreferenceUtils.getInstance(activity).setToken(jsonObject)
                    // Register the push device token
                    val deviceTokenJson = JsonObject()
                    val pushAgent = PushAgent.getInstance(activity)
                    val registrationId = pushAgent.registrationId
                    deviceTokenJson.addProperty("token", registrationId)
                    return userService.sendDeviceToken(deviceTokenJson)
                }
                
            })
            
            .flatMap(FetchUserInfoAction(userService))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(subscriber)
        
        // Kept in subscriptions so this request is tracked with the fragment's other
        // subscriptions.
        subscriptions.add(subscription)
    }
    
    
    /**
     * Logs in without credentials when a refresh token is stored: before expiredTime it proceeds
     * at once, and after that it refreshes the token first. With no refresh token, it only makes
     * sure the update service has been started.
     */
    private fun autoLogin() {
        val prefs = PreferenceUtils.getInstance(context)
        val refreshToken = prefs.getCustomString("oauth_refresh_token")
        // With a stored refresh token, log in directly; refresh the token first once it has expired
        if (!CommonUtils.isTextEmpty(refreshToken)) {
            val now = System.currentTimeMillis()
            val expiredTime = prefs.expiredTime
            // Example: if expiredTime is one minute ahead, now is smaller, so onLoginSuccess(null)
            // runs without any network call.
            if (now < expiredTime) {
                onLoginSuccess(null)
            } else {
                val subscription = Observable
                    .just(refreshToken)
                    .flatMap(object : Func1<String, Observable<String>> {
                        // The refresh call runs here on the IO scheduler. It uses the captured
                        // refreshToken rather than s, which holds the same value.
                        override fun call(s: String): Observable<String> {
                            
                            return Observable.just(
                                NetUtils.getInstance(activity).refreshToken(refreshToken).body())
                        }
                    })
                    .doOnError(LogErrorAction)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : StringSubscriber(handler, activity, false) {
                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            Log.v("TAG", "onError in str ==>")
                        }
                        
                        override fun onNetworkError(e: Throwable?) {
                            Log.v("TAG", "onNetworkError ==>")
                            super.onNetworkError(e)
                        }
                        
                        override fun onSessionExpired() {
                            Log.v("TAG", "onSessionExpired ==>")
                            clear()
                        }
                        
                        // The response body is parsed as JSON and saved as the new token, then
                        // login continues the same way as with an unexpired token.
                        override fun onSuccess(s: String?) {
                            prefs.setToken(
                                gson.fromJson(s, JsonObject::class.java))
                            onLoginSuccess(null)
                        }
                    })
                subscriptions.add(subscription)
            }
        } else {
            val preferences = PreferenceUtils.getInstance(activity)
            if (!preferences.isUpdateShowed) {
                activity.startService(Intent(activity, UpdateService::class.java))
                preferences.isUpdateShowed = true
            }
        }
    }
    
    
}
