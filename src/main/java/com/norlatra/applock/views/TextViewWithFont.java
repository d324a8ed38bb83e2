/*
 * Text view that applies one of six bundled asset fonts, chosen by the integer at index 0 of its
 * styleable attributes. The two shorter constructors delegate to the three-argument one, so every
 * path runs applyFont during construction.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlatra.applock.resources.StyleableAttributes;

public class TextViewWithFont extends TextView {

    /**
     * Static, so all instances share this field and each applyFont overwrites it. A value outside
     * 0 to 5 keeps whatever any earlier instance loaded, and setTypeface is skipped only while no
     * instance has loaded one.
     */
    private static Typeface typeface;

    public TextViewWithFont(final Context context) {
        this(context, null);
    }

    public TextViewWithFont(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewWithFont(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context,attrs);
    }

    private void applyFont(Context context,final AttributeSet attrs) {

        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleableAttributes.RobotoTextView,
                0, 0);

        // A missing attribute, including the null attrs passed by the one-argument constructor,
        // reads as 0, which selects RobotoThin.
        int typefaceNameValue = array.getInt(0, 0);

        array.recycle();

        // Each case creates a fresh Typeface from the assets on every construction; nothing is
        // cached between calls apart from the shared field.
        switch (typefaceNameValue){
            case 0:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoThin.ttf");
                break;
            case 1:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoLight.ttf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensedLight.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoRegular.ttf");
                break;
            case 4:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMedium.ttf");
                break;
            case 5:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hans.otf");
                break;

        }

        if (typeface != null)
            setTypeface(typeface);
    }
}
