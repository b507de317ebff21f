package tma.contactswidgetplus.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import tma.contactswidgetplus.R;

/**
*
* A button that allows to change the color of its right compound drawable in runtime.
*
*/
public class ColorButton extends Button {
    /** The circle layer of the right compound drawable whose color is changed */
    private GradientDrawable circleBackground;

    public ColorButton(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
        initBackground();
    }

    public ColorButton(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        initBackground();
    }

    public ColorButton(Context aContext) {
        super(aContext);
        initBackground();
    }

    /**
     * Runs from every constructor. The right compound drawable (index 2 of left, top, right,
     * bottom) must be a non-null LayerDrawable, or this line throws.
     */
    private void initBackground() {
        circleBackground = (GradientDrawable) ((LayerDrawable) getCompoundDrawables()[2])
                .findDrawableByLayerId(R.id.circle_shape_background);
    }

    /**
     *  Flat color.
     *
     * @param aColor the flat color value.
     */
    public void setDrawableColor(int aColor) {
        // If that layer id is missing from the drawable, circleBackground is null and this call
        // throws.
        circleBackground.setColor(aColor);
    }
}
