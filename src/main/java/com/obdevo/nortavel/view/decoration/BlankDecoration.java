package com.obdevo.nortavel.view.decoration;

/**
 * Blank space around and between items; the same as SpacingDecoration.
 */
public class BlankDecoration extends SpacingDecoration {

    public BlankDecoration(int left, int top, int right, int bottom, int space, int orientation) {
        super(left, top, right, bottom, space, orientation);
    }
}
