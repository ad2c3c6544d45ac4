package com.obdevo.nortavel.view.event;

/**
 * Posted by the lists while they scroll: show asks the host to show its floating views again,
 * cancel drops a pending show.
 */
public class ScrollEvent {

    private final boolean show;
    private final boolean cancel;

    public ScrollEvent(boolean show, boolean cancel) {
        this.show = show;
        this.cancel = cancel;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isCancel() {
        return cancel;
    }
}
