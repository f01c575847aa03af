package com.belnolix.allooradios;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.Preferences.AdPreference;
import com.belnolix.allooradios.Preferences.FavouritePreference;
import com.belnolix.allooradios.Preferences.MyPreference;
import com.belnolix.allooradios.Preferences.MyStations_Preference;
import com.belnolix.allooradios.Service.ExoService;
import com.belnolix.allooradios.constant.Constant;
import com.belnolix.allooradios.stubs.StationServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its users do, with the stand-in server, and does the system's part. */
public final class TestApp {
    /**
     * Controllers are keyed by service class name, so there is one instance per service, as the
     * system keeps.
     */
    public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** What ended one of the app's threads: on a device, the app. */
    public static final List<Throwable> died = new CopyOnWriteArrayList<>();

    private TestApp() {
    }

    public static HomeActivityNew start() throws Exception {
        StationServer.start();
        // the app's singletons and statics outlive a test in the shared class loader
        for (Class<?> c : new Class<?>[]{AdPreference.class, FavouritePreference.class, MyPreference.class, MyStations_Preference.class}) {
            // Every class listed needs a static field named "instance". Renaming it makes
            // getDeclaredField throw NoSuchFieldException.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Constant.isplaying = false;
        Constant.isrecording = false;
        Constant.ARTIST = "";
        Constant.ALBUM = "";
        Constant.IMAGE = null;
        HomeActivityNew.SLIDER_VALUE = 0;
        ExoService.exoPlayer = null;
        services.clear();
        died.clear();
        // Uncaught exceptions on the app's threads are recorded here so waitUntil can fail the
        // test with the first one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            died.add(e);
            e.printStackTrace();
        });
        return Robolectric.buildActivity(HomeActivityNew.class).setup().get();
    }

    /** Lets the main looper and the app's background work run until the condition holds; fails once a thread has died. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper 20 ms and sleeps 20 ms of real time so background
        // threads can progress. The whole wait is capped at 15 seconds of wall time.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (!died.isEmpty()) throw new AssertionError("a thread of the app died", died.get(0));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** The view of the pager's page at that position, once shown. */
    public static View page(HomeActivityNew activity, int position) throws InterruptedException {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // The fragment only gets a view once its page is made current.
        pager.setCurrentItem(position);
        final Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        waitUntil(() -> fragment.getView() != null);
        return fragment.getView();
    }

    /** The view of the list fragment opened into the fragment container, once shown. */
    public static View opened(HomeActivityNew activity) throws InterruptedException {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    public static RecyclerView loadedList(View root) throws InterruptedException {
        RecyclerView list = root.findViewById(R.id.recycler_pager);
        // The list counts as loaded once every item has a row. An adapter with 0 items passes at
        // once.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    public static void tap(RecyclerView list, int position) {
        // This throws NullPointerException if the row at that position is not laid out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The system's part: services started and stopped by the app are created, started and destroyed. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Stops are handled before starts. A service stopped and started in the same batch ends up
        // running again, freshly created.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue; // implicit intents (the ads' billing binding) reach no installed service
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // The first start creates the service. Later starts reuse that instance and only
                // deliver onStartCommand.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            // The flags are 0, and the startId is always 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
    }
}
