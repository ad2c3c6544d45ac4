// Stand-in for Umeng push (not served to the JVM): the registration callback, handed the device token.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
