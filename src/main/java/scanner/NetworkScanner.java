package scanner;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Probes every host address of a subnet and reports the reachable ones, and the progress, to its
 * listener, one call at a time, before scan returns.
 */
public class NetworkScanner {

    public static final int TIMEOUT_MILLIS = 1000;
    public static final int THREADS = 32;

    public final HostFoundListener listener;
    public int probed;

    public NetworkScanner(HostFoundListener listener) {
        this.listener = listener;
    }

    public void scan(SubnetInfo subnetInfo) throws IOException, InterruptedException {
        final List<String> addresses = subnetInfo.getHostAddresses();
        final ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        probed = 0;
        for (String address : addresses) {
            executor.execute(() -> {
                boolean reachable;
                try {
                    reachable = InetAddress.getByName(address).isReachable(TIMEOUT_MILLIS);
                } catch (IOException e) {
                    reachable = false;
                }
                synchronized (this) {
                    if (reachable) {
                        listener.onHostFound(address);
                    }
                    listener.onProgress(++probed * 100f / addresses.size());
                }
            });
        }
        executor.shutdown();
        executor.awaitTermination(1, TimeUnit.HOURS);
    }
}
