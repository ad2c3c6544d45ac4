package com.obdevo.nortavel.camera;

/**
 * Immutable width and height pair, ordered by area.
 */
public class Size implements Comparable<Size> {
    private final int width;
    private final int height;

    /**
     * Creates a new immutable Size object.
     *
     * @param width
     *            the width of the resolution
     * @param height
     *            the height of the resolution
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return the width of the resolution
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height of the resolution
     */
    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(Size another) {
        // Negative means a smaller area. For example, 1280x720 against 1920x1080 gives 921600 -
        // 2073600 = -1152000.
        return width * height - another.width * another.height;
    }

    /**
     * @param that
     *            Another size object
     * @return whether this is the same size
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (this == that) {
            return true;
        }
        if (that instanceof Size) {
            Size o = (Size) that;
            return width == o.width && height == o.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // width rotated by 16 bits, xored with height
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    /**
     * 比较当前大小和指定大小的面积差
     * @param anotherSize 比较的Size
     * @return 比较结果
     */
    public int compareArea(Size anotherSize) {
        // Same result as compareTo.
        return this.width * this.height - anotherSize.width * anotherSize.height;
    }

}
