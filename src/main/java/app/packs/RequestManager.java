/*
 * Keeps one lazily created, process-wide RequestManager holding a Volley request queue and an
 * image loader cached through BitmapLruCache. Only the context from the first getInstance call is
 * kept.
 */
package app.packs;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;
    private static Context context;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(this));
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later context arguments
     * are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (null == instance)
            instance = new RequestManager(context);
        return instance;
    }

    /**
     * The tag lets a group of queued requests be cancelled together through the queue.
     */
    public void addToRequestQueue(Request req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        // Built from the application context on first use.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        return requestQueue;
    }

}
