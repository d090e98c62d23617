/*
 * Callback for network requests, reporting a JSON object, JSON array, raw string or Volley error,
 * each tagged with the caller's request-type code.
 */
package com.lornetec.arzo.Activity.NetworkOperation;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IJSONParseListener {
    public void SuccessResponse(JSONObject response,int Request_Type);
    public void SuccessResponseArray(JSONArray jsonArray,int Request_Type);
    public void SuccessResponseRaw(String response,int Request_Type);
    public void ErrorResponse(VolleyError response,int Request_Type);
}
