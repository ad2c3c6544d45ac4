// Stand-in for HighLight (not served): cuts the highlighted shape out of the mask bitmap.
package zhy.com.highlight.c;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import zhy.com.highlight.HighLight;

public abstract class LightShape {

    protected static Paint clearPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    /** Draws (clears) the shape of info's rectangle on the mask. */
    protected abstract void a(Bitmap bitmap, HighLight.e info);

    /** Lets HighLight draw the shape. */
    public final void draw(Bitmap bitmap, HighLight.e info) {
        a(bitmap, info);
    }
}
