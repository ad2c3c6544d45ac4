/*
 * Holds one named field value, parsed at construction either as a plain string or as a list of
 * InvoiceOption pairs. The constructor stores the key and passes the raw text to parseValue, which
 * decides the shape. getKeyList then reads the second half of each parsed pair.
 */
package com.obdevo.nortavel.toolkit.invoice.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FieldValue implements Serializable{
    private static final long serialVersionUID = 4380317153532040034L;
    public String key;
    public String singleValue;
    public String value;
    public ArrayList<InvoiceOption> valueList;

    public FieldValue(String key, String value) {
        this.key = key;

        parseValue(value);
    }

    /**
     * 解析value中的值，有些field的value值非单一字符串，而是以","分隔、以":"拼接的{@link InvoiceOption}列表，故需要解析
     */
    private void parseValue(String value) {
        // Any colon switches to list mode. For example, "1:A,2:B" gives the options (1,A) and
        // (2,B). Text without a colon goes to singleValue, and valueList stays null.
        if (value.contains(":")) {
            valueList = new ArrayList<>();
            String[] valueArray = value.trim().split(",");
            for (String v : valueArray) {
                // Comma pieces with no colon are dropped. The -1 limit keeps an empty second half,
                // so "3:" yields ("3",""), and anything after a second colon is ignored.
                if (v.contains(":")) {
                    String[] keyAndValue = v.split(":", -1);
                    valueList.add(new InvoiceOption(keyAndValue[0], keyAndValue[1]));
                }
            }
        } else {
            singleValue = value;
        }
    }

    /**
     * 获取{@link #valueList}中各项的value列表
     */
    public ArrayList<String> getKeyList() {
        // Returns null rather than an empty list when the value was parsed as a single string.
        if (null != valueList) {
            ArrayList<String> keyList = new ArrayList<>();
            for (InvoiceOption option :
                    valueList) {
                keyList.add(option.value);
            }
            return keyList;
        }
        return null;
    }
}
