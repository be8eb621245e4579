// Stands in for FirebaseApp (com.google.firebase, not served by any registry): a named app instance.
package com.google.firebase;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per name, made on first use. The Auth stand-in uses "[DEFAULT]".
 */
public class FirebaseApp {
    private static final Map<String, FirebaseApp> instances = new HashMap<>();

    public final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = instances.get(name);
        if (app == null) {
            app = new FirebaseApp(name);
            instances.put(name, app);
        }
        return app;
    }

    public String getName() {
        return name;
    }
}
