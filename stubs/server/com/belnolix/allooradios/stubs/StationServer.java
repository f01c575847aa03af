// Stand-in for the app's station web API (http://stations.example/narodna_bosna/...) and for
// its radio stream servers: serves the genre, city and station lists from stations.tsv, PNG
// images of one colour each, and endless silent MP3 streams with Shoutcast/ICY headers and
// metadata.
package com.belnolix.allooradios.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Serves everything from memory after one load of the data file: API routes answer from the genre,
 * city and station lists, images are drawn per request, and each stream request loops on a pool
 * thread until the down flag is set. Unlike a live radio server, the audio is silent frames of one
 * fixed format, paced to real time after a burst of about one second, and every metadata block
 * repeats the same stream title for the whole connection.
 */
public final class StationServer {

    public static final String HOST = "stations.example";
    public static final int PORT = 80;
    public static final String API_PREFIX = "/narodna_bosna/";
    public static final String STREAM_PREFIX = "/stream/";
    public static final String DATA_FILE = "stubs/server/stations.tsv";

    /** Audio bytes between two ICY metadata blocks. */
    public static final int META_INT = 8192;

    // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, stereo, no CRC, no padding:
    // frame length = 144 * 128000 / 44100 + 0 = 417 bytes, 1152 samples per frame.
    private static final int FRAME_LENGTH = 144 * 128000 / 44100;
    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1152;
    private static final long INITIAL_BURST_FRAMES = SAMPLE_RATE / SAMPLES_PER_FRAME;
    private static final long TICK_MILLIS = 100;
    private static final byte[] SILENT_FRAME = silentFrame();

    // Robolectric loads this class once per sandbox class loader, so the "already listening" flag
    // and the request counters live in system properties, which every class loader shares.
    private static final String PROPERTY_PREFIX = "allooradios.stationserver.";
    private static final String RUNNING_PROPERTY = PROPERTY_PREFIX + "running";
    private static final String REQUESTS_PROPERTY = PROPERTY_PREFIX + "streamRequests.";
    private static final String DOWN_PROPERTY = PROPERTY_PREFIX + "down";

    private static StationServer running;

    private final List<Entry> genres = new ArrayList<>();
    private final List<Entry> cities = new ArrayList<>();
    private final List<Station> stations = new ArrayList<>();
    private HttpServer server;

    private StationServer() {
    }

    /** Starts the server once per JVM where stations.example leads (stubs/hosts), port 80; later calls return the running one. */
    public static synchronized StationServer start() {
        if (running != null) {
            return running;
        }
        StationServer stationServer = new StationServer();
        if (System.getProperties().putIfAbsent(RUNNING_PROPERTY, "true") == null) {
            try {
                stationServer.load(findDataFile());
                stationServer.listen();
            } catch (IOException | RuntimeException e) {
                System.getProperties().remove(RUNNING_PROPERTY);
                throw new IllegalStateException("StationServer could not start", e);
            }
        }
        // otherwise another class loader in this JVM already listens; this instance only reads the counters
        running = stationServer;
        return running;
    }

    /** How many requests for /stream/&lt;stationId&gt; were received so far. */
    public int streamRequests(String stationId) {
        return Integer.parseInt(System.getProperty(REQUESTS_PROPERTY + stationId, "0"));
    }

    /** While down, the API answers 503 with a JSON error and the streams end. */
    public static void setDown(boolean down) {
        System.setProperty(DOWN_PROPERTY, String.valueOf(down));
    }

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "station-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (IOException e) {
                // client went away
            } finally {
                exchange.close();
            }
        });
        // The dispatcher thread inherits the daemon flag of the thread that starts the server.
        Thread starter = new Thread(() -> server.start(), "station-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
    }

    private static JsonArray entries(List<Entry> entries, String idField, String nameField, String imageField) {
        JsonArray array = new JsonArray();
        for (Entry entry : entries) {
            JsonObject object = new JsonObject();
            object.addProperty(idField, entry.id);
            object.addProperty(nameField, entry.name);
            object.addProperty(imageField, entry.image);
            array.add(object);
        }
        return array;
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod())) {
            notFound(exchange);
        } else if (Boolean.getBoolean(DOWN_PROPERTY) && path.startsWith(API_PREFIX + "api/")) {
            send(exchange, 503, "application/json; charset=utf-8", "{\"error\":\"unavailable\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(STREAM_PREFIX)) {
            stream(exchange, lastSegment(path, STREAM_PREFIX));
        } else if (path.startsWith(API_PREFIX + "images/")) {
            send(exchange, 200, "image/png", png(path));
        } else if (path.equals(API_PREFIX + "api/get/radio/genres")) {
            sendJson(exchange, entries(genres, "cid", "category_name", "category_image"));
        } else if (path.equals(API_PREFIX + "api/get/radio/cities")) {
            sendJson(exchange, entries(cities, "genre_id", "genre_name", "genre_image"));
        } else if (path.startsWith(API_PREFIX + "api/get/radio/genre/")) {
            String genreId = lastSegment(path, API_PREFIX + "api/get/radio/genre/");
            sendJson(exchange, stationArray(stationsWhere(station -> station.genreId.equals(genreId))));
        } else if (path.startsWith(API_PREFIX + "api/get/radio/city/")) {
            String cityId = lastSegment(path, API_PREFIX + "api/get/radio/city/");
            sendJson(exchange, stationArray(stationsWhere(station -> station.cityId.equals(cityId))));
        } else if (path.equals(API_PREFIX + "api/get/radio/recent")) {
            sendJson(exchange, stationArray(stations));
        } else {
            notFound(exchange);
        }
    }

    private List<Station> stationsWhere(Predicate<Station> condition) {
        List<Station> found = new ArrayList<>();
        for (Station station : stations) {
            if (condition.test(station)) {
                found.add(station);
            }
        }
        return found;
    }

    private void stream(HttpExchange exchange, String stationId) throws IOException {
        System.getProperties().compute(REQUESTS_PROPERTY + stationId,
                (key, count) -> String.valueOf(count == null ? 1 : Integer.parseInt((String) count) + 1));
        Station station = null;
        for (Station candidate : stations) {
            if (candidate.id.equals(stationId)) {
                station = candidate;
                break;
            }
        }
        if (station == null) {
            notFound(exchange);
            return;
        }
        boolean withMetadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", station.name);
        exchange.getResponseHeaders().set("icy-genre", genreName(station.genreId));
        exchange.getResponseHeaders().set("icy-description", station.name + " live");
        exchange.getResponseHeaders().set("icy-logo", "http://" + HOST + API_PREFIX + "images/radio/" + station.image);
        if (withMetadata) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        exchange.sendResponseHeaders(200, 0);

        byte[] metaBlock = metadataBlock(station.icyTitle);
        OutputStream out = exchange.getResponseBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        long startedAt = System.currentTimeMillis();
        long framesSent = 0;
        int sinceMeta = 0;
        while (!Boolean.getBoolean(DOWN_PROPERTY)) {
            long elapsed = System.currentTimeMillis() - startedAt;
            long framesDue = INITIAL_BURST_FRAMES + elapsed * SAMPLE_RATE / (SAMPLES_PER_FRAME * 1000L);
            buffer.reset();
            for (; framesSent < framesDue; framesSent++) {
                if (!withMetadata) {
                    buffer.write(SILENT_FRAME, 0, FRAME_LENGTH);
                    continue;
                }
                int offset = 0;
                while (offset < FRAME_LENGTH) {
                    int count = Math.min(FRAME_LENGTH - offset, META_INT - sinceMeta);
                    buffer.write(SILENT_FRAME, offset, count);
                    offset += count;
                    sinceMeta += count;
                    if (sinceMeta == META_INT) {
                        buffer.write(metaBlock, 0, metaBlock.length);
                        sinceMeta = 0;
                    }
                }
            }
            if (buffer.size() > 0) {
                buffer.writeTo(out);
                out.flush();
            }
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private JsonArray stationArray(List<Station> list) {
        JsonArray array = new JsonArray();
        for (Station station : list) {
            JsonObject object = new JsonObject();
            object.addProperty("radio_name", station.name);
            object.addProperty("radio_image", station.image);
            object.addProperty("radio_url", "http://" + HOST + STREAM_PREFIX + station.id);
            array.add(object);
        }
        return array;
    }

    private String genreName(String genreId) {
        for (Entry genre : genres) {
            if (genre.id.equals(genreId)) {
                return genre.name;
            }
        }
        return "";
    }

    private static void sendJson(HttpExchange exchange, JsonArray array) throws IOException {
        JsonObject root = new JsonObject();
        root.add("jsonData", array);
        send(exchange, 200, "application/json; charset=utf-8", root.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.flush();
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
    }

    private static String lastSegment(String path, String prefix) {
        String rest = path.substring(prefix.length());
        while (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return rest;
    }

    /** One length byte N, then N * 16 bytes holding StreamTitle='...'; zero-padded. */
    static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    private static byte[] silentFrame() {
        // Header FF FB 90 00; all-zero side info and main data decode to silence.
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x00;
        return frame;
    }

    /** A 64x64 image of one colour, a hue further for each image of the data file, so that the images of a list tell apart. */
    private byte[] png(String path) throws IOException {
        List<Entry> entries = new ArrayList<>(genres);
        entries.addAll(cities);
        entries.addAll(stations);
        int index = 0;
        while (index < entries.size() && !path.endsWith("/" + entries.get(index).image)) index++;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, Color.HSBtoRGB(index * 0.382f, 0.6f, 0.75f));
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static File findDataFile() throws IOException {
        File file = new File(DATA_FILE);
        if (file.isFile()) {
            return file;
        }
        try {
            File dir = new File(StationServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, DATA_FILE);
                if (candidate.isFile()) {
                    return candidate;
                }
            }
        } catch (URISyntaxException | RuntimeException e) {
            // fall through
        }
        throw new IOException("data file not found: " + file.getAbsolutePath());
    }

    private void load(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            if (fields[0].equals("genre") && fields.length >= 4) {
                genres.add(new Entry(fields[1], fields[2], fields[3]));
            } else if (fields[0].equals("city") && fields.length >= 4) {
                cities.add(new Entry(fields[1], fields[2], fields[3]));
            } else if (fields[0].equals("station") && fields.length >= 7) {
                stations.add(new Station(fields[1], fields[2], fields[3], fields[4], fields[5], fields[6]));
            } else {
                throw new IOException("bad line in " + dataFile + ": " + line);
            }
        }
    }

    private static class Entry {
        final String id;
        final String name;
        final String image;

        Entry(String id, String name, String image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }
    }

    private static class Station extends Entry {
        final String genreId;
        final String cityId;
        final String icyTitle;

        Station(String id, String name, String image, String genreId, String cityId, String icyTitle) {
            super(id, name, image);
            this.genreId = genreId;
            this.cityId = cityId;
            this.icyTitle = icyTitle;
        }
    }
}
