// Stand-in for HighLight (not served): its callbacks.
package zhy.com.highlight.a;

public final class a_2 {

    private a_2() {
    }

    /** OnLayoutCallback: the anchor view is laid out, highlights can be added. */
    public interface b {
        void a();
    }

    /** OnRemoveCallback: the guide was removed. */
    public interface d {
        void a();
    }

    /** OnClickCallback: the mask was clicked. */
    public interface a_3 {
        void onClick();
    }
}
