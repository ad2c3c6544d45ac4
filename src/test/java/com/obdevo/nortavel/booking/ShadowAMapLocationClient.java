// Stand-in for the device's location fix (tests only): AMap's location SDK loads here but has no fix to give on this
// host, so under this shadow a started client reports the fix the test set in FIX (or no call when it is null).
package com.obdevo.nortavel.booking;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {

    /** Where the device is: 北京市朝阳区建国门外大街, at the China World towers. */
    static final AMapLocation FIX = new AMapLocation("lbs");

    static {
        FIX.setErrorCode(0);
        FIX.setLatitude(39.9086);
        FIX.setLongitude(116.4597);
        FIX.setProvince("北京市");
        FIX.setCity("北京市");
        FIX.setDistrict("朝阳区");
        FIX.setStreet("建国门外大街");
        FIX.setAoiName("国贸中心");
    }

    private AMapLocationListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
    }

    @Implementation
    protected void startLocation() {
        if (listener != null) {
            listener.onLocationChanged(FIX);
        }
    }

    @Implementation
    protected void stopLocation() {
    }

    @Implementation
    protected void onDestroy() {
    }
}
