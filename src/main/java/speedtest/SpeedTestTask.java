/*
 * Runs on its own thread, measuring ping, download and upload in that order against the fragment's
 * server. Every view change is posted to the main thread through handler. The fragment's done
 * flags record which stages finished, and the failure path uses them to grey out only the rest.
 * Both the success and failure paths end in finish, which shows the go button again.
 */
package speedtest;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.ui.speed.SpeedFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures, off the main thread, the ping in ms, then the download and upload in Mbps against the
 * fragment's server, each from the bytes moved and the time they took, and shows each on the main
 * thread.
 */
public class SpeedTestTask extends Thread {

    public static final int PINGS = 3;
    /**
     * 8 MiB, that is 8,388,608 bytes requested from the server.
     */
    public static final int DOWNLOAD_BYTES = 8 << 20;
    /**
     * 4 MiB, that is 4,194,304 bytes sent in the upload.
     */
    public static final int UPLOAD_BYTES = 4 << 20;
    /**
     * Applies to both connecting and each read, per request.
     */
    public static final int TIMEOUT_MILLIS = 5000;

    public final SpeedFragment fragment;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SpeedTestTask(SpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Read once, so all three stages use the same server even if the field changes during the
        // run.
        final String server = fragment.serverAddress;
        // Posted before any network work, so the reset flags and status are in place before any
        // later post reads them.
        handler.post(() -> {
            fragment.testRunning = true;
            fragment.pingDone = fragment.downloadDone = fragment.uploadDone = false;
            fragment.serverStatus.setText(server);
            fragment.testingStatus.setText(R.string.ping);
            fragment.markTesting(fragment.pingTitle, fragment.pingValue);
            fragment.markActive(fragment.downloadTitle, fragment.downloadValue);
            fragment.markActive(fragment.uploadTitle, fragment.uploadValue);
        });
        try {
            // Stages run in sequence; an IOException in any stage skips the stages after it.
            final double ping = ping(server);
            handler.post(() -> {
                fragment.pingValue.setText(fragment.speedFormat.format(ping));
                fragment.pingDone = true;
                fragment.testingStatus.setText(R.string.download);
                fragment.markTesting(fragment.downloadTitle, fragment.downloadValue);
            });
            final double download = download(server);
            handler.post(() -> {
                fragment.downloadValue.setText(fragment.speedFormat.format(download));
                fragment.downloadDone = true;
                fragment.testingStatus.setText(R.string.upload);
                fragment.markTesting(fragment.uploadTitle, fragment.uploadValue);
            });
            final double upload = upload(server);
            handler.post(() -> {
                fragment.uploadValue.setText(fragment.speedFormat.format(upload));
                fragment.uploadDone = true;
                fragment.testingStatus.setText(R.string.done);
                finish();
            });
        } catch (IOException e) {
            handler.post(() -> {
                fragment.testingStatus.setText(R.string.server_unreachable);
                if (!fragment.pingDone) fragment.markInactive(fragment.pingTitle, fragment.pingValue);
                if (!fragment.downloadDone) fragment.markInactive(fragment.downloadTitle, fragment.downloadValue);
                if (!fragment.uploadDone) fragment.markInactive(fragment.uploadTitle, fragment.uploadValue);
                finish();
            });
        }
    }

    /**
     * Called only from posted lambdas, so it runs on the main thread.
     */
    public void finish() {
        fragment.testRunning = false;
        if (fragment.interstitialAd != null && fragment.interstitialAd.isReady()) {
            fragment.interstitialAd.showAd();
        }
        fragment.goButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only configures the connection; nothing is sent until getResponseCode, getInputStream or
     * getOutputStream is called.
     */
    public static HttpURLConnection open(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    /** The mean time of an empty request, in ms. */
    public static double ping(String server) throws IOException {
        // Each round times opening the connection and getting the response code, so the figure
        // includes connection setup.
        long total = 0;
        for (int i = 0; i < PINGS; i++) {
            final long start = System.nanoTime();
            final HttpURLConnection connection = open(server + "/download?bytes=0");
            connection.getResponseCode();
            connection.disconnect();
            total += System.nanoTime() - start;
        }
        // Nanoseconds to milliseconds per round: a total of 150,000,000 ns over 3 pings gives 50
        // ms.
        return total / 1e6 / PINGS;
    }

    public double download(String server) throws IOException {
        final HttpURLConnection connection = open(server + "/download?bytes=" + DOWNLOAD_BYTES);
        final byte[] buffer = new byte[64 * 1024];
        long bytes = 0;
        final long start = System.nanoTime();
        try (InputStream in = connection.getInputStream()) {
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes += read;
                // Updates the speedometer after every read; the bytes count includes everything
                // read so far.
                showSpeed(bytes, start);
            }
        } finally {
            connection.disconnect();
        }
        // The final rate covers the whole body, however many bytes the server actually sent.
        return showSpeed(bytes, start);
    }

    public double upload(String server) throws IOException {
        final HttpURLConnection connection = open(server + "/upload");
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Fixed-length streaming sends a Content-Length and streams the body instead of buffering
        // all 4 MiB first.
        connection.setFixedLengthStreamingMode(UPLOAD_BYTES);
        final byte[] buffer = new byte[64 * 1024];
        long bytes = 0;
        final long start = System.nanoTime();
        try (OutputStream out = connection.getOutputStream()) {
            // 4 MiB divided by 64 KiB is exactly 64 writes, so bytes ends equal to UPLOAD_BYTES;
            // the buffer is all zeros.
            while (bytes < UPLOAD_BYTES) {
                out.write(buffer);
                bytes += buffer.length;
                showSpeed(bytes, start);
            }
        }
        // Read after the body stream is closed; a status other than 200 becomes an IOException and
        // takes the failure path.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Upload refused: " + connection.getResponseCode());
        }
        connection.disconnect();
        return showSpeed(bytes, start);
    }

    /** Shows on the speedometer, and returns, the Mbps of the bytes moved since start. */
    public double showSpeed(long bytes, long start) {
        // Bits over seconds, in millions: 8,388,608 bytes in 2 s gives 67,108,864 / 1e6 / 2 ≈
        // 33.55 Mbps.
        final double mbps = bytes * 8 / 1e6 / ((System.nanoTime() - start) / 1e9);
        handler.post(() -> {
            fragment.currentSpeed = mbps;
            fragment.speedometer.speedTo((float) mbps);
        });
        return mbps;
    }
}
