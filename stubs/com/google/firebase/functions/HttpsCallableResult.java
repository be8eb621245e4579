// Stands in for Firebase Functions' HttpsCallableResult (com.google.firebase.functions).
package com.google.firebase.functions;

/**
 * What a callable answered: JSON objects come as HashMap, arrays as ArrayList.
 */
public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
