/*
 * Plays one internet radio station in the background through a single static ExoPlayer. initialize
 * stores the context and stream URL in static fields. A play action then starts a ProgressTask,
 * which builds the media source on a worker thread; its onPostExecute prepares the player, takes a
 * Wi-Fi lock and starts playback. The player is built in onCreate, which the system runs before
 * any onStartCommand, and pause, stop and onDestroy act on that same static player.
 */
package com.belnolix.allooradios.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.constant.Constant;

public class ExoService extends Service {
    private WifiManager.WifiLock wifiLock;
    /**
     * Static so the background task can read what initialize stored; it stays null until
     * initialize is called.
     */
    private static Context context;
    /**
     * Public and static so Notification_Serviceplay can stop it; null before onCreate and after
     * onDestroy or stop.
     */
    public static SimpleExoPlayer exoPlayer;
    static ProgressTask task;
    private static Uri uri;
    private static ExoService service;
    private static String station;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart delivers a null intent, so the action is null and neither branch
        // runs.
        String action = (intent == null) ? null : intent.getAction();
        Log.d("APP", "service action:" + action);
        if (Constant.ACTION_PLAY_STICKING.equals(action)) {
            task = new ProgressTask();
            task.execute();
        } else if (Constant.ACTION_PAUSE_STICKING.equals(action)) {
            stopForeground(true);
            stopSelf();

        }
        return START_STICKY;
    }

    /**
     * Must run before a play action: if station is still null, station.contains throws a
     * NullPointerException, the task returns false and nothing plays.
     */
    public static void initialize(Context mContext, String radio_url) {
        context = mContext;
        station = radio_url;
        Log.e("inwhich", "");
    }


    /**
     * Before onCreate has run, this returns a plain object the system never started; onCreate
     * later replaces it with the running service.
     */
    public static ExoService getInstance() {
        if (service == null) {
            service = new ExoService();
        }
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the instance that getInstance hands out is the running service
        service = this;
        try {
            // If the builder throws, exoPlayer stays null, which every method here checks before
            // using it.
            exoPlayer = new SimpleExoPlayer.Builder(this).build();
            // Lets the player be called from other threads without throwing.
            exoPlayer.setThrowsWhenUsingWrongThread(false);


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * stop() leaves the player idle with no prepared source, so start() alone does not resume
     * sound; a new play action must prepare a source again.
     */
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    public void start() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the field after release keeps later calls from touching a released player.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        stopForeground(true);
        stopSelf();
        Log.e("Destroyed", "Called");
    }

    /**
     * Acts only while playWhenReady is true; after it the player is null until the service is
     * created again.
     */
    public void stop() {
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            wifiLock.release();
            stopForeground(true);

        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        //stop service

        this.stopSelf();
    }

    public String getPlayingRadioStation() {
        return station;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the media source off the main thread, then prepares and starts the player on the main
     * thread in onPostExecute.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {
        private MediaSource source;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                uri = Uri.parse(station);
                // The bandwidth meter and the data source factory, which sends a user agent built
                // from the app name, serve both kinds of source.
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, getString(R.string.app_name)), bandwidthMeter);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // Both sources are built for every station, and only one of them is kept below.
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                        extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
                HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
                LoopingMediaSource loopingMediaSource = new LoopingMediaSource(hlsMediaSource);
                // playlist URLs are played as looping HLS, everything else as a plain stream
                if (station.contains(".m3u")) {
                    source = loopingMediaSource;
                } else {
                    source = mediaSource;
                }

            } catch (IllegalArgumentException | IllegalStateException |
                    SecurityException | NullPointerException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    // Runs on the main thread, after doInBackground has set source.
                    exoPlayer.prepare(source);

                    // Uses the context stored by initialize.
                    final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // one lock for the service, held once, whichever station plays
                    if (wifiLock == null) wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                    if (!wifiLock.isHeld()) wifiLock.acquire();
                    // Playback starts once the player has buffered the prepared source.
                    exoPlayer.setPlayWhenReady(true);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }


    }


}
