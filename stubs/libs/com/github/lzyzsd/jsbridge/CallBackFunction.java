// Stand-in for JsBridge (not served): the answer callback handed to a handler.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
