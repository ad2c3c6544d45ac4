/*
 * Shows an invoice's OCR result for an account inside AccountCalculatorActivityReplace. initView
 * reads the InvoiceOcr and the Account from arguments. If no InvoiceOcr was passed but the account
 * has an invoice id, recognizeInvoice fetches the result and fills the views when it arrives. Both
 * paths bind the same views: an uncached image, validation text, kind, a number label picked by
 * account type, the underlined number and code, and the creation time. The money row comes from
 * the host activity's sumEditText, and tapping the image opens PhotoViewActivity.
 */
package com.obdevo.nortavel.account.edit;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.camera.InvoiceService;
import com.obdevo.nortavel.camera.entity.InvoiceOcr;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.photo.PhotoViewActivity;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.MoneyUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.MoneyEditText;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OcrResultFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout layoutInvoiceType, layoutInvoiceNumber, layoutInvoiceCode, layoutInvoiceCreateDate, layoutInvoiceMoney;
    private ImageView imInvoice;
    private TextView tvInvoice, tvTitleInvoiceNumber, tvInvoiceType, tvInvoiceNumber, tvInvoiceCode, tvInvoiceCreateDate, tvInvoiceMoney;
    private RelativeLayout ivInvoice;
    private MoneyEditText moneyEditText;
    /**
     * Holds the invoice result, either from the arguments or from the OCR response. While it is
     * null, image taps do nothing.
     */
    private InvoiceOcr invoiceEntity;
    /**
     * Must be non-null; initView and the OCR callback read it without checks.
     */
    private Account accountEntity;


    /**
     * The request starts before initView looks up the views. This works because
     * observeOn(mainThread) delivers the result only after initView has returned, once the views
     * are assigned.
     */
    private void recognizeInvoice(String invoiceId) {

        InvoiceService service = NetUtils.getInstance(getActivity())
                                         .getRetrofit()
                                         .create(InvoiceService.class);
        subscriptions.add(service.getInvoiceOCR(invoiceId)
                               .subscribeOn(Schedulers.io())
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(new CommonSubscriber(getActivity(), handler) {
                                   @Override
                                   public void onCompleted() {
                                       dismissProgress();
                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       super.onError(e);
                                   }

                                   @Override
                                   public void onStart() {
                                       showProgress();
                                   }

                                   @Override
                                   protected void onSuccess(JsonObject o) {
                                       dismissProgress();
                                       // A null result leaves every view at its layout default.
                                       invoiceEntity = gson.fromJson(o, new TypeToken<InvoiceOcr>() {
                                       }.getType());
                                       if (invoiceEntity != null) {
                                           // Glide skips both disk and memory cache, so the image
                                           // is fetched afresh each time. The oil_failed drawable
                                           // is shown on error.
                                           Glide.with(getActivity())
                                                        .load(invoiceEntity.getUrl())
                                                        .error(R.drawable.oil_failed)
                                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                        .skipMemoryCache(true)
                                                        .into(imInvoice);
                                           tvInvoice.setText(invoiceEntity.getValidationDesc());
                                           tvInvoiceType.setText(invoiceEntity.getKindV2());
                                           //号码标题随费用类型变化
                                           if (accountEntity.getAccountsType() == Constant.AccountType.TRAIN) {
                                               tvTitleInvoiceNumber.setText("票号: ");
                                           } else if (accountEntity.getAccountsType() == Constant.AccountType.PLANE) {
                                               tvTitleInvoiceNumber.setText("电子客票号码: ");
                                           } else {
                                               tvTitleInvoiceNumber.setText("发票号码: ");
                                           }
                                           tvInvoiceNumber.setText(invoiceEntity.getNumberV2());
                                           // Underline is added to the paint's existing flags.
                                           tvInvoiceNumber.getPaint()
                                                          .setFlags(tvInvoiceNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                           //没有发票代码时隐藏该行
                                           if (!TextUtils.isEmpty(invoiceEntity.getCodeV2())) {
                                               tvInvoiceCode.setText(invoiceEntity.getCodeV2());
                                               tvInvoiceCode.getPaint()
                                                            .setFlags(tvInvoiceCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                                           } else {
                                               // Nothing in this fragment makes the row visible
                                               // again once it is hidden.
                                               layoutInvoiceCode.setVisibility(View.GONE);
                                           }

                                           tvInvoiceCode.getPaint()
                                                        .setFlags(tvInvoiceCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                           //把api 返回时间改成正常时间
                                           tvInvoiceCreateDate.setText(invoiceEntity.getCreatedAt()
                                                                                    .replace("T", " "));
                                       }

                                   }
                               }));

    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ocr_result, container, false);
        Bundle bundle = getArguments();
        // May be absent. Then the result is fetched only if the account has an invoice id;
        // otherwise the views keep their layout defaults.
        invoiceEntity = (InvoiceOcr) bundle.getSerializable("delivery_entity_data");
        accountEntity = (Account) bundle.getSerializable("delivery_entity");
        if (invoiceEntity == null && !TextUtils.isEmpty(accountEntity.getInvoiceIdV2())) {
            recognizeInvoice(accountEntity.getInvoiceIdV2());
        }
        //获取发票图片
        imInvoice = (ImageView) rootView.findViewById(R.id.im_invoice);
        // The method reference routes clicks to onClick, the same as passing this.
        imInvoice.setOnClickListener(this::onClick);
        //获取金额输入框
        moneyEditText = ((AccountCalculatorActivityReplace) getActivity()).sumEditText;
        //获取每张发票的详细信息
        ivInvoice = (RelativeLayout) rootView.findViewById(R.id.layout_invoice);
        tvInvoice = (TextView) rootView.findViewById(R.id.tv_invoice);
        //获取发票类型对应的tv和layout
        tvInvoiceType = (TextView) rootView.findViewById(R.id.tv_invoice_type);
        layoutInvoiceType = (LinearLayout) rootView.findViewById(R.id.layout_invoice_type);
        //获取发票号码对应的tv和layout
        tvInvoiceNumber = (TextView) rootView.findViewById(R.id.tv_invoice_number);
        tvTitleInvoiceNumber = (TextView) rootView.findViewById(R.id.tv_title_invoice_number);
        layoutInvoiceNumber = (LinearLayout) rootView.findViewById(R.id.layout_invoice_number);
        tvInvoiceCode = (TextView) rootView.findViewById(R.id.tv_invoice_code);
        layoutInvoiceCode = (LinearLayout) rootView.findViewById(R.id.layout_invoice_code);
        //获取发票创建时间对应的tv和layout
        tvInvoiceCreateDate = (TextView) rootView.findViewById(R.id.tv_invoice_create_date);
        layoutInvoiceCreateDate = (LinearLayout) rootView.findViewById(R.id.layout_invoice_create_date);
        tvInvoiceMoney = (TextView) rootView.findViewById(R.id.tv_invoice_money);
        layoutInvoiceMoney = (LinearLayout) rootView.findViewById(R.id.layout_invoice_money);
        // Shows the activity's amount at the moment the view is created, prefixed with ￥. This
        // fragment doesn't update it afterwards.
        tvInvoiceMoney.setText("￥" + MoneyUtils.formate(moneyEditText.getMoney()));
        // Binds pre-supplied OCR data the same way the network success path does.
        if (invoiceEntity != null) {
            Glide.with(getActivity())
                    .load(invoiceEntity.getUrl())
                    .error(R.drawable.oil_failed)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imInvoice);
            tvInvoice.setText(invoiceEntity.getValidationDesc());
            tvInvoiceType.setText(invoiceEntity.getKindV2());
            //号码标题随费用类型变化
            if (accountEntity.getAccountsType() == Constant.AccountType.TRAIN) {
                tvTitleInvoiceNumber.setText("票号: ");
            } else if (accountEntity.getAccountsType() == Constant.AccountType.PLANE) {
                tvTitleInvoiceNumber.setText("电子客票号码: ");
            } else {
                tvTitleInvoiceNumber.setText("发票号码: ");
            }
            tvInvoiceNumber.setText(invoiceEntity.getNumberV2());
            tvInvoiceNumber.getPaint().setFlags(tvInvoiceNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            if (!TextUtils.isEmpty(invoiceEntity.getCodeV2())) {
                tvInvoiceCode.setText(invoiceEntity.getCodeV2());
                tvInvoiceCode.getPaint().setFlags(tvInvoiceCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            } else {
                layoutInvoiceCode.setVisibility(View.GONE);
            }
            tvInvoiceCreateDate.setText(invoiceEntity.getCreatedAt().replace("T", " "));
        }


    }

    @Override
    public void onClick(View view) {
        // Only the invoice image is handled; other ids fall through.
        switch (view.getId()) {
            case R.id.im_invoice:
                if (invoiceEntity != null) {
                    // The image URL is wrapped as an Attachment and passed as "simple_data" with
                    // start_type 0. The fast-click guard still applies.
                    Attachment attachment = new Attachment();
                    attachment.setUrl(invoiceEntity.getUrl());
                    if (RepeatedlyClickUtils.isNotFastClick()) {
                        Intent intent2 = new Intent(getActivity(), PhotoViewActivity.class);
                        intent2.putExtra("start_type", 0);
                        intent2.putExtra("simple_data", attachment);
                        startActivity(intent2);
                    }
                }
                break;
            default:
                break;
        }
    }
}
