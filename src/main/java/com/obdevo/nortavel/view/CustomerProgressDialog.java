/*
 * A modal loading dialog that shows an animated GIF drawable resource in a layout inflated when
 * the dialog is first created. The constructors only store the context, image and theme. onCreate
 * then runs init, which sets the content view, starts the Glide load and blocks cancelling by both
 * the back key and outside touches, so the caller must dismiss the dialog.
 */
package com.obdevo.nortavel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obdevo.nortavel.R;

/**
 * 自定义的一个转盘
 */

public class CustomerProgressDialog extends Dialog {

    private static final String TAG = "CustomerProgressDialog";

    @DrawableRes
    private int imageResId;
    @StyleRes
    private int themeResId = R.style.transparent_dialog;

    /**
     * Null until onCreate runs init, which overwrites anything given earlier to setView.
     */
    private View view;

    private Context context;

    public CustomerProgressDialog(Context context, @DrawableRes int imageRes) {
        super(context, R.style.transparent_dialog);
        this.context = context;
        imageResId = imageRes;
    }

    public CustomerProgressDialog(Context context, @DrawableRes int imageRes, @StyleRes int theme) {
        super(context, theme);
        imageResId = imageRes;
        themeResId = theme;
        this.context = context;
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null, false);
        setContentView(view);
        ImageView imgProgress = (ImageView) view.findViewById(R.id.iv_process);
        // The image is loaded by resource ID as an animated GIF, with the disk cache off.
        Glide.with(context).load(Integer.valueOf(imageResId)).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).into(imgProgress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public int getThemeResId() {
        return themeResId;
    }

    public View getView() {
        return view;
    }

    /**
     * 默认重写的OnCreate函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void setThemeResId(int themeResId) {
        this.themeResId = themeResId;
    }

    public void setView(View view) {
        this.view = view;
    }

}
