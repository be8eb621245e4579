// Stands in for Firebase Functions (com.google.firebase.functions, not served by any registry):
// the callables run in-process, served by the handlers in CallableServer.
package com.google.firebase.functions;

/**
 * The entry point to the callables.
 */
public class FirebaseFunctions {
    private static FirebaseFunctions instance;

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            instance = new FirebaseFunctions();
        }
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
