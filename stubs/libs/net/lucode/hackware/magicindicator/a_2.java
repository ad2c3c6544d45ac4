// Stand-in for MagicIndicator (not served): FragmentContainerHelper; the position data of an index, imitated past either end of the list.
package net.lucode.hackware.magicindicator;

import java.util.List;

public final class a_2 {

    private a_2() {
    }

    /** The data at index, or for an index outside the list the first/last entry moved by whole widths. */
    public static net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a_2 a(
            List<net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a_2> list, int index) {
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a_2 edge = index < 0 ? list.get(0) : list.get(list.size() - 1);
        int steps = index < 0 ? index : index - list.size() + 1;
        int shift = steps * edge.a();
        net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a_2 data = new net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a_2();
        data.a = edge.a + shift;
        data.b = edge.b;
        data.c = edge.c + shift;
        data.d = edge.d;
        data.e = edge.e + shift;
        data.f = edge.f;
        data.g = edge.g + shift;
        data.h = edge.h;
        return data;
    }
}
