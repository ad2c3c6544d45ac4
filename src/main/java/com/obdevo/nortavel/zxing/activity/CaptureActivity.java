/*
 * Hosts a ScanFragment and acts on what it decodes, choosing between two callbacks in onCreate.
 * Launched without a start_type, it hands the raw text back to the caller through setResult.
 * Launched with one, it routes the text by prefix to a company lookup, a reimbursement scan or a
 * company-car order request, or to an invoice check that opens InvoiceResultActivity. Network
 * calls go through NetUtils or Retrofit and are collected in the inherited subscriptions. Camera
 * permission is requested at creation and checked again after the user returns from the app
 * settings screen.
 */
package com.obdevo.nortavel.zxing.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.coder.zzq.smartshow.a.c;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.InputStaffInfoActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.net.CommonBean;
import com.obdevo.nortavel.net.HttpErrorResume;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.order.OrderService;
import com.obdevo.nortavel.toolkit.invoice.InvoiceResultActivity;
import com.obdevo.nortavel.toolkit.invoice.InvoiceResultSubscriber;
import com.obdevo.nortavel.toolkit.ocr.OcrInvoiceUploadActivity;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CaptureActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioButton verificationButton;
    /**
     * Optional extra read in initVerificationView and null when the caller sent none; it is
     * forwarded unchanged to the invoice result and manual-input screens.
     */
    private String accountCalculator;
    /**
     * True when the launching intent carried no start_type extra; decides which callback the
     * fragment receives.
     */
    boolean directScan;

    /**
     * Callback for direct scans: each outcome ends the activity with RESULT_OK, so callers tell
     * success from failure only by result_type, which is 1 with the decoded text or 2 with an
     * empty string.
     */
    ScanListeners.ScanCallback resultCallback=new ScanListeners.ScanCallback() {
        @Override
        public void onScanResult(Bitmap barcode, String result) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", result);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onScanFailed() {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Callback for routed scans, which act inside the app instead of returning data; only codes it
     * cannot route are handed back through returnResult.
     */
    ScanListeners.ScanCallback routingCallback=new ScanListeners.ScanCallback() {
        @Override
        public void onScanResult(Bitmap barcode, String result) {
            Log.v("scan", "result = " + result);
            if (result.contains("://")) {
                final String[] results = result.split("://", -1);
                // A prefix matching none of the four cases is ignored: nothing is shown and the
                // activity stays open.
                switch (results[0]) {
                    case "company":
                        handleCompany(results[1]);
                        break;
                    case "weblogin":
                        handleWebLogin(results[1]);
                        break;
                    case "reimburse":
                        handleReimburse(results[1]);
                        break;
                    case "companyCar":
                        handleCompanyCar(results[1]);
                        break;
                }
            } else {
                if (result.contains(",")) {
                    //if exist ",",it's invoice information
                    String[] parts = result.split(",");
                    // Text with fewer than seven comma-separated fields skips this block and falls
                    // through to returnResult below, like any other unknown code.
                    if (parts.length >= 7) {
                        // When isNotFastClick returns false, the return at the end of this block
                        // drops the scan, so no second invoice query starts.
                        if (RepeatedlyClickUtils.isNotFastClick()) {
                            final String[] finalParts = parts;
                            dialog.setMessage("正在向票务服务器查询信息");
                            subscriptions.add(NetUtils.getInstance(CaptureActivity.this).checkInvoiceQR(result, new InvoiceResultSubscriber(CaptureActivity.this, actionHandler) {
                                @Override
                                protected void onInvoiceResult(@NonNull JsonObject jsonResult) {
                                    Intent intent = new Intent(CaptureActivity.this, InvoiceResultActivity.class);
                                    // Fields 2 and 3 of the scanned text travel to the result
                                    // screen alongside the server's JSON; both indexes are in
                                    // range because the length check above requires at least seven
                                    // fields.
                                    intent.putExtra("delivery_entity", finalParts[2]);
                                    intent.putExtra("delivery_entity_sub", finalParts[3]);
                                    intent.putExtra("simple_data", gson.toJson(jsonResult));
                                    if (accountCalculator != null) {
                                        intent.putExtra("account_calculator", accountCalculator);
                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            }));
                            return;
                        }
                        return;
                    }
                } else {
                    // Text with no comma reaches this message and is then still returned to the
                    // caller by returnResult.
                    c.a("暂不支持该二维码");
                }
//    未知二维码
                returnResult(result);
            }
        }

        @Override
        public void onScanFailed() {
            c.a("扫描失败");
        }
    };

    /**
     * Wires the verification radio group and reads the launch extras. Because the listener is
     * attached before setChecked(true), checking the button fires onCheckedChanged with
     * btn_verification, whose default branch returns without navigating. The panel is shown only
     * when a hotel_verification extra is present.
     */
    private void initVerificationView() {
        View view = findViewById(R.id.verification);
        RadioGroup radioGroup = view.findViewById(R.id.group_verification);
        radioGroup.setOnCheckedChangeListener(this);
        verificationButton = findViewById(R.id.btn_verification);
        String hotelVerification = getIntent().getStringExtra("hotel_verification");
        accountCalculator = getIntent().getStringExtra("account_calculator");
        if (hotelVerification != null) {
            verificationButton.setChecked(true);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the same result shape as a successful direct scan (type 1 plus the text); the routed
     * path uses it for codes it cannot handle.
     */
    private void returnResult(String result) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 1);
        bundle.putString("result_string", result);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        // getIntExtra yields -1 when start_type is absent or is itself -1; any other value, such
        // as 0, selects routingCallback.
        directScan = getIntent().getIntExtra("start_type", -1) == -1;
        ScanFragment scanFragment = new ScanFragment();
        scanFragment.setScanCallback(directScan ? resultCallback : routingCallback);
        // Using replace rather than add keeps a single scan fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, scanFragment).commit();
        initVerificationView();
        // Runs after the fragment is committed; the user's answer arrives in
        // onRequestPermissionsResult.
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        // Asks only when the permission is denied; if it is already granted, nothing happens here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(CaptureActivity.this, new String[]{Manifest.permission.CAMERA}, Constant.StartResult.PERMISSION_RESULT);
        }
    }

    /**
     * Looks up the company named by the scanned key; on success the deserialized Company is passed
     * to InputStaffInfoActivity and this screen closes.
     */
    private void handleCompany(String key) {
        subscriptions.add(NetUtils.getInstance(this)
                .getCompany(key, new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onLogicError(int rc, String msg, JsonElement data) {
                        switch (rc) {
                            // This branch skips super.onLogicError, so it sends REQUEST_END itself
                            // before the not-found message; other codes go to
                            // NetHandleSubscriber's handling.
                            case 2007:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                c.a(getString(R.string.company_not_found));
                                break;
                            default:
                                super.onLogicError(rc, msg, data);
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement data) {
                        Company company = gson.fromJson(data, Company.class);
                        Intent intent = new Intent(CaptureActivity.this, InputStaffInfoActivity.class);
                        intent.putExtra("delivery_entity", company);
                        startActivity(intent);
                        finish();
                    }
                }));
    }

    private void handleWebLogin(String key) {
    }

    /**
     * Submits the scanned expense key; success only reports a message and leaves the activity
     * open.
     */
    private void handleReimburse(String key) {
        subscriptions.add(NetUtils.getInstance(this)
                .scanExpense(key, new NetHandleSubscriber(actionHandler, this) {
                    @Override
                    protected void onLogicError(int rc, String msg, JsonElement data) {
                        switch (rc) {
                            // Codes 1001 and 2007 each send REQUEST_END and show their own
                            // message; all other codes use the inherited handling.
                            case 1001:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                c.a(getString(R.string.no_permission_check));
                                break;
                            case 2007:
                                actionHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                c.a(getString(R.string.related_expense_not_found));
                                break;
                            default:
                                super.onLogicError(rc, msg, data);
                                break;
                        }
                    }

                    @Override
                    protected void onSuccess(JsonElement data) {
                        c.a("扫描报销单成功");
                    }
                }));
    }

    /**
     * Expects the scanned part to be a JSON object holding driverUserId. That id is taken out and
     * sent as a separate argument, while the remaining fields plus companyId form the request
     * body.
     */
    private void handleCompanyCar(String json) {
        final JsonObject jsonObject;
        String driverUserId;
        try {
            jsonObject = gson.fromJson(json, JsonObject.class);
            driverUserId = jsonObject.get("driverUserId").getAsString();
        } catch (RuntimeException e) {
            c.a("公司派车单创建失败");
            return;
        }
        jsonObject.remove("driverUserId");
        Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
        // With no current company the companyId field is still sent, as an empty string.
        if (company == null) {
            jsonObject.addProperty("companyId", "");
        } else {
            jsonObject.addProperty("companyId", company.getCompanyId());
        }
        subscriptions.add(NetUtils.getInstance(this)
                .getRetrofit()
                .create(OrderService.class).createCompanyCarOrder(driverUserId, jsonObject)
                .onErrorResumeNext(new HttpErrorResume())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        c.a("公司派车单创建失败");
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each onNext value is cast to CommonBean without a type check.
                        showResult((CommonBean) o);
                    }

                    public void showResult(CommonBean bean) {
                        // An rc of 0 means the order was created and 2015 means a repeated scan;
                        // any other code shows the server's own msg.
                        String message = bean.getRc() == 0 ? "公司派车单创建成功"
                                : bean.getRc() == 2015 ? "请勿重复扫描"
                                : bean.getMsg();
                        c.a(message);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from the settings screen checks the camera permission again and asks once
            // more if it is still denied.
            case Constant.StartResult.PERMISSION_SETTING_RESULT:
                requestCameraPermission();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constant.StartResult.PERMISSION_RESULT:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale is false when the system will not show
                    // its dialog again, for example after "don't ask again". In that case the user
                    // is offered the app's details settings; otherwise the denial is only logged.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        new AlertDialog.Builder(this).setTitle("请求拍照权限").setMessage("扫描二维码需要").setNegativeButton("拒绝", null).setPositiveButton("授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The settings screen is started for a result so that
                                // onActivityResult can request the permission again on return.
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, Constant.StartResult.PERMISSION_SETTING_RESULT);
                            }
                        }).show();
                    } else {
                        Log.v("TAG", "simple denied");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The OCR and manual-input choices open their screen and close this one; any other id returns
     * at default.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Intent intent;
        switch (checkedId) {
            case R.id.btn_invoice_ocr:
                intent = new Intent(this, OcrInvoiceUploadActivity.class);
                break;
            case R.id.btn_manual_input:
                intent = new Intent(this, AccountCalculatorActivityReplace.class);
                intent.putExtra("account_calculator", accountCalculator);
                break;
            default:
                return;
        }
        startActivity(intent);
        finish();
        // Runs after finish and checks the verification button again; that call re-enters this
        // method with btn_verification, which returns at default.
        verificationButton.setChecked(true);
    }
}
