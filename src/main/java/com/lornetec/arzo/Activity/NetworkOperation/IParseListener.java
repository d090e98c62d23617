/*
 * Narrower callback that reports only a JSON object success or a Volley error, with the
 * request-type code.
 */
package com.lornetec.arzo.Activity.NetworkOperation;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface IParseListener {
    public void SuccessResponse(JSONObject response,int Request_Type);
    public void ErrorResponse(VolleyError response,int Request_Type);
}
