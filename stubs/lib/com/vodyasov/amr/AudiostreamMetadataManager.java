// Stands in for the com.vodyasov.amr library (audiostream metadata manager), which the package
// registry does not serve: reads the ICY (Shoutcast) headers and stream titles of a radio stream
// and reports them to the listener on the main thread.
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudiostreamMetadataManager {

    private static AudiostreamMetadataManager instance;

    private Uri uri;
    private OnNewMetadataListener listener;
    private String userAgent;
    private Reading reading;

    private AudiostreamMetadataManager() {
    }

    public static synchronized AudiostreamMetadataManager getInstance() {
        if (instance == null) {
            instance = new AudiostreamMetadataManager();
        }
        return instance;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** Ends the previous reading and starts reading the current uri on a new thread. */
    public synchronized void start() {
        stop();
        reading = new Reading(uri == null ? null : uri.toString(), listener, userAgent);
        Thread thread = new Thread(reading, "audiostream-metadata");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (reading != null) {
            reading.stop();
            reading = null;
        }
    }

    /** Extracts the value of StreamTitle='...'; from an ICY metadata block, or null. */
    static String parseStreamTitle(String metadata) {
        String key = "StreamTitle='";
        int start = metadata.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = metadata.indexOf("';", start);
        if (end < 0) {
            end = metadata.lastIndexOf('\'');
        }
        return end < start ? metadata.substring(start).trim() : metadata.substring(start, end);
    }

    private static class Reading implements Runnable {

        private final String url;
        private final OnNewMetadataListener listener;
        private final String userAgent;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private HttpURLConnection connection;
        private boolean stopped;

        Reading(String url, OnNewMetadataListener listener, String userAgent) {
            this.url = url;
            this.listener = listener;
            this.userAgent = userAgent;
        }

        void stop() {
            synchronized (this) {
                stopped = true;
            }
            disconnect();
        }

        private synchronized void disconnect() {
            if (connection != null) {
                connection.disconnect();
            }
        }

        private synchronized boolean isStopped() {
            return stopped;
        }

        private synchronized boolean attach(HttpURLConnection connection) {
            this.connection = connection;
            return !stopped;
        }

        @Override
        public void run() {
            try {
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    return;
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (!attach(connection)) {
                    return;
                }
                connection.setRequestProperty("Icy-MetaData", "1");
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                InputStream in = connection.getInputStream();
                Map<String, List<String>> fields = connection.getHeaderFields();
                final List<String> genre = header(fields, "icy-genre");
                final List<String> name = header(fields, "icy-name");
                final List<String> description = header(fields, "icy-description");
                final List<String> logo = header(fields, "icy-logo");
                final List<String> lines = new ArrayList<>();
                for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                    for (String value : field.getValue()) {
                        lines.add(field.getKey() == null ? value : field.getKey() + ": " + value);
                    }
                }
                post(() -> listener.onNewHeaders(url, genre, name, description, logo, lines));

                List<String> metaint = header(fields, "icy-metaint");
                int interval = metaint.isEmpty() ? 0 : Integer.parseInt(metaint.get(0).trim());
                if (interval <= 0) {
                    return;
                }
                String previous = "";
                byte[] audio = new byte[interval];
                while (!isStopped()) {
                    readFully(in, audio, interval);
                    int length = in.read();
                    if (length < 0) {
                        return;
                    }
                    byte[] block = new byte[length * 16];
                    readFully(in, block, block.length);
                    String title = parseStreamTitle(new String(block, StandardCharsets.UTF_8).replace("\0", ""));
                    if (title != null && !title.equals(previous)) {
                        final String oldTitle = previous;
                        final String newTitle = title;
                        post(() -> listener.onNewStreamTitle(oldTitle, newTitle));
                        previous = title;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // stream unreachable, not a stream, or ended: the reading just stops
            } finally {
                disconnect();
            }
        }

        private void post(final Runnable call) {
            if (listener == null) {
                return;
            }
            mainHandler.post(() -> {
                if (!isStopped()) {
                    call.run();
                }
            });
        }

        private static List<String> header(Map<String, List<String>> fields, String name) {
            List<String> values = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                if (name.equalsIgnoreCase(field.getKey())) {
                    values.addAll(field.getValue());
                }
            }
            return values;
        }

        private static void readFully(InputStream in, byte[] buffer, int length) throws IOException {
            int offset = 0;
            while (offset < length) {
                int count = in.read(buffer, offset, length - offset);
                if (count < 0) {
                    throw new IOException("end of stream");
                }
                offset += count;
            }
        }
    }
}
