/*
 * Lists the regular files in Constant.DOWNLOAD_PATH, newest first, and passes a tapped row, with
 * the whole list, to HomeActivityNew. onActivityCreated runs SetList, which fills two parallel
 * lists: list holds the row beans and files holds the files. Their indices must stay aligned
 * because the adapter and the delete dialog both look up rows by position. Each row's delete icon
 * opens a confirmation dialog that removes the file from disk and from both lists. Taps are
 * counted so that every Constant.INTER_CLICKS-th tap also shows an interstitial ad, and a new one
 * is requested after each close.
 */
package com.belnolix.allooradios.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.Preferences.AdPreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.bean.CurrentPlayListBean;
import com.belnolix.allooradios.constant.Constant;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class Fragment_Recording extends Fragment implements AdapterView.OnItemClickListener {
    public ListView lv_recording;
    private CreateItemList mCreateItemList;
    private ArrayList<CurrentPlayListBean> list;
    private ImageView iv_station;
    private TextView textView;
    private ProgressDialog mProgressDialog;
    private FragmentActivity mactivity;
    /**
     * Files behind each row, in the same order as list, so index i in both refers to the same
     * recording; getView and the delete dialog rely on this.
     */
    private ArrayList<File> files = new ArrayList<>();
    private ImageView iv_delete;
    File directory;
    AdRequest adRequest1;
    private boolean isTapSelected;
    private long currentTime;
    private boolean isAdShown = true;
    private long prevTime = 0;
    private boolean isLoaded = false;
    /**
     * Taps since the last interstitial, starting at 1; onItemClick compares it with
     * Constant.INTER_CLICKS and sets it back to 1 when the ad is shown.
     */
    int count = 1;
    InterstitialAd interstitialAd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept for dialogs, the row inflater and the calls into HomeActivityNew; a
        // host that is not a FragmentActivity throws ClassCastException here.
        mactivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activity_recording_delete_list, container, false);
        mProgressDialog = new ProgressDialog(mactivity);
        mProgressDialog.setMessage("Please Wait...");
        lv_recording = (ListView) v.findViewById(R.id.mList);
        lv_recording.setOnItemClickListener(this);
        list = new ArrayList<>();
        list.clear();
        // The interstitial starts loading as soon as the view exists, giving it time to load
        // before the tap count reaches the threshold.
        LoadInterstitial();
        AdView mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);

        return v;
    }

    /**
     * Creates the interstitial with the ad unit id from resources and starts the first load; the
     * listener keeps isLoaded in step with load results and records when an ad opens.
     */
    public void LoadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An interstitial is shown only once, so a fresh one is requested as soon as this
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
                // The open time goes into AdPreference, so this fragment and Fragment_genre read
                // the same last-shown time through get_prev_time.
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
        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);
    }

    /**
     * Rebuilds list from the regular files in the download directory and skips sub-directories; if
     * listFiles returns null, for example for a missing directory, the list stays empty.
     */
    public void SetList() throws MalformedURLException, UnsupportedEncodingException {
        list = new ArrayList<>();
        directory = new File(Constant.DOWNLOAD_PATH);
        Log.d("directory", directory.getName());
        File[] files = directory.listFiles();
        if (files != null) {
            // Sorting oldest first and then inserting each file at index 0 gives newest first:
            // files modified at times 10, 20 and 30 end up as rows 30, 20, 10.
            Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (File f : files) {
                if (f.isFile()) {
                    String path = f.getAbsolutePath();
                    CurrentPlayListBean bean = new CurrentPlayListBean();
                    bean.setLink(f.getAbsolutePath());
                    bean.setTitle(f.getName());
                    bean.setImage("tyr.png");
                    list.add(0, bean);
                    // files is prepended in the same step as list, so both keep the same order.
                    this.files.add(0, f);
                }
            }
        }
        // The adapter is attached only when something was found, so an empty directory leaves the
        // ListView with no adapter.
        if (list != null && !list.isEmpty()) {
            ShowList();
        }
    }

    private void fetchDataFromDirectory() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    this.files.add(f);
                }
            }
            if (this.files != null) {
                list.clear();
                for (int i = 0; i < this.files.size(); i++) {
                    Log.e("", "Path:-- " + this.files.get(i).getAbsolutePath());
                    list.add(new CurrentPlayListBean(this.files.get(i).getAbsolutePath(), this.files.get(i).getName(), "", null, null));
                }
            }
        }
    }

    /**
     * Attaches a new adapter that reads the current list and scrolls to the top, where the newest
     * recording is.
     */
    public void ShowList() {
        mCreateItemList = new CreateItemList();
        lv_recording.setAdapter(this.mCreateItemList);
        lv_recording.smoothScrollToPosition(0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The directory is read here, after onCreateView has set up lv_recording, because ShowList
        // needs the ListView.
        super.onActivityCreated(savedInstanceState);
        try {
            SetList();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        currentTime = System.currentTimeMillis();
        if (currentTime - AdPreference.getInstance(getActivity()).get_prev_time() < 10 * 60 * 1000) {
        } else if (currentTime - AdPreference.getInstance(getActivity()).get_prev_time() == 10 * 60 * 1000) {
        } else {
        }
        // On the Constant.INTER_CLICKS-th tap the row is handed over and the interstitial shown,
        // then count returns to 1; other taps only raise it. For example, with INTER_CLICKS at 3,
        // the first two taps raise count to 2 and 3, and the third tap shows the ad.
        if (count == Constant.INTER_CLICKS) {
            String stream_link = list.get(i).getLink();
            ((HomeActivityNew) mactivity).SetList(list, i);
            ((HomeActivityNew) mactivity).SetRecordVisible(false);
            // Collapses the sliding panel, which is held in a static field of HomeActivityNew.
            HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            Constant.IMAGE = "yy";
            isTapSelected = true;
            count = 1;
            interstitialAd.show();
            Log.d("MyAd", "show");
        } else {
            String stream_link = list.get(i).getLink();
            ((HomeActivityNew) mactivity).SetList(list, i);
            ((HomeActivityNew) mactivity).SetRecordVisible(false);
            HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            count++;
            Constant.IMAGE = "yy";
            isTapSelected = true;
        }

    }

    /**
     * Adapter that reads the fragment's list directly, so changes to list appear after
     * notifyDataSetChanged.
     */
    private class CreateItemList extends BaseAdapter {
        private LayoutInflater mInflater;

        public CreateItemList() {
            mInflater = (LayoutInflater) mactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            // A row view is inflated only when none is offered for reuse; every value below is set
            // again for the row's position either way.
            if (convertView == null) {
                mView = mInflater.inflate(R.layout.recording_list_row, parent, false);
            }
            // These fragment fields are overwritten on each bind, so they point only at the most
            // recently bound row.
            textView = (TextView) mView.findViewById(R.id.tv_station_name);
            iv_station = (ImageView) mView.findViewById(R.id.iv_ProfilePic);
            iv_delete = (ImageView) mView.findViewById(R.id.iv_delete);
            // The position is stored as the tag so the click handler knows which row to delete;
            // the tag is reset on every rebind, including after a delete shifts the rows.
            iv_delete.setTag(position);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.parseInt(view.getTag().toString());
                    showDialogForDelete(pos);
                }
            });

            textView.setText(list.get(position).getTitle());
            // The duration is looked up through files at the same position, which is why files
            // must stay aligned with list.
            long duration = getDurationOfFile(String.valueOf(files.get(position).getAbsoluteFile()));
            list.get(position).setAudio_duration(duration);
            list.get(position).setAudio_tolal_duration(ConvertMillisToStringTime(duration));

            return mView;
        }
    }

    /**
     * Formats milliseconds as whole minutes and leftover seconds, two digits each: 125000 ms gives
     * 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not carried into hours, so
     * 3725000 ms gives "62:05".
     */
    public String ConvertMillisToStringTime(long millis) {
        String total_time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        return total_time;
    }

    /**
     * Asks for confirmation before deleting the recording at pos; the negative button only
     * dismisses the dialog.
     */
    private void showDialogForDelete(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
        builder.setTitle(getResources().getString(R.string.delete_confirm));
        builder.setMessage(getResources().getString(R.string.delete_text));
        builder.setPositiveButton(getResources().getString(R.string.delete_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                File file = new File(list.get(pos).getLink());
                // Only a regular file is deleted from disk, and the row is then removed from list
                // and files at the same index so the two stay aligned.
                if (file.isFile()) {
                    file.delete();
                }
                list.remove(pos);
                files.remove(pos);
                mCreateItemList.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.delete_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private long getDurationOfFile(String path) {
        long timeInMillisec = 0;

        return timeInMillisec;
    }
}
