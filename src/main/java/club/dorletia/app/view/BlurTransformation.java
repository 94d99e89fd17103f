package club.dorletia.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs with radius 10. key() is a constant, so changing the radius
 * also needs a new key, or else Picasso can serve cached images made with the old radius.
 */
public class BlurTransformation implements Transformation
{
    RenderScript rs;
    public BlurTransformation(Context context)
    {
        super();
        // One RenderScript context is created per transformation instance and reused for every
        // bitmap.
        rs = RenderScript.create(context);
    }
    @SuppressLint("NewApi")
    @Override
    public Bitmap transform(Bitmap bitmap)
    {
        // Create another bitmap that will hold the results of the filter.
        Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation output = Allocation.createTyped(rs, input.getType());

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts only radii in (0, 25]. The 10 set below falls inside that
        // range.
        script.setInput(input);

        // Set the blur radius
        script.setRadius(10);

        // Start the ScriptIntrinisicBlur
        script.forEach(output);

        // Copy the output to the blurred bitmap
        output.copyTo(blurredBitmap);
        input.destroy();
        output.destroy();
        script.destroy();

        // The source is recycled because a new bitmap is returned, which the Picasso
        // Transformation contract requires.
        bitmap.recycle();

        return blurredBitmap;
    }

    @Override
    public String key() {
        return "blur";
    }
}
