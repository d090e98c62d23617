/*
 * Holds one lazily created, process-wide Volley RequestQueue built from the application context,
 * so no activity is retained by it; getRequestQueue gives null until init has run.
 */
package com.lornetec.arzo.Activity.NetworkOperation;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Keeps the app's one Volley RequestQueue; init() is called before every request.
 */
public class MyVolley {
    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
