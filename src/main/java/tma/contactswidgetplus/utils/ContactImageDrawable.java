package tma.contactswidgetplus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;

import tma.contactswidgetplus.model.WidgetTheme;

/**
*
* Simple image shape clip drawable
* Draws a bitmap through a bitmap shader clipped to the theme's shape, with an optional border.
*
*/
public class ContactImageDrawable extends Drawable
{
    /** Bounds of the source bitmap */
    private final RectF imageBounds;
    /** The border if it's in the theme */
    private Paint borderPaint;
    /** The paint holding the image shader */
    private Paint paint;
    /** Outline for library shapes */
    private Path path;
    /** The drawable's bounds */
    private RectF viewBounds;
    /** Matrix mapping the image onto the drawable's bounds */
    private Matrix matrix;
    /** The bitmap shader for the drawable. */
    private BitmapShader shader;
    /** The shape */
    private int shape;
    /** Circle radius */
    private float radius;
    /** Whether the theme draws a border */
    private boolean bordered;
    /** Shapes calculation*/
    private final ShapePathProvider shapeProvider;

    /**
    *
    * Constructor
    *
    * @param aTheme the active theme to initialize the props
    * @param aBounds initial bounds, may be null
    * @param aShapeProvider Provider for shapes.
    */
    public ContactImageDrawable( WidgetTheme aTheme , Rect aBounds , ShapePathProvider aShapeProvider )
    {
        // initPaints must run first: updateShape reads bordered, shape and borderPaint and writes
        // into the viewBounds created there.
        this.initPaints( aTheme );

        shapeProvider = aShapeProvider;
        imageBounds = new RectF();
        if ( aBounds != null )
        {
            // No shader exists yet, so setBitmap must be called before draw or setBounds, since
            // updateMatrix needs the shader.
            updateShape( aBounds );
        }
    }

    /**
    *
    * Constructor
    *
    * @param aBitmap the image we are going to clip
    * @param aTheme the active theme to initialize the props
    * @param aShapeProvider Provider for shapes.
    */
    public ContactImageDrawable(Bitmap aBitmap, WidgetTheme aTheme, ShapePathProvider aShapeProvider) {
        this.initPaints(aTheme);

        shapeProvider = aShapeProvider;
        shader = new BitmapShader(aBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader( shader );
        // viewBounds stays empty and the matrix unset until bounds are assigned.
        imageBounds = new RectF(0, 0, aBitmap.getWidth(), aBitmap.getHeight());
    }
    
    /**
     * Set the theme controlled props
     * 
     * @param aTheme the active theme
     */
    private void initPaints( WidgetTheme aTheme )
    {
    	 bordered = aTheme.isFrameVisible();
    	 shape = aTheme.getImageForm();

         matrix = new Matrix();
         paint	= new Paint(Paint.ANTI_ALIAS_FLAG);
         viewBounds = new RectF();

         if ( bordered )
         {
             borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
             borderPaint.setColor(aTheme.getFrameColor());
             borderPaint.setStyle(Paint.Style.STROKE);
             // With SRC_ATOP, only the part of the stroke that lies over the image is drawn.
             borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
         }
    }

    /**
    * Set the image to be drawn.
    * @param aBitmap Source image.
    */
    public void setBitmap(Bitmap aBitmap)
    {
        shader = new BitmapShader(aBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader( shader );
        // imageBounds follows the new bitmap so the matrix maps the whole image, whatever its
        // size.
        imageBounds.set(0, 0, aBitmap.getWidth(), aBitmap.getHeight());

        updateMatrix();

    }

    @Override
    protected void onBoundsChange(Rect aBounds)
    {
        super.onBoundsChange(aBounds);

        updateShape(aBounds);
        // updateShape runs first because updateMatrix maps onto the viewBounds it sets.
        updateMatrix();
    }

    @Override
    public void draw(Canvas canvas)
    {
        switch (shape)
        {
            case 0:
                canvas.drawRect(viewBounds, paint);
                if ( bordered ) {
                    canvas.drawRect(viewBounds, borderPaint);
                }
                break;
            case 1:
                // Corner radius stays a fixed 20 px at any bounds size.
                canvas.drawRoundRect(viewBounds, 20.0f, 20.0f, paint);
                if ( bordered ) {
                    canvas.drawRoundRect(viewBounds, 20.0f, 20.0f, borderPaint);
                }
                break;
            case 2:
                // Center is (radius, radius), so this relies on bounds starting at the origin.
                canvas.drawCircle( radius , radius , radius , paint );
                if ( bordered )
                {
                    canvas.drawCircle(radius, radius, radius, borderPaint);
                }
                break;
            default:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    path.close();
                }
                canvas.drawPath(path, paint);
                if ( bordered )
                {
                    canvas.drawPath(path, borderPaint);
                }
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
      paint.setAlpha(alpha);

      if ( borderPaint != null )
      {
          borderPaint.setAlpha(alpha);
      }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
      paint.setColorFilter(cf);

      if ( borderPaint != null )
      {
          borderPaint.setColorFilter(cf);
      }
    }

    @Override
    public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
    }

    /**
    * Recalculate shape.
    *
    * @param aBounds New client area.
    */
    private void updateShape(Rect aBounds)
    {
      int w = aBounds.width();
      int h = aBounds.height();

      if ( bordered )
      {
        // Stroke width is 5% of width, 7 px at width 140.
        borderPaint.setStrokeWidth((int) (w * 0.05));
      }

      if (shape == 2)
      {
        // Integer division happens before widening: width 141 gives radius 70.0.
        radius = w / 2;
      }
      else if (shape > 2)
      {
          // The provider hands back its single Path object, refilled by every getPath call on that
          // provider.
          path = shapeProvider.getPath( w , h );
      }
      // Set for every shape, because the matrix maps the image onto it.
      viewBounds.set( aBounds );
    }

    /**
    * Recreate image transformation matrix.
    */
    private void updateMatrix()
    {
      /*
      * Source and destination are treated as rectangles: the matrix stretches
      * the whole bitmap onto the drawable's bounds.
      */
      matrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.FILL);
      // FILL does not keep the aspect ratio: a 300x200 photo in 140x140 bounds scales x by about
      // 0.467 and y by 0.7.
      shader.setLocalMatrix(matrix);
    }

}
