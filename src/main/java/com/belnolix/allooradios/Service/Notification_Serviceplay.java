/*
 * Shows a custom playback notification and keeps it as this service's foreground notification. A
 * play action builds RemoteViews from static Constant fields for station, album, artist, play
 * state and artwork. It wires the previous, play/pause, next and close buttons to broadcasts and
 * the artwork to HomeActivityNew, creates a low-importance channel on Android O and later, posts
 * the notification with id 1, and lets Glide load the artwork into it. A pause action removes the
 * notification and stops the service, and onDestroy also stops the static ExoService player.
 */
package com.belnolix.allooradios.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.NotificationTarget;
import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.Preferences.MyPreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.constant.Constant;

public class Notification_Serviceplay extends Service
{
    public static String data;
    NotificationCompat.Builder builder;
    Notification notification;
    RemoteViews remoteViews;
    /**
     * Channel id and name used only on Android O and later, where a notification needs a channel.
     */
    String CHANNEL_ID = "my_channel_01";
    CharSequence name = "my_channel";
    PendingIntent pendingLayoutIntent;

    public static Notification_Serviceplay service;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    public Notification_Serviceplay()
    {

    }

    /**
     * Before the system has created the service, this returns a plain instance it never started.
     */
    public static Notification_Serviceplay getInstance()
    {
        if (service == null)
        {
            service = new Notification_Serviceplay();

        }
        return service;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A START_STICKY restart delivers a null intent, which matches neither action.
        String action = (intent == null) ? null : intent.getAction();
        Log.d("APP", "service action:" + action);
        if (Constant.ACTION_PLAY_STICKING.equals(action))
        {
            // Each play action rebuilds and reposts the whole notification.
            CustomNotification();
        }
        else if (Constant.ACTION_PAUSE_STICKING.equals(action))
        {
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void CustomNotification()
    {
        MyPreference myPreference = MyPreference.getInstance(getApplicationContext());
        myPreference.getLastAlbumURLTitle();

        remoteViews = new RemoteViews(getPackageName(), R.layout.notifications_layout);
        // The texts are read once from Constant here, so they change only when CustomNotification
        // runs again.
        remoteViews.setTextViewText(R.id.tv_station, Constant.STATION_TITLE);
        remoteViews.setTextViewText(R.id.tv_title, Constant.ALBUM + " " + Constant.ARTIST);
        remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);

        Intent playPauseIntent = new Intent(Constant.RECEIVER_NOTI_PLAYPAUSE);
        // The four broadcast PendingIntents share request code 1000 but differ in action, so each
        // button gets its own PendingIntent; FLAG_UPDATE_CURRENT updates an existing one instead
        // of making a new one.
        PendingIntent pPlayPauseIntent = PendingIntent.getBroadcast(getApplicationContext(), 1000, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnPlayPause, pPlayPauseIntent);

        Intent forwardIntent = new Intent(Constant.RECEIVER_NOTI_FORWARD);
        PendingIntent pForwardIntent = PendingIntent.getBroadcast(getApplicationContext(), 1000, forwardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, pForwardIntent);

        Intent previousIntent = new Intent(Constant.RECEIVER_NOTI_PREVIOUS);
        PendingIntent pPreviousIntent = PendingIntent.getBroadcast(getApplicationContext(), 1000, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, pPreviousIntent);

        Intent crossIntent = new Intent(Constant.RECEIVER_NOTI_CROSS);
        crossIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pcrossIntent = PendingIntent.getBroadcast(getApplicationContext(), 1000, crossIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnCloses, pcrossIntent);

        Intent resultIntent = new Intent(getApplicationContext(), HomeActivityNew.class);
        // If HomeActivityNew is already in the task, the activities above it are cleared and the
        // existing instance gets the intent instead of a new one starting.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_station, pi);

        // This replaces the icon set above: a playing stream shows the pause button, a stopped one
        // the play button.
        if (Constant.isplaying)
        {
            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);

        }
        else
        {
            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_play_button);

        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists with this id performs no new setup, so it is fine
        // on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Low importance means the notification makes no sound.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);

        }

        builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // setOngoing keeps the notification from being swiped away while it plays.
        notification = builder.setSmallIcon(R.drawable.app_icon).
                setTicker(getResources().getString(R.string.app_name)).
                setAutoCancel(true).setOngoing(true)
                .setContent(remoteViews)
                .setPriority(Notification.PRIORITY_HIGH).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Makes the expanded notification use the same layout as the collapsed one.
            notification.bigContentView = remoteViews;
        }

        // Id 1 matches startForeground below, so when Glide delivers the bitmap it reposts this
        // same notification with the image.
        NotificationTarget notificationTarget = new NotificationTarget(this, remoteViews, R.id.iv_station, notification, 1);
        // The notification is shown first with the placeholder, before the image loads.
        startForeground(1, notification);

        // If Constant.IMAGE is null, the app icon is shown instead.
        if (Constant.IMAGE != null)
        {
            // With DiskCacheStrategy.NONE nothing is written to the disk cache, so the image is
            // fetched again on each rebuild.
            Glide.with(getApplicationContext()).load(Constant.IMAGE).asBitmap().placeholder(R.drawable.app_icon_grey).diskCacheStrategy(DiskCacheStrategy.NONE).into(notificationTarget);
        }
        else
        {
            Glide.with(getApplicationContext()).load(R.drawable.app_icon).asBitmap().placeholder(R.drawable.app_icon_grey).diskCacheStrategy(DiskCacheStrategy.NONE).into(notificationTarget);


        }
    }

    @Override
    public void onDestroy()
    {
        stopForeground(true);
        stopSelf();
        // The shared player is only stopped here, not released; ExoService still owns it.
        if (ExoService.exoPlayer != null)
        {
            ExoService.exoPlayer.stop();
        }
        super.onDestroy();

    }
}
