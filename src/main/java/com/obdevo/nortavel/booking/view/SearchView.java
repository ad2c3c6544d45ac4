/*
 * Hotel search bar built from the hotel_search_bar layout, with an editable keyword field, a clear
 * icon, a check-in/check-out date bar, a city label and a back icon. Taps go through one debounced
 * onClick. It finishes the host Activity for the back icon, empties the field for the clear icon,
 * and passes field and date-bar taps to a SearchClickListener. Every text change, whether typed,
 * cleared or set through setKeyword, runs through SearchTextWatcher, which reports to the
 * SearchViewListener and shows or hides the clear icon. setActivity must be called before the back
 * icon or the keyboard's search action is used, since both finish getActivity().
 */
package com.obdevo.nortavel.booking.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

/**
 * 酒店搜索栏View
 */
public class SearchView extends LinearLayout implements View.OnClickListener {

    private ImageView backIcon;
    private Activity activity;
    private EditText keywordEdit;
    private String keyword;
    /**
     * Told about the text after each change; it stays null until setSearchViewListener is called,
     * and then no text callbacks are made.
     */
    private SearchViewListener searchListener;
    private LinearLayout dataLayout;
    /*日期*/
    private TextView dateInText;
    private TextView dateOutText;
    /*城市*/
    private TextView cityText;
    /*输入框是否可获取焦点*/
    private boolean focusableEdit;
    private ImageView cancelIcon;

    private SearchClickListener clickListener;
    /**
     * Kept so setVisibility can reach the input method service when it hides the keyboard.
     */
    private Context context;

    /**
     * Inflates the layout into this view itself, which is why initViews can look the children up
     * with findViewById right after.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.hotel_search_bar, this);
        initViews();
    }
//只让键盘关闭 不清除文本框或搜索框的文本
    public static void hideKeyboard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The search IME action set here is what SearchEditorActionListener checks for.
     */
    private void initViews() {
        cancelIcon = (ImageView) findViewById(R.id.keyword_cancel_im);
        keywordEdit = (EditText) findViewById(R.id.et_search_text);
        dateInText = (TextView) findViewById(R.id.tv_date_in);
        dateOutText = (TextView) findViewById(R.id.tv_date_out);
        cityText = (TextView) findViewById(R.id.tv_city_name);
        backIcon = (ImageView) findViewById(R.id.back_title_icon);
        dataLayout = (LinearLayout) findViewById(R.id.ll_data);
        //日期栏、清除按钮和返回按钮的点击事件
        dataLayout.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        //软键盘显示搜索按钮
        keywordEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        keywordEdit.setOnClickListener(this);
        keywordEdit.addTextChangedListener(new SearchTextWatcher());
        keywordEdit.setOnEditorActionListener(new SearchEditorActionListener());
    }

    /**
     * When both dates are null the previous dates stay shown; when only one is null, that null is
     * still passed to its setText.
     */
    public void setDates(String dateIn, String dateOut) {
        if ((dateIn != null) || (dateOut != null)) {
            this.dateInText.setText(dateIn);
            this.dateOutText.setText(dateOut);
        }
    }

    /**
     * setText fires SearchTextWatcher first, which reports the word and shows the clear icon if it
     * is non-empty. The colour and visibility set afterwards override that, so isChange false
     * hides the icon even for non-empty text. The cursor is then put at the end, e.g. at index 3
     * for "abc".
     */
    public void setKeyword(String word, boolean isChange) {
        this.keywordEdit.setText(word);
        this.keywordEdit.setSelection(word.length());
        if (isChange) {
            this.keywordEdit.setTextColor(Color.BLACK);
            this.cancelIcon.setVisibility(View.VISIBLE);
        } else {
            this.keywordEdit.setTextColor(Color.WHITE);
            this.cancelIcon.setVisibility(View.GONE);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the live field text rather than the keyword field the watcher keeps.
     */
    public String getDataText() {
        return keywordEdit.getText().toString();
    }

    /**
     * A null name leaves the previous city shown.
     */
    public void setCityText(String cityName) {
        if (cityName != null) {
            cityText.setText(cityName);
        }
    }

    public void setFocusableEdit(boolean focus) {
        this.focusableEdit = focus;
    }

    public void setOnItemClickSearchView(SearchClickListener listener) {
        clickListener = listener;
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.searchListener = listener;
    }

    /**
     * An overload that takes a boolean, separate from View.setVisibility(int). true shows the city
     * name, both lines and the date bar, hides the keyboard, and stops the field from showing a
     * cursor or taking focus on touch. false hides only the city line and the date bar, so the
     * city name and live line keep their current state.
     */
    public void setVisibility(boolean flag) {
        if (flag) {
            this.findViewById(R.id.tv_city_name).setVisibility(View.VISIBLE);
            this.findViewById(R.id.ll_city_line).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_live_line).setVisibility(View.VISIBLE);
            this.findViewById(R.id.ll_data).setVisibility(View.VISIBLE);
            hideKeyboard(context, keywordEdit);
            keywordEdit.setCursorVisible(false);
            keywordEdit.setFocusableInTouchMode(false);
            keywordEdit.requestFocus();
        } else {
            this.findViewById(R.id.ll_city_line).setVisibility(View.GONE);
            this.findViewById(R.id.ll_data).setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View arg0) {
        //防止快速重复点击
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        switch (arg0.getId()) {
            case R.id.back_title_icon:
                // Requires setActivity to have been called first.
                getActivity().finish();
                break;

            case R.id.keyword_cancel_im:
                // Clearing fires SearchTextWatcher with empty text, which restores the hint, calls
                // onKeywordCleared and hides this icon.
                keywordEdit.getText().clear();
                break;

            case R.id.et_search_text:
                // This marks the field focusable but does not restore the touch-mode focus that
                // setVisibility(true) turns off.
                keywordEdit.setFocusable(true);
                if (clickListener != null) {
                    clickListener.onEditClick();
                }
                break;

            case R.id.ll_data:
                if (clickListener != null) {
                    clickListener.onDataClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * onKeywordCleared receives the empty string; onKeywordChanged receives any non-empty text.
     */
    public interface SearchViewListener {
        boolean onKeywordChanged(String keyword);

        boolean onKeywordCleared(String keyword);
    }

    /**
     * Both callbacks fire only after a tap passes the fast-click check in onClick.
     */
    public interface SearchClickListener {

        void onDataClick();
        void onEditClick();

    }

    /**
     * keyword is refreshed at the start of afterTextChanged, so there it holds the new content.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
            keyword = arg0.toString();
            // An empty field resets the hint, reports the clear and hides the clear icon.
            if (keyword.length() == 0) { // 清空
                keywordEdit.setHint(" \u5173\u952e\u5b57/\u9152\u5e97/\u4f4d\u7f6e");
                if (searchListener != null) {
                    searchListener.onKeywordCleared(keyword);
                }
                cancelIcon.setVisibility(View.GONE);
            } else {
                if (keyword == null) {
                    return;
                }
                if (searchListener != null) {
                    searchListener.onKeywordChanged(keyword);
                }
                cancelIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int after,
                                      int count) {
            // Holds the old text only until afterTextChanged replaces it.
            keyword = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    /**
     * Finishes the activity on the send or search action or any Enter key event and returns true to consume
     * it. Other actions return false for default handling.
     */
    private class SearchEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search key hits this branch because of the IME option set in initViews; a
            // hardware Enter is caught through its non-null key event.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                getActivity().finish();
                return true;
            }
            return false;
        }
    }
}
