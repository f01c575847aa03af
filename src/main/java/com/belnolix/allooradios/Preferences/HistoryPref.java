/*
 * Singleton wrapper over the app's default shared preferences that holds a counter, the last album
 * URL, a no-ads flag and a preset position. Each value is read with a fixed default and written
 * with commit. It shares its store with FavouritePreference, and clear deletes that class's
 * favourites list.
 */
package com.belnolix.allooradios.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class HistoryPref {

    private static final String ALBUM_URL = "album_url";
    private static final String FAVORITES = "fav";
    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;
    private int count = 0;

    private Context context;
    private static HistoryPref instance;

    public int getCount() {
        // The counter is stored under the "count" key and reads 0 until it is set.
        return mPreferences.getInt("count", 0);
    }

    public void setCount(int count) {
        editor = mPreferences.edit();
        editor.putInt("count", count);
        editor.commit();
    }

    public final String PRESET_POSITION = "preset_position";
    public final String NO_ADS = "no_ads";

    /**
     * As in FavouritePreference, a null context leaves this instance to be replaced on the next
     * getInstance call.
     */
    private HistoryPref(Context context) {
        if (context == null) {
            return;
        }
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static HistoryPref getInstance(Context context) {
        if (instance ==null || instance.context ==null){
            instance = new HistoryPref(context);
        }
        return instance;
    }

    public void Set_Last_Album_Url(String url){
        editor = mPreferences.edit();
        editor.putString(ALBUM_URL, url);
        editor.commit();
    }

    public String Get_Last_Album_Url(){
        return mPreferences.getString(ALBUM_URL, "0");
    }

    public void clear(){

        editor = mPreferences.edit();
        // FAVORITES is the same "fav" key that FavouritePreference uses, so this removes all saved
        // favourites; apply writes asynchronously, unlike the other setters here.
        editor.remove(FAVORITES);
        editor.apply();

    }



    public void SetNoAds(boolean no_ads){
        editor = mPreferences.edit();
        editor.putBoolean(NO_ADS, no_ads);
        editor.commit();
    }

    public boolean GetNoAds(){
        return mPreferences.getBoolean(NO_ADS, false);
    }

    public void savepreset(int position){
        editor = mPreferences.edit();
        editor.putInt(PRESET_POSITION, position);
        editor.commit();
    }

    public int GetSavedPreset(){
        // Falls back to preset position 3 when none has been saved.
        return mPreferences.getInt(PRESET_POSITION, 3);
    }
}
