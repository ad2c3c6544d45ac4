/*
 * Groups camera sizes by aspect ratio, keeping each group in a TreeSet ordered by area. addSize
 * files a size under the first stored ratio that matches it, or creates a new ratio key from the
 * size's dimensions. getSizes returns a group, falling back to the nearest stored ratio. clear
 * empties all groups.
 */
package com.obdevo.nortavel.camera.entity;

import android.util.ArrayMap;

import com.obdevo.nortavel.camera.AspectRatio;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/*****
 * 按宽高比(AspectRatio)对Size进行分组保存
 */
public class SizeMap {
    //每一个AspectRatio都对应一个有序的Set,通过AspectRatio前面的宽度和高度来进行判断
    private final ArrayMap<AspectRatio, SortedSet<Size>> ratioToSizes = new ArrayMap<>();


    /***
     * 获取ArrayMap中所有的AspectRatio的实体对象集合
     * @return  type:Set<AspectRatio>
     */
    public Set<AspectRatio> getAspectRatios() {
        return ratioToSizes.keySet();
    }


    /***
     * 如果Map中有该比率对应的尺寸集合则直接返回，否则返回比率最接近的
     */

    public SortedSet<Size> getSizes(AspectRatio ratio) {

        // If no stored ratio is within 1 of the request, ratioClose stays the requested ratio and
        // null is returned. For example, with stored ratios whose toFloat is 1.78 and 1.33, a
        // request of 1.67 picks 1.78 (difference 0.11 against 0.34).
        if (ratioToSizes.get(ratio) != null) {
            return ratioToSizes.get(ratio);
        } else {
            float smallerDiff = 1;
            AspectRatio ratioClose = ratio;
            for (AspectRatio _ratio : getAspectRatios()) {
                if (Math.abs(ratio.toFloat() - _ratio.toFloat()) < smallerDiff) {
                    smallerDiff = Math.abs(ratio.toFloat() - _ratio.toFloat());
                    ratioClose = _ratio;
                }
            }

            return ratioToSizes.get(ratioClose);
        }

    }

    public boolean addSize(Size size){
        // Stops at the first matching ratio. contains on the TreeSet uses Size.compareTo, so a
        // size with the same area as one already stored counts as a duplicate and false is
        // returned.
        for (AspectRatio ratio:ratioToSizes.keySet()){
            if (ratio.matches(size)){
                final SortedSet<Size> sizes=ratioToSizes.get(ratio);
                if (sizes.contains(size)){
                    return false;
                }else {
                    sizes.add(size);
                    return true;
                }
            }
        }
        SortedSet<Size> sizes=new TreeSet<>();
        sizes.add(size);
        // The new key is built from this size, so later sizes that match it join the same set.
        ratioToSizes.put(AspectRatio.of(size.getWidth(),size.getHeight()),sizes);
        return true;
    }

    public void clear(){
        ratioToSizes.clear();
    }
}
