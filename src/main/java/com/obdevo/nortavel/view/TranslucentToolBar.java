/*
 * Builds a horizontal bar in code with a 24 dp back icon, a title that takes the remaining width,
 * and a 24 dp right icon. Both icon taps go to one TranslucentToolBarClickListener. That listener
 * may be null or set later, because each click reads the field when tapped. setNeedTranslucent and
 * setStatusBarHeight adapt the bar for pages whose header runs under a transparent status bar.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;

/**
 * A title bar laid over the top of a page: back icon, title, and a right-hand action. Made
 * translucent it starts transparent; TranslucentScrollView then fades its background in.
 */
public class TranslucentToolBar extends LinearLayout {

    public interface TranslucentToolBarClickListener {
        void onTitleRightClick();

        void onIconLeftClick();
    }

    /**
     * These are public fields, so callers can restyle the back icon and title directly. The right
     * icon is private and reachable only through its click.
     */
    public final ImageView iconLeft;
    public final TextView tvTitle;
    private final ImageView iconRight;
    private TranslucentToolBarClickListener listener;

    public TranslucentToolBar(Context context) {
        this(context, null);
    }

    public TranslucentToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and converted to pixels for the screen density; for example 56 dp
        // becomes 168 px at density 3.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setMinimumHeight(barHeight);

        iconLeft = new ImageView(context);
        // The back icon is set as a background, so it stretches to fill the 24 dp box, while the
        // right icon is set as the image source.
        iconLeft.setBackgroundResource(R.drawable.icon_back_white_large);
        LayoutParams leftParams = new LayoutParams(iconSize, iconSize);
        leftParams.leftMargin = margin;
        addView(iconLeft, leftParams);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setSingleLine(true);
        tvTitle.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the title fill the space the two icons leave. Since both
        // icons have the same size and margin, the title stays centred on the bar.
        addView(tvTitle, new LayoutParams(0, barHeight, 1));

        iconRight = new ImageView(context);
        iconRight.setImageResource(R.drawable.icon_more);
        LayoutParams rightParams = new LayoutParams(iconSize, iconSize);
        rightParams.rightMargin = margin;
        addView(iconRight, rightParams);

        iconLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIconLeftClick();
                }
            }
        });
        // The right icon's tap is reported through onTitleRightClick.
        iconRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleRightClick();
                }
            }
        });
    }

    /** Starts transparent, with the title hidden until the page scrolls. */
    public void setNeedTranslucent() {
        // Only the background is cleared here. TranslucentScrollView later paints an alpha-scaled
        // colour on whichever view it was given with setTransView.
        setBackgroundColor(Color.TRANSPARENT);
        tvTitle.setVisibility(GONE);
    }

    /** Moves the content below a transparent status bar. */
    public void setStatusBarHeight(int statusBarHeight) {
        // Only the top padding changes. A 72 px status bar pushes the icons and title down 72 px,
        // and the bar's own background stays under the status bar.
        setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
    }

    public void setListener(TranslucentToolBarClickListener listener) {
        this.listener = listener;
    }
}
