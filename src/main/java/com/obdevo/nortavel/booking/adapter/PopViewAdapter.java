/*
 * Backs a popup list whose entries are SubwayLine or LocationInfo objects, drawing each as one
 * TextView and marking the entry whose name equals selectedName. Lines get the selected or normal
 * drawable as background. Stations get the selected drawable on the left or the normal one on the
 * right. A tap stores the tapped text, reselects by index to refresh, then reports the adapter and
 * index to the OnPopItemClickListener. setDrawables should be called before items render, since
 * both ids start at 0.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.model.LocationInfo;
import com.obdevo.nortavel.booking.model.SubwayLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 地铁条目的adapter
 */

public class PopViewAdapter extends BaseAdapter {
    /**
     * Holds either subway lines or their stations; getView branches on each entry's type.
     */
    private List items = new ArrayList();//items或者是地铁列表，或者是地铁站点列表
    private int selectedDrawable;
    private int normalDrawable;
    /**
     * Selection is kept by name, not index, so every entry sharing that name is drawn as selected.
     */
    private String selectedName;
    private Context context;
    private OnPopItemClickListener listener;
    /**
     * -1 means the layout's own text size is kept.
     */
    private float textSize = -1;
    private LayoutInflater inflater;
    public PopViewAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 设置文字大小
     * @param textSize
     */
    public void setTextSize(float textSize){
        this.textSize = textSize;
    }

    /**
     * 选中指定位置的条目
     * @param index
     */
    public void selectItem(int index){
        // An empty list does nothing. An entry of another type leaves selectedName unchanged but
        // still triggers the refresh.
        if ( items != null && items.size()>0){
            Object item = items.get(index);
            if (item instanceof SubwayLine){
                selectedName = ((SubwayLine)item).getLineName();
            }
            else if (items.get(index) instanceof LocationInfo){
                selectedName = ((LocationInfo)item).getStationName();
            }
            //更新
            notifyDataSetChanged();
        }
    }

    public void setDrawables(int selectedDrawable,int normalDrawable){
        this.selectedDrawable = selectedDrawable;
        this.normalDrawable = normalDrawable;
    }
    public void setListener(OnPopItemClickListener listener){
        this.listener = listener;
    }
    public void setSelectedName(String selectedName){
        this.selectedName = selectedName;
    }

    public void setItems(List items){
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuse casts convertView directly, so the row layout's root must be a TextView.
        TextView textView = (TextView)convertView;
        if (null == convertView) {
            textView = (TextView) inflater.inflate(R.layout.tab_popview_item_layout,null);
        }
        Object item = getItem(position);
        if (item instanceof SubwayLine){
            SubwayLine info = (SubwayLine) getItem(position);
            int resourceID = (info.getLineName().equals(selectedName)?
                                    selectedDrawable:normalDrawable);
            textView.setBackgroundResource(resourceID);
            String lineName = info.getLineName();
            textView.setText(lineName);
            // The tag carries the position for the click handler, since the view is recycled
            // across positions.
            textView.setTag(position);
        }
        else if (item instanceof LocationInfo){
            LocationInfo info = (LocationInfo) getItem(position);
            Drawable left,right;
            if (info.getStationName().equals(selectedName)){
                left = context.getResources().getDrawable(selectedDrawable);
                right = null;
            }
            else {
                left = null;
                right = context.getResources().getDrawable(normalDrawable);
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(left,null,right,null);
            String stationName = info.getStationName();
            textView.setText(stationName);
            textView.setTag(position);
        }
        // The text_size_smaller dimension is used as pixel padding on the left, top and bottom;
        // the right side gets none.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.text_size_smaller);
        if (textSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        textView.setPadding(padding,padding,0,padding);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap changes nothing, not even the selection.
                if (listener != null){
                    TextView textView = (TextView)v;
                    int index = (int)textView.getTag();
                    String name = textView.getText().toString();
                    // selectItem then replaces this name with the model's name at the tagged index
                    // and redraws every row, so both rows whose marking changes are refreshed.
                    setSelectedName(name);
                    selectItem(index);
                    listener.onItemClick(PopViewAdapter.this,index);
                }
            }
        });
        return textView;
    }
    public interface OnPopItemClickListener{
        void onItemClick(PopViewAdapter adapter, int index);
    }

}
