/*
 * An immutable ratio reduced by the greatest common divisor, so equals and hashCode treat every
 * size of the same shape as one key, and both Size types can be checked against it.
 */
package com.obdevo.nortavel.camera;

/**
 * 宽高比，按最大公约数约分保存（1920x1080 与 16:9 相同），可作为 Map 的键。
 */
public class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        // For example, 1920x1080 has a gcd of 120 and becomes 16:9. A gcd of 0 happens only for
        // 0x0, which is kept as 0:0 to avoid dividing by zero.
        int gcd = gcd(x, y);
        if (gcd != 0) {
            x /= gcd;
            y /= gcd;
        }
        return new AspectRatio(x, y);
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm: gcd(1920,1080) goes 1080, 840, 240, 120, then 0, giving 120.
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public boolean matches(Size size) {
        return matches(size.getWidth(), size.getHeight());
    }

    public boolean matches(com.obdevo.nortavel.camera.entity.Size size) {
        return matches(size.getWidth(), size.getHeight());
    }

    private boolean matches(int width, int height) {
        int gcd = gcd(width, height);
        // Reduces the size the same way before comparing, e.g. 1280x720 gives 16:9 and matches. A
        // 0x0 size never matches.
        return gcd != 0 && x == width / gcd && y == height / gcd;
    }

    public float toFloat() {
        // Float division: a zero y gives infinity or NaN rather than an exception.
        return (float) x / y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) o;
            return x == ratio.x && y == ratio.y;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Swaps the two 16-bit halves of x and XORs the result with y, so 4:3 and 3:4 usually hash
        // differently.
        return y ^ ((x << (Integer.SIZE / 2)) | (x >>> (Integer.SIZE / 2)));
    }
}
