/*
 * An auto-complete text field for account emails. After each typed character, its private
 * adapter's filter turns text such as "name@" into full addresses built from a suffix list, and
 * line-break input is dropped. Touch handling watches for taps near the right compound drawable
 * and forwards them to the public OnOptionClickListener, which subclasses set to give that icon an
 * action. The filter runs off the main thread and publishes its results, and the adapter shows
 * them with backgrounds chosen by row position.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obdevo.nortavel.R;

import java.util.ArrayList;

/**
 * 账号输入框，用户可以选择自带的邮箱地址后缀或者输入自己的邮箱地址
 */

public class CommonEmailInput extends AppCompatAutoCompleteTextView {

    public CommonEmailInput(Context context) {
        super(context);
        init(context);
    }

    public CommonEmailInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A threshold of 1 starts filtering from the first character.
        setThreshold(1);
        setAdapter(new AccountSuffixAdapter(context));
        setDropDownBackgroundDrawable(null);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one of these break strings is replaced by
                // empty text. Returning null keeps the source, so pasted text that merely contains
                // a break still goes through.
                if ("\n".equals(source.toString()) || "\r".equals(source.toString()) || "\n\r".equals(source.toString()))
                    return "";
                else return null;
            }
        }});
        setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] != null) {
            // The hit box is the drawable's bounds, measured in from the right padding and down
            // from the top padding, grown by 30 px on each side. For width 600, height 100,
            // paddingRight 20, paddingTop 10 and bounds 0,0,40,40, it spans x 510..610 and y
            // 20..120.
            if (new Rect(getMeasuredWidth() - getPaddingRight() - getCompoundDrawables()[2].getBounds().right - 30,
                    getMeasuredHeight() - getPaddingTop() - getCompoundDrawables()[2].getBounds().bottom - 30,
                    getMeasuredWidth() - getPaddingRight() - getCompoundDrawables()[2].getBounds().left + 30,
                    getMeasuredHeight() - getPaddingTop() - getCompoundDrawables()[2].getBounds().top + 30).contains((int) event.getX(), (int) event.getY())) {
                if (listener != null) listener.onOptionClick();
            }
        }
        // The event always reaches the superclass, so typing and cursor placement still work after
        // an icon tap.
        return super.onTouchEvent(event);
    }

    public void setListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    public interface OnOptionClickListener {
        void onOptionClick();
    }

    /**
     * When null, icon taps are ignored.
     */
    public OnOptionClickListener listener;

    private class AccountSuffixAdapter extends BaseAdapter implements Filterable {

        /**
         * Guards the rebuilding of emailSuffix inside performFiltering, which runs on a worker
         * thread.
         */
        private final Object mLock = new Object();
        private ArrayList<String> emailSuffix = new ArrayList<>();
        private Context context;
        private ArrayList<String> filterResults = new ArrayList<>();
        private Filter filter;

        AccountSuffixAdapter(Context context) {
            this.context = context;
            //这里只添加一个默认后缀
            emailSuffix.add("corp.example");
        }

        @Override
        public int getCount() {
            return filterResults.size();
        }

        @Override
        public String getItem(int position) {
            return filterResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_spinner_dropdown, parent, false);
            }
            // The background depends on the row's position. A single row gets selector_login;
            // otherwise the first row gets the top variant, the last row the bottom variant and
            // the rest the plain one. The inflated row layout must be a TextView for the cast
            // below.
            convertView.setBackgroundDrawable(getCount() == 1 ? context.getResources().getDrawable(R.drawable.selector_login)
                    : (position == 0 ? context.getResources().getDrawable(R.drawable.selector_login_top)
                    : (position == getCount() - 1 ? context.getResources().getDrawable(R.drawable.selector_login_bottom)
                    : context.getResources().getDrawable(R.drawable.selector_login_plain))));
            ((TextView) convertView).setText(getItem(position));
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // A single Filter is created on first request and then reused.
            if (filter == null) {
                filter = new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        FilterResults results = new FilterResults();
                        if (emailSuffix == null) {
                            synchronized (mLock) {
                                emailSuffix = new ArrayList<>();
                                emailSuffix.add("corp.example");
                            }
                        }
                        // Empty input yields an empty list with count 0, which clears the
                        // dropdown.
                        results.values = new ArrayList<String>();
                        if (!TextUtils.isEmpty(constraint)) {
                            String content = constraint.toString().toLowerCase();
                            ArrayList<String> email = new ArrayList<>();
                            // String.matches requires the whole lowercased text to match, and the
                            // pattern needs word characters followed by '@'. Text without '@',
                            // such as "tom", gives no suggestions.
                            if (content.matches("\\w+@\\w*.*\\w*.*\\w*")) {
                                // Runs of '@' collapse to one. start is the part before the first
                                // '@' and rear the part after it, so "Tom@co" gives start "tom"
                                // and rear "co".
                                content = content.replaceAll("@+", "@");
                                String contents[] = content.split("@");
                                String start = contents[0], rear = "";
                                if (contents.length > 1) {
                                    rear = contents[1];
                                }
                                for (String e : emailSuffix) {
                                    if (TextUtils.isEmpty(rear)) {
                                        email.add(start + "@" + e);
                                    } else {
                                        if (e.startsWith(rear)) {
                                            email.add(start + "@" + e);
                                            continue;
                                        }
                                    }
                                }
                            }
                            results.values = email;
                            results.count = email.size();
                        }
                        return results;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        // Replaces the adapter's list. A non-empty result refreshes the rows; an
                        // empty one invalidates the list so the dropdown drops its data.
                        filterResults = (ArrayList<String>) results.values;
                        if (results.count > 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetInvalidated();
                        }
                    }
                };
            }
            return filter;
        }

    }

}
