package tma.contactswidgetplus.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import tma.contactswidgetplus.R;

/**
* Shape path provider
* Loads a library shape from the raw resources and renders it into a path scaled to the requested size.
*
*/
public class ShapePathProvider
{
    /** The loaded shape document */
    private SVG svg;
    /** Output path, filled on each render */
    final Path path = new Path();

    /**
    * Constructor
    *
    * @param aContext App's context.
* @param aType aShapeType - equivalent to theme's.
    */
    public ShapePathProvider(Context aContext, int aType)
    {
        this.load(aContext, aType);
    }

    /**
    * Load another shape.
    *
    * @param aContext App's context.
* @param aShape - identical to theme's shape.
    */
    public void reload(Context aContext, int aShape)
    {
        this.load(aContext, aShape);
    }

    /**
    * Load the shape resource; library shapes start at theme shape 3.
    *
    * @param aContext App's context.
* @param aType aShapeType - equivalent to theme's shape.
    */
    private void load(Context aContext, int aType)
    {
        try
        {
        	// Array position is theme shape minus 3, so the order must follow the theme's shape
        	// numbers. Only types 3 to 21 are valid; others throw ArrayIndexOutOfBoundsException,
        	// which is not caught here.
        	svg = SVG.getFromResource(aContext, new int[] {R.raw.heart, R.raw.star, R.raw.sun, R.raw.oval, R.raw.egg, R.raw.house,
                R.raw.reversehouse, R.raw.flower, R.raw.tulip, R.raw.clover2, R.raw.clover3, R.raw.angel,
                R.raw.pinetree, R.raw.cat, R.raw.butterfly, R.raw.butterfly2, R.raw.chicken, R.raw.teve, R.raw.leaf}[aType - 3]);
        	svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
        }
        catch (SVGParseException e)
        {
            // On SVGParseException, svg keeps the shape loaded before, or stays null on the first load.
            e.printStackTrace();
        }
    }

    /**
    * Retrieve the shape path by rendering the shape.
    *
    * @param aWidth: Width of the shape to render.
* @param aHeight: Height of the shape to render.
    */
    public Path getPath(int aWidth, int aHeight)
    {
        render(aWidth, aHeight);

        // Always the same Path instance, so every caller sees it change on the next render.
        return path;
    }

    /**
    * Render shape to canvas.
    *
    * @param aWidth - width of the shape the render.
* @param aHeight Height of the shape to render.
    */
    private void render(int aWidth, int aHeight)
    {
        // The canvas does not draw; it copies each drawn path, transformed by the
        // current canvas matrix, into our output path.

        Canvas canvas = new PathTransformCanvas(this, aWidth, aHeight);

        // Getting the shape's bare size
        RectF rectF = svg.getDocumentViewBox();
        // Shape's scale factor to fit bounds
        float scale = Math.min(aWidth / rectF.width(), aHeight / rectF.height());
        // Center and scale
        canvas.translate((aWidth - rectF.width() * scale) / 2.0f, (aHeight - rectF.height() * scale) / 2.0f);
        // Translating before scaling keeps the offset in output pixels: a 100x50 shape in 140x140
        // gets scale 1.4, size 140x70 and offset (0, 35).
        canvas.scale(scale, scale);
        svg.renderToCanvas(canvas);
    }
}
