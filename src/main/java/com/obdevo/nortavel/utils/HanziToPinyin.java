package com.obdevo.nortavel.utils;

import android.icu.text.Transliterator;

import com.nortavel.dao.entity.City;
import com.obdevo.nortavel.booking.entity.AirportCity;
import com.obdevo.nortavel.booking.entity.TrainStation2;
import com.obdevo.nortavel.city.StateZone;
import com.obdevo.nortavel.city.entity.MultiTypeCity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Chinese characters to pinyin (ICU's Han-Latin transliteration, without tone marks), and the
 * letter index of the city pickers.
 *
 * sortList groups a list of cities by the first letter of their names' pinyin ("#" for names
 * starting with anything else); a history section (MultiTypeCity type 0) comes first as "历史", a
 * hot section (type 1) next as "热门", then the letters A-Z and "#". It returns the section keys;
 * getMap and getValueCollection then give the sections and the items of that same call.
 */
public class HanziToPinyin {

    public static final String HISTORY = "历史";
    public static final String HOT = "热门";
    public static final String OTHER = "#";

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /** LATIN, PINYIN or UNKNOWN. */
        public int type;
        /** The original text. */
        public String source;
        /** The upper-case pinyin for PINYIN tokens, else the source. */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin instance;

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    private final LinkedHashMap<String, List<Serializable>> map = new LinkedHashMap<>();
    private final ArrayList<Serializable> values = new ArrayList<>();
    /** The history and hot sections met by sortList. */
    private final LinkedHashMap<String, List<Serializable>> sections = new LinkedHashMap<>();

    private HanziToPinyin() {
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    /**
     * Runs of ASCII letters and digits become one LATIN token, each Chinese character a PINYIN
     * token, any other character an UNKNOWN token. Null or empty input gives an empty list.
     */
    public synchronized ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String source = String.valueOf(c);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String pinyin = transliterator.transliterate(source).trim().toUpperCase(Locale.ENGLISH);
                tokens.add(new Token(Token.PINYIN, source, pinyin));
            } else {
                tokens.add(new Token(Token.UNKNOWN, source, source));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }

    /** Upper-case first letter of the text's pinyin, or "#". */
    private String firstLetter(String name) {
        ArrayList<Token> tokens = get(name);
        if (!tokens.isEmpty()) {
            String target = tokens.get(0).target;
            if (!target.isEmpty()) {
                char c = Character.toUpperCase(target.charAt(0));
                if (c >= 'A' && c <= 'Z') {
                    return String.valueOf(c);
                }
            }
        }
        return OTHER;
    }

    private static String nameOf(Object item) {
        if (item instanceof StateZone) {
            return ((StateZone) item).getName();
        } else if (item instanceof AirportCity) {
            return ((AirportCity) item).getCityName();
        } else if (item instanceof TrainStation2) {
            return ((TrainStation2) item).getTrainName();
        } else if (item instanceof City) {
            return ((City) item).getCityName();
        }
        return String.valueOf(item);
    }

    /** Collections in the list are read item by item. */
    private void collect(Collection<?> items, TreeMap<String, List<Serializable>> letters) {
        for (Object item : items) {
            if (item instanceof Collection) {
                collect((Collection<?>) item, letters);
            } else if (item instanceof MultiTypeCity) {
                MultiTypeCity section = (MultiTypeCity) item;
                String key = section.getType() == 0 ? HISTORY : HOT;
                List<Serializable> list = sections.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    sections.put(key, list);
                }
                if (section.getCities() != null) {
                    list.addAll(section.getCities());
                }
                values.add(section);
            } else if (item != null) {
                String letter = firstLetter(nameOf(item));
                List<Serializable> list = letters.get(letter);
                if (list == null) {
                    list = new ArrayList<>();
                    letters.put(letter, list);
                }
                list.add((Serializable) item);
                values.add((Serializable) item);
            }
        }
    }

    public synchronized ArrayList<String> sortList(List<?> items) {
        map.clear();
        values.clear();
        sections.clear();
        TreeMap<String, List<Serializable>> letters = new TreeMap<>();
        collect(items, letters);
        if (sections.containsKey(HISTORY)) {
            map.put(HISTORY, sections.get(HISTORY));
        }
        if (sections.containsKey(HOT)) {
            map.put(HOT, sections.get(HOT));
        }
        List<Serializable> other = letters.remove(OTHER);
        map.putAll(letters);
        if (other != null) {
            map.put(OTHER, other);
        }
        return new ArrayList<>(map.keySet());
    }

    /** The sections of the last sortList call, in its order. */
    public synchronized LinkedHashMap<String, List<Serializable>> getMap() {
        return new LinkedHashMap<>(map);
    }

    /** The items of the last sortList call. */
    public synchronized ArrayList<Serializable> getValueCollection() {
        return new ArrayList<>(values);
    }
}
