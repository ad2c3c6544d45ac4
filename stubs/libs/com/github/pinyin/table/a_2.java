// Stand-in for the pinyin table library (not served): char to pinyin, the same conversion as the TinyPinyin stand-in (pinyin4j).
package com.github.pinyin.table;

public final class a_2 {

    private a_2() {
    }

    /** The upper-case toneless pinyin of a Chinese character, else the character itself. */
    public static String a(char c) {
        return com.github.b.a.a_2.a(c);
    }
}
