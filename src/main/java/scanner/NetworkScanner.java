/*
 * Submits one reachability probe per subnet host address to a pool of THREADS threads. scan then
 * takes finished probes one by one, reporting reachable hosts and the percentage done. It returns
 * only after every probe has finished, and failures propagate to the caller.
 */
package scanner;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Probes every host address of a subnet in parallel, and reports the reachable ones and the
 * progress to its listener on the thread that called scan, before scan returns.
 */
public class NetworkScanner {

    /**
     * The limit for each probe, so an unreachable host costs up to one second of a pool thread.
     */
    public static final int TIMEOUT_MILLIS = 1000;
    /**
     * At most 32 probes run at once, so 254 silent hosts take about ceil(254/32) = 8 seconds.
     */
    public static final int THREADS = 32;

    public final HostFoundListener listener;

    public NetworkScanner(HostFoundListener listener) {
        this.listener = listener;
    }

    public void scan(SubnetInfo subnetInfo) throws IOException, InterruptedException, ExecutionException {
        final List<String> addresses = subnetInfo.getHostAddresses();
        final ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        // Results come back in the order the probes finish, so hosts are reported in order of
        // answer, not by address.
        final CompletionService<String> probes = new ExecutorCompletionService<>(executor);
        try {
            for (String address : addresses) {
                probes.submit(() -> {
                    try {
                        // null marks an unreachable host; an IOException during the probe counts
                        // as unreachable too.
                        return InetAddress.getByName(address).isReachable(TIMEOUT_MILLIS) ? address : null;
                    } catch (IOException e) {
                        return null;
                    }
                });
            }
            for (int probed = 1; probed <= addresses.size(); probed++) {
                // take blocks until the next probe ends; any other failure of a probe comes out of
                // get as an ExecutionException.
                final String reachable = probes.take().get();
                if (reachable != null) {
                    listener.onHostFound(reachable);
                }
                // With 254 addresses, the 127th result gives 127 * 100 / 254 = 50.0.
                listener.onProgress(probed * 100f / addresses.size());
            }
        } finally {
            // Interrupts any probes still running when scan leaves early, for example on
            // interruption or a listener exception.
            executor.shutdownNow();
        }
    }
}
