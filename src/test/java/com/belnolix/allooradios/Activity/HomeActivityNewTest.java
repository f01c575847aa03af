package com.belnolix.allooradios.Activity;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.belnolix.allooradios.R;
import com.belnolix.allooradios.TestApp;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
        assertEquals(6, ((ListView) activity.findViewById(R.id.lv_drawer)).getAdapter().getCount());
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, HomeActivityNew.slidingUpPanelLayout.getPanelState());
    }
}
