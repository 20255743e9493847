/*
 * Backend replacement (stubs/server): a group of routes, one per area of the API.
 */
package backend;

public interface Module {
    void register(BackendServer server);
}
