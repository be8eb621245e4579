package com.google.firebase.functions;

import org.json.JSONObject;

/**
 * Test code only: adds a promo code that grants access (a subscription or lifetime) to the codes
 * the callable stand-in answers from; the shipped codes file holds none.
 */
public final class AccessCodes {

    public static void add(String code, String name, Object value) throws Exception {
        CallableServer.loadCodes().put(code, new JSONObject().put("name", name).put("value", value));
    }
}
