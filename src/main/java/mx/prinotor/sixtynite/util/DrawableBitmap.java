/*
 * Turns a marker drawable into a bitmap sized to the text length, copies it as mutable and draws
 * the text centred on it.
 */
package mx.prinotor.sixtynite.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Map marker with a white 14 dp text centred on its shape (the same drawing as MapActivity's).
 */
public class DrawableBitmap {

    /**
     * A BitmapDrawable's own bitmap comes back at its own size, ignoring length; any other
     * drawable is drawn into a new bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable, int length) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Grows with the text: "3" gives 17 by 40 pixels, "12" gives 34 by 80. An empty text gives
        // zero size, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(17 * length, 40 * length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap drawTextToBitmap(Context context, Drawable drawable, String text) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;

        // The text must not be null, since its length sizes the bitmap.
        Bitmap bitmap = drawableToBitmap(drawable, text.length());
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // getConfig can be null for some bitmaps, and copy needs a config, so ARGB_8888 stands in.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Canvas needs a mutable bitmap, and the copy keeps the text off a BitmapDrawable's own.
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Converted to pixels and truncated, e.g. density 2.0 gives 28.
        paint.setTextSize((int) (14 * scale));

        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Integer math: a 17 by 40 bitmap with bounds 8 wide and 10 high puts x at 4 and the
        // baseline at 25 - 3 = 22.
        canvas.drawText(text, (bitmap.getWidth() - textBounds.width()) / 2, (bitmap.getHeight() + textBounds.height()) / 2 - 3, paint);
        return bitmap;
    }
}
