/*
 * Shows radio genres in a two-column grid, loaded as JSON from Constant.Radio_GENRE_URL, with a
 * search box that filters them by title and a tap that opens the genre's stations. CallApi runs
 * when the activity is created, on pull-to-refresh and from the reload icon; its callbacks switch
 * between the grid, the reload panel and the loading spinner. The adapter's list is the same
 * object as list_stations, so filtering changes both and tap positions match the filtered items. A
 * tap passes the chosen genre through static fields in Constant, and every
 * Constant.INTER_CLICKS-th tap also shows an interstitial.
 */
package com.belnolix.allooradios.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.bumptech.glide.Glide;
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

public class Fragment_genre extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    StationsListAdapter adapter;
    FragmentActivity mactivity;
    /**
     * Parsed genres; each successful CallApi replaces this list, and the adapter filters it in
     * place.
     */
    List<CurrentPlayListBean> list_stations;
    RecyclerView recyclerView;
    AdRequest adRequest1;
    RelativeLayout relative;
    AVLoadingIndicatorView avLoadingIndicatorView;
    ImageView iv_reload;
    SwipeRefreshLayout refreshLayout;
    private long currentTime;
    private boolean isTapSelected;
    private boolean isAdShown = true;
    private long prevTime = 0;
    private boolean isLoaded = false;
    /**
     * Taps since the last interstitial, starting at 1; the row click handler resets it to 1 when
     * it shows the ad.
     */
    int count = 1;
    InterstitialAd interstitialAd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mactivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment, container, false);
        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_pager);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) v.findViewById(R.id.avi);
        relative = (RelativeLayout) v.findViewById(R.id.relative);
        iv_reload = (ImageView) v.findViewById(R.id.iv_reload);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600,
                R.color.md_green_600,
                R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        // The reload icon hides the error panel, calls the API again and shows the spinner until
        // one of the callbacks hides it.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });
        // Two columns; the layout manager is set before any adapter arrives from CallApi.
        GridLayoutManager gm = new GridLayoutManager(mactivity, 2);
        AdView mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);
        recyclerView.setLayoutManager(gm);
        LoadInterstitial();
        return v;
    }

    /**
     * Creates the interstitial with the ad unit id from resources and starts the first load; the
     * listener records load state and the time an ad opens.
     */
    public void LoadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An interstitial is shown only once, so a new one is requested as soon as this
                // one closes.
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
                prevTime = System.currentTimeMillis();
                // The open time is saved in AdPreference, where Fragment_Recording reads the same
                // value.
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

    public void requestNewInterstitial() {
        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);
    }

    /**
     * Finds the SearchView's inner text field by the support library id search_src_text, then
     * makes its hint and text white at size 16.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) viewGroup
                .findViewById(R.id.search_src_text);

        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(Color.WHITE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // The SearchView is built with the action bar's themed context so it matches the toolbar,
        // then installed as the action view of the menu's search item.
        SearchView searchView = new SearchView(((HomeActivityNew) getActivity())
                .getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search Genre");
        changeSearchViewTextColor(searchView);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);
        // This replaces the plain hint set above with the string resource wrapped in a grey font
        // tag.
        searchView.setQueryHint(Html.fromHtml("<font color = #757575>"
                + getResources().getString(R.string.action_search) + "</font>"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                if (adapter != null)
                    adapter.filter(newText);
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onCreateView has set up the views that the callbacks
        // change.
        CallApi();
    }

    /**
     * Sends an asynchronous GET request; only one of the two callbacks below updates the views,
     * and both stop the refresh indicator.
     */
    public void CallApi() {
        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant.Radio_GENRE_URL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A new list each time means the previous adapter keeps its own data until it is
                // replaced below.
                list_stations = new ArrayList<>();
                list_stations.clear();
                try {
                    // Each item needs category_name, category_image and cid; the inner catch skips
                    // an item that lacks one, while a missing jsonData array leaves the list empty
                    // and brings up the reload panel.
                    JSONArray jsonArray = response.getJSONArray("jsonData");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String category_name = jsonObject.getString("category_name");
                            String image = jsonObject.getString("category_image");
                            String id = jsonObject.getString("cid");
                            CurrentPlayListBean bean = new CurrentPlayListBean();
                            bean.setImage(image);
                            bean.setTitle(category_name);
                            bean.setGenre_id(id);
                            list_stations.add(bean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list_stations != null) {
                    // No genres parsed: stop refreshing, show the reload panel and hide the
                    // spinner; otherwise hide both and show the grid.
                    if (list_stations.isEmpty()) {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.VISIBLE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.GONE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        // A new adapter is built for each response, so its unfiltered copy for
                        // search is taken from this list.
                        adapter = new StationsListAdapter(list_stations);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                relative.setVisibility(View.VISIBLE);
                avLoadingIndicatorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Binds genre rows; list is the list shown on screen and is shared with list_stations, and
     * temp holds every genre for filtering.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<CurrentPlayListBean> list;
        /**
         * A separate copy made in the constructor, so clearing list during filtering never loses
         * genres.
         */
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;
            temp = new ArrayList<CurrentPlayListBean>();
            this.temp.addAll(this.list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final StationViewHolder VH = (StationViewHolder) holder;
            VH.tv_radio_name.setText(list.get(position).getTitle());
            // The image address is Constant.Radio_GENRE_IMAGE_URL followed by the item's image
            // name; Glide shows the grey app icon until it loads.
            Glide.with(mactivity).load(Constant.Radio_GENRE_IMAGE_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(VH.iv_radio_image);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_radio_image, iv_fav;
            TextView tv_radio_name;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                // The favourite icon in the shared row layout is hidden on genre rows.
                iv_fav.setVisibility(View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int pos = getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION while the row is being removed or
                        // rebound, and such a click is ignored.
                        if (pos == RecyclerView.NO_POSITION) return;
                        currentTime = System.currentTimeMillis();
                        if (currentTime - AdPreference.getInstance(getActivity()).get_prev_time() < 10 * 60 * 1000) {
                        } else if (currentTime - AdPreference.getInstance(getActivity()).get_prev_time() == 10 * 60 * 1000) {
                        } else {
                        }
                        // Same tap count rule as Fragment_Recording: the ad shows on the
                        // INTER_CLICKS-th tap and count goes back to 1, otherwise count goes up by
                        // one.
                        if (count == Constant.INTER_CLICKS) {
                            // The genre id and title go into static fields before the stations
                            // fragment is created, so they hold the tapped genre when it opens.
                            // pos indexes list_stations, which is the adapter's possibly filtered
                            // list.
                            Constant.GENRE_ID = list_stations.get(pos).getGenre_id();
                            Constant.STATION_LIST_TITLE = list_stations.get(pos).getTitle();
                            ((HomeActivityNew) mactivity).CreateFragment(new Fragment_genre_stations());
                            isTapSelected = true;
                            interstitialAd.show();
                            count = 1;
                            Log.d("MyAd", "show");
                        } else {
                            Constant.GENRE_ID = list_stations.get(pos).getGenre_id();
                            Constant.STATION_LIST_TITLE = list_stations.get(pos).getTitle();
                            ((HomeActivityNew) mactivity).CreateFragment(new Fragment_genre_stations());
                            isTapSelected = true;
                            count++;
                        }
                    }
                });
            }
        }

        /**
         * Rebuilds list from temp using a case-insensitive substring match in the default locale:
         * "Ro" becomes "ro" and keeps "Rock" and "Euro Pop".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            // An empty query puts every genre back in its original order.
            if (charText.length() == 0) {
                list.addAll(temp);
            } else {
                for (CurrentPlayListBean SL : temp) {
                    if (SL.getTitle().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        list.add(SL);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
