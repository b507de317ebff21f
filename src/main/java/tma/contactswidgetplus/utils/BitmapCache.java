package tma.contactswidgetplus.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
*
* LRU bitmap cache
* Simple extension of {@link LruCache}, extending the size computation.
*
*/
class BitmapCache extends LruCache {

    final ContactPhotoLoader owner;

    /**
    * Constructor
    *
    * @param aPhotoLoader The loader owning the cache.
    * @param maxSize Virtual available memory for the bitmaps.
    */
    BitmapCache(ContactPhotoLoader aPhotoLoader, int maxSize) {
        super(maxSize);
        owner = aPhotoLoader;
    }

    /**
    * Computes the byte size of Bitmap, by counting the total size of its bytes.
    *
    * @param key The contact URI string.
* @param bitmap - non null.
    * @return Size of the image, as count of its total byte storage.
    */
    protected int byteSize(String key, Bitmap bitmap) {
        // Counted in bytes to match the byte-based maxSize; a 140 px square ARGB_8888 bitmap
        // counts 78,400.
        return bitmap.getByteCount();
    }

    /**
    * Overriding {@link android.util.LruCache#sizeOf(Object, Object)} method for custom size computation.
    */
    @Override
    protected int sizeOf(Object key, Object value)
    {
        // Keys must be Strings and values Bitmaps; anything else throws ClassCastException here.
        return byteSize( (String) key, (Bitmap) value );
    }
}
