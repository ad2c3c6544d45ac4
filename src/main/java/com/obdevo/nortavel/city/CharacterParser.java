package com.obdevo.nortavel.city;

import com.obdevo.nortavel.utils.HanziToPinyin;

/**
 * Pinyin initials of Chinese text, for the letter index and the initials search.
 */
public class CharacterParser {

    private static CharacterParser instance;

    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * The upper-case pinyin initial of every Chinese character, e.g. "北京" gives "BJ". Latin
     * letters and digits are kept, upper-cased; other characters are kept as they are.
     */
    public String getSellingHead(String chs) {
        StringBuilder builder = new StringBuilder();
        for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(chs)) {
            if (token.type == HanziToPinyin.Token.PINYIN && token.target.length() > 0) {
                builder.append(Character.toUpperCase(token.target.charAt(0)));
            } else {
                builder.append(token.target.toUpperCase());
            }
        }
        return builder.toString();
    }
}
