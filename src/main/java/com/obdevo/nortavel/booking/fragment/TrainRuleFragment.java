/*
 * Displays the train ticket change rules as styled text in a panel that closes through the
 * activity's back handling when the panel or its close icon is tapped. An optional
 * TrainRuleListener gets onRuleShow during onCreate and onRuleHide in onDestroyView. Because the
 * show callback fires in onCreate, setListener must be called before the fragment is created, for
 * example right after newInstance, or that callback is missed.
 */
package com.obdevo.nortavel.booking.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseFragment;

/**
 * 火车改签规则
 */
public class TrainRuleFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "TrainRuleFragment";

    private TrainRuleListener listener;
    private ImageView closeButton;
    private TextView ruleContent;

    public static TrainRuleFragment newInstance() {
        return new TrainRuleFragment();
    }

    /**
     * setLetterSpacing needs API 21; this annotation only silences the lint check for it.
     */
    @SuppressLint("NewApi")
    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking_train_rule, container, false);

        ruleContent = (TextView) rootView.findViewById(R.id.tv_rule_content);

        // 前5个字作为标题加粗放大，其余为正文
        SpannableString span = new SpannableString(getResources().getString(R.string.train_change_tip));
        span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first 5 characters become an 18dp bold title and the rest is 12dp body text, all in
        // black. The string resource must be at least 5 characters long, or setSpan throws.
        span.setSpan(new AbsoluteSizeSpan(18, true), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(12, true), 5, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ruleContent.setLetterSpacing(0.1f);
        ruleContent.setLineSpacing(0, 1.1f);
        ruleContent.setText(span);

        closeButton = (ImageView) rootView.findViewById(R.id.iv_train_pop_close);
        rootView.findViewById(R.id.ll_rule_content).setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void setListener(TrainRuleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_rule_content || id == R.id.iv_train_pop_close) {
            // The fragment is not removed directly; closing depends on the host activity's back
            // behaviour, such as popping the back stack.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener != null) {
            listener.onRuleShow();
        }
    }

    @Override
    public void onDestroyView() {
        // Fired before super.onDestroyView. Show is tied to onCreate but hide is tied to view
        // teardown, so a view rebuilt on the same fragment instance reports a hide without a new
        // show.
        if (listener != null) {
            listener.onRuleHide();
        }
        super.onDestroyView();
    }
}
