/*
 * Serves Volley's ImageLoader from an in-memory LruCache; with no sizeOf override each entry
 * counts as one, so at most 20 bitmaps are kept and the least recently used is evicted first.
 */
package app.packs;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

class BitmapLruCache implements ImageLoader.ImageCache {
    private final LruCache cache;
    final RequestManager owner;
    BitmapLruCache(RequestManager owner) {
        this.owner = owner;
        this.cache = new LruCache(20);
    }
    @Override
    public Bitmap getBitmap(String key) {
        return (Bitmap) cache.get(key);
    }
    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
