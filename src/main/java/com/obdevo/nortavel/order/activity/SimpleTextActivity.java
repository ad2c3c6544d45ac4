/*
 * Builds its single view in code instead of a layout, then shows the "simple_data" extra centered
 * over an opaque white, full-screen TextView.
 */
package com.obdevo.nortavel.order.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;

/**
 * Shows the text passed in the intent full screen; a tap closes it.
 */
public class SimpleTextActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which the TextView shows as empty text.
        String simpleData = getIntent().getStringExtra("simple_data");
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The style is applied before setTextSize, so the explicit 20sp size overrides any size
        // the style sets.
        textView.setTextAppearance(this, R.style.TextAppearanceCommon);
        textView.setTextSize(20f);
        textView.setBackgroundColor(0xFFFFFFFF);
        textView.setText(simpleData);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(textView);
    }
}
