/*
 * Hotel star filter panel: inflates a layout holding a price range seek bar, five star checkboxes
 * and clear and confirm buttons, and reports the chosen stars to a StarClickListener. All five
 * checkboxes share one change listener, which keeps the all-stars box exclusive of the four
 * specific ones. Confirm reads the boxes, builds comma-joined name and code strings and passes
 * them to the listener. Clear notifies the listener and unchecks every box. setArrString restores
 * the boxes from a saved name string, and confirm reports nothing until setStarOnClickListener has
 * been called.
 */
package com.obdevo.nortavel.booking.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.view.rangeSeekBar.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 价格星级筛选布局
 */

public class HotelPriceAndStarView extends LinearLayout implements CheckBox.OnCheckedChangeListener {

    private LinearLayout priceLayout, priceContainer;
    private TextView clearButton, confirmButton;
    private CheckBox allCheckBox, economyCheckBox, comfortCheckBox, gradeCheckBox, luxuryCheckBox;
    private StarClickListener starListener;
    private static String arrString;
    private StringBuilder arrBuilder;


    public HotelPriceAndStarView(Context context) {
        this(context, null);
    }

    public HotelPriceAndStarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotelPriceAndStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run before onClick, because the click handlers are attached to buttons
        // that initView looks up.
        initView(context);
        onClick();
    }


    private void initView(Context context) {
        // Inflating with this view as root attaches the layout to it, so the returned view is this
        // view and every lookup below searches its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_hotel_price_star, this);
        RangeSeekBar rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.range_seek_bar);
        // The seek bar is only styled here and is not kept in a field.
        rangeSeekBar.setProgressColor(Color.parseColor("#3DA4FF"));
        rangeSeekBar.setIndicatorTextDecimalFormat("0￥");

        priceLayout = (LinearLayout) view.findViewById(R.id.ll_price);
        priceContainer = (LinearLayout) view.findViewById(R.id.ll_price_ll);
        clearButton = (TextView) view.findViewById(R.id.tv_clear);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        allCheckBox = (CheckBox) view.findViewById(R.id.cb_all);
        // Every star box uses this view as its change listener, so onCheckedChanged can keep the
        // all box exclusive of the specific ones.
        allCheckBox.setOnCheckedChangeListener(this);
        economyCheckBox = (CheckBox) view.findViewById(R.id.ch_economics);
        economyCheckBox.setOnCheckedChangeListener(this);
        comfortCheckBox = (CheckBox) view.findViewById(R.id.ch_comfort);
        comfortCheckBox.setOnCheckedChangeListener(this);
        gradeCheckBox = (CheckBox) view.findViewById(R.id.ch_grade);
        gradeCheckBox.setOnCheckedChangeListener(this);
        luxuryCheckBox = (CheckBox) view.findViewById(R.id.ch_luxury);
        luxuryCheckBox.setOnCheckedChangeListener(this);
    }


    private void onClick() {
        arrBuilder = new StringBuilder();
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                starListener.onClear();
                allCheckBox.setChecked(false);
                economyCheckBox.setChecked(false);
                comfortCheckBox.setChecked(false);
                gradeCheckBox.setChecked(false);
                luxuryCheckBox.setChecked(false);
            }
        });


        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lists are rebuilt on each click, so the result reflects only the boxes'
                // current state; names follow the order economy, comfort, grade, luxury, then the
                // all box.
                List<String> starCodeList = new ArrayList<>();
                List<String> starNameList = new ArrayList<>();

                starCodeList.clear();
                starNameList.clear();

                if (economyCheckBox.isChecked()) {
                    // Each specific box adds a fixed code string, from 2 to 5, next to its visible
                    // label.
                    starCodeList.add("2");
                    starNameList.add(economyCheckBox.getText().toString());
                }

                if (comfortCheckBox.isChecked()) {
                    starNameList.add(comfortCheckBox.getText().toString());
                    starCodeList.add("3");
                }

                if (gradeCheckBox.isChecked()) {
                    starNameList.add(gradeCheckBox.getText().toString());
                    starCodeList.add("4");
                }

                if (luxuryCheckBox.isChecked()) {
                    starNameList.add(luxuryCheckBox.getText().toString());
                    starCodeList.add("5");
                }

                // A checked all box drops every code, so confirming it yields its label as the
                // name and an empty code string.
                if (allCheckBox.isChecked()) {
                    starNameList.add(allCheckBox.getText().toString());
                    starCodeList.clear();
                }


                String[] starCodes = new String[starCodeList.size()];
                String[] starNames = new String[starNameList.size()];
                starCodeList.toArray(starCodes);
                starNameList.toArray(starNames);
                if (starListener != null) {
                    // With no box checked, both strings passed on are empty.
                    if (starNameList.size() == 0) {
                        starListener.onConfirm("", "");
                        return;
                    }
                    if (starNameList.size() > 0) {
                        // Arrays.toString gives, for example, [2, 5]; trimming the brackets leaves
                        // 2, 5 and removing spaces gives 2,5. With only the all box checked, the
                        // array is empty, and [] trims to an empty string.
                        String starCodeText = Arrays.toString(starCodes).substring(1, Arrays.toString(starCodes).length() - 1).replaceAll(" ", "");
                        // Spaces are not removed here, so names stay joined by a comma and a
                        // space, and spaces inside labels are kept.
                        String starNameText = Arrays.toString(starNames).substring(1, Arrays.toString(starNames).length() - 1);
                        Log.i("OnConfirmListener", "OnConfirmListener: " + starNameText + " --- " + starCodeText);
                        starListener.onConfirm(starNameText, starCodeText);
                    }

                }
            }
        });

    }

    public String getArrString() {
        return arrString;
    }

    /**
     * Checking the all box unchecks the four specific boxes, and checking any specific box
     * unchecks the all box. Unchecking does nothing, so all five can end up clear. The nested
     * setChecked calls re-enter this method only with isChecked false for the boxes they clear, so
     * the recursion stops there.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView == allCheckBox) {
            if (isChecked) {
                economyCheckBox.setChecked(false);
                comfortCheckBox.setChecked(false);
                gradeCheckBox.setChecked(false);
                luxuryCheckBox.setChecked(false);
            }
        } else if (buttonView == economyCheckBox) {
            if (isChecked) {
                allCheckBox.setChecked(false);
            }
        } else if (buttonView == comfortCheckBox) {
            if (isChecked) {
                allCheckBox.setChecked(false);
            }
        } else if (buttonView == gradeCheckBox) {
            if (isChecked) {
                allCheckBox.setChecked(false);
            }
        } else if (buttonView == luxuryCheckBox) {
            if (isChecked) {
                allCheckBox.setChecked(false);
            }
        }

    }

    /**
     * 回显选中的星级
     */
    public void setArrString(String array) {

        // Each box is matched by a substring search for its fixed label, so array must not be
        // null. The all box is set first; if a specific label is also present, checking that box
        // then unchecks the all box through onCheckedChanged.
        if (array.contains("不限")) {
            allCheckBox.setChecked(true);
        } else {
            allCheckBox.setChecked(false);
        }

        if (array.contains("二星经济")) {
            economyCheckBox.setChecked(true);
        } else {
            economyCheckBox.setChecked(false);
        }


        if (array.contains("三星舒适")) {
            comfortCheckBox.setChecked(true);
        } else {
            comfortCheckBox.setChecked(false);
        }


        if (array.contains("四星高档")) {
            gradeCheckBox.setChecked(true);
        } else {
            gradeCheckBox.setChecked(false);
        }


        if (array.contains("五星豪华")) {
            luxuryCheckBox.setChecked(true);
        } else {
            luxuryCheckBox.setChecked(false);
        }
    }


    /**
     * Only one listener is held, and a later call replaces it.
     */
    public void setStarOnClickListener(StarClickListener listener) {
        this.starListener = listener;
    }

    public interface StarClickListener {
        /**
         * Names come first and codes second, matching the call in the confirm handler.
         */
        void onConfirm(String starName, String starCode);

        void onClear();
    }


}
