// Stands in for Firebase Firestore's SetOptions (com.google.firebase.firestore).
package com.google.firebase.firestore;

/**
 * How set() writes: merge() keeps the fields that the new data does not name.
 */
public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
