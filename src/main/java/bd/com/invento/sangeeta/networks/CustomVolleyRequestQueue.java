/*
 * Lazily builds one Volley queue and an image loader that shares it; every caller gets the same
 * pair through getInstance.
 */
package bd.com.invento.sangeeta.networks;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue, which every request goes through, and its image loader with a
 * memory cache of recent images.
 */
public class CustomVolleyRequestQueue {

    private static CustomVolleyRequestQueue mInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private CustomVolleyRequestQueue(Context context) {
        // The application context outlives any activity, so the long-lived queue keeps no screen
        // alive through the context it was handed.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps, with the
            // least recently used evicted first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a queue; the context
     * matters only on the first call.
     */
    public static synchronized CustomVolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomVolleyRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
