/*
 * Shows a two-column grid of genres fetched as JSON, lets the toolbar search narrow it by title,
 * and opens a station list for the tapped genre, showing an interstitial ad every so many taps.
 * CallApi runs when the activity is created, on swipe-to-refresh and from the reload icon. Each
 * successful response rebuilds list_stations and a new StationsListAdapter, which filters that
 * same list in place from its own snapshot. Taps write the chosen genre into static fields of
 * Constant and then ask the host to switch fragments, so the host must be a HomeActivityNew. When
 * an ad opens, its listener saves the time in AdPreference, and the tap handler reads that time
 * back.
 */
package com.belnolix.allooradios.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.Preferences.AdPreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.bean.CurrentPlayListBean;
import com.belnolix.allooradios.constant.Constant;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class country_fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    List<CurrentPlayListBean> list_stations;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout relative;
    ImageView iv_reload;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set in onAttach from the host context; used for the grid layout and for switching fragments
     * on a tap.
     */
    FragmentActivity mactivity;
    /**
     * Replaced on every successful load. The search listener reads this field on each keystroke,
     * so it filters the newest adapter, and it skips filtering while the field is still null
     * before the first load.
     */
    StationsListAdapter adapter;
    private boolean isTapSelected;
    private long currentTime;
    private boolean isAdShown = true;
    private long prevTime = 0;
    private boolean isLoaded = false;
    InterstitialAd interstitialAd;
    AdRequest adRequest1;
    /**
     * Taps since the last interstitial, starting at 1; the tap handler shows the ad when this
     * equals Constant.INTER_CLICKS and then resets it to 1.
     */
    int count=1;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity; later code
        // casts the same host further to HomeActivityNew.
        mactivity = (FragmentActivity) context;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment, container, false);

        // Without this, onCreateOptionsMenu is not called and the search view is never installed.
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.recycler_pager);
        recyclerView = view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = view.findViewById(R.id.avi);
        relative = view.findViewById(R.id.relative);
        iv_reload = view.findViewById(R.id.iv_reload);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600,
                R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        // The reload icon sits in the relative panel that appears after an empty or failed load;
        // hiding the panel and showing the loading indicator gives feedback until CallApi's
        // callbacks hide the indicator again.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });

        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mactivity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Loads the first interstitial now so that one can be ready by the time the tap count
        // reaches its limit.
        LoadInterstitial();


        return view;
    }

    /**
     * Creates the interstitial for the ad unit in the interstitial_ads string and requests its
     * first ad; the listener keeps isLoaded in step with load results, requests a fresh ad when
     * one closes, and stores the open time through AdPreference.
     */
    public void LoadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An interstitial is shown once, so a new load is requested right after closing,
                // ready for the next show.
                requestNewInterstitial();
                isAdShown = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                isLoaded = false;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Saved as the store's "prev" value, which the tap handler subtracts from the
                // current time.
                prevTime = System.currentTimeMillis();

                AdPreference.getInstance(getActivity()).save_prev_time(prevTime);


            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoaded = true;
            }
        });

        requestNewInterstitial();
    }


    /**
     * Keeps the latest request in adRequest1 and starts loading into the current interstitial;
     * results arrive through the listener set in LoadInterstitial.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adRequest1 = adRequest;
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reaches into the SearchView's inner edit field by the support library id search_src_text and
     * makes typed text white at 16 sp; the cast assumes that view exists in the given group.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // The view is built from the action bar's themed context, which requires the host to be
        // HomeActivityNew with a support action bar.
        SearchView searchView = new SearchView(((HomeActivityNew) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search Genre");
        changeSearchViewTextColor(searchView);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);

        // Replaces the "Search Genre" hint set above with the action_search string in grey.
        searchView.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                System.out.println("tap");

                // adapter stays null until the first successful load, so typing before then
                // changes nothing.
                if (adapter != null) {
                    adapter.filter(query);
                }
                return false;
            }
        });


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load; by now the views from onCreateView exist for the callbacks to update.
        CallApi();
    }

    /**
     * Fetches Constant.COUNTRY_API_URL and expects an object whose "jsonData" array holds entries
     * with genre_name, genre_image and genre_id strings. A missing array leaves the list empty,
     * which shows the reload panel. An entry missing a field is skipped on its own, so 5 entries
     * with one lacking genre_image give 4 cards.
     */
    public void CallApi() {

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant.COUNTRY_API_URL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                list_stations = new ArrayList<>();
                list_stations.clear();
                JSONArray hits = null;

                try {
                    hits = response.getJSONArray("jsonData");
                    for (int i = 0; i < hits.length(); i++) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = hits.getJSONObject(i);

                            String genre_name = jsonObject.getString("genre_name");
                            String genre_image = jsonObject.getString("genre_image");
                            String genre_id = jsonObject.getString("genre_id");

                            CurrentPlayListBean currentPlayListBean = new CurrentPlayListBean();

                            currentPlayListBean.setImage(genre_image);
                            currentPlayListBean.setTitle(genre_name);
                            currentPlayListBean.setGenre_id(genre_id);

                            list_stations.add(currentPlayListBean);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (list_stations != null) {
                    // Both branches stop the refresh spinner and hide the loading indicator; an
                    // empty list shows the reload panel instead of the grid.
                    if (list_stations.isEmpty()) {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.VISIBLE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setRefreshing(false);

                        relative.setVisibility(View.GONE);
                        avLoadingIndicatorView.setVisibility(View.GONE);

                        // A new adapter copies the fresh list into its snapshot, so any earlier
                        // search text no longer applies to what is shown.
                        adapter = new StationsListAdapter(list_stations);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Same end state as an empty result: reload panel visible, indicator and spinner
                // stopped.
                relative.setVisibility(View.VISIBLE);
                avLoadingIndicatorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void onRefresh() {
        // The spinner stays on until one of CallApi's callbacks turns it off.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Holds the list it is given, which is the fragment's list_stations itself, plus a separate
     * copy in temp taken at construction; filter rebuilds the shown list from temp.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {

        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;

            temp = new ArrayList<>();
            temp.addAll(this.list);

        }


        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linear_list_row, parent, false);

            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {

            // Each card shows only the genre title.
            holder.tv_country_name.setText(list.get(position).getTitle());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Case-insensitive substring match in the default locale against the snapshot. For
         * example, "Ro" becomes "ro" and keeps "Rock" and "Retro" but not "Jazz", while an empty
         * query restores every entry. Because list is list_stations, the tap handler's positions
         * index the filtered entries.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();

            if (charText.length() == 0) {
                list.addAll(temp);
            } else {
                for (CurrentPlayListBean wp : temp) {
                    if (wp.getTitle().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        list.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_country_name;
            CardView cardView;

            public StationViewHolder(View itemView) {
                super(itemView);

                tv_country_name = itemView.findViewById(R.id.tv_country_name);


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // NO_POSITION occurs while the item is being removed or the data is
                        // changing; returning early avoids indexing with -1.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        currentTime = System.currentTimeMillis();
                        long savedtime = AdPreference.getInstance(getActivity()).get_prev_time();
                        long diff = currentTime - savedtime;
                        // True once at least ten minutes (600,000 ms) have passed since an
                        // interstitial last opened, measured from the time onAdOpened saved; a
                        // missing saved value reads as 0.
                        boolean b = diff >= (10 * 60 * 1000);

                        // Both branches store the tapped genre in Constant and switch to
                        // Fragment_Country_Stations; only this one also shows the ad and resets
                        // the count. With INTER_CLICKS of 3, for example, taps one and two raise
                        // count to 2 and 3, and tap three shows the ad.
                        if (count==Constant.INTER_CLICKS) {
                            Constant.GENRE_ID = list_stations.get(pos).getGenre_id();
                            Constant.STATION_LIST_TITLE = list_stations.get(pos).getTitle();
                            ((HomeActivityNew) mactivity).CreateFragment(new Fragment_Country_Stations());
                            isTapSelected = true;
                            count =1;
                            interstitialAd.show();
                            Log.d("MyAd", "show");

                        }
                        else
                            {
                            Constant.GENRE_ID = list_stations.get(pos).getGenre_id();
                            Constant.STATION_LIST_TITLE = list_stations.get(pos).getTitle();
                            ((HomeActivityNew) mactivity).CreateFragment(new Fragment_Country_Stations());

                            isTapSelected = true;
                            count +=1;
                        }


                    }
                });
            }


        }
    }

}
