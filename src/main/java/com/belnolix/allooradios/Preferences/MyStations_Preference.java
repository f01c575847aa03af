/*
 * Keeps the user's saved stations as one Gson JSON array string under "mystations" in the default
 * SharedPreferences. Every add or remove reads the whole array back through getStations, changes
 * the list and rewrites it with saveStations; nothing is cached between calls.
 */
package com.belnolix.allooradios.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.belnolix.allooradios.bean.CurrentPlayListBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyStations_Preference {
    private static final String MYSTATIONS = "mystations";
    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;
    private int count = 0;

    private Context context;
    private static MyStations_Preference instance;

    private MyStations_Preference(Context context) {
        if (context == null) {
            return;
        }
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Rebuilt when no instance exists or the kept one has a null context; built from a null
     * context, its store stays unset and every call on it throws NullPointerException.
     */
    public static MyStations_Preference getInstance(Context context) {
        if (instance ==null || instance.context ==null){
            instance = new MyStations_Preference(context);
        }
        return instance;
    }




    public void saveStations(Context context, List<CurrentPlayListBean> stations) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonMystations = gson.toJson(stations);
        editor = mPreferences.edit();
        editor.putString(MYSTATIONS, jsonMystations);
        editor.commit();
    }

    public void addStation(Context context, CurrentPlayListBean product) {
        List<CurrentPlayListBean> stations = getStations(context);
        // getStations returns null before anything was saved, so the first add starts a new list.
        if (stations == null)
            stations = new ArrayList<CurrentPlayListBean>();
        stations.add(product);
        saveStations(context, stations);
    }

    /**
     * Uses the bean's equals through contains, so the result depends on how CurrentPlayListBean
     * defines equality.
     */
    public boolean is_mystation(CurrentPlayListBean user) {
        ArrayList<CurrentPlayListBean> stations = getStations(context);
        if (stations != null)
            if (stations.contains(user))
                return true;
        return false;
    }

    public void removeStation(Context context, CurrentPlayListBean product) {
        ArrayList<CurrentPlayListBean> stations = getStations(context);
        if (stations != null) {
            // Drops only the first equal entry; addStation does not check for duplicates, so a
            // station added twice needs two removals.
            stations.remove(product);
            Log.d("favorite lis", stations.toString());
            saveStations(context, stations);
        }
    }

    public ArrayList<CurrentPlayListBean> getStations(Context context) {
        // Returns null, not an empty list, when the key was never written; the callers here check
        // for it.
        if (mPreferences.contains(MYSTATIONS)) {
            String jsonMystations = mPreferences.getString(MYSTATIONS, null);

            Gson gson = new Gson();
            CurrentPlayListBean[] stationsItems = gson.fromJson(jsonMystations,
                    CurrentPlayListBean[].class);

            List<CurrentPlayListBean> stations = Arrays.asList(stationsItems);
            // Arrays.asList is fixed-size, so copying it into an ArrayList lets callers add and
            // remove entries and makes the cast below valid.
            stations = new ArrayList<CurrentPlayListBean>(stations);

            return (ArrayList<CurrentPlayListBean>) stations;

        } else
            return null;
    }
}
