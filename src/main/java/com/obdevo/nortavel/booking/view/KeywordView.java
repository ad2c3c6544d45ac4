/*
 * Composite view that inflates a layout holding an icon, a title and a RecyclerView, and sets them
 * from the KeywordView styleable attributes of its XML tag. The column count attribute, 4 by
 * default, becomes the span count of the grid layout manager.
 */
package com.obdevo.nortavel.booking.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;

public class KeywordView extends FrameLayout {

    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private RecyclerView recyclerView;

    private boolean checkable = true;
    private int columnCount = 4;

    public KeywordView(Context context) {
        this(context, null);
    }

    public KeywordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeywordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KeywordView);
        checkable = array.getBoolean(R.styleable.KeywordView_isCheckable, true);
        // The field's initial value of 4 is the fallback when the attribute is absent.
        columnCount = array.getInt(R.styleable.KeywordView_itemColumns, columnCount);
        String title = array.getString(R.styleable.KeywordView_itemTitle);
        Drawable icon = array.getDrawable(R.styleable.KeywordView_iconSrc);

        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        array.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.view_hotel_key_word_select, this);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        // The layout's own icon and title stay in place when the icon attribute is absent or the
        // title is null or empty.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        titleView = (TextView) view.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // GridLayoutManager needs a span count of at least 1, so the column count attribute must
        // be positive.
        recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));

    }
}
