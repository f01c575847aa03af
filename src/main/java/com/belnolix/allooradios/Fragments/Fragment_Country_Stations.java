/*
 * Fetches the radio stations for the genre id held in Constant and shows them as a searchable
 * two-column grid. A tapped station's list and position are handed to the host activity for
 * playback. onActivityCreated, swipe-to-refresh and the reload icon all call CallApi. Its callback
 * builds the station list, wraps it in StationsListAdapter and switches between the grid, the
 * loading spinner and the no-data panel. The search box filters that adapter in place. An
 * interstitial ad is requested when the view is created and again after each close, and it is
 * shown on every Constant.INTER_CLICKS-th station tap.
 */
package com.belnolix.allooradios.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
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
import com.google.android.gms.ads.InterstitialAd;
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

public class Fragment_Country_Stations extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * The ad listener sets isLoaded to true when an ad loads and to false when loading fails.
     * isAdShown is cleared after an ad closes.
     */
    private boolean isAdShown = true;
    private long prevTime = 0;
    private boolean isLoaded = false;
    RelativeLayout relative;
    FragmentActivity mactivity;
    List<CurrentPlayListBean> list_stations;
    RecyclerView recyclerView;
    AVLoadingIndicatorView avLoadingIndicatorView;
    private boolean isTapSelected;
    TextView tv_title,tv_no_data;
    ImageView iv_back,iv_reload;
    SwipeRefreshLayout refreshLayout;
    InterstitialAd interstitialAd;
    AdRequest adRequest1;
    StationsListAdapter adapter;
    /**
     * Tap counter for the interstitial. It starts at 1, rises by one on each tap that shows no ad,
     * and returns to 1 when an ad is shown.
     */
    int count=1;
    /**
     * Time of the latest station tap in milliseconds, used to measure the gap since the last ad
     * opened.
     */
    private long currentTime;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; the click handlers further cast it
        // to HomeActivityNew.
        mactivity=(FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_stations, container, false);
        setHasOptionsMenu(true);
        recyclerView=(RecyclerView) rootView.findViewById(R.id.recycler_pager);
        recyclerView=(RecyclerView) rootView.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView=(AVLoadingIndicatorView)rootView.findViewById(R.id.avi) ;
        relative=(RelativeLayout) rootView.findViewById(R.id.relative);
        iv_reload=(ImageView) rootView.findViewById(R.id.iv_reload);
        iv_back=(ImageView) rootView.findViewById(R.id.iv_back);
        tv_title=(TextView) rootView.findViewById(R.id.tv_title);
        tv_no_data=(TextView) rootView.findViewById(R.id.tv_no_connection);
        // The heading text is read from the shared Constant.STATION_LIST_TITLE each time the view
        // is created.
        tv_title.setText(Constant.STATION_LIST_TITLE);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);

        // Back pops this fragment off the activity's back stack and then hides the activity's
        // frame.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivityNew) mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivityNew) mactivity).SetFrameVisible(false);
            }
        });
        // CallApi only starts an asynchronous request, so the spinner shown next stays up until
        // the response callback hides it.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);

            }
        });
        // Two columns per row.
        GridLayoutManager layoutManager=new GridLayoutManager(mactivity,2);
        recyclerView.setLayoutManager(layoutManager);
        SearchView searchView=(SearchView)rootView.findViewById(R.id.searchview);
        searchView.setQueryHint("Search Genre");
        changeSearchViewTextColor(searchView);
        // This replaces the earlier "Search Genre" hint with the search string from resources,
        // rendered in grey through Html.
        searchView.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search)  + "</font>"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap11");
                if(adapter!=null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });
        LoadInterstitial();
        return rootView;

    }

    /**
     * Called from every onCreateView, so each view recreation replaces interstitialAd with a new
     * ad and listener and requests its first load.
     */
    public void LoadInterstitial()
    {
        interstitialAd= new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A new ad is requested right after a close, so one is loading before the next
                // show.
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
                // The open time is saved through AdPreference, and the tap handler reads it back
                // with get_prev_time.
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
     * A fresh AdRequest is built for every load.
     */
    public void requestNewInterstitial() {
        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void changeSearchViewTextColor(ViewGroup rootView) {
       // Reaches the SearchView's inner text field through the support library id search_src_text.
       // Both hint and text become white, with text size 16.
       SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) rootView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));

        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(Color.WHITE);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onAttach and onCreateView have set mactivity and the
        // views the callbacks touch.
        CallApi();

    }

    public void CallApi()
    {
        // A new client is created per call, and the results arrive through the handler callbacks
        // below.
        AsyncHttpClient client=new AsyncHttpClient();
        Log.d("genre_id",Constant.GENRE_ID);
        // The genre id is appended to the base URL with no separator.
        client.get(Constant.Radio_COUNTRY_STATIONS_URL+Constant.GENRE_ID,new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Each successful response replaces list_stations with a new list.
                list_stations=new ArrayList<>();
                list_stations.clear();
                JSONArray jsonArray= null;
                try {
                    // If "jsonData" is missing or not an array, the outer catch leaves the list
                    // empty, which leads to the no-data branch.
                    jsonArray = response.getJSONArray("jsonData");
                    for (int i=0;i<jsonArray.length();i++)
                    {
                        // The per-item try skips only the broken entry. For example, with 5
                        // entries where one lacks radio_url, 4 stations are added and the loop
                        // continues.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String radio_name=jsonObject.getString("radio_name");
                            String radio_img=jsonObject.getString("radio_image");
                            String radio_link=jsonObject.getString("radio_url");
                            CurrentPlayListBean bean=new CurrentPlayListBean();
                            bean.setImage(radio_img);
                            bean.setLink(radio_link);
                            bean.setTitle(radio_name);
                            list_stations.add(bean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list_stations==null) {
                    // list is null, show a textView saying there is no data
                    relative.setVisibility(View.VISIBLE);
                    tv_no_data.setText("No Data Found");
                }
                else  if(list_stations.isEmpty()) {
                    // list is empty, show a textView saying there is no data
                    refreshLayout.setRefreshing(false);
                    // On an empty result the panel shows "No Data Found" and the spinner and
                    // refresh indicator stop. The grid keeps whatever adapter it had before.
                    relative.setVisibility(View.VISIBLE);
                    tv_no_data.setText("No Data Found");
                    avLoadingIndicatorView.setVisibility(View.GONE);

                }
                else {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.GONE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    // The adapter keeps list_stations itself as its shown list, so filtering later
                    // changes list_stations too.
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure the panel with the reload icon appears and both progress indicators
                // stop. The panel text is not set here.
                relative.setVisibility(View.VISIBLE);
                avLoadingIndicatorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }
    @Override
    public void onRefresh() {
        // The refresh indicator stays on until the success or failure callback clears it.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * list is the shown list and is the same object as list_stations. temp is a full copy taken at
     * construction and serves as the source every filter rebuilds from.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder>
    {
        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> prayer_times) {

            this.list = prayer_times;
            this.temp = new ArrayList<>();
            this.temp.addAll(list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.radio_list_row, parent, false);
            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, final int position) {
            holder.tv_radio_name.setText(list.get(position).getTitle());
            // The image URL is Constant.Radio_Image_URL followed by the station's image value. A
            // grey app icon shows until the image loads.
            Glide.with(mactivity).load(Constant.Radio_Image_URL+list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(holder.iv_radio_image);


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
         * Lower-cases the query in the default locale, then rebuilds list from temp, keeping
         * titles that contain it anywhere. An empty query restores every station. For example,
         * titles "Radio One" and "Jazz FM" with query "ONE" become "one", and only "Radio One"
         * stays.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            if (charText.length() == 0)
            {
                list.addAll(temp);
            }
            else
            {
                for (CurrentPlayListBean bean : temp)
                {
                    if (bean.getTitle().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        list.add(bean);
                    }
                }
            }
            notifyDataSetChanged();

        }
        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name,tv_category_name;
            ImageView iv_radio_image,iv_fav;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView)itemView.findViewById(R.id.tv_station_name);
                iv_radio_image =(ImageView)itemView.findViewById(R.id.iv_station);
                iv_fav=( ImageView)itemView.findViewById(R.id.iv_fav);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = getAdapterPosition();
                        // Taps on a row with no adapter position, such as one being removed, are
                        // ignored.
                        if (position == RecyclerView.NO_POSITION) return;
                        currentTime = System.currentTimeMillis();
                        // diff is the number of milliseconds since the last interstitial opened,
                        // as saved by onAdOpened.
                        long diff = currentTime - AdPreference.getInstance(getActivity()).get_prev_time();

                        int greater = diff < 600000L ? -1 : (diff == 600000L ? 0 : 1);

                        // Example with INTER_CLICKS equal to 3: the first two taps raise count
                        // from 1 to 2 and then to 3. The third tap matches, plays the station,
                        // shows the ad and resets count to 1.
                        if (count == Constant.INTER_CLICKS)
                        {
                            // The activity receives list_stations and the tapped position. After a
                            // search that list holds only the matching rows, so the position still
                            // points at the tapped station.
                            String currentLink = list.get(position).getLink();
                            ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);
                            isTapSelected = true;
                            // Collapsing the activity's sliding panel brings the player bar into
                            // view for the chosen station.
                            HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            count = 1;

                            // The ad is shown only after playback has been handed to the activity
                            // and the panel collapsed.
                            interstitialAd.show();
                            Log.d("MyAd","show");
                        }
                        else
                        {
                            String currentLink = list.get(position).getLink();
                            ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);
                            HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            isTapSelected = true;
                            // Taps without an ad move the counter one step toward
                            // Constant.INTER_CLICKS.
                            count++;
                        }

                    }
                });
            }
        }
    }
}
