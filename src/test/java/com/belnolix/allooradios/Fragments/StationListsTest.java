/*
 * Tests the main pager's lists against StationServer. The tests cover genres (page 0), recent
 * stations (page 1), cities (page 2) and favourites (page 3), including search filtering, opening
 * a genre's or city's station list into the fragment container, the reload view shown when the
 * server is down, the drawer entries, and the order in which back closes the player panel, then
 * the list, then the app. TestApp does the waiting: loadedList waits until every adapter item has
 * a laid-out row, so names reads the whole list in its shown order.
 */
package com.belnolix.allooradios.Fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.Activity.SettingsActivity;
import com.belnolix.allooradios.Preferences.FavouritePreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.TestApp;
import com.belnolix.allooradios.bean.CurrentPlayListBean;
import com.belnolix.allooradios.stubs.StationServer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationListsTest {
    /**
     * A new activity per test, from TestApp.start.
     */
    HomeActivityNew activity;
    /**
     * The main pager, whose adapter gives the fragment behind each page position.
     */
    ViewPager pager;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.start();
        pager = (ViewPager) activity.findViewById(R.id.container);
    }

    /**
     * Moves the pager to the page and waits until its fragment's view exists.
     */
    private View page(int position) throws InterruptedException {
        return TestApp.page(activity, position);
    }

    /**
     * The view of the list fragment now in the fragment container, once it is shown.
     */
    private View opened() throws InterruptedException {
        return TestApp.opened(activity);
    }

    /**
     * Reads the text of each laid-out row in order; only rows that exist as children are counted,
     * which is why callers go through loadedList first.
     */
    private static List<String> names(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /**
     * Sets the query in the toolbar's search action without submitting, so only the app's handling
     * of text changes does the filtering.
     */
    private void search(String query) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        searchView.setQuery(query, false);
    }

    @Test
    public void genresLoadFilterAndOpenTheirStations() throws Exception {
        RecyclerView genres = TestApp.loadedList(page(0));
        // The genre order from the server is kept as is: Narodna, Pop, Jazz.
        assertEquals(Arrays.asList("Narodna", "Pop", "Jazz"), names(genres, R.id.tv_station_name));

        // The filter ignores case: "po" matches "Pop" only through its lower-cased form, and
        // matches neither "Narodna" nor "Jazz".
        search("po");
        RecyclerView filtered = TestApp.loadedList(page(0));
        assertEquals(Arrays.asList("Pop"), names(filtered, R.id.tv_station_name));
        // An empty query brings back all three genres.
        search("");
        assertEquals(Arrays.asList("Narodna", "Pop", "Jazz"), names(TestApp.loadedList(page(0)), R.id.tv_station_name));

        // Genre 0 is Narodna; tapping it opens its stations in the fragment container.
        TestApp.tap(genres, 0);
        View stations = opened();
        assertEquals("Narodna", ((TextView) stations.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("Radio Sarajevo", "Radio Tuzla", "Radio Bosna"),
                names(TestApp.loadedList(stations), R.id.tv_station_name));

        ((SearchView) stations.findViewById(R.id.searchview)).setQuery("tuzla", false);
        // The list's own search view narrows the three Narodna stations to the one whose name
        // contains "tuzla", ignoring case.
        assertEquals(Arrays.asList("Radio Tuzla"), names(TestApp.loadedList(stations), R.id.tv_station_name));

        // The list's back arrow pops the fragment, and the container is hidden once the back stack
        // is empty.
        stations.findViewById(R.id.iv_back).performClick();
        TestApp.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_container).getVisibility());
    }

    @Test
    public void genreWithoutStationsShowsNoData() throws Exception {
        // Genre 2 is Jazz, which has no stations on the server.
        TestApp.tap(TestApp.loadedList(page(0)), 2);
        View stations = opened();
        // The empty view appears once loading finishes, so the test waits for it instead of
        // checking at once.
        TestApp.waitUntil(() -> stations.findViewById(R.id.relative).getVisibility() == View.VISIBLE);
        assertEquals("No Data Found", ((TextView) stations.findViewById(R.id.tv_no_connection)).getText().toString());
        assertEquals(0, ((RecyclerView) stations.findViewById(R.id.recycler_pager)).getChildCount());
    }

    @Test
    public void recentStationsLoadAndFilter() throws Exception {
        // The recent page lists all four stations in the server's order.
        RecyclerView recent = TestApp.loadedList(page(1));
        assertEquals(Arrays.asList("Radio Sarajevo", "Radio Tuzla", "Radio Bosna", "Radio Stari Grad"),
                names(recent, R.id.tv_station_name));

        // "grad" matches "Radio Stari Grad" only, ignoring case.
        search("grad");
        assertEquals(Arrays.asList("Radio Stari Grad"), names(TestApp.loadedList(page(1)), R.id.tv_station_name));
    }

    /** The reload view instead of the spinners, as a failed request leaves the list. */
    private static void assertReloadShown(View list) throws InterruptedException {
        SwipeRefreshLayout refresh = list.findViewById(R.id.swipe_refresh_layout);
        // Both must hold together: the reload view is shown and the swipe spinner has stopped.
        TestApp.waitUntil(() -> list.findViewById(R.id.relative).getVisibility() == View.VISIBLE && !refresh.isRefreshing());
        assertEquals(View.GONE, list.findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void failedRequestsShowTheReloadViewWhichLoadsAgain() throws Exception {
        // The genre and city lists are loaded while the server is up, so that their rows can still
        // be tapped after it goes down.
        RecyclerView genres = TestApp.loadedList(page(0));
        RecyclerView cities = TestApp.loadedList(page(2));
        // From here every request to the server fails, until the finally block below.
        StationServer.setDown(true);
        try {
            for (int position = 0; position < 3; position++) {
                View list = page(position);
                ((SwipeRefreshLayout.OnRefreshListener) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position)).onRefresh();
                assertReloadShown(list);
            }
            // Opens Narodna, whose station request now fails as well.
            TestApp.tap(genres, 0);
            assertReloadShown(opened());
            // Closes that list, and waits for the back stack to be empty before opening the next
            // one.
            activity.onBackPressed();
            TestApp.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
            // City 1 is Tuzla.
            TestApp.tap(cities, 1);
            assertReloadShown(opened());
        } finally {
            // Done in finally because the server's down state would otherwise carry over to the
            // tests that follow.
            StationServer.setDown(false);
        }
        // With the server back, the reload button of the open Tuzla list requests again.
        opened().findViewById(R.id.iv_reload).performClick();
        // The Tuzla city has two stations, Radio Tuzla and Radio Bosna.
        assertEquals(Arrays.asList("Radio Tuzla", "Radio Bosna"), names(TestApp.loadedList(opened()), R.id.tv_station_name));
        // Once loading succeeds, the reload view is hidden again.
        assertEquals(View.GONE, opened().findViewById(R.id.relative).getVisibility());
    }

    @Test
    public void citiesLoadAndOpenTheirStations() throws Exception {
        RecyclerView cities = TestApp.loadedList(page(2));
        // City names are read from their own text view, tv_country_name, not tv_station_name.
        assertEquals(Arrays.asList("Sarajevo", "Tuzla"), names(cities, R.id.tv_country_name));

        // City 0 is Sarajevo, whose list holds Radio Sarajevo and Radio Stari Grad.
        TestApp.tap(cities, 0);
        assertEquals("Sarajevo", ((TextView) opened().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("Radio Sarajevo", "Radio Stari Grad"),
                names(TestApp.loadedList(opened()), R.id.tv_station_name));
    }

    @Test
    public void favouritesListedOrNoFavorites() throws Exception {
        // With no favourites saved, page 3 shows the no-favourites message.
        View favourites = page(3);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.relative).getVisibility());
        assertEquals(activity.getString(R.string.no_favorites),
                ((TextView) favourites.findViewById(R.id.tv_no_connection)).getText().toString());

        CurrentPlayListBean station = new CurrentPlayListBean();
        station.setTitle("Radio Tuzla");
        station.setLink("http://stations.example/stream/2");
        station.setImage("radio_tuzla.png");
        FavouritePreference.getInstance(activity).addToFavourite(activity, station);
        // After adding, the favourites fragment from the adapter is refreshed by hand, and its
        // list then shows the new station.
        Fragment fragment = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(3);
        ((Fragment_Favourite) fragment).onRefresh();

        assertEquals(View.GONE, favourites.findViewById(R.id.relative).getVisibility());
        assertEquals(Arrays.asList("Radio Tuzla"), names(TestApp.loadedList(favourites), R.id.tv_station_name));
    }

    @Test
    public void drawerEntriesDoWhatTheySay() throws Exception {
        // Entries 0 to 5 are checked in order: the first closes the drawer, the second opens My
        // Stations, and the rest each start an activity.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerlayout);
        ListView entries = (ListView) activity.findViewById(R.id.lv_drawer);

        drawer.openDrawer(Gravity.LEFT);
        entries.performItemClick(null, 0, 0);
        // Entry 0 only closes the drawer; the test waits because closing is animated on the main
        // looper.
        TestApp.waitUntil(() -> !drawer.isDrawerOpen(Gravity.LEFT));

        entries.performItemClick(null, 1, 1);
        TestApp.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Fragment_My_Stations);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_container).getVisibility());

        // Entry 2 opens the app's own store page through an ACTION_VIEW intent.
        entries.performItemClick(null, 2, 2);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.belnolix.allooradios", rate.getDataString());

        // Entries 3 and 5 open the developer page and the privacy policy from string resources;
        // entry 4 starts SettingsActivity.
        entries.performItemClick(null, 3, 3);
        assertEquals(activity.getString(R.string.developer_play), shadowOf(activity).getNextStartedActivity().getDataString());

        entries.performItemClick(null, 4, 4);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        entries.performItemClick(null, 5, 5);
        assertEquals(activity.getString(R.string.privacy_policy), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backCollapsesThePlayerThenClosesTheListThenGoesHome() throws Exception {
        // Genre 1 (Pop) is opened, putting one entry on the back stack.
        TestApp.tap(TestApp.loadedList(page(0)), 1);
        TestApp.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        // The panel is static on the activity; SLIDER_VALUE reaches 1 only once it is fully
        // expanded.
        HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // the panel slides as it is drawn, frame by frame
        TestApp.waitUntil(() -> {
            HomeActivityNew.slidingUpPanelLayout.computeScroll();
            return HomeActivityNew.SLIDER_VALUE == 1;
        });

        // The first back collapses the player but leaves the list open, with one entry still on
        // the back stack.
        activity.onBackPressed();
        TestApp.waitUntil(() -> {
            HomeActivityNew.slidingUpPanelLayout.computeScroll();
            return HomeActivityNew.slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
        });
        assertEquals(0, HomeActivityNew.SLIDER_VALUE);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The second back pops the list and hides the container.
        activity.onBackPressed();
        TestApp.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_container).getVisibility());

        // The third back sends the user to the home screen through a MAIN/HOME intent, and the
        // activity is not finished.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}
