/*
 * Holds the server endpoint strings, each built by appending a path to one base, the broadcast
 * action names for playback and notification buttons, and mutable static state that screens,
 * services and tests share. The static fields carry the current lists, titles and now-playing song
 * between components, and the two flags record whether the stream plays and whether it is being
 * recorded.
 */
package com.belnolix.allooradios.constant;

public class Constant {

    private static final String SERVER_URL = "http://stations.example/narodna_bosna/";

    public static final String Radio_GENRE_URL = SERVER_URL + "api/get/radio/genres";
    public static final String Radio_GENRE_STATIONS_URL = SERVER_URL + "api/get/radio/genre/";
    public static final String Radio_GENRE_IMAGE_URL = SERVER_URL + "images/genre/";
    public static final String COUNTRY_API_URL = SERVER_URL + "api/get/radio/cities";
    public static final String Radio_COUNTRY_STATIONS_URL = SERVER_URL + "api/get/radio/city/";
    public static final String Radio_Image_URL = SERVER_URL + "images/radio/";
    public static final String LAST_FM_KEY_NEW = "";

    public static final String ACTION_PLAY_STICKING = "com.belnolix.allooradios.action.PLAY";
    public static final String ACTION_PAUSE_STICKING = "com.belnolix.allooradios.action.PAUSE";
    public static final String RECEIVER_NOTI_PLAYPAUSE = "com.belnolix.allooradios.noti.PLAYPAUSE";
    public static final String RECEIVER_NOTI_FORWARD = "com.belnolix.allooradios.noti.FORWARD";
    public static final String RECEIVER_NOTI_PREVIOUS = "com.belnolix.allooradios.noti.PREVIOUS";
    public static final String RECEIVER_NOTI_CROSS = "com.belnolix.allooradios.noti.CROSS";

    // every INTER_CLICKS-th station tap shows the interstitial
    public static final int INTER_CLICKS = 3;
    public static final int DEFAULT_POSITION = 0;

    // recordings folder, set from the storage chosen in the settings
    public static String DOWNLOAD_PATH = "";

    public static String GENRE_ID = "";
    public static String STATION_LIST_TITLE = "";
    public static String STATION_TITLE = "";
    public static String FRAGMENT_TITLE = "";
    /**
     * Set from the stream title while a station plays, and cleared again when a title arrives that
     * yields no artist and song; the tests wait for ARTIST to become non-empty as the sign that a
     * title was read.
     */
    public static String ARTIST = "";
    public static String ALBUM = "";
    public static String IMAGE;

    /**
     * True while playing and false while paused; the play buttons' selected state is kept as its
     * opposite.
     */
    public static boolean isplaying = false;
    /**
     * Volatile because it is written and read on different threads, so a write on one is seen by
     * the others.
     */
    public static volatile boolean isrecording = false;
}
