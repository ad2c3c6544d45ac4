/*
 * Builds one invoice-type definition from two strings: a name that ends with its code in
 * parentheses, and a space-separated list of key=value pairs kept as FieldValue params. A code
 * with an underscore suffix loses it; _111 and _222 also fill matches from fixed digit lists, and
 * _333 prefixes "0". contains checks for a param key, getListParm returns the FPLB param's value
 * list, and maybe tests by prefix whether a given code string belongs to this type.
 */
package com.obdevo.nortavel.toolkit.invoice.entity;

import android.text.TextUtils;

import com.obdevo.nortavel.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class InvoiceType implements Serializable {
    private static final long serialVersionUID = 426485523752085163L;
    // 普通发票
    private final String[] MATCH_NORMAL = {"3", "6"};
    // 专用发票
    private final String[] MATCH_SPECIAL = {"1", "2", "5", "7"};
    // 机动车发票
    private final String[] MATCH_MOTOR = {"2"};

    /**
     * Filled only by the _111 and _222 suffixes; otherwise empty.
     */
    public ArrayList<String> matches = new ArrayList<>();

    // 发票名称
    public String name;

    // 类型代码
    public String code;

    // 参数
    public ArrayList<FieldValue> params;

    public InvoiceType(String name, String value) {
        parseName(name);
        parseValue(value);
    }

    private void parseName(String nameWithoutValue) {
        int endIndex = nameWithoutValue.indexOf(")");

        // When the first ")" is the last character, every ")" is dropped and the text splits on
        // "(", so "Foo(0100)" gives name "Foo" and code "0100"; a missing "(" throws here.
        // Otherwise the name runs through the first ")" and the code lies between the next
        // character and the last one, so "A(b)(123)" gives name "A(b)" and code "123".
        if (endIndex == nameWithoutValue.length() - 1) {
            String deNameWithoutValue = nameWithoutValue.replace(")", "");
            String[] split = deNameWithoutValue.split("\\(");
            name = split[0];
            code = split[1];
        } else {
            name = nameWithoutValue.substring(0, endIndex + 1);
            code = nameWithoutValue.substring(endIndex + 2, nameWithoutValue.length() - 1);
        }

        // 处理代码后缀
        if (code.contains("_")) {
            // replace removes every occurrence, not only the tail: "1100_111" becomes "1100" and
            // gains matches 3 and 6, "1500_333" becomes "01500", and any other suffix is cut at
            // its first underscore, so "1100_9" becomes "1100".
            int separateAt = -1;
            if (code.endsWith("_000")) {
                code = code.replace("_000", "");
            } else if (code.endsWith("_111")) {
                code = code.replace("_111", "");
                matches.addAll(Arrays.asList(MATCH_NORMAL));
            } else if (code.endsWith("_222")) {
                code = code.replace("_222", "");
                matches.addAll(Arrays.asList(MATCH_SPECIAL));
            } else if (code.endsWith("_333")) {
                code = "0" + code.replace("_333", "");
            } else {
                separateAt = code.indexOf("_");

                // 去掉后缀
                code = code.substring(0, separateAt);
            }
        }
    }

    private void parseValue(String values) {
        params = new ArrayList<>();

        // Every space-separated token must contain "=", so "a=1 b=2" gives two params, while a
        // double space yields an empty token whose missing index 1 throws; text after a second "="
        // is dropped.
        for (String s : values.split(" ")) {
            String[] strings = s.split("=");
            params.add(new FieldValue(strings[0], strings[1]));
        }
    }

    public boolean contains(String key) {
        if (!CommonUtils.INSTANCE.isListEmpty(params) && !TextUtils.isEmpty(key)) {
            for (FieldValue parm : params) {
                if (key.equalsIgnoreCase(parm.key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<InvoiceOption> getListParm() {
        if (!CommonUtils.INSTANCE.isListEmpty(params)) {
            for (FieldValue parm : params) {
                if ("FPLB".equalsIgnoreCase(parm.key)) {
                    return parm.valueList;
                }
            }
        }

        return null;
    }

    public boolean maybe(String type) {
        boolean maybe = false;
        // 先进行常规匹配
        if (!TextUtils.isEmpty(type)) {
            // A plain prefix match counts, except that code "1500" rejects types starting "15000":
            // "15001" matches while "150003" does not.
            if (type.startsWith(code)) {
                // 排除1500
                maybe = !code.equals("1500") || !type.startsWith("15000");
            } else if (code.length() > 4) {
                // Codes longer than four characters also match on all but their last two
                // characters, so code "011001" gives prefix "0110" and accepts "011003", but
                // rejects "011002", "0110001" and "0110002".
                String codePrefix = code.substring(0, code.length() - 2);

                if (type.startsWith(codePrefix)) {
                    maybe = !(type.startsWith(codePrefix + "02") || type.startsWith(codePrefix + "001") || type.startsWith(codePrefix + "002"));
                }
            }
        }

        return maybe;
    }

    @Override
    public String toString() {
        return "Invoice{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", params=" + params +
                '}';
    }
}
