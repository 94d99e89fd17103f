/*
 * A text view that draws its text in a font loaded from the app's assets. Only the XML-inflation
 * constructor is defined.
 */
package club.dorletia.app.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.io.File;

public class DigitalText extends AppCompatTextView {

    public DigitalText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Each instance reads fonts/digital-7.ttf from assets again. createFromAsset throws if
        // that file is absent, so a missing font breaks construction of this view.
        String font = "fonts" + File.separator + "digital-7.ttf";
        AssetManager am = context.getAssets();
        Typeface custom_font = Typeface.createFromAsset(am, font);
        setTypeface(custom_font);
    }
}
