/*
 * Robolectric tests that drive the home screen against StationServer. The helpers switch the
 * pager, tap a row of the Recent list (page 1) and let TestApp run the started services. They then
 * read the player views, ExoService's static player, and the notification's remote views inflated
 * as the status bar would show them. Across the asserts, Recent lists Radio Sarajevo, Radio Tuzla,
 * Radio Bosna and Radio Stari Grad at rows 0 to 3, and row n streams from /stream/(n+1). Playback
 * state passes through the statics in Constant and ExoService, so the checks read them directly.
 */
package com.belnolix.allooradios.Activity;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnolix.allooradios.Adapters.SectionsPagerAdapter;
import com.belnolix.allooradios.Fragments.Fragment_Favourite;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.Service.ExoService;
import com.belnolix.allooradios.TestApp;
import com.belnolix.allooradios.constant.Constant;
import com.belnolix.allooradios.stubs.StationServer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.ads.AdView;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The song line for Radio Tuzla is ALBUM, a space, then ARTIST: " Miljacka" + " " + "Halid
     * Beslic " gives this string.
     */
    private static final String TUZLA_SONG = " Miljacka Halid Beslic ";

    /**
     * Idling after setCurrentItem lets the page's fragment create its view. The returned view is
     * non-null only when getItem hands back the fragment the pager attached.
     */
    private static View page(HomeActivityNew activity, int item) {
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return ((SectionsPagerAdapter) pager.getAdapter()).getItem(item).getView();
    }

    /**
     * Returns with the station at the given Recent row playing, its stream title read and its
     * services running.
     */
    private static HomeActivityNew playing(int position) throws Exception {
        HomeActivityNew activity = TestApp.start();
        TestApp.tap(TestApp.loadedList(page(activity, 1)), position);
        // the stream title starts the notification service: it comes first, as runServices replays starts after stops
        TestApp.waitUntil(() -> !Constant.ARTIST.isEmpty());
        TestApp.runServices();
        return activity;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification's views as the status bar shows them. */
    private static View notification() {
        Application app = RuntimeEnvironment.getApplication();
        // Notification id 1 is the one read here. Applying its content views into a throwaway
        // parent gives real views whose clicks fire the notification's intents.
        return shadowOf(notifications()).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    private static void press(View view, int id) {
        view.findViewById(id).performClick();
        // Idling delivers the intent fired by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The Wi-Fi lock of the running ExoService, once it has prepared the player. */
    private static WifiManager.WifiLock wifiLock() throws Exception {
        // The field is private and is set only once the service has prepared the player, hence
        // reflection and the wait.
        Field lock = ExoService.class.getDeclaredField("wifiLock");
        lock.setAccessible(true);
        TestApp.waitUntil(() -> {
            try {
                return lock.get(TestApp.services.get(ExoService.class.getName()).get()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return (WifiManager.WifiLock) lock.get(TestApp.services.get(ExoService.class.getName()).get());
    }

    private static void assertArrows(HomeActivityNew activity, boolean back, boolean forward) {
        // An arrow is enabled only when the list being played has a station on that side of the
        // current one.
        assertEquals(back, activity.btnBackward.isEnabled());
        assertEquals(forward, activity.btnForward.isEnabled());
    }

    private static void assertPaused(HomeActivityNew activity, boolean paused) {
        assertEquals(!paused, Constant.isplaying);
        // Selected means paused, for both the large and the small play button.
        assertEquals(paused, HomeActivityNew.iv_playpause.isSelected());
        assertEquals(paused, activity.iv_playpause_small.isSelected());
    }

    @Test
    public void tappingStationFillsPlayerStreamsItAndShowsNotification() throws Exception {
        HomeActivityNew activity = TestApp.start();
        // The count is taken before the tap, so the wait below counts only the requests this tap
        // causes.
        int requests = StationServer.start().streamRequests("2");
        TestApp.tap(TestApp.loadedList(page(activity, 1)), 1);

        assertEquals("Radio Tuzla", text(activity.tv_title));
        assertEquals("Radio Tuzla", text(activity.tv_radio_station_name));
        assertEquals("Radio Tuzla", text(activity.tv_title_small));
        assertFalse(activity.iv_fav.isSelected());
        // Tuzla is row 1 of four, so it has a neighbour on each side.
        assertArrows(activity, true, true);
        TestApp.runServices();
        assertTrue(TestApp.services.keySet().containsAll(Arrays.asList(ExoService.class.getName(), "com.belnolix.allooradios.Service.Notification_Serviceplay")));
        TestApp.waitUntil(() -> ExoService.exoPlayer.getCurrentMediaItem() != null);
        // Row 1 streams from /stream/2: the row number plus one.
        assertEquals("http://stations.example/stream/2", ExoService.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        // the player's request and the title reader's
        TestApp.waitUntil(() -> StationServer.start().streamRequests("2") >= requests + 2);
        assertEquals("Radio Tuzla", text(notification().findViewById(R.id.tv_station)));
    }

    @Test
    public void streamTitleShowsInPlayerAndNotification() throws Exception {
        HomeActivityNew activity = playing(1);

        // The split keeps the spaces around each part, which the song line below then shows.
        assertEquals("Halid Beslic ", Constant.ARTIST);
        assertEquals(" Miljacka", Constant.ALBUM);
        assertEquals(TUZLA_SONG, text(activity.tv_title));
        assertEquals(TUZLA_SONG, text(notification().findViewById(R.id.tv_title)));
    }

    @Test
    public void playPauseFromButtonsAndNotification() throws Exception {
        HomeActivityNew activity = playing(0);

        HomeActivityNew.iv_playpause.performClick();
        assertPaused(activity, true);
        // A pause leaves the player idle rather than merely paused, so resuming has to prepare the
        // stream again.
        assertEquals(Player.STATE_IDLE, ExoService.exoPlayer.getPlaybackState());
        activity.iv_playpause_small.performClick();
        assertPaused(activity, false);
        // Resuming starts the services again; the notification is read only once the player has
        // left the idle state.
        TestApp.runServices();
        TestApp.waitUntil(() -> ExoService.exoPlayer.getPlaybackState() != Player.STATE_IDLE);
        press(notification(), R.id.btnPlayPause);
        assertPaused(activity, true);
        TestApp.runServices();
        press(notification(), R.id.btnPlayPause);
        assertPaused(activity, false);
    }

    @Test
    public void nextPreviousFromButtonsAndNotification() throws Exception {
        HomeActivityNew activity = playing(0);
        // Row 0 has no previous station.
        assertArrows(activity, false, true);

        // The arrows and the notification move through the same list: forward to row 1 (Tuzla),
        // notification next to row 2 (Bosna), forward to row 3 (Stari Grad), where forward is
        // disabled.
        activity.btnForward.performClick();
        assertEquals("Radio Tuzla", text(activity.tv_radio_station_name));
        assertArrows(activity, true, true);
        TestApp.runServices();
        press(notification(), R.id.btnNext);
        assertEquals("Radio Bosna", text(activity.tv_radio_station_name));
        activity.btnForward.performClick();
        assertEquals("Radio Stari Grad", text(activity.tv_title_small));
        assertArrows(activity, true, false);
        TestApp.runServices();
        // Waiting for /stream/4 makes sure the service has reached the last station before its
        // notification is pressed.
        TestApp.waitUntil(() -> "http://stations.example/stream/4".equals(String.valueOf(ExoService.exoPlayer.getCurrentMediaItem().playbackProperties.uri)));
        // Next on the last station and previous on the first leave the station unchanged.
        press(notification(), R.id.btnNext);
        assertEquals("Radio Stari Grad", text(activity.tv_radio_station_name));
        press(notification(), R.id.btnPrevious);
        assertEquals("Radio Bosna", text(activity.tv_radio_station_name));
        assertArrows(activity, true, true);
        activity.btnBackward.performClick();
        activity.btnBackward.performClick();
        assertEquals("Radio Sarajevo", text(activity.tv_radio_station_name));
        assertArrows(activity, false, true);
        TestApp.runServices();
        press(notification(), R.id.btnPrevious);
        assertEquals("Radio Sarajevo", text(activity.tv_radio_station_name));
    }

    @Test
    public void changingStationManyTimesEndsNoThread() throws Exception {
        HomeActivityNew activity = playing(0);

        int position = 0;
        for (int change = 0; change < 12; change++) {
            // Changes 0–2 and 6–8 go forward and 3–5 and 9–11 go back, so the position runs
            // 1,2,3,2,1,0,1,2,3,2,1,0 and ends on row 0, Radio Sarajevo.
            boolean forward = change % 6 < 3;
            (forward ? activity.btnForward : activity.btnBackward).performClick();
            TestApp.runServices();
            position += forward ? 1 : -1;
            String url = "http://stations.example/stream/" + (position + 1);
            // Each switch must reach the player before the next click, so every change is a full
            // stop and start of the stream.
            TestApp.waitUntil(() -> ExoService.exoPlayer.getCurrentMediaItem() != null
                    && url.equals(ExoService.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString()));
        }
        assertEquals("Radio Sarajevo", text(activity.tv_radio_station_name));
        // the player is used on its own thread only: on another one it may end that thread
        assertTrue(ShadowLog.getLogsForTag("SimpleExoPlayer").isEmpty());
    }

    @Test
    public void heartAddsAndRemovesFavouriteShownAfterRefresh() throws Exception {
        HomeActivityNew activity = TestApp.start();
        // The favourites page's view and fragment are kept, so that onRefresh can be called
        // directly and the same list read after each change.
        View favouritesPage = page(activity, 3);
        Fragment_Favourite favourites = (Fragment_Favourite) ((SectionsPagerAdapter) ((ViewPager) activity.findViewById(R.id.container)).getAdapter()).getItem(3);
        // Row 2 is Radio Bosna.
        TestApp.tap(TestApp.loadedList(page(activity, 1)), 2);

        activity.iv_fav.performClick();
        assertTrue(activity.iv_fav.isSelected());
        page(activity, 3);
        favourites.onRefresh();
        RecyclerView list = TestApp.loadedList(favouritesPage);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Radio Bosna", text(list.getChildAt(0).findViewById(R.id.tv_station_name)));
        activity.iv_fav.performClick();
        assertFalse(activity.iv_fav.isSelected());
        favourites.onRefresh();
        // The refresh empties the list after a delay, so the test waits for zero rows before
        // checking the empty message.
        TestApp.waitUntil(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, favouritesPage.findViewById(R.id.relative).getVisibility());
        assertEquals(activity.getString(R.string.no_favorites), text(favouritesPage.findViewById(R.id.tv_no_connection)));
    }

    @Test
    public void shareNamesSongAndStation() throws Exception {
        // Tuzla sends a song title, so the shared text names both the song and the station.
        HomeActivityNew activity = playing(1);

        activity.iv_share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is built from the song line, the station name and the package name.
        assertEquals(" I am Listening to " + TUZLA_SONG + " on Radio Tuzla.You too can listen by using this app: com.belnolix.allooradios",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void seekBarSetsMusicVolumeAndVolumeKeysMoveIt() throws Exception {
        HomeActivityNew activity = TestApp.start();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // The bar writes the music stream volume directly. Each volume key moves bar and stream by
        // one step: 5, then 6, then two downs to 4.
        seekBar.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, seekBar.getProgress());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, seekBar.getProgress());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void notificationCloseStopsServicesAndPauses() throws Exception {
        HomeActivityNew activity = playing(0);
        // The lock is taken while the first station plays, so the check after closing also covers
        // a lock from before the station change.
        WifiManager.WifiLock lock = wifiLock();
        activity.btnForward.performClick();
        TestApp.runServices();
        TestApp.waitUntil(() -> "http://stations.example/stream/2".equals(String.valueOf(ExoService.exoPlayer.getCurrentMediaItem().playbackProperties.uri)));
        // Kept because closing sets the static player to null.
        SimpleExoPlayer player = ExoService.exoPlayer;

        press(notification(), R.id.btnCloses);
        assertPaused(activity, true);
        TestApp.runServices();
        // Closing from the notification stops every tracked service and removes the notification.
        assertTrue(TestApp.services.isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // released with the service, the lock of the first station as well
        assertNull(ExoService.exoPlayer);
        assertFalse(lock.isHeld());
    }

    @Test
    public void stopThroughTheServiceInstanceReleasesPlayerAndLock() throws Exception {
        playing(0);
        WifiManager.WifiLock lock = wifiLock();
        TestApp.waitUntil(() -> ExoService.exoPlayer.getPlayWhenReady());

        // Stopping through the instance releases the player and the Wi-Fi lock without going
        // through the notification.
        ExoService.getInstance().stop();
        assertNull(ExoService.exoPlayer);
        assertFalse(lock.isHeld());
    }

    @Test
    public void everyInterClicksTapShowsInterstitialAndBannersLoad() throws Exception {
        HomeActivityNew activity = TestApp.start();
        View recent = page(activity, 1);
        RecyclerView list = TestApp.loadedList(recent);

        // a load request puts the ad frame into the banner; the home banner follows the pager
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.container).getParent();
        // The AdView is the pager's last sibling; one child means its load request has run.
        assertEquals(1, ((AdView) frame.getChildAt(frame.getChildCount() - 1)).getChildCount());
        assertEquals(1, ((AdView) recent.findViewById(R.id.adView)).getChildCount());
        // INTER_CLICKS is 3: before each of the three taps nothing has been shown, and after the
        // third the show call has been made.
        for (int tap = 1; tap <= Constant.INTER_CLICKS; tap++) {
            assertFalse(interstitialShown());
            TestApp.tap(list, tap - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(interstitialShown());
        // The app's own first MyAd log line is the call to show.
        assertEquals("show", ShadowLog.getLogsForTag("MyAd").get(0).msg);
    }

    /** The ads library's answer to show() while offline. */
    private static boolean interstitialShown() {
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals("The interstitial has not loaded."));
    }

    @Test
    public void arrowsFollowTheBoundsOfEachList() throws Exception {
        HomeActivityNew activity = TestApp.start();
        // Genre row 1 opens a station list in fragment_container; its only station, Radio Stari
        // Grad, leaves no neighbour on either side, so both arrows are disabled.
        TestApp.tap(TestApp.loadedList(page(activity, 0)), 1);
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.tap(TestApp.loadedList(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()), 0);
        assertEquals("Radio Stari Grad", text(activity.tv_radio_station_name));
        assertArrows(activity, false, false);

        RecyclerView recent = TestApp.loadedList(page(activity, 1));
        // In the four-row Recent list, row 0 disables back and row 3 disables forward.
        TestApp.tap(recent, 0);
        assertArrows(activity, false, true);
        TestApp.tap(recent, 3);
        assertArrows(activity, true, false);
    }

    @Test
    public void titleWithoutDashKeepsStationTitle() throws Exception {
        HomeActivityNew activity = playing(0);

        // The metadata manager's private listener is called directly with a new title pair. The
        // player then keeps the station name as its title and clears artist and album.
        Field listener = AudiostreamMetadataManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((OnNewMetadataListener) listener.get(AudiostreamMetadataManager.getInstance())).onNewStreamTitle("Dino Merlin - Sredinom", "Jutarnji program");
        assertEquals("Radio Sarajevo", text(activity.tv_title));
        assertEquals("", Constant.ARTIST);
        assertEquals("", Constant.ALBUM);
    }

    @Test
    public void favouriteFoundAgainAfterTheAppReadsItBack() throws Exception {
        // Row 3 is Radio Stari Grad. The favourite must come back in a freshly started activity,
        // and removing it there must also persist.
        playing(3).iv_fav.performClick();

        HomeActivityNew restarted = TestApp.start();
        RecyclerView recent = TestApp.loadedList(page(restarted, 1));
        TestApp.tap(recent, 3);
        assertTrue(restarted.iv_fav.isSelected());
        restarted.iv_fav.performClick();
        TestApp.tap(recent, 3);
        assertFalse(restarted.iv_fav.isSelected());
    }
}
