package tma.contactswidgetplus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

import tma.contactswidgetplus.model.ContactEntry;
import tma.contactswidgetplus.model.WidgetTheme;

/**
*
* Contact photo loader and clipper
*
*/
public class ContactPhotoLoader {

    /**
     * The LRU bitmap cache
     */
    private final LruCache cache;
    /**
     * Widget side size.
     */
    private final int size;
    /**
     * Context.
     */
    private final Context context;
    /**
     * The theme option
     */
    private int shape;
    /**
     * The theme option
     */
    private boolean bordered;
    /**
     * The bitmap cliper
     */
    private ContactImageDrawable drawable;
    /**
     * The images canvas
     */
    private Canvas canvas;

    /**
     * Constructor
     *
     * @param aContext    App's context.
     * @param aTheme      The active widget's theme
     * @param widgetCount Active widget count.
     * @param aWidgetSize Widget side size.
     * @param provider    Provider for master shapes.
     */
    public ContactPhotoLoader(Context aContext, WidgetTheme aTheme, int widgetCount, int aWidgetSize, ShapePathProvider provider) {
        size = aWidgetSize;
        context = aContext;
        configure(aTheme, provider);
        // Cache size based on widget count and widget size, capped at 20 MiB
        int memSize = Math.min(aWidgetSize * aWidgetSize * 4 * widgetCount, 20971520);
        cache = new BitmapCache(this, memSize);
    }

    /**
     * Clears the cache.
     */
    public void clearCache() {
        cache.evictAll();
    }

    /**
     * Reconfigure the bitmap processor and clear the cache.
     *
     * @param aTheme The active widget's theme
     * @param provider    Provider for master shapes.
     */
    public void update(WidgetTheme aTheme, ShapePathProvider provider) {
        configure(aTheme, provider);
        // Cached bitmaps were shaped for the old theme, so they are dropped after reconfiguring.
        clearCache();
    }

    /**
     * Configuration
     *
     * @param aTheme The active widget's theme
     */
    private void configure(WidgetTheme aTheme, ShapePathProvider provider) {
        shape = aTheme.getImageForm();
        bordered = aTheme.isFrameVisible();
        // drawable and canvas are built only when clipping is needed; the plain-square branch of
        // loadPhoto never reads them, so they may be null or left from an earlier theme.
        if (bordered || shape != 0) {
            Rect r = new Rect(0, 0, size, size);
            drawable = new ContactImageDrawable(aTheme, r, provider);
            canvas = new Canvas();
        }
    }

    /**
     * Get a contact photo scaled to the widget size, clipped to the theme's shape if needed.
     *
     * @param aEntry Contact to load.
     * @return The cached bitmap, or null if the contact has no photo.
     */
    public Bitmap loadPhoto(ContactEntry aEntry) {
        if (aEntry.getPhotoUri() != null) {

            Uri uri = aEntry.getContactUri();
            String key = uri.toString();
            // Cached copy first.
            Bitmap bitmap = (Bitmap) cache.get(key);

            if (bitmap == null) {

                // true requests the high-resolution photo when the contact has one.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri, true);

                // A contact with a photo reference can still give no stream or an undecodable one;
                // then null is returned and nothing is cached.
                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // The photo is already decoded.
                    }

                    if (bitmap != null) {

                        if (shape == 0 && !bordered) {
                            // Plain square without border: scaling is enough.
                            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
                            cache.put(key, bitmap);
                        } else {
                            Bitmap newBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                            // One canvas and one drawable are reused for every photo, so loadPhoto
                            // calls must not overlap.
                            canvas.setBitmap(newBitmap);
                            drawable.setBitmap(bitmap);
                            drawable.draw(canvas);
                            cache.put(key, newBitmap);
                            // The decoded source is needed only until it is drawn into newBitmap.
                            bitmap.recycle();
                        }

                        // Read back from the cache: a bitmap larger than the whole cache is
                        // evicted at once, and null is returned.
                        bitmap = (Bitmap) cache.get(key);
                    }
                }

            }
            return bitmap;
        } else {
            return null;
        }
    }
}
