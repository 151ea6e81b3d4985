/*
 * A Picasso transformation that cuts the largest centred square out of the picture and paints it
 * into a new, antialiased ARGB circle of the same side; the input and the intermediate square are
 * both recycled, so only the new bitmap survives.
 */
package tv.selnoro.android.components;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of a picture to a circle, for avatars.
 */
public class CropCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 400 x 300 picture gives size 300, x = 50 and y = 0, a 300 x 300 square from
        // its middle.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
        // When the picture is already that square, createBitmap can return the source itself; it
        // is then recycled only once, below.
        if (square != source) {
            source.recycle();
        }
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        new Canvas(circle).drawCircle(r, r, r, paint);
        square.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso keys its cache by this string; the transformation takes no parameters, so one
        // constant key serves every circle crop.
        return "circle";
    }
}
