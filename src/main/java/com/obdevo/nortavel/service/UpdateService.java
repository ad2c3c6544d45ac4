package com.obdevo.nortavel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.setting.activity.UpdateActivity;

import rx.Subscriber;

/**
 * Looks once for a newer app version: reads the key value "android_update" ({"version": code,
 * "versionName", "description", "url"}) and opens UpdateActivity when its version is above the
 * installed version code.
 */
public class UpdateService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetUtils.getInstance(this).checkUpdate(new Subscriber<CommonBean>() {
            @Override
            public void onCompleted() {
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                stopSelf();
            }

            @Override
            public void onNext(CommonBean commonBean) {
                KeyValue keyValue = new Gson().fromJson(commonBean.getData(), KeyValue.class);
                if (hasNewVersion(UpdateService.this, keyValue)) {
                    Intent updateIntent = new Intent(UpdateService.this, UpdateActivity.class);
                    updateIntent.putExtra("delivery_entity", keyValue);
                    updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(updateIntent);
                }
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * True when the key value names a version code above the installed one.
     */
    public static boolean hasNewVersion(Context context, KeyValue keyValue) {
        if (keyValue == null || TextUtils.isEmpty(keyValue.getValue())) {
            return false;
        }
        JsonElement version = new Gson().fromJson(keyValue.getValue(), JsonObject.class).get("version");
        return version != null && version.getAsInt() > installedVersion(context);
    }

    private static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
