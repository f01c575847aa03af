/*
 * Keeps a singleton store of favourite playlist entries and one storage setting in the app's
 * default shared preferences. Favourites are kept as one JSON array under the "fav" key. Add and
 * remove read the whole list through getFavourites, change it in memory and write it back through
 * saveFavourite, so each change rewrites the full array.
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

public class FavouritePreference {

    private static final String FAVOURITE = "fav";
    private static final String STORAGE_PREF = "storage";
    private SharedPreferences.Editor editor;
    private SharedPreferences mPreference;
    private int count = 0;

    private Context context;
    private static FavouritePreference instance;

    /**
     * A null context leaves the preferences unset and the context field null, so the next
     * getInstance call builds a fresh instance.
     */
    private FavouritePreference(Context context) {
        if (context == null) {
            return;
        }
        this.mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static FavouritePreference getInstance(Context context) {
        if (instance ==null || instance.context ==null){
            instance = new FavouritePreference(context);
        }
        return instance;
    }

    // This four methods are used for maintaining favorites.
    public void saveFavourite(Context context, List<CurrentPlayListBean> favourites) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonFavorites = gson.toJson(favourites);
        // commit writes synchronously, so a getFavourites call made straight after sees the new
        // list.
        editor = mPreference.edit();
        editor.putString(FAVOURITE, jsonFavorites);
        editor.commit();
    }

    public void addToFavourite(Context context, CurrentPlayListBean product) {
        List<CurrentPlayListBean> favorites = getFavourites(context);
        // getFavourites returns null until the key has been written, so the first add starts from
        // an empty list; duplicates are not checked, so the same bean can be stored twice.
        if (favorites == null)
            favorites = new ArrayList<CurrentPlayListBean>();
        favorites.add(product);
        saveFavourite(context, favorites);
    }

    public boolean isFavorite(CurrentPlayListBean user) {
        ArrayList<CurrentPlayListBean> favorites = getFavourites(context);
        if (favorites != null)
            if (favorites.contains(user))
                return true;
        return false;
    }

    public void removeFavourite(Context context, CurrentPlayListBean product) {
        ArrayList<CurrentPlayListBean> favorites = getFavourites(context);
        if (favorites != null) {
            // List.remove drops only the first element that equals the given bean.
            favorites.remove(product);
            Log.d("favorite lis", favorites.toString());
            saveFavourite(context, favorites);
        }
    }

    public ArrayList<CurrentPlayListBean> getFavourites(Context context) {
        // A missing key gives null rather than an empty list, and the callers above check for
        // that.
        if (mPreference.contains(FAVOURITE)) {
            String jsonFavorites = mPreference.getString(FAVOURITE, null);

            Gson gson = new Gson();
            CurrentPlayListBean[] favoriteItems = gson.fromJson(jsonFavorites,
                    CurrentPlayListBean[].class);

            List<CurrentPlayListBean> favorites = Arrays.asList(favoriteItems);
            // Arrays.asList returns a fixed-size list backed by the array; copying it into an
            // ArrayList lets add and remove work and makes the cast below valid.
            favorites = new ArrayList<CurrentPlayListBean>(favorites);
            Log.d("history_list", "" + favorites.size());

            return (ArrayList<CurrentPlayListBean>) favorites;

        } else
            return null;
    }


    public void SaveStoragePref(String url){
        editor = mPreference.edit();
        editor.putString(STORAGE_PREF, url);
        editor.commit();
    }

    public String GetSavedStoragePref(){
        // Returns "internal" when nothing has been saved.
        return mPreference.getString(STORAGE_PREF, "internal");
    }
}
