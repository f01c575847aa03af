/*
 * Tests the sleep timer from start to finish under Robolectric. A station is played from the
 * recent list and the timer screen is opened from the player's sleep button. Its first entry saves
 * 15 minutes, and the main looper's clock is then moved on to show that playback lasts 14 minutes
 * and stops at the 15th, after which both playback services are gone. A second test checks that
 * clearing the ad and timer preferences leaves favourites alone. Each test begins with
 * TestApp.start, which resets the preference singletons and static playback state.
 */
package com.belnolix.allooradios.Activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belnolix.allooradios.Preferences.AdPreference;
import com.belnolix.allooradios.Preferences.FavouritePreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.Service.ExoService;
import com.belnolix.allooradios.Service.Notification_Serviceplay;
import com.belnolix.allooradios.TestApp;
import com.belnolix.allooradios.bean.CurrentPlayListBean;
import com.belnolix.allooradios.constant.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    @After
    public void tearDown() {
        // Auto-scheduling is a static switch on the alarm shadow, so it is turned off again to
        // keep later tests from having alarms fire by themselves.
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void sleepTimerStopsPlaybackOnceItsMinutesHavePassed() throws Exception {
        HomeActivityNew activity = TestApp.start();
        // Page 1 of the pager is the recent stations list, and tapping its first row starts
        // playing that station.
        TestApp.tap(TestApp.loadedList(TestApp.page(activity, 1)), 0);
        // the stream title starts the notification service: it comes first, as runServices replays starts after stops
        TestApp.waitUntil(() -> !Constant.ARTIST.isEmpty());
        // Creates and starts each service the app asked for, so the playback and notification
        // services actually run.
        TestApp.runServices();
        assertTrue(Constant.isplaying);

        activity.findViewById(R.id.iv_sleep).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), intent.getComponent().getClassName());
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
        // Turned on before the minutes are chosen, so the alarm set by that click is later fired
        // by the looper once its time comes.
        ShadowAlarmManager.setAutoSchedule(true);
        ((ListView) timer.findViewById(R.id.lv_minutes)).performItemClick(null, 0, 0);
        // The first entry of the minutes list is 15, so a sleep of 15 minutes is expected.
        assertEquals(15, AdPreference.getInstance(activity).get_saved_time());
        assertTrue(timer.isFinishing());

        // After 14 of the 15 minutes the alarm has not fired yet, so the station must still be
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(Constant.isplaying);

        // One more minute brings the total to exactly 15, so the alarm fires now and playback
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(Constant.isplaying);
        // Once playback has stopped, the play/pause button is expected to be in its selected
        // state.
        assertTrue(activity.findViewById(R.id.iv_playpause).isSelected());
        // The stops are handled first, so the services the app stopped are destroyed and taken out
        // of the map.
        TestApp.runServices();
        assertFalse(TestApp.services.containsKey(ExoService.class.getName()));
        assertFalse(TestApp.services.containsKey(Notification_Serviceplay.class.getName()));
    }

    @Test
    public void clearingTheTimerAndAdTimesKeepsTheOtherSettings() throws Exception {
        HomeActivityNew activity = TestApp.start();
        CurrentPlayListBean station = new CurrentPlayListBean();
        station.setTitle("Radio Tuzla");
        station.setLink("http://stations.example/stream/2");
        FavouritePreference.getInstance(activity).addToFavourite(activity, station);
        // Sets a timer and an earlier time, so that clearing has non-zero values to reset.
        AdPreference.getInstance(activity).save_time(15);
        AdPreference.getInstance(activity).save_prev_time(1000L);

        AdPreference.getInstance(activity).ClearPref();
        assertEquals(0, AdPreference.getInstance(activity).get_saved_time());
        assertEquals(0, AdPreference.getInstance(activity).get_prev_time());
        // Favourites are kept in a different preference class, so ClearPref must not remove the
        // saved station.
        assertTrue(FavouritePreference.getInstance(activity).isFavorite(station));
    }
}
