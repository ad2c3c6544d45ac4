// Stand-in for HighLight (not served): an oval highlight.
package zhy.com.highlight.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import zhy.com.highlight.HighLight;

public class b extends LightShape {
    @Override
    protected void a(Bitmap bitmap, HighLight.e info) {
        new Canvas(bitmap).drawOval(info.b, clearPaint());
    }
}
