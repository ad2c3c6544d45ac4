/*
 * Immutable camera width and height pair, ordered by area and equal only by exact dimensions, used
 * as the element type of SizeMap's sorted sets. compareTo delegates to compareArea, so 4x1 and 2x2
 * sort as equal even though equals tells them apart.
 */
package com.obdevo.nortavel.camera.entity;

/**
 * 对相机的尺寸进行对象封装，可以进行比较和判等
 */
public class Size implements Comparable {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int compareArea(Size another) {
        // The sign gives the order: 1920x1080 against 1280x720 is 2073600 - 921600 = 1152000, so
        // the first is larger.
        return width * height - another.width * another.height;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(Object another) {
        return compareArea((Size) another);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        if (this == o) {
            return true;
        }
        if (o instanceof Size) {
            Size size = (Size) o;
            return this.width == size.width && this.height == size.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Swaps the upper and lower 16 bits of width and XORs in height; for example, width 1 and
        // height 0 give 65536.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));

    }

    @Override
    public String toString() {
        return width + "x" + height;
    }


}
