/*
 * Tests the My Stations screen, reached through the second drawer entry. Stations are added
 * through its dialog, listed, played, stepped back through with the player's back arrow, and
 * deleted through a confirm dialog. Each check is made both on screen and in
 * MyStations_Preference. The helpers click through the app's own dialogs, and whether the dialog
 * has closed tells whether a save went through.
 */
package com.belnolix.allooradios.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.Preferences.MyStations_Preference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.Service.ExoService;
import com.belnolix.allooradios.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyStationsTest {
    /**
     * Set anew for each test by setUp, since TestApp.start builds a new activity every time.
     */
    HomeActivityNew activity;
    /**
     * Root view of the My Stations fragment shown in the fragment container.
     */
    View myStations;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.start();
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 1, 1);
        myStations = TestApp.opened(activity);
    }

    /**
     * Returns the dialog, so that a caller can check whether saving closed it (the station was
     * saved) or left it open (it was refused).
     */
    private Dialog add(String name, String url) {
        myStations.findViewById(R.id.iv_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_station_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_stream_url)).setText(url);
        dialog.findViewById(R.id.tv_save).performClick();
        return dialog;
    }

    /**
     * Always deletes the first row; which is a DialogInterface button constant, negative to cancel
     * and positive to confirm.
     */
    private void delete(int which) throws InterruptedException {
        RecyclerView list = TestApp.loadedList(myStations);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks that the confirm dialog asks about deleting a station before any button is
        // pressed.
        assertEquals(activity.getString(R.string.delete_station),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(which).performClick();
        // The dialog closes only after the main looper has run, so the test waits for it before
        // checking what was stored.
        TestApp.waitUntil(() -> !dialog.isShowing());
    }

    @Test
    public void stationIsSavedListedPlayedAndDeleted() throws Exception {
        // Before anything is saved, the empty view is shown.
        assertEquals(View.VISIBLE, myStations.findViewById(R.id.relative).getVisibility());
        // A closed dialog means the station passed the checks and was saved.
        assertFalse(add("Moj Radio", "http://stations.example/stream/3").isShowing());

        RecyclerView list = TestApp.loadedList(myStations);
        assertEquals("Moj Radio", ((TextView) list.getChildAt(0).findViewById(R.id.tv_station_name)).getText().toString());
        assertEquals(1, MyStations_Preference.getInstance(activity).getStations(activity).size());

        // Tapping a saved station shows its name in the player and hands its URL to ExoService.
        TestApp.tap(list, 0);
        assertEquals("Moj Radio", ((TextView) activity.findViewById(R.id.tv_radiostationname)).getText().toString());
        assertEquals("http://stations.example/stream/3", ExoService.getInstance().getPlayingRadioStation());

        // Cancelling keeps the station: the count stays at 1.
        delete(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, MyStations_Preference.getInstance(activity).getStations(activity).size());
        // Confirming removes it, leaving an empty list rather than null, unlike the never-saved
        // case in anEmptyFieldSavesNothing.
        delete(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MyStations_Preference.getInstance(activity).getStations(activity).isEmpty());
        assertEquals(0, TestApp.loadedList(myStations).getChildCount());

        // Back pops the My Stations fragment, and the container is hidden once the back stack is
        // empty.
        activity.onBackPressed();
        TestApp.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_container).getVisibility());
    }

    @Test
    public void backArrowMovesToTheStationSavedBefore() throws Exception {
        add("Moj Radio", "http://stations.example/stream/3");
        add("Drugi Radio", "http://stations.example/stream/4");
        // Plays the second saved station, Drugi Radio, so that the back arrow has an earlier one
        // to go to.
        TestApp.tap(TestApp.loadedList(myStations), 1);

        // The backward button moves one place back in the saved order, from Drugi Radio to Moj
        // Radio, and plays its URL as well.
        activity.findViewById(R.id.btnBackward).performClick();
        assertEquals("Moj Radio", ((TextView) activity.findViewById(R.id.tv_radiostationname)).getText().toString());
        assertEquals("http://stations.example/stream/3", ExoService.getInstance().getPlayingRadioStation());
    }

    @Test
    public void anEmptyFieldSavesNothing() throws Exception {
        // A dialog still showing means the save was refused because of the empty URL; the next
        // call tries again with an empty name.
        assertTrue(add("Moj Radio", "").isShowing());
        assertTrue(add("", "http://stations.example/stream/3").isShowing());
        // Nothing was ever stored, so getStations gives null here rather than an empty list.
        assertNull(MyStations_Preference.getInstance(activity).getStations(activity));
    }
}
