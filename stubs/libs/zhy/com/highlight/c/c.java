// Stand-in for HighLight (not served): a rectangular highlight.
package zhy.com.highlight.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import zhy.com.highlight.HighLight;

public class c extends LightShape {
    @Override
    protected void a(Bitmap bitmap, HighLight.e info) {
        new Canvas(bitmap).drawRect(info.b, clearPaint());
    }
}
