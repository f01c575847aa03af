/*
 * Robolectric tests of recording the playing stream into Constant.DOWNLOAD_PATH. The record button
 * toggles a background task that writes the file and ends with a "Recording saved: " toast naming
 * it. The helpers start Radio Sarajevo from the Recent page, optionally without song titles, and
 * wait for a single growing file before tapping record again. The later tests list, play and
 * delete files in the recordings tab (page 4), and check that the folder chosen in settings is
 * kept across a restart.
 */
package com.belnolix.allooradios.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnolix.allooradios.Adapters.SectionsPagerAdapter;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.Service.ExoService;
import com.belnolix.allooradios.TestApp;
import com.belnolix.allooradios.constant.Constant;
import com.belnolix.allooradios.stubs.StationServer;
import com.vodyasov.amr.AudiostreamMetadataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private static View page(HomeActivityNew activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(position);
        // Waits rather than idles, since the page's fragment may create its view only later.
        TestApp.waitUntil(() -> ((SectionsPagerAdapter) pager.getAdapter()).getItem(position).getView() != null);
        return ((SectionsPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static void playRadioSarajevo(HomeActivityNew activity, boolean sendsSongTitles) throws Exception {
        TestApp.tap(TestApp.loadedList(page(activity, 1)), 0);
        // Stopping the metadata manager before the services run means no song title ever arrives,
        // so names fall back to the station and the time.
        if (!sendsSongTitles) AudiostreamMetadataManager.getInstance().stop();
        TestApp.runServices();
    }

    private static ListView recordingsList(HomeActivityNew activity, int rows) throws InterruptedException {
        ListView list = page(activity, 4).findViewById(R.id.mList);
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    private static File recordUntil(HomeActivityNew activity, long bytes) throws InterruptedException {
        File folder = new File(Constant.DOWNLOAD_PATH);
        // The condition needs exactly one file in the folder, so it suits only a folder that
        // starts empty.
        TestApp.waitUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() >= bytes);
        File file = folder.listFiles()[0];
        // The second tap stops the recording.
        activity.findViewById(R.id.iv_record).performClick();
        return file;
    }

    /** The message of the ended recording task, naming the file it saved. */
    private static File saved() throws InterruptedException {
        TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Recording saved: "));
        // Removing the prefix leaves the saved file's path.
        return new File(ShadowToast.getTextOfLatestToast().substring("Recording saved: ".length()));
    }

    @Test
    public void recordButtonSavesThePlayingStreamUntilTappedAgain() throws Exception {
        HomeActivityNew activity = TestApp.start();
        View record = activity.findViewById(R.id.iv_record);
        record.performClick();
        // Without a playing station the tap only shows a message and does not start recording.
        assertEquals("Nothing is playing", ShadowToast.getTextOfLatestToast());
        assertFalse(Constant.isrecording);

        playRadioSarajevo(activity, true);
        // Waiting for the song line makes the file name carry it.
        TestApp.waitUntil(() -> activity.tv_title.getText().toString().equals(" Sredinom Dino Merlin "));
        record.performClick();
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, HomeActivityNew.chronometer.getVisibility());

        File file = recordUntil(activity, 20000);
        long saved = file.length();
        assertEquals(View.GONE, HomeActivityNew.chronometer.getVisibility());
        assertFalse(Constant.isrecording);
        // The name is the station, a space, the song line and ".mp3": "Radio Sarajevo" + " " + "
        // Sredinom Dino Merlin " gives the double space.
        assertEquals("Radio Sarajevo  Sredinom Dino Merlin .mp3", file.getName());
        assertEquals(new File(Constant.DOWNLOAD_PATH), file.getParentFile());
        assertEquals(file, saved());
        // The same length after the save message means nothing was written after the stop.
        assertEquals(saved, file.length());
    }

    @Test
    public void recordingOfAStationWithoutSongTitlesIsNamedAfterStationAndTime() throws Exception {
        HomeActivityNew activity = TestApp.start();
        playRadioSarajevo(activity, false);
        // Rounded down to whole seconds because the name's stamp has no milliseconds: 12:00:05.700
        // becomes 12:00:05.000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        activity.findViewById(R.id.iv_record).performClick();
        File file = recordUntil(activity, 1);
        String name = file.getName();
        assertTrue(name, name.matches("Radio Sarajevo - \\d\\d-\\d\\d-\\d{4} \\d\\d-\\d\\d-\\d\\d\\.mp3"));
        // "Radio Sarajevo - " is 17 characters and ".mp3" is 4, so the substring is the stamp
        // alone.
        long stamp = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").parse(name.substring(17, name.length() - 4)).getTime();
        assertTrue(before <= stamp && stamp <= System.currentTimeMillis());
        assertEquals(file, saved());
    }

    @Test
    public void recordingTaskEndsWhenTheStreamEndsAndWhenStoppedRightAway() throws Exception {
        HomeActivityNew activity = TestApp.start();
        playRadioSarajevo(activity, false);
        View record = activity.findViewById(R.id.iv_record);
        File folder = new File(Constant.DOWNLOAD_PATH);

        record.performClick();
        TestApp.waitUntil(() -> folder.listFiles() != null && Arrays.stream(folder.listFiles()).anyMatch(file -> file.length() > 0));
        // Taking the server down ends the stream; the finally block brings it back even if the
        // assert fails.
        StationServer.setDown(true);
        try {
            // the station's stream ends while recording
            assertTrue(saved().length() > 0);
        } finally {
            StationServer.setDown(false);
        }
        record.performClick();

        // stopped before the task has opened the stream: it runs only then
        PausedExecutorService background = new PausedExecutorService();
        // The paused executor holds the task queued, so the start and stop taps both happen before
        // it runs. Resetting the override and running the queue then lets the task save into the
        // same folder.
        ShadowPausedAsyncTask.overrideExecutor(background);
        record.performClick();
        record.performClick();
        assertFalse(Constant.isrecording);
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        assertEquals(folder, saved().getParentFile());
    }

    @Test
    public void recordingsTabListsPlaysAndDeletesTheSavedFiles() throws Exception {
        HomeActivityNew activity = TestApp.start();
        File folder = new File(Constant.DOWNLOAD_PATH);
        // mkdirs returns true only if the folder did not exist yet.
        assertTrue(folder.mkdirs());
        String[] made = {"b.mp3", "c.mp3", "a.mp3"};
        for (int i = 0; i < made.length; i++) {
            File file = new File(folder, made[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[417]);
            }
            // Times one minute apart in the order b, c, a make a.mp3 the newest.
            assertTrue(file.setLastModified(1000000000000L + i * 60000L));
        }
        // newest first
        List<String> expected = Arrays.asList("a.mp3", "c.mp3", "b.mp3");

        ListView list = recordingsList(activity, 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(expected.get(i), ((TextView) list.getChildAt(i).findViewById(R.id.tv_station_name)).getText().toString());
        }
        // Row 1 is c.mp3; it plays from its absolute path, and its file name is shown in place of
        // a station name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestApp.runServices();
        TestApp.waitUntil(() -> ExoService.exoPlayer != null && ExoService.exoPlayer.getCurrentMediaItem() != null);
        assertEquals(Uri.parse(new File(folder, expected.get(1)).getAbsolutePath()), ExoService.exoPlayer.getCurrentMediaItem().playbackProperties.uri);
        assertEquals(expected.get(1), activity.tv_radio_station_name.getText().toString());

        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete?", shadowOf(dialog).getTitle().toString());
        // The negative button leaves all three files and rows.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.waitUntil(() -> !dialog.isShowing());
        assertEquals(3, folder.list().length);
        assertEquals(3, list.getAdapter().getCount());

        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> list.getChildCount() == 2);
        assertFalse(new File(folder, expected.get(0)).exists());
        assertEquals(2, folder.list().length);
        assertEquals(expected.get(1), ((TextView) list.getChildAt(0).findViewById(R.id.tv_station_name)).getText().toString());
    }

    @Test
    public void settingsChooseTheRecordingsFolderAlsoAfterARestart() throws Exception {
        HomeActivityNew activity = TestApp.start();
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 4, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        File internal = new File(activity.getFilesDir(), "AlloRadios");
        File external = new File(Environment.getExternalStorageDirectory(), "AlloRadios");
        // Internal storage is the default, under the app's files folder.
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_internal)).isChecked());
        assertEquals(internal.getAbsolutePath(), ((TextView) settings.findViewById(R.id.tv_path)).getText().toString());

        settings.findViewById(R.id.rb_external).performClick();
        assertEquals(external.getAbsolutePath(), ((TextView) settings.findViewById(R.id.tv_path)).getText().toString());

        playRadioSarajevo(activity, true);
        activity.findViewById(R.id.iv_record).performClick();
        File file = recordUntil(activity, 1);
        assertEquals(external, file.getParentFile());
        assertEquals(file, saved());
        // The internal folder is never created once the external one is chosen.
        assertFalse(internal.exists());

        HomeActivityNew restarted = TestApp.start();
        // A new start reads the chosen folder back into DOWNLOAD_PATH.
        assertEquals(external.getAbsolutePath(), Constant.DOWNLOAD_PATH);
        ListView list = recordingsList(restarted, 1);
        assertEquals(file.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_station_name)).getText().toString());
    }
}
