/*
 * Base for subscribers to the invoice service: it unpacks a successful reply either into a nested
 * invoice object for the subclass's onInvoiceResult or into an error message, and turns network
 * failures into an error too. Each error path sends REQUEST_END to the shared handler first and
 * shows a toast only when the inherited enable flag is set.
 */
package com.obdevo.nortavel.toolkit.invoice;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.Constant;

public abstract class InvoiceResultSubscriber extends CommonSubscriber {

    public InvoiceResultSubscriber(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onNetworkError(Throwable throwable) {
        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        if (enable) {
            Toast.makeText(context, R.string.invoice_failed_response, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSuccess(JsonObject jsonObject) {
        // invoiceResult holds a JSON document encoded as a string inside the reply; a missing key
        // is treated like an empty one.
        String invoiceResult = jsonObject.has("invoiceResult") ? jsonObject.get("invoiceResult").getAsString() : null;
        if (CommonUtils.INSTANCE.isTextEmpty(invoiceResult)) {
            // With no result and no invoicefalseCode, neither showError nor onInvoiceResult runs
            // and no REQUEST_END is sent.
            if (jsonObject.has("invoicefalseCode")) {
                if (jsonObject.has("resultMsg")) {
                    showError(jsonObject.get("invoicefalseCode").getAsInt(), jsonObject.get("resultMsg").getAsString());
                } else {
                    showError(jsonObject.get("invoicefalseCode").getAsInt(), context.getString(R.string.message_server_error));
                }
            }
        } else {
            // The string is parsed a second time into its own JsonObject; this path sends no
            // REQUEST_END itself.
            JsonObject invoiceObject = new Gson().fromJson(invoiceResult, JsonObject.class);
            onInvoiceResult(invoiceObject);
        }
    }

    /**
     * 处理发票服务器的返回信息
     *
     * @param invoiceObject 返回JSONObject
     */
    protected abstract void onInvoiceResult(JsonObject invoiceObject);

    /**
     * 显示错误信息
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    protected final void showError(int errorCode, String msg) {
        handler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
        if (enable) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
