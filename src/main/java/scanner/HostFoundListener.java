/*
 * NetworkScanner calls both methods on the thread that runs scan; only onHostFound must be
 * implemented.
 */
package scanner;

/**
 * Hears a network scan: each reachable host, and how far the scan has come.
 */
public interface HostFoundListener {

    void onHostFound(String ip);

    /** From 0 to 100, after each host is probed. */
    default void onProgress(float progress) {
    }
}
