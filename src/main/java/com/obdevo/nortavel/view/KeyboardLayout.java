/*
 * Decides whether the soft keyboard is open on every global layout pass of the view tree by
 * comparing the window's visible frame with the root view's height. The state and covered height
 * are kept in two fields, so the listener set through setKeyboardListener hears only about real
 * changes. Those are an open or close, or a new height while open. Without a listener the state is
 * still tracked, so a listener set later gets only later changes.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Reports the soft keyboard opening and closing, with its height, from the window's visible
 * frame.
 */
public class KeyboardLayout extends FrameLayout {

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }

    private KeyboardLayoutListener listener;
    private boolean keyboardActive;
    private int keyboardHeight;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                getWindowVisibleDisplayFrame(frame);
                int screenHeight = getRootView().getHeight();
                // This is the part of the root view below the visible frame. For example, a root
                // 2000 px tall whose visible frame ends at 1200 gives 800, which is above 2000 / 5
                // = 400 and so counts as a keyboard.
                int height = screenHeight - frame.bottom;
                // Less than a fifth of the screen is the navigation bar, not a keyboard.
                boolean active = height > screenHeight / 5;
                // Layout passes that give the same result are ignored, and a close is reported
                // once, with height 0.
                if (active != keyboardActive || (active && height != keyboardHeight)) {
                    keyboardActive = active;
                    keyboardHeight = active ? height : 0;
                    if (listener != null) {
                        listener.onKeyboardStateChanged(keyboardActive, keyboardHeight);
                    }
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        this.listener = listener;
    }
}
