package com.obdevo.nortavel.view.event;

/**
 * Posted by a host when its floating views are shown or hidden.
 */
public class VisibleEvent {

    private final boolean visible;

    public VisibleEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
