package app.packs;

import android.graphics.Bitmap;
import android.util.LruCache;

import t1.o_2;

class BitmapLruCache implements o_2 {
    private final LruCache cache;
    final RequestManager screen;
    BitmapLruCache(RequestManager theScreen) {
        this.screen = theScreen;
        // LruCache counts entries because sizeOf is not overridden, so it holds up to 20 bitmaps
        // and evicts the least recently used.
        this.cache = new LruCache(20);
    }
    @Override
    public Bitmap a(String key) {
        return (Bitmap) cache.get(key);
    }
    @Override
    public void b(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
