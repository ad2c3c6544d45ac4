package com.obdevo.nortavel;

import android.content.Context;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Sets up push once the user has accepted the privacy terms: registers the device with the push service,
 * whose registration id the login then sends to the server.
 */
public class PushHelper {

    public static void initPush(Context context) {
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("PushHelper", "registered for push: " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Log.w("PushHelper", "push registration failed: " + code + " " + message);
            }
        });
    }
}
