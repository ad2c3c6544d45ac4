// Stand-in for MagicIndicator (not served): PositionData; the bounds of one title view (a..d) and of its content (e..h).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.b;

public class a_2 {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;

    /** Width. */
    public int a() {
        return c - a;
    }
}
