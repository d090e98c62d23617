/*
 * Wraps one Volley StringRequest per call. The response text is parsed once with JSONTokener and
 * routed to the listener method that matches its kind, and failures go to ErrorResponse. Every
 * callback carries the caller's requestCode, so one listener can serve several requests.
 * MyVolley.init must run before the first call, because the queue is created only there.
 */
package com.lornetec.arzo.Activity.NetworkOperation;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a GET or POST on MyVolley's queue and hands the answer to the listener with its request
 * code: a JSON object, a JSON array, any other text, or the error.
 */
public class JSONRequestResponse {

    /**
     * The context is not kept, since the queue is reached through MyVolley.
     */
    public JSONRequestResponse(Context context) {
    }

    public void getResponse(int method, String url, final int requestCode, final IJSONParseListener listener,
                            final Bundle params, boolean shouldCache) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Object value;
                try {
                    // nextValue reads only the first value, so "[1,2]" gives a JSONArray; text
                    // such as OK, true or 12 is neither object nor array and reaches
                    // SuccessResponseRaw untouched.
                    value = new JSONTokener(response).nextValue();
                } catch (Exception e) {
                    value = response;
                }
                if (value instanceof JSONObject) {
                    listener.SuccessResponse((JSONObject) value, requestCode);
                } else if (value instanceof JSONArray) {
                    listener.SuccessResponseArray((JSONArray) value, requestCode);
                } else {
                    listener.SuccessResponseRaw(response, requestCode);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.ErrorResponse(error, requestCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Bundle values of any type are sent as their String.valueOf text; Volley reads
                // getParams only for bodies of methods such as POST.
                for (String key : params.keySet()) {
                    map.put(key, String.valueOf(params.get(key)));
                }
                return map;
            }
        };
        // With shouldCache false, Volley does not answer a repeated request from its cache.
        request.setShouldCache(shouldCache);
        MyVolley.getRequestQueue().add(request);
    }
}
