/*
 * Settings screen for SMS and push notifications. A master SMS switch drives two sub-switches for
 * apply and expense messages, and the master is kept on while either sub-switch is on. Each change
 * is saved to preferences. The push switch turns the push agent on or off and gates a second
 * switch for notification sound. After the saved state is restored, a network check of the user's
 * accounts decides whether the SMS master switch can be toggled at all.
 */
package com.obdevo.nortavel.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.setting.model.AccountItem;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class SmsSettingActivity extends BaseActivity implements View.OnTouchListener {
    private Switch smsSwitch;
    private Switch applySwitch;
    private Switch expenseSwitch;
    private Switch pushSwitch;
    private Switch pushVoiceSwitch;

    /**
     * Requests the user's linked accounts. If none has type 1, or the request fails, a touch
     * listener is installed on the SMS switch so it can no longer be toggled. When a type 1
     * account exists, the switch stays usable.
     */
    private void checkSmsBinding() {
        subscriptions.add(NetUtils.getInstance(this).getAllAccounts(new NetHandleSubscriber(actionHandler, this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                smsSwitch.setOnTouchListener(SmsSettingActivity.this);
            }

            @Override
            protected void onSuccess(JsonElement jsonElement) {
                ArrayList<AccountItem> accounts = gson.fromJson(jsonElement, new TypeToken<ArrayList<AccountItem>>() {
                }.getType());
                // Stops at the first type 1 account. An empty list leaves isBinding false and
                // locks the switch.
                boolean isBinding = false;
                for (AccountItem item : accounts) {
                    if (item.getType() == 1) {
                        isBinding = true;
                        break;
                    }
                }

                if (!isBinding) {
                    smsSwitch.setOnTouchListener(SmsSettingActivity.this);
                }
            }
        }));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_setting);

        smsSwitch = (Switch) findViewById(R.id.switch_sms);
        expenseSwitch = (Switch) findViewById(R.id.switch_expense);
        applySwitch = (Switch) findViewById(R.id.switch_apply);
        pushSwitch = (Switch) findViewById(R.id.switch_push);
        pushVoiceSwitch = (Switch) findViewById(R.id.switch_push_voice);

        // Turning the master on or off forces both sub-switches to the same state, enables them
        // only when it is on, and saves both preference keys.
        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applySwitch.setChecked(isChecked);
                expenseSwitch.setChecked(isChecked);
                applySwitch.setEnabled(isChecked);
                expenseSwitch.setEnabled(isChecked);
                PreferenceUtils.getInstance(SmsSettingActivity.this).setCustomKey("setting_sms_apply", isChecked);
                PreferenceUtils.getInstance(SmsSettingActivity.this).setCustomKey("setting_sms_expense", isChecked);
            }
        });

        applySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The master follows the sub-switches: it is on if either apply or expense is on,
                // and off only when both are off.
                if (isChecked || expenseSwitch.isChecked()) {
                    smsSwitch.setChecked(true);
                } else if (!expenseSwitch.isChecked()) {
                    smsSwitch.setChecked(false);
                }
                PreferenceUtils.getInstance(SmsSettingActivity.this).setCustomKey("setting_sms_apply", isChecked);
            }
        });

        expenseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the apply listener, with the roles of the two sub-switches swapped.
                if (isChecked || applySwitch.isChecked()) {
                    smsSwitch.setChecked(true);
                } else if (!applySwitch.isChecked()) {
                    smsSwitch.setChecked(false);
                }
                PreferenceUtils.getInstance(SmsSettingActivity.this).setCustomKey("setting_sms_expense", isChecked);
            }
        });

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The push preference is saved first so that the sound switch listener, fired by
                // setChecked below, reads the new value.
                PreferenceUtils.getInstance(SmsSettingActivity.this).setPushEnable(isChecked);
                if (isChecked) {
                    PushAgent.getInstance(SmsSettingActivity.this).enable(null);
                    pushVoiceSwitch.setEnabled(true);
                    // When push comes back on, the sound switch is restored from the saved sound
                    // preference. When push goes off, the switch is only disabled and keeps its
                    // checked state.
                    pushVoiceSwitch.setChecked(PreferenceUtils.getInstance(SmsSettingActivity.this).messageEnable());
                } else {
                    PushAgent.getInstance(SmsSettingActivity.this).disable(null);
                    pushVoiceSwitch.setEnabled(false);
                }
            }
        });

        pushVoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If push is off and the switch becomes checked, setChecked(false) fires this
                // listener again with false, which also saves false as the sound preference. While
                // push is enabled, the push agent's sound setting receives 1 when checked and 2
                // otherwise.
                PreferenceUtils.getInstance(SmsSettingActivity.this).setMessageEnable(isChecked);
                boolean isPushEnable = PreferenceUtils.getInstance(SmsSettingActivity.this).pushEnable();
                pushVoiceSwitch.setChecked(isPushEnable && isChecked);
                if (isPushEnable) {
                    PushAgent.getInstance(SmsSettingActivity.this).setNotificationPlaySound(isChecked ? 1 : 2);
                }
            }
        });

        // The listeners are already attached, so these restores fire them. Restoring apply can
        // turn the master on, which sets and saves both sub-switches; expense is then put back
        // to the value read before apply was restored.
        boolean storedExpense = PreferenceUtils.getInstance(this).getCustomBoolean("setting_sms_expense");
        applySwitch.setChecked(PreferenceUtils.getInstance(this).getCustomBoolean("setting_sms_apply"));
        expenseSwitch.setChecked(storedExpense);
        // Restoring push fires its listener only if the state actually changes, so the next two
        // lines set the sound switch explicitly in either case.
        pushSwitch.setChecked(PreferenceUtils.getInstance(this).pushEnable());
        pushVoiceSwitch.setChecked(PreferenceUtils.getInstance(this).pushEnable() && PreferenceUtils.getInstance(this).messageEnable());
        pushVoiceSwitch.setEnabled(PreferenceUtils.getInstance(this).pushEnable());

        // The account check is asynchronous, so the SMS switch can still be toggled until its
        // result arrives.
        checkSmsBinding();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release event is consumed. A Switch toggles on click, which happens on release,
        // so returning true keeps it from changing while the toast asks the user to bind a phone
        // first. All other events pass through.
        if (v.getId() == R.id.switch_sms && event.getAction() == MotionEvent.ACTION_UP) {
            Toast.makeText(this, R.string.bind_phone_before_setting_sms, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
