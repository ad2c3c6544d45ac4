/*
 * Enumerates three date-selection kinds, each carrying an integer code, and converts a nullable
 * code back into its constant. Callers read the code through getType and resolve incoming values
 * with the shared Companion instance.
 */
package com.obdevo.nortavel.view.rangedate.model;

/**
 * description: 选择的日期类型
 */
public enum SelectDateType {

    TYPE_NORMAL(1), TYPE_HOUR(2), TYPE_DELAY(3);

    private int type;

    private SelectDateType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * findType compares against the current code, so changing it here changes which input resolves
     * to this constant.
     */
    public void setType(int type) {
        this.type = type;
    }

    public static final class Companion {
        /**
         * Checks the codes in declaration order and returns the first match; null input or an
         * unknown code such as 0 gives null.
         */
        public final SelectDateType findType(Integer type) {
            if (type != null && type == SelectDateType.TYPE_NORMAL.getType()) {
                return SelectDateType.TYPE_NORMAL;
            }
            if (type != null && type == SelectDateType.TYPE_HOUR.getType()) {
                return SelectDateType.TYPE_HOUR;
            }
            if (type != null && type == SelectDateType.TYPE_DELAY.getType()) {
                return SelectDateType.TYPE_DELAY;
            }
            return null;
        }

        private Companion() {
        }
    }

    public static final SelectDateType.Companion Companion = new SelectDateType.Companion();
}
