// Stands in for Firebase Functions' FirebaseFunctionsException (com.google.firebase.functions).
package com.google.firebase.functions;

/**
 * A call that failed, for example to a callable that does not exist.
 */
public class FirebaseFunctionsException extends Exception {

    public FirebaseFunctionsException(String message) {
        super(message);
    }
}
