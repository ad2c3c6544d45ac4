package com.obdevo.nortavel.booking.adapter;

import android.view.View;
import android.widget.FrameLayout;

/**
 * 筛选面板提供者接口
 * 
 * 用于提供筛选页面的内容和标题
 * 实现此接口可以自定义每个筛选选项卡的标题和内容视图
 */
public interface FilterPageProvider {
    /**
     * 获取筛选页面的数量
     * 
     * @return 筛选页面的数量
     */
    public int getCount();

    /**
     * 获取指定位置的通用视图
     * 
     * @param position 位置索引
     * @param container 容器布局
     * @return 筛选页面的通用视图
     */
    public View getView(int position, FrameLayout container);

    /**
     * 获取指定位置的标题文本
     * 
     * @param position 位置索引
     * @return 标题文本
     */
    public String getTitle(int position);

    /**
     * 设置指定位置的视图内容
     * 
     * @param position 位置索引
     * @param contentView 内容视图
     */
    public void setupView(int position, View contentView);

    /**
     * Height for the page at the given index. HotelFilterAdapter returns 0 for index 3, and for
     * any other index the height of a newly built price/star page.
     */
    int getPageHeight(int i);
}
