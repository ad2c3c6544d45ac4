package com.obdevo.nortavel.base;

import android.app.Application;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.nortavel.dao.manager.DbManager;
import com.obdevo.nortavel.PushHelper;
import com.obdevo.nortavel.utils.PreferenceUtils;

import io.realm.Realm;

/**
 * The application: keeps itself in instance for the code that has no context at hand, and sets up the
 * local stores, and, once the user has accepted the privacy terms, the location and push services.
 */
public class CustomApplication extends Application {

    public static CustomApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DbManager.init(this);
        Realm.init(this);
        if (PreferenceUtils.getInstance(this).isFirstPrivacyPolicy()) {
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, true);
            PushHelper.initPush(this);
        }
    }
}
