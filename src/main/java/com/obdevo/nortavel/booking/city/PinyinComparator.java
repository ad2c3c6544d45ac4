/*
 * Orders City objects by pinyinName for sorting the city list. Equal names compare as 0, "@" sorts
 * before every other name, "#" after every other name, and all other names use String.compareTo.
 * Both arguments must be City objects with a non-null pinyinName.
 */
package com.obdevo.nortavel.booking.city;

import com.nortavel.dao.entity.City;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

    /**
     * 比较城市的拼音进行排序
     *
     * @param city1 第一个城市
     * @param city2 第二个城市
     * @return 比较结果
     */
    public int comparePinyin(final City city1,final City city2) {
        if (city1.getPinyinName().equals(city2.getPinyinName())) {
            return 0;
        } else if (city1.getPinyinName().equals("@")
                || city2.getPinyinName().equals("#")) {
            // Example: "bj" against "#" returns -1 here, so rows marked "#" sort after lettered
            // rows.
            return -1;
        } else if (city1.getPinyinName().equals("#")
                || city2.getPinyinName().equals("@")) {
            return 1;
        } else {
            return city1.getPinyinName().compareTo(city2.getPinyinName());
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast to City, so any other element type throws ClassCastException.
        return comparePinyin((City) o1, (City) o2);
    }
}
