// Stands in for FirebaseApp (com.google.firebase, not served by any registry), under the name
// auth/user uses: a named app instance.
package app;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per name, made on first use. The Auth stand-in uses "[DEFAULT]".
 */
public class AppInstance {
    private static final Map<String, AppInstance> instances = new HashMap<>();

    public final String name;

    private AppInstance(String name) {
        this.name = name;
    }

    public static synchronized AppInstance getInstance(String name) {
        AppInstance app = instances.get(name);
        if (app == null) {
            app = new AppInstance(name);
            instances.put(name, app);
        }
        return app;
    }

    public String getName() {
        return name;
    }
}
