/*
 * Groups camera sizes by aspect ratio, each ratio keeping its sizes in a TreeSet ordered by area
 * through Size.compareTo. addSize files a size under the first stored ratio that matches it or
 * adds a new ratio. getSizesForRatio returns the exact ratio's set or the set of the nearest
 * stored ratio.
 */
package com.obdevo.nortavel.camera;

import android.util.ArrayMap;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SizeMap {

    private final ArrayMap<AspectRatio, SortedSet<Size>> ratioToSizes = new ArrayMap<>();

    Set<AspectRatio> getRatios() {
        return ratioToSizes.keySet();
    }

    /**
     * 根据长宽比取得最接近比例对应的分辨率
     *
     * @param ratio 目标比例
     * @return 对应比例分辨率
     */
    SortedSet<Size> getSizesForRatio(AspectRatio ratio) {
        if (ratioToSizes.get(ratio) != null) {
            return ratioToSizes.get(ratio);
        } else {
            // Only ratios within 1.0 of the target count as near: asking 16:9 (1.78) with 4:3
            // (1.33) and 1:1 stored picks 4:3; if none is that close, the key stays the missing
            // ratio and null is returned.
            float diff = 1;
            AspectRatio key = ratio;
            for (AspectRatio ratio1 : getRatios()) {
                if (Math.abs(ratio.toFloat() - ratio1.toFloat()) < diff) {
                    key = ratio1;
                    diff = Math.abs(ratio.toFloat() - ratio1.toFloat());
                }
            }
            return ratioToSizes.get(key);
        }
    }

    /**
     * 将给定大小加入SizeMap，按长宽比分别记录
     *
     * @param size 目标分辨率
     * @return 是否成功加入
     */
    public boolean addSize(Size size) {
        SortedSet<Size> sizes;
        Set<AspectRatio> ratios = ratioToSizes.keySet();
        for (AspectRatio ratio : ratios) {
            if (ratio.matches(size)) {
                sizes = ratioToSizes.get(ratio);
                if (sizes.contains(size)) {
                    return false;
                } else {
                    sizes.add(size);
                    return true;
                }
            }
        }
        sizes = new TreeSet<>();
        sizes.add(size);
        // A new ratio key is built from the size's own width and height.
        ratioToSizes.put(AspectRatio.of(size.getWidth(), size.getHeight()), sizes);
        return true;
    }

    void clear() {
        ratioToSizes.clear();
    }
}
