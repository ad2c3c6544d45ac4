/*
 * Enumerates two room kinds, each carrying an integer code, and maps a nullable code back to its
 * constant. Callers read the code through getType and can resolve an incoming value with the
 * shared Companion instance.
 */
package com.obdevo.nortavel.view.rangedate.model;

/**
 * description: 房间类型
 */
public enum RoomType {

    TYPE_ROOM_NORMAL(1), TYPE_ROOM_HOUR(2);

    private int type;

    private RoomType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * findType compares against the current code, so changing it here changes which input maps to
     * this constant.
     */
    public void setType(int type) {
        this.type = type;
    }

    public static final class Companion {
        /**
         * Returns null for a null code or for any code that matches neither constant, for example
         * 3.
         */
        public final RoomType findType(Integer type) {
            if (type != null && type == RoomType.TYPE_ROOM_NORMAL.getType()) {
                return RoomType.TYPE_ROOM_NORMAL;
            }
            if (type != null && type == RoomType.TYPE_ROOM_HOUR.getType()) {
                return RoomType.TYPE_ROOM_HOUR;
            }
            return null;
        }

        private Companion() {
        }
    }

    public static final RoomType.Companion Companion = new RoomType.Companion();
}
