package app.packs;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import t1.x_2;

public class RequestManager {

    private static RequestManager instance;
    private static Context context;

    private s1.v_2 requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(this));
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (null == instance)
            instance = new RequestManager(context);
        return instance;
    }

    public void addToRequestQueue(s1.u_2 req, String tag) {
        req.Q(tag);
        getRequestQueue().a(req);
    }

    public s1.v_2 getRequestQueue() {
        if (requestQueue == null)
            requestQueue = x_2.a(context.getApplicationContext());

        return requestQueue;
    }

}
