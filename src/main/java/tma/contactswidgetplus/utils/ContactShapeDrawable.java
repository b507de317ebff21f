/*
 * Paints a placeholder image in the theme's shape: the theme's background color fills it, a border
 * may be stroked over it, and shapes 0 to 2 get a small circle above an upward arc, all in the
 * theme's line color. The constructor reads the shape number and the border flag once;
 * onBoundsChange must run before draw, because it sets the rectangle, radius, path and mark sizes
 * that draw reads. Shapes above 2 take their outline from the shape provider.
 */
package tma.contactswidgetplus.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

import tma.contactswidgetplus.model.WidgetTheme;

/**
*
* Draws the theme's shape filled with the theme's background color, with an optional border.
* For the built-in shapes (rect, round rect, circle) a circle and an arc are drawn on top
* in the theme's icon color.
*
*/
public class ContactShapeDrawable extends Drawable
{
    /**
     * Stroke paint shared by the circle and the arc drawn over shapes 0 to 2.
     */
    private final Paint dotPaint;
    private Paint borderPaint;
    private final Paint fillPaint;
    /** Bounds for rect and round rect shapes */
    private RectF bounds;
    /** Outline for library shapes */
    private Path path;
    private final int shape;
    private final boolean bordered;
    /**
     * Square box for the arc, refilled on each bounds change.
     */
    private final RectF arcBounds;
    private final ShapePathProvider shapeProvider;
    /**
     * All measured from the bounds width; radius is half of it and also the circle's center on
     * both axes.
     */
    private int radius, dotCenterY, dotRadius;

    public ContactShapeDrawable(WidgetTheme aTheme, ShapePathProvider aPathProvider)
    {
    	shapeProvider = aPathProvider;
        shape = aTheme.getImageForm();
        bordered = aTheme.isFrameVisible();

        dotPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        dotPaint.setStyle(Paint.Style.STROKE);
        // SRC_ATOP keeps the marks only where pixels were already painted, so they stay inside the
        // filled shape.
        dotPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_ATOP ) );
        dotPaint.setColor(aTheme.getDefLineColor());

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(aTheme.getDefBackColor());

        arcBounds = new RectF();
        // Only the rectangle and rounded rectangle read this field, so other shapes leave it null.
        if (shape == 0 || shape == 1) {
            bounds = new RectF();
        }

        if (bordered) {
        	borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            borderPaint.setColor(aTheme.getFrameColor());
        }
    }

    @Override
    protected void onBoundsChange(Rect aBounds) {
        super.onBoundsChange(aBounds);

        int width = aBounds.width();

        radius = width / 2;

        // Dots common props
        int dotDia = (int) ( width * 0.02 );
        // For width 100: stroke 2, mark radius 100/7 = 14, mark center y = (int)(2 + 14 + 5.0) =
        // 21.
        dotPaint.setStrokeWidth( dotDia );

        // Dot radius
        dotRadius = width  / 7;

        // Dot pos
        dotCenterY = (int) (dotDia + dotRadius + (width * 0.05));

        // Arch pos
        float left = (float) (width * 0.25);
        float right = (float) (width * 0.75);
        float top = (float) (width * 0.45);

        // The bottom is top plus the box width, giving a square; for width 100 it spans 25,45 to
        // 75,95.
        arcBounds.set(left, top, right, right - left + top);

        if (bordered)
        {
            borderPaint.setStrokeWidth( (int) (width * 0.05) );
        }

        // Every shape above 2 gets a freshly rendered outline sized to the new bounds.
        if (shape > 2)
        {
            // For all library shapes
            path = shapeProvider.getPath(aBounds.width(), aBounds.height());
        }
        else if (shape != 2)
        {
            // For rect & roundrect (circle is handled in draw)
            bounds.set( aBounds );

        }
    }

    @Override
    public void draw(Canvas canvas) {
        switch (shape) {
            case 0:
                canvas.drawRect(bounds, fillPaint);
                if (bordered) {
                    canvas.drawRect(bounds, borderPaint);
                }
                break;
            case 1:
                canvas.drawRoundRect(bounds, 20.0f, 20.0f, fillPaint);
                if (bordered) {
                    canvas.drawRoundRect(bounds, 20.0f, 20.0f, borderPaint);
                }
                break;
            case 2:
                // Centered at (radius, radius), so the circle sits against the canvas origin
                // whatever the bounds offset is.
                canvas.drawCircle(radius, radius, radius, fillPaint);
                if (bordered) {
                    canvas.drawCircle(radius, radius, radius, borderPaint);
                }
                break;
            default:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    path.close();
                }
                canvas.drawPath(path, fillPaint);
                if (bordered) {
                    canvas.drawPath(path, borderPaint);
                }
                break;
        }

        // Library shapes get no marks; only the built-in shapes 0 to 2 do.
        if (shape <= 2) {
            canvas.drawCircle(radius, dotCenterY, dotRadius, dotPaint);
            // Starts at the left point and sweeps 180 degrees clockwise, tracing the upper half of
            // the box.
            canvas.drawArc(arcBounds, -180f, 180f, false, dotPaint);
        }

    }

    @Override
    public void setAlpha(int alpha) {
    	dotPaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
        if (borderPaint != null) {
            borderPaint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    	dotPaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        if (borderPaint != null) {
            borderPaint.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
