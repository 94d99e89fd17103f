/*
 * Picasso transformation that center-crops a bitmap to a square and paints it through a
 * BitmapShader as a filled circle on a new bitmap. It can also stroke a border ring inside the
 * edge. Both intermediate bitmaps are recycled, and key() encodes the border settings so Picasso
 * caches each combination separately.
 */
package club.dorletia.app.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import club.dorletia.app.AppContext;

import com.squareup.picasso.Transformation;

/**
 * Picasso 变换：裁成圆形，外加一圈给定宽度 (px) 和颜色 (颜色资源 id) 的边框
 */
public class CircleTransform implements Transformation {

    private int borderWidth;
    private int borderColorRes;

    public CircleTransform(int borderWidth, int borderColorRes) {
        this.borderWidth = borderWidth;
        this.borderColorRes = borderColorRes;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Center-crop offsets: a 300×200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers all of it, so the source
        // is recycled only when a new bitmap was made.
        if (squared != source) {
            source.recycle();
        }

        // getConfig can be null, hence the ARGB_8888 fallback.
        Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(bitmap);
        float r = size / 2f;

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawCircle(r, r, r, paint);

        if (borderWidth > 0) {
            Paint border = new Paint();
            border.setAntiAlias(true);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(AppContext.getContext().getResources().getColor(borderColorRes));
            // A stroke is centered on its path, so shrinking the radius by half the width keeps
            // the ring inside the bitmap. Size 100 and width 4 give radius 48, so the ring covers
            // 46 to 50.
            canvas.drawCircle(r, r, r - borderWidth / 2f, border);
        }
        // The shader reads squared only during drawCircle, so it can be recycled once drawing is
        // done.
        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so each border setting must be in it to keep results with
        // different borders apart.
        return "circle(" + borderWidth + "," + borderColorRes + ")";
    }
}
