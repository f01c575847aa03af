/*
 * Lists the stations the user added by hand, stored through MyStations_Preference, and lets the
 * user add, delete or play them. SetList reloads the stored list into list_stations and, when it
 * has entries, SetMyStationsList attaches a new adapter over it. SetList runs after the activity
 * is created and after each save from the add dialog. Deleting removes the entry from the
 * adapter's list, which is the same object as list_stations, and then from the preference. A row
 * tap passes list_stations and the row index to HomeActivityNew and collapses its sliding panel.
 */
package com.belnolix.allooradios.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnolix.allooradios.Activity.HomeActivityNew;
import com.belnolix.allooradios.Preferences.MyStations_Preference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.bean.CurrentPlayListBean;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_My_Stations extends Fragment {

    FragmentActivity mactivity;
    List<CurrentPlayListBean> list_stations;
    RecyclerView recyclerView;
    RelativeLayout relative;
    AVLoadingIndicatorView avLoadingIndicatorView;
    ImageView iv_add, iv_back;


    StationsListAdapter adapter;
    String QUERY = "";
    private boolean isTapSelected;
    LinearLayoutManager linearLayoutManager;

    TextView tv_title;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast means the host must be a FragmentActivity. The click handlers go further and
        // cast it to HomeActivityNew.
        mactivity = (FragmentActivity) activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_stations, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);

        list_stations = new ArrayList<>();

        // Going back pops this fragment from the activity's back stack and asks the activity to
        // hide its frame.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivityNew) mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivityNew) mactivity).SetFrameVisible(false);
            }
        });


        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialoge();
            }
        });


        linearLayoutManager = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // measuring itself again when rows are added or removed.
        recyclerView.setHasFixedSize(true);

        return view;
    }

    /**
     * Opens a title-less dialog with name and stream URL fields. Saving stores a new bean holding
     * that title and link, reloads the list and closes the dialog.
     */
    public void ShowDialoge()
    {
        final Dialog dialog = new Dialog(mactivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog does not close it, so text already typed is kept.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.my_stations_fragment);



        TextView tv_save=(TextView)dialog.findViewById(R.id.tv_save);
        final EditText et_station_name=(EditText)dialog.findViewById(R.id.et_station_name);
        final EditText et_stream_url=(EditText)dialog.findViewById(R.id.et_stream_url);

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty, although spaces alone count as text. If either
                // field is empty the tap does nothing and the dialog stays open.
                if(!et_station_name.getText().toString().isEmpty() && !et_stream_url.getText().toString().isEmpty())
                {
                    CurrentPlayListBean currentPlayListBean=new CurrentPlayListBean();
                    currentPlayListBean.setTitle(et_station_name.getText().toString());
                    currentPlayListBean.setLink(et_stream_url.getText().toString());


                    // The station is saved before SetList runs, so the reload already includes it.
                    MyStations_Preference.getInstance(mactivity).addStation(mactivity,currentPlayListBean);
                    SetList();
                    dialog.dismiss();

                }
            }
        });

        dialog.show();
    }
    /**
     * Finds the SearchView's text field by its id inside viewGroup, then makes its text and hint
     * white and sets its text size to 16 in TextView's default unit, scaled pixels.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {

        SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);
        theTextArea.setHintTextColor(getResources().getColor(android.R.color.white));
        theTextArea.setTextSize(16);
        theTextArea.setTextColor(Color.WHITE);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run at this point, so relative and recyclerView are assigned
        // before SetList uses them.
        SetList();
    }

    /**
     * Reloads the stored stations into list_stations. A null list and an empty list both just show
     * the empty-state layout. Any other list hides that layout and gets a new adapter.
     */
    public void SetList()
    {
        List<CurrentPlayListBean> stations=MyStations_Preference.getInstance(mactivity).getStations(mactivity);
        list_stations=stations;
        if (list_stations==null)
        {
            relative.setVisibility(View.VISIBLE);

        }else if(list_stations.isEmpty())
        {
            relative.setVisibility(View.VISIBLE);
        }else
        {
            relative.setVisibility(View.GONE);

            SetMyStationsList();
        }



    }

    public void SetMyStationsList()
    {
        // A new adapter is built on each reload, and it shares list_stations by reference.
        StationsListAdapter adapter = new StationsListAdapter(list_stations);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {

        List<CurrentPlayListBean> list;
        String[] colors = {"#74AFAD", "#D9853B", "#ECECEA", "#000000", "#E9E581", "#A2AB58", "#404040", "#F2AE72", "#8C4646", "#D96459", "#BFAF80", "#59323C", "#EEAA7B", "#E7DFDD", "#6D7993"};




        /**
         * Keeps the caller's list by reference. Removals made here therefore also change
         * list_stations, which row taps pass to the activity.
         */
        StationsListAdapter(List<CurrentPlayListBean> list) {
            this.list = list;

        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_station_name;
            ImageView iv_station,iv_delete;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_station_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_station = (ImageView) itemView.findViewById(R.id.iv_ProfilePic);
                iv_delete=(ImageView)itemView.findViewById(R.id.iv_delete);


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int adapterPos = getAdapterPosition();
                        String url = list.get(adapterPos).getLink();
                        ((HomeActivityNew)mactivity).SetList((ArrayList)list_stations, adapterPos);
                        ((HomeActivityNew) mactivity).SetRecordVisible(true);

                        // Passes the tapped row's index and the whole list to the activity, then
                        // sets the activity's shared sliding panel to COLLAPSED.
                        isTapSelected = true;
                        HomeActivityNew.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                    }
                });

                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the delete icon is tapped and passed into the
                        // dialog, where the removal happens.
                        int pos=getAdapterPosition();
                        CurrentPlayListBean dataList=list.get(pos);

                        showDialogForDelete(pos);

                    }
                });


            }
        }


        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_list_row, parent, false);
            StationViewHolder holder = new StationViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.tv_station_name.setText(list.get(position).getTitle());

            AssetManager assetManager=getContext().getAssets();
            CurrentPlayListBean station=list.get(position);

            // Every row shows the same grey app icon; only the title differs from row to row.
            holder.iv_station.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.app_icon_grey));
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
         * Asks for confirmation before deleting the row at pos. Only the positive button changes
         * any data.
         */
        private void showDialogForDelete(int pos) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
            builder.setTitle(getResources().getString(R.string.delete_confirm));
            builder.setMessage(getResources().getString(R.string.delete_station));
            String positiveText = getResources().getString(R.string.delete_yes);

            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // list.remove(pos) deletes the entry from the shared list and returns
                            // the bean, which is then removed from the preference. All rows are
                            // rebound afterwards, so later rows shift up by one.
                            MyStations_Preference.getInstance(mactivity).removeStation(mactivity,list.remove(pos));
                            notifyDataSetChanged();
                        }
                    });

            String negativeText = getResources().getString(R.string.delete_no);
            builder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes the dialog and leaves both the list and the preference
                            // unchanged.
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = builder.show();
        }

    }
}
