// Stand-in for Umeng push (not served to the JVM): no push service; registration gives a device token, the switches keep their state (in SharedPreferences "umeng_push").
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    private final SharedPreferences preferences;

    private PushAgent(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /** The agent over the application's push state (kept in preferences, so every instance sees the same state). */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /** Registers this device: the token is made once per install and kept. */
    public void register(IUmengRegisterCallback callback) {
        String token = preferences.getString("device_token", "");
        if (token.isEmpty()) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            preferences.edit().putString("device_token", token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    /** The device token, or "" before registration. */
    public String getRegistrationId() {
        return preferences.getString("device_token", "");
    }

    public void enable(IUmengCallback callback) {
        setEnabled(true, callback);
    }

    public void disable(IUmengCallback callback) {
        setEnabled(false, callback);
    }

    private void setEnabled(boolean enabled, IUmengCallback callback) {
        preferences.edit().putBoolean("enabled", enabled).apply();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Notification sound mode: 1 on, 2 off. */
    public void setNotificationPlaySound(int mode) {
        preferences.edit().putInt("notification_play_sound", mode).apply();
    }
}
