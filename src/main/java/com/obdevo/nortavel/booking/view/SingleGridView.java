/*
 * Single-choice list built on ListView, with a white selector and background, 20-pixel padding and
 * itself as the item-click listener. setDataAdapter must be called before setDataAndSelect, which
 * fills the adapter and checks one row. A tap that passes the fast-click check looks up the
 * adapter item at that position and hands it, with the position, to the ItemClickListener.
 */
package com.obdevo.nortavel.booking.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdevo.nortavel.booking.adapter.BaseListAdapter;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

import java.util.List;

/**
 * 通用单选listView
 */
public class SingleGridView<DATA> extends ListView implements AdapterView.OnItemClickListener {

    private BaseListAdapter<DATA> adapter;

    private ItemClickListener<DATA> itemClickListener;

    /**
     * Passes null attrs so this path also ends in initView.
     */
    public SingleGridView(Context context) {
        this(context, null);
    }

    public SingleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SingleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setSelector(new ColorDrawable(Color.WHITE));
        setBackgroundColor(Color.WHITE);
        setSmoothScrollbarEnabled(false);//关闭平滑滚动条
        setPadding(20, 20, 20, 20);
        setOnItemClickListener(this);//设置item监听器
    }


    /**
     * Keeps a typed reference so setDataAndSelect and onItemClick can use the adapter's own
     * methods; returns this so calls can be chained.
     */
    public SingleGridView<DATA> setDataAdapter(BaseListAdapter<DATA> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public SingleGridView<DATA> setItemClickListener(ItemClickListener<DATA> itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * A selectIndex of -1 leaves every row unchecked; 2 checks the third row.
     */
    public void setDataAndSelect(List<DATA> datas, int selectIndex) {
        adapter.setItems(datas);
        if (selectIndex != -1) {
            setItemChecked(selectIndex, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!RepeatedlyClickUtils.isNotFastClick()) {
            return;
        }
        DATA data = adapter.getItem(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClicked(data, position);
        }
    }

    /**
     * flag receives the clicked position.
     */
    public interface ItemClickListener<DATA> {
        void onItemClicked(DATA data, int flag);
    }



}
