package com.obdevo.nortavel.toolkit.companycar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.WriterException;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.utils.BarCode;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.zxing.DensityUtils;

public class CompanyCarQRCode extends BaseActivity {

    private ImageView qrCodeImage;
    private TextView carNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_car_qrcode);
        initViews();
    }

    private void initViews() {
        carNumText = (TextView) findViewById(R.id.tv_company_car_qrcode_carnum);
        qrCodeImage = (ImageView) findViewById(R.id.iv_company_car_qrcode);

        bindCarData();
    }

    private void showQRCode(JsonObject carInfo) {

        // Without a current company nothing is drawn, so the image view keeps its layout
        // background.
        Company company = PreferenceUtils.getInstance(this).getCurrentCompany();
        if (company != null) {
            carInfo.addProperty("driverUserId", company.getStaff().getUserId());

            // 生成二维码
            String content = "companyCar://" + carInfo.toString();

            Bitmap qrcodeBitmap = null;
            try {
                // The side length is 400 dp converted to pixels for this screen, and the launcher
                // icon is passed as the logo bitmap.
                qrcodeBitmap = BarCode.createQRCodeWithLogoNoBorder(content,
                        DensityUtils.dpToPx(this, 400.0F),
                        BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            } catch (WriterException e) {
                e.printStackTrace();
            }

            qrCodeImage.setBackgroundDrawable(new BitmapDrawable(qrcodeBitmap));
        }
    }

    private void bindCarData() {
        toolbar.setBackgroundResource(android.R.color.transparent);
        setTitle("公司派车二维码");

        carNumText.setText("");

        String serialization = getIntent().getStringExtra("ENTITY");
        // The extra is the entity.toString() output written by RegisterCompanyCar, so it holds the
        // keys customId, remark, city, fromPlace and toPlace.
        JsonObject carInfo = gson.fromJson(serialization, JsonObject.class);

        String remark = carInfo.get("remark").getAsString();
        carNumText.setText("车牌号  " + remark);

        showQRCode(carInfo);
    }
}
