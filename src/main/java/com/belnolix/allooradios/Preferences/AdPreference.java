/*
 * Keeps ad timing values in the app's default SharedPreferences behind one lazily created shared
 * instance: a minutes value under "time", the last interstitial open time under "prev", and a read
 * of "count".
 */
package com.belnolix.allooradios.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreference {

    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;

    Context context;
    private static AdPreference instance;

    private AdPreference(Context context) {
        if (context == null) {
            return;
        }
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * A new instance replaces the old one when none exists or the old one has a null context;
     * built from a null context, the store stays unset, so reads and writes on that instance throw
     * NullPointerException.
     */
    public static AdPreference getInstance(Context context) {
        if (instance ==null || instance.context ==null){
            instance = new AdPreference(context);
        }
        return instance;
    }



    public void ClearPref(){
        editor = mPreferences.edit();
        // only the values saved here: the other preferences share this store
        editor.remove("time").remove("prev");
        editor.commit();
    }


    public void save_time(int min){
        editor = mPreferences.edit();
        editor.putInt("time", min);
        editor.commit();
    }

    public int get_saved_time(){
        return mPreferences.getInt("time", 0);
    }

    public void save_prev_time(long time){
        editor = mPreferences.edit();
        editor.putLong("prev", time);
        editor.commit();
    }

    public long get_prev_time(){
        return mPreferences.getLong("prev", 0);
    }

    /**
     * Reads the same "count" key that MyPreference writes, since both use the default preferences,
     * but falls back to 0 where MyPreference falls back to 1.
     */
    public int Getcount(){
        return mPreferences.getInt("count",0);
    }
}
