/*
 * Stores player state in the app's default SharedPreferences through one lazily created instance.
 * It holds the tap count, the last album position, URL, title and image, whether a phone call
 * stopped playback, and the preset position. Each setter commits at once, and each getter returns
 * a fixed default when its key is absent.
 */
package com.belnolix.allooradios.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyPreference {

    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;
    private int count = 0;

    private Context context;
    private static MyPreference instance;

    /**
     * Defaults to 1 when unset; AdPreference.Getcount reads this same key with a default of 0.
     */
    public int getCount() {
        return mPreferences.getInt("count", 1);
    }

    public void setCount(int count) {
        editor = mPreferences.edit();
        editor.putInt("count", count);
        editor.commit();
    }


    public final String PRESET_POSITION = "preset_position";


    private MyPreference(Context context) {
        if (context == null) {
            return;
        }
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Rebuilt when no instance exists or the kept one has a null context; a null context leaves
     * the store unset, so later calls on that instance throw NullPointerException.
     */
    public static MyPreference getInstance(Context context) {
        if (instance ==null || instance.context ==null){
            instance = new MyPreference(context);
        }
        return instance;
    }

    public void setLastAlbumItemPos(int pos){
        editor = mPreferences.edit();
        editor.putInt("last_album_pos", pos);
        editor.commit();
    }

    public int getLastAlbumItemPos(){
        return mPreferences.getInt("last_album_pos", 0);
    }

    public void setMusicStopByCall(boolean stoppedOnCall){
        editor = mPreferences.edit();
        editor.putBoolean("music_stop_by_call", stoppedOnCall);
        editor.commit();
    }

    public boolean getMusicStopByCall(){
        return mPreferences.getBoolean("music_stop_by_call", false);
    }

    public void setLastAlbumURL(String lastAlbumURL){
        editor = mPreferences.edit();
        editor.putString("last_album_url", lastAlbumURL);
        editor.commit();
    }

    public String getLastAlbumURL(){
        // With nothing saved, playback falls back to a fixed station URL, and the title getter
        // below falls back to a fixed name.
        return mPreferences.getString("last_album_url", "http://streams4.museter.com:8354/");
    }

    public void setLastAlbumURLTitle(String lastAlbumURLTitle){
        editor = mPreferences.edit();
        editor.putString("last_album_url_title", lastAlbumURLTitle);
        editor.commit();
    }

    public String getLastAlbumURLTitle(){
        return mPreferences.getString("last_album_url_title","Panjabi Radio");
    }

    public void setLastAlbumURLImage(String lastAlbumURLImage){
        editor = mPreferences.edit();
        editor.putString("last_album_url_image", lastAlbumURLImage);
        editor.commit();
    }

    public String getLastAlbumURLImage(){
        return mPreferences.getString("last_album_url_image","");
    }

    public void savepreset(int position){
        editor = mPreferences.edit();
        editor.putInt(PRESET_POSITION, position);
        editor.commit();
    }

    public int GetSavedPreset(){
        // The preset position defaults to 3 when none was saved.
        return mPreferences.getInt(PRESET_POSITION, 3);
    }

}
