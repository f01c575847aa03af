/*
 * Shows a two-column grid of recently played radio stations, fetched as JSON from a fixed web
 * address, with a search box that filters the grid by station name. Loading starts once the host
 * activity exists, and again on pull-to-refresh or the reload button. Each success builds a fresh
 * adapter, while some failures are retried on a timer. A tap hands the list and position to
 * HomeActivityNew. Every Constant.INTER_CLICKS-th tap also shows an interstitial ad, whose open
 * time is saved through AdPreference.
 */
package com.belnolix.allooradios.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.Preferences.AdPreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.bean.CurrentPlayListBean;
import com.belnolix.allooradios.constant.Constant;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that the swipe gesture on refreshLayout calls onRefresh, which
 * reloads the list.
 */
public class Fragment_Recent extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    StationsListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Host activity cached in onAttach; used as the grid and Glide context and cast to
     * HomeActivityNew when a station is tapped.
     */
    FragmentActivity mactivity;
    AVLoadingIndicatorView avLoadingIndicatorView;
    ImageView iv_reload;
    /**
     * Replaced by a new list on each successful load and shared with the adapter as its live list,
     * so it holds whatever the current filter leaves.
     */
    List<CurrentPlayListBean> list_stations;
    InterstitialAd interstitialAd;
    RelativeLayout relative;
    AdRequest adRequest1;

    public int AD_TYPE = 1;
    public int TYPE_ITEM = 0;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private boolean isTapSelected;
    private boolean isAdShown = true;
    private long prevTime = 0;
    private long currentTime;
    private boolean isLoaded = false;
    /**
     * Counts taps since the last interstitial; starts at 1 and is reset to 1 each time the ad is
     * shown.
     */
    int count = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to a FragmentActivity; any other host
        // throws ClassCastException here.
        mactivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        // The reload button hides the error panel and shows the spinner while a new request is
        // made.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });

        // Two columns per row; the adapter returns one item type, so each cell takes one column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mactivity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest load = new AdRequest.Builder().build();
        mAdView.loadAd(load);
        // Starts loading the first interstitial now, so one may be ready by the time the user
        // reaches the tap threshold.
        LoadInterstitial();

        return view;
    }

    /**
     * Tests the lowest bit, e.g. 5 (binary 101) gives true and 4 (binary 100) gives false;
     * negative odd numbers also give true.
     */
    boolean isOdd(int val) {
        return (val & 1) != 0;
    }
    /**
     * Creates the interstitial once per view, attaches a listener that tracks load state and show
     * time, then requests the first ad.
     */
    public void LoadInterstitial() {

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Asks for the next ad as soon as this one is dismissed, so a later threshold tap
                // has one to show.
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
                // The show time is persisted, not only kept in prevTime, so the item click handler
                // can read it back from AdPreference.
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
     * Builds a new request each time; called after the first setup, after each close and right
     * after each show.
     */
    public void requestNewInterstitial() {
        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

    }

    /**
     * Looks up the SearchView's inner text field by the support library's search_src_text id and
     * turns its text and hint white.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete mSearchSrcTextView = (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);
        mSearchSrcTextView.setHintTextColor(getResources().getColor(android.R.color.white));
        mSearchSrcTextView.setTextSize(16);
        mSearchSrcTextView.setTextColor(Color.WHITE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // Uses the action bar's themed context so the SearchView picks up the toolbar's theme;
        // this requires the host to be a HomeActivityNew.
        SearchView searchView = new SearchView(((HomeActivityNew) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search Genre");
        changeSearchViewTextColor(searchView);
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);
        // Replaces the plain hint set above with the action_search string in grey.
        searchView.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                // The adapter only exists after the first successful load, so typing before then
                // filters nothing.
                if (adapter != null) {
                    adapter.filter(newText);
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
        // The first load runs here rather than in onCreateView, after the host activity has been
        // created.
        CallApi();
    }

    /**
     * Issues an asynchronous GET; the handler's callbacks update the views, so they assume this
     * fragment's views still exist when the answer arrives.
     */
    public void CallApi() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://stations.example/narodna_bosna/api/get/radio/recent";
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                list_stations = new ArrayList<CurrentPlayListBean>();
                list_stations.clear();
                try {
                    // A reply without a jsonData array is caught below and leaves the list empty,
                    // which shows the reload panel.
                    JSONArray array = response.getJSONArray("jsonData");
                    for (int i = 0; i < array.length(); i++) {
                        // Per-entry catch: an entry missing radio_name, radio_image or radio_url
                        // is skipped and the rest still load.
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String title = jsonObject.getString("radio_name");
                            String ImageURL = jsonObject.getString("radio_image");
                            String RadioURL = jsonObject.getString("radio_url");
                            CurrentPlayListBean mBean = new CurrentPlayListBean();
                            mBean.setImage(ImageURL);
                            mBean.setLink(RadioURL);
                            mBean.setTitle(title);
                            list_stations.add(mBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (list_stations != null) {
                    if (list_stations.isEmpty()) {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.VISIBLE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.GONE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        // A new adapter is built on every success, so its temp copy used for
                        // filtering matches the latest data and any earlier filter is dropped.
                        adapter = new StationsListAdapter(list_stations);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
                // A success clears the retry counter, giving the next failing load its full set of
                // retries.
                reload = 0;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a 200 status whose body did not parse as a JSON object is retried; any
                // other status goes straight to the reload panel.
                if (reload < 20) {
                    if (statusCode == 200) {
                        Log.d("Test", "Reload omiljenih... " + statusCode);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The counter rises inside the delayed task before the new call,
                                // so the failure with reload at 19 schedules one more try, and the
                                // next failure, with reload at 20, shows the reload panel: 20
                                // retries 500 ms apart, 21 attempts.
                                reload++;
                                CallApi();
                            }
                        }, 500);
                    }
                }
                // not retried: show the reload view
                if (reload >= 20 || statusCode != 200) {
                    relative.setVisibility(View.VISIBLE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // no answer, or an error answer in JSON
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    /**
     * Returns true only when Google Play services are available; if the user can fix the problem,
     * an error dialog with request code 9000 is shown and false is returned.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GETCALL", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped in CallApi's success or non-retried failure paths.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Shared with CallApi's callbacks; counts retries of 200-status failures that did not parse.
     */
    int reload = 0;

    /**
     * Holds two lists: list is what is displayed and the same object as list_stations, while temp
     * is a separate copy of every loaded station that filter rebuilds from.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;

        /**
         * Only the list reference is stored, so later changes to list, such as filtering, also
         * change the fragment's list_stations.
         */
        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;
            temp = new ArrayList<>();
            temp.addAll(this.list);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            StationViewHolder mHolder = new StationViewHolder(itemView);
            return mHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            StationViewHolder mHolder = (StationViewHolder) holder;
            mHolder.tv_radio_name.setText(list.get(position).getTitle());
            // Image fields hold a path that is appended to Constant.Radio_Image_URL; the grey app
            // icon shows until Glide finishes, or if the load fails.
            Glide.with(mactivity).load(Constant.Radio_Image_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(mHolder.iv_radio_image);
            final CurrentPlayListBean bean = list_stations.get(position);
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
         * Rebuilds list in place from temp with a case-insensitive substring match in the default
         * locale. For example, "ra" keeps "Radio X" and "Zora", and an empty query restores all
         * stations.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            if (charText.length() == 0) {
                list.addAll(temp);
            } else {
                for (CurrentPlayListBean wp : temp) {
                    // A station whose title is null would throw here, since the title is
                    // lowercased without a check.
                    if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        list.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Finds the row's views and attaches click listeners once per holder; the position is read
         * when the click happens, so recycled rows act on the station they currently show.
         */
        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name;
            ImageView iv_radio_image, iv_fav;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NO_POSITION is returned while the row is being removed or not yet laid
                        // out, so such clicks are ignored.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        CurrentPlayListBean bean = list_stations.get(position);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        // Reads the time of the last interstitial opening saved by the ad
                        // listener.
                        currentTime = System.currentTimeMillis();
                        long value = currentTime - AdPreference.getInstance(getActivity()).get_prev_time();
                        // compares the time since the last interstitial with ten minutes
                        int status = value < 600000L ? -1 : (value == 600000L ? 0 : 1);

                        // Both branches pass the list and position to HomeActivityNew and collapse
                        // the sliding panel; only this branch shows the ad. With an INTER_CLICKS
                        // value of 3, the first two taps raise count to 2 and 3, and the third
                        // shows the ad and resets count to 1.
                        if (count == Constant.INTER_CLICKS) {
                            ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);
                            isTapSelected = true;
                            interstitialAd.show();
                            count = 1;
                            HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            requestNewInterstitial();
                            Log.d("MyAd", "show");

                        } else {
                            ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);
                            isTapSelected = true;
                            count = count + 1;
                            HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }
                });
            }
        }
    }
}
