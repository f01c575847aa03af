/*
 * Robolectric tests of the home screen, each started through TestApp.start. The first checks the
 * toolbar title, the five tab titles in order, the number of drawer entries and that the sliding
 * player panel starts hidden. The second opens the exit dialog, checks its text and presses "no",
 * expecting the dialog to close while the activity keeps running.
 */
package com.belnolix.allooradios.Activity;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolix.allooradios.R;
import com.belnolix.allooradios.TestApp;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityNewTest {

    @Test
    public void startShowsToolbarTabsDrawerAndHiddenPlayer() throws Exception {
        HomeActivityNew activity = TestApp.start();

        assertEquals("AlloRadios", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"Genres", "Recent", "Cities", "Favorites", "Snimljeno"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // The drawer lists six entries, counted through its adapter rather than its laid-out rows.
        assertEquals(6, ((ListView) activity.findViewById(R.id.lv_drawer)).getAdapter().getCount());
        // The panel is a static field of the activity, so it is read through the class.
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, HomeActivityNew.slidingUpPanelLayout.getPanelState());
    }

    @Test
    public void exitDialogNoClosesIt() throws Exception {
        HomeActivityNew activity = TestApp.start();
        activity.Showdialoge();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_text), ((TextView) dialog.findViewById(R.id.tv_exit)).getText().toString());

        // yes ends the app with System.exit, which would end the tests too
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        // The activity must not be finishing after "no".
        assertFalse(activity.isFinishing());
    }
}
