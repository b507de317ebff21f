package tma.contactswidgetplus.utils;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
*
* Path transform canvas
* A canvas that draws nothing: each drawn path is transformed by the current matrix
* and stored in the provider's output path.
*
*/
class PathTransformCanvas extends Canvas
{
	/** Output path provider*/
    final ShapePathProvider provider;
    /** Reused to read the current canvas matrix */
    private final Matrix matrix = new Matrix();
    final int width;
    final int height;

    /**
    * Constructor
    *
    * @param aProvider Shape provider that owns it.
* @param aWidth Width of the render.
    * @param aHeight Height of the render.
    */
    PathTransformCanvas(ShapePathProvider aProvider, int aWidth, int aHeight)
    {
        provider = aProvider;
        width = aWidth;
        height = aHeight;
    }

    @Override
    public int getWidth() {
        // No bitmap backs this canvas, so the requested render size is reported instead of the
        // base canvas's own size.
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * The transformed copy is written into provider.path, replacing its contents; the paint is
     * ignored.
     */
    @Override
    public void drawPath(Path path, Paint paint)
    {
        // Get transform matrix.
        getMatrix(matrix);
        // Transform shape to required dimensions.
        path.transform(matrix, provider.path);
    }
}
