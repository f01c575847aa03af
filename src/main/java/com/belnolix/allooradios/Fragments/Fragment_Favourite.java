/*
 * Shows the user's saved favourite stations in a two-column grid and passes a tapped station to
 * the host activity for playback. An interstitial ad is shown every Constant.INTER_CLICKS-th tap.
 * CallApi reads the list from FavouritePreference and either shows the empty-state layout or
 * builds a new StationsListAdapter over it. It runs once the activity is created, on
 * swipe-to-refresh and from the reload icon. The adapter holds the same list object as
 * list_stations, so filter changes what later taps pass to the activity. The ad listener saves
 * each opening time to AdPreference and loads a new ad after one closes.
 */
package com.belnolix.allooradios.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.Preferences.AdPreference;
import com.belnolix.allooradios.Preferences.FavouritePreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.bean.CurrentPlayListBean;
import com.belnolix.allooradios.constant.Constant;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Fragment_Favourite extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    FragmentActivity mactivity;
    List<CurrentPlayListBean> list_stations;
    RecyclerView recyclerView;
    RelativeLayout relative;
    AVLoadingIndicatorView avLoadingIndicatorView;
    ImageView iv_reload;
    StationsListAdapter adapter;
    TextView tv_nofav;
    SwipeRefreshLayout refreshLayout;
    private boolean isTapSelected;
    private boolean isAdShown = true;
    private long currentTime;
    private long prevTime = 0;

    InterstitialAd interstitialAd;
    AdRequest adRequest1;
    private boolean isLoaded = false;
    /**
     * Counts taps since the last interstitial. It starts at 1 and is reset to 1 each time an ad is
     * shown.
     */
    int count = 1;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast means the host must be a FragmentActivity. The row tap handlers go further and
        // cast it to HomeActivityNew.
        mactivity = (FragmentActivity) activity;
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
        tv_nofav = (TextView) view.findViewById(R.id.tv_no_connection);
        avLoadingIndicatorView.setVisibility(View.GONE);
        iv_reload.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(
                R.color.md_deep_orange_600,
                R.color.md_green_600,
                R.color.md_red_600);
        // A swipe gesture calls onRefresh on this fragment, which reloads the list through
        // CallApi.
        refreshLayout.setOnRefreshListener(this);

        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the empty-state layout and shows the spinner while the list reloads.
                // CallApi hides the spinner again in both its empty and non-empty branches.
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });

        // Two columns per row. The manager is attached at the end of this method, just before the
        // view is returned.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mactivity, 2);


        /*********Admob Declarations*****************/

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Starts loading an interstitial as soon as the view exists. The row tap handler later
        // shows the interstitialAd field that is created here.
        LoadInterstitial();
        recyclerView.setLayoutManager(layoutManager);
        return view;

        /*********End of AdMob Declarations*****************/
    }

    /**
     * Creates the interstitial, sets its unit id from a string resource and attaches a listener,
     * then requests the first ad. isLoaded follows the load result: true after onAdLoaded and
     * false after onAdFailedToLoad.
     */
    public void LoadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An interstitial can be shown only once per load, so a new request here means a
                // later show call has a fresh ad to display.
                requestNewInterstitial();
                isAdShown = false;

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isLoaded = false;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                // The opening time is saved in AdPreference rather than only in this field. The
                // row tap handler reads it back from there as the time of the last ad.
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

    public void requestNewInterstitial() {

        // A new request is built for every load, both the first one and each reload after an ad
        // closes.
        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here still finds the views, because onActivityCreated runs after onCreateView
        // has assigned them.
        CallApi();
    }


    /**
     * Reloads the favourites from FavouritePreference and chooses one of three states. A null list
     * and an empty list both show the empty-state layout with the no_favorites text. A non-empty
     * list gets a new adapter. Every branch stops the refresh spinner, which ends a swipe started
     * in onRefresh.
     */
    public void CallApi() {


        // This new list is replaced by the preference result two lines later, so list_stations is
        // null whenever getFavourites returns null.
        list_stations = new ArrayList<>();

        List<CurrentPlayListBean> list = FavouritePreference.getInstance(mactivity).getFavourites(mactivity);


        list_stations = list;

        if (list_stations == null) {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.VISIBLE);
            tv_nofav.setText(getResources().getString(R.string.no_favorites));
        } else if (list_stations.isEmpty()) {
            refreshLayout.setRefreshing(false);
            // the last favourite was removed: its row goes too
            recyclerView.setAdapter(null);
            relative.setVisibility(View.VISIBLE);
            tv_nofav.setText(getResources().getString(R.string.no_favorites));
            avLoadingIndicatorView.setVisibility(View.GONE);
        } else {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.GONE);
            avLoadingIndicatorView.setVisibility(View.GONE);
            // A new adapter is built on each call, so its temp snapshot matches the list as it was
            // just loaded, and filter("") restores exactly that set.
            adapter = new StationsListAdapter(list_stations);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on here and turned off again by every branch of CallApi.
        refreshLayout.setRefreshing(true);
        CallApi();
    }


    /**
     * Binds each favourite to a grid row. list is the list that is shown and filtered; temp is the
     * full set that filtering draws from.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;


        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * list is kept by reference, so it is the same object as list_stations. temp copies the
         * element references so the full set survives filter clearing list.
         */
        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;
            temp = new ArrayList<>();

            temp.addAll(list);
        }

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
                        int pos = getAdapterPosition();
                        CurrentPlayListBean station = list_stations.get(pos);

                    }
                });


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition gives the row's current index, and the activity
                        // receives that index together with the whole list.
                        int adapterPos = getAdapterPosition();
                        currentTime = System.currentTimeMillis();
                        long diff = currentTime - AdPreference.getInstance(getActivity()).get_prev_time();

                        // Shows the ad on every INTER_CLICKS-th tap. For example, with a value of
                        // 3: the first tap raises count from 1 to 2, the second from 2 to 3, and
                        // the third matches, so it shows the ad and resets count to 1. Both
                        // branches start playback the same way.
                        if (count == Constant.INTER_CLICKS) {

                            ((HomeActivityNew) mactivity).SetList((ArrayList) list_stations, adapterPos);
                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);
                            isTapSelected = true;
                            HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            interstitialAd.show();
                            // Resetting to 1 rather than 0 keeps the same spacing between ads as
                            // the first cycle.
                            count = 1;
                            Log.d("MyAd", "show");

                        } else {

                            ((HomeActivityNew) mactivity).SetList((ArrayList) list_stations, adapterPos);
                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);
                            isTapSelected = true;
                            // Only taps that show no ad move the counter forward.
                            count++;
                            HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }


                    }
                });


            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            StationViewHolder holder = new StationViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StationViewHolder holder1 = (StationViewHolder) holder;
            // Reads from list, which after a filter holds only the matching titles.
            holder1.tv_radio_name.setText(list.get(position).getTitle());

            // The image URL is Constant.Radio_Image_URL followed by the bean's image value. The
            // grey app icon is shown while the image loads.
            Glide.with(mactivity).load(Constant.Radio_Image_URL + list.get(position).getImage())
                    .placeholder(R.drawable.app_icon_grey).into(holder1.iv_radio_image);
            CurrentPlayListBean currentPlayListBean = list_stations.get(position);

        }

        @Override
        public int getItemCount() {
            // The count follows list, so it shrinks or grows with filter.
            return list.size();
        }

        // Filters the list by title
        public void filter(String charText) {
            // Both the query and each title are lowercased with the default locale, so matching
            // ignores case. For example, with titles "Jazz FM" and "Rock One", filter("JAZ")
            // becomes "jaz", clears list and adds back only "Jazz FM". filter("") then refills
            // both titles from temp.
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();

            if (charText.length() == 0) {
                list.addAll(temp);
            } else {
                for (CurrentPlayListBean bean : temp) {
                    if (bean.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {

                        list.add(bean);
                    }
                }
            }
            // The whole list may have changed, so every row is rebound.
            notifyDataSetChanged();
        }
    }

}
