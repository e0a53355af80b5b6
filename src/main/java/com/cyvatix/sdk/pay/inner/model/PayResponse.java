/*
 * Holds a pay server answer and its data object; body must be non-null, so OrderQueryService.post
 * returns null rather than wrapping a missing answer.
 */
package com.cyvatix.sdk.pay.inner.model;

import org.json.JSONObject;

/**
 * A pay server answer: the whole JSON ({"code":1,"msg":"..","data":{..}}) and its data object (null if none).
 */
public class PayResponse {

    public JSONObject body;
    public JSONObject data;

    public PayResponse(JSONObject body) {
        this.body = body;
        this.data = body.optJSONObject("data");
    }
}
