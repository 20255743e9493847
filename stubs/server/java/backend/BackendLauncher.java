/*
 * Backend replacement (stubs/server): starts the server once per JVM, for the tests and the start
 * command, in a class loader of its own, so that Robolectric's sandboxes all reach the one server.
 * Its static calls reach that server by reflection.
 */
package backend;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class BackendLauncher {
    private static final String KEY = "backend.launcher.loader";

    private static synchronized Class<?> server() throws Exception {
        Object loader = System.getProperties().get(KEY);
        if (loader == null) {
            String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            List<URL> urls = new ArrayList<>();
            for (String p : cp.split(File.pathSeparator)) {
                urls.add(new File(p).toURI().toURL());
            }
            loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
            Class<?> c = ((ClassLoader) loader).loadClass("backend.BackendServer");
            c.getMethod("start", String.class).invoke(null,
                    System.getProperty("backend.records", "stubs/server/records.json"));
            System.getProperties().put(KEY, loader);
        }
        return ((ClassLoader) loader).loadClass("backend.BackendServer");
    }

    /** Starts the server if needed and puts its records back as the file has them. */
    public static void fresh() {
        call("reset");
    }

    /** Calls a static method of the running BackendServer with String arguments. */
    public static String call(String name, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = server().getMethod(name, types);
            Object r = m.invoke(null, (Object[]) args);
            return r == null ? null : r.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
