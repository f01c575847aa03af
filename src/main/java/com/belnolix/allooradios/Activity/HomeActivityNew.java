/*
 * Runs the radio app's main screen: a tab pager of station lists, a side drawer menu and a sliding
 * player panel with play, skip, favourite, share, sleep, record and volume controls. SetList takes
 * a playlist and an index, starts ExoService and Notification_Serviceplay with the play action,
 * loads the station art, listens for stream titles and sets the skip buttons from the index.
 * PlayNext and PlayPrevious step the index and call SetList again. Playback state lives in static
 * Constant fields shared with the services and the recording task. Notification buttons reach the
 * activity through four receivers registered in onCreate and unregistered in onDestroy.
 */
package com.belnolix.allooradios.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnolix.allooradios.Adapters.SectionsPagerAdapter;
import com.belnolix.allooradios.Fragments.Fragment_Favourite;
import com.belnolix.allooradios.Fragments.Fragment_My_Stations;
import com.belnolix.allooradios.Fragments.Fragment_genre;
import com.belnolix.allooradios.Fragments.Fragment_Recent;
import com.belnolix.allooradios.Fragments.Fragment_Recording;
import com.belnolix.allooradios.Fragments.country_fragment;
import com.belnolix.allooradios.Preferences.FavouritePreference;
import com.belnolix.allooradios.Preferences.MyPreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.Service.ExoService;
import com.belnolix.allooradios.Service.Notification_Serviceplay;
import com.belnolix.allooradios.bean.CurrentPlayListBean;
import com.belnolix.allooradios.constant.Constant;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivityNew extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so they hold the views of the most recently created instance; init reassigns them on
     * every onCreate.
     */
    public static ImageView iv_record, iv_playpause;

    /**
     * Static like the buttons above; onCreate hides the panel, and onBackPressed collapses it when
     * it is open.
     */
    public static SlidingUpPanelLayout slidingUpPanelLayout;
    public static Chronometer chronometer;
    /**
     * Set to 1 once the panel has slid fully open and to 0 once it is fully closed, by the slide
     * listener in AddListener; onBackPressed reads it to decide whether back collapses the panel.
     */
    public static int SLIDER_VALUE = 0;
    public ImageView iv_fav;
    /**
     * Index into list of the station now loaded; SetList, PlayNext and PlayPrevious change it, and
     * it must stay within list's bounds for every list.get(position) call.
     */
    public int position;
    Toolbar toolbar;
    ViewPager pager;
    TabLayout tabLayout;
    ListView lv_drawer;
    DrawerAdapter drawerAdapter;
    ActionBarDrawerToggle drawerToggle;
    TextView tv_radio_station_name, tv_title, tv_finish_time, tv_start_time, tv_title_small;
    Cross_Receiver receiver_cross;
    SectionsPagerAdapter pagerAdapter;
    ImageView iv_playpause_small, iv_station, btnBackward, btnForward, iv_share, iv_sleep, iv_uparrow;
    /**
     * relative is the player panel frame whose child views init looks up; fragment_container shows
     * fragments pushed from the drawer and is hidden again when back pops the last one.
     */
    FrameLayout fragment_container, relative;
    LinearLayout linearLayout;
    ImageView iv_background;
    Timer timer;
    RelativeLayout relative_chronometer, relative_duration;
    /**
     * Volatile because RecordTask opens these on its worker thread, while the record button and
     * onDestroy flush and close them on the UI thread to stop a recording.
     */
    volatile FileOutputStream fileOutputStream;
    volatile InputStream inputStream;
    private DrawerLayout drawerLayout;
    TextView tv;
    private boolean permissionToRecordAccepted = false;
    private boolean permissionToWriteAccepted = false;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as the audio result and
     * grantResults[1] as the storage result.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Current playlist, null until SetList receives a list; the player buttons and receivers index
     * into it with position.
     */
    private ArrayList<CurrentPlayListBean> list;
    private boolean isRec;
    /**
     * Stream link of the current station, set by SetList; RecordTask opens its own connection to
     * it.
     */
    private String url;
    private SeekBar seekBarSound;
    private AudioManager audioManager;

    /**
     * Kept in fields so onDestroy can unregister the same instances that onCreate registered.
     */
    PlayPause_Receiver receiver_playpause;
    Forward_Receiver receiver_forward;
    Previous_Receiver receiver_previous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);

        // init must run first, because SetupToolbar, SetupPager and SetupDrawer all use the views
        // it looks up.
        init();
        // The recording folder is read from settings each time the activity is created, and
        // RecordTask writes into it.
        Constant.DOWNLOAD_PATH = SettingsActivity.GetDownloadPath(this);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        SetupToolbar();
        SetupPager();
        SetupDrawer();

        // On API 23 and later both permissions are requested with code 200, which
        // onRequestPermissionsResult matches; below 23 no request is made here.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, 200);
        }

        // Initialises the mobile ads library with the id string from resources, then loads a
        // banner into adView.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ads));
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Each receiver is tied to one Constant notification action: close, play/pause, next and
        // previous.
        registerReceiver(receiver_cross = new Cross_Receiver(), new IntentFilter(Constant.RECEIVER_NOTI_CROSS));
        registerReceiver(receiver_playpause = new PlayPause_Receiver(), new IntentFilter(Constant.RECEIVER_NOTI_PLAYPAUSE));
        registerReceiver(receiver_forward = new Forward_Receiver(), new IntentFilter(Constant.RECEIVER_NOTI_FORWARD));
        registerReceiver(receiver_previous = new Previous_Receiver(), new IntentFilter(Constant.RECEIVER_NOTI_PREVIOUS));

        // Lifts StrictMode's thread checks, so disk or network calls made on the main thread are
        // not flagged or blocked.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A recording in progress is ended by closing both streams. The flush keeps what has been
        // written, and closing the input stream makes RecordTask's pending read fail, so its loop
        // exits.
        if (Constant.isrecording) {
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The playback and notification services are stopped before the receivers are removed.
        Intent intent = new Intent(getApplicationContext(), ExoService.class);
        intent.setAction(Constant.ACTION_PAUSE_STICKING);
        stopService(intent);

        Intent notificationIntent = new Intent(getApplicationContext(), Notification_Serviceplay.class);
        notificationIntent.setAction(Constant.ACTION_PAUSE_STICKING);
        stopService(notificationIntent);

        unregisterReceiver(receiver_playpause);
        unregisterReceiver(receiver_forward);
        unregisterReceiver(receiver_previous);
        unregisterReceiver(receiver_cross);

        clearNotification();
        // The process is ended after cleanup, so static state such as Constant.isplaying and the
        // static views does not carry over to the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // Example: grants of [granted, denied] give a record flag of true and a write flag
                // of false, so the activity finishes. A result array shorter than two leaves the
                // write flag false, which also finishes it; either denial closes the activity.
                permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                permissionToWriteAccepted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        if (!permissionToRecordAccepted) super.finish();
        if (!permissionToWriteAccepted) super.finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer icon into line with the drawer's open or closed state once the
        // activity has finished restoring.
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back works in three steps. An open player panel collapses first; otherwise a single
        // fragment pushed by CreateFragment is popped and its container hidden. At any other back
        // stack depth the home screen is started, which leaves this activity running rather than
        // finishing it.
        if (SLIDER_VALUE == 1) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            SLIDER_VALUE = 0;
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            SetFrameVisible(false);
            getSupportFragmentManager().popBackStack();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes orientation and size changes to the drawer toggle so its icon stays in sync.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        lv_drawer = (ListView) findViewById(R.id.lv_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);

        relative = (FrameLayout) findViewById(R.id.relative);
        // Player panel views are looked up inside relative, the panel's frame, rather than the
        // whole layout.
        tv_radio_station_name = (TextView) relative.findViewById(R.id.tv_radiostationname);

        tv_title = (TextView) relative.findViewById(R.id.tv_title);
        // A TextView only scrolls as a marquee while it is selected, so this lets a long title
        // scroll if its layout enables a marquee.
        tv_title.setSelected(true);

        iv_playpause = (ImageView) relative.findViewById(R.id.iv_playpause);
        iv_playpause_small = (ImageView) findViewById(R.id.iv_playpause_small);
        tv_title_small = (TextView) findViewById(R.id.tv_title_small);
        iv_station = (ImageView) relative.findViewById(R.id.iv_songimage);

        btnForward = (ImageView) relative.findViewById(R.id.btnForward);
        btnBackward = (ImageView) relative.findViewById(R.id.btnBackward);

        iv_fav = (ImageView) relative.findViewById(R.id.iv_fav);
        relative_chronometer = (RelativeLayout) findViewById(R.id.relative_chronometer);
        relative_duration = (RelativeLayout) findViewById(R.id.relative_duration);
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        iv_uparrow = (ImageView) findViewById(R.id.iv_up_arrow);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_sleep = (ImageView) findViewById(R.id.iv_sleep);
        iv_record = (ImageView) findViewById(R.id.iv_record);

        chronometer = (Chronometer) findViewById(R.id.chronometer);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        tv_start_time = (TextView) relative.findViewById(R.id.tv_current_time);
        tv_finish_time = (TextView) relative.findViewById(R.id.tv_total_time);

        seekBarSound = (SeekBar) relative.findViewById(R.id.seekbar);
        try {
            // Hardware volume keys on this screen change the music stream, the same stream the
            // seek bar drives.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // The bar's range is the music stream's own volume scale, so progress maps one-to-one
            // to a volume index; for example, a max of 15 gives steps 0 to 15.
            seekBarSound.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBarSound.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            seekBarSound.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                            // Flag 0 changes the volume without showing the system volume UI. This
                            // fires for key-driven changes from onKeyDown as well as for drags.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the bar one step, clamped to 0..max; for example, at max 15 and
        // progress 15, up stays at 15. setProgress triggers the listener from init, which applies
        // the volume, and the key is then still passed to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            seekBarSound.setProgress((seekBarSound.getProgress() + 1) > seekBarSound.getMax() ? seekBarSound.getMax()
                    : (seekBarSound.getProgress() + 1));
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            seekBarSound.setProgress((seekBarSound.getProgress() - 1) < 0 ? 0 : (seekBarSound.getProgress() - 1));
        }

        return super.onKeyDown(keyCode, event);
    }

    public void SetupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        // The title view is taken from the toolbar by reflection and restyled in size, colour and
        // padding.
        tv = getActionBarTextView();

        tv.setTextColor(getResources().getColor(R.color.my_app_color));
        tv.setTextSize(25);
        tv.setPadding(15, 0, 0, 5);
    }

    /**
     * Shows an exit confirmation. Yes clears the notification and ends the whole process, no only
     * closes the dialog, and tapping outside does not dismiss it.
     */
    public void Showdialoge() {
        final Dialog dialog = new Dialog(HomeActivityNew.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);

        RelativeLayout rel = (RelativeLayout) dialog.findViewById(R.id.relative);
        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);

        dialog.show();
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                clearNotification();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void SetupPager() {
        // Tab order follows the AddFragment calls: all, recent, cities, favourites, and then
        // recordings when that tab is enabled.
        pagerAdapter = new SectionsPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        pagerAdapter.AddFragment(new Fragment_genre(), getResources().getString(R.string.radio_all));
        pagerAdapter.AddFragment(new Fragment_Recent(), getResources().getString(R.string.radio_recent));
        pagerAdapter.AddFragment(new country_fragment(), getResources().getString(R.string.radio_cities));
        pagerAdapter.AddFragment(new Fragment_Favourite(), getResources().getString(R.string.radio_favorites));

        // Rec_Status acts as a switch: any value other than "false", compared case-insensitively,
        // adds the recordings tab. The record button checks the same string.
        if (!getResources().getString(R.string.Rec_Status).equalsIgnoreCase("false")) {
            pagerAdapter.AddFragment(new Fragment_Recording(), "Snimljeno");
        }

        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        // Opens on the tab at Constant.DEFAULT_POSITION, which must be below the tab count: four,
        // or five with recordings.
        pager.setCurrentItem(Constant.DEFAULT_POSITION);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.my_app_color));
        tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#fccb07"));

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the record and favourite buttons together.
     */
    public void SetRecordVisible(boolean bool) {
        if (bool) {
            iv_record.setVisibility(View.VISIBLE);
            iv_fav.setVisibility(View.VISIBLE);
        } else {
            iv_record.setVisibility(View.GONE);
            iv_fav.setVisibility(View.GONE);
        }
    }

    public void SetupDrawer() {
        // The toggle must exist before AddListener registers it with the drawer layout;
        // onPostCreate and onConfigurationChanged also use it.
        drawerToggle = setupDrawerToggle();

        AddListener();
        drawerAdapter = new DrawerAdapter(HomeActivityNew.this);
        lv_drawer.setAdapter(drawerAdapter);
        drawerAdapter.notifyDataSetChanged();
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    private void AddListener() {
        // The activity itself handles clicks for the drawer list and for each player button set
        // here; onClick dispatches on view id.
        drawerLayout.addDrawerListener(drawerToggle);
        lv_drawer.setOnItemClickListener(this);
        iv_playpause.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        iv_playpause_small.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_sleep.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnBackward.setOnClickListener(this);

        // An offset of 1 means fully expanded and 0 fully collapsed. In-between offsets change
        // neither the arrow nor SLIDER_VALUE, so it keeps the last end reached.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("offset", "onPanelSlide, offset " + slideOffset);

                if (slideOffset == 1) {
                    iv_uparrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                    SLIDER_VALUE = 1;
                }
                if (slideOffset == 0) {
                    iv_uparrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrow));
                    SLIDER_VALUE = 0;
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });
    }

    public void clearNotification() {
        // Cancels this app's notification with id 1; Showdialoge and onDestroy call this before
        // ending the process.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(1);
    }

    public void CreateFragment(Fragment fragment) {
        // The container is made visible before the fragment goes in, and the transaction is added
        // to the back stack so onBackPressed can pop it and hide the container again. The same
        // animation is used for enter and exit.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SetFrameVisible(true);
        fragmentTransaction.setCustomAnimations(R.anim.enter_transition, R.anim.enter_transition);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void SetFrameVisible(boolean bool) {
        if (bool) fragment_container.setVisibility(View.VISIBLE);
        else fragment_container.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Cases follow the order of entries in DrawerAdapter.Populate_List: home, add, rate, more
        // apps, settings, privacy. Reordering that list means changing these cases and the images
        // array too. Home only closes the drawer.
        switch (i) {
            case 0:
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;

            case 1:
                drawerLayout.closeDrawer(Gravity.LEFT);
                // My stations opens in the overlay container above the tabs, so back returns to
                // them.
                Fragment fragment = new Fragment_My_Stations();
                CreateFragment(fragment);
                break;

            case 2:
                drawerLayout.closeDrawer(Gravity.LEFT);
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Rate opens this app's own store page, built from its package name. The flags
                // keep the viewer out of history and in its own task; if no app accepts the
                // flagged intent, the same link is retried as a plain VIEW intent.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;

            case 3:
                drawerLayout.closeDrawer(Gravity.LEFT);
                // More apps, and privacy in case 5, follow the same open-and-retry pattern with
                // links taken from resources.
                uri = Uri.parse(getResources().getString(R.string.developer_play));
                goMarket = new Intent(Intent.ACTION_VIEW, uri);
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.developer_play))));
                }
                break;

            case 4:
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Settings opens as a separate activity; the download path it holds is read again
                // in onCreate.
                startActivity(new Intent(HomeActivityNew.this, SettingsActivity.class));
                break;

            case 5:
                drawerLayout.closeDrawer(Gravity.LEFT);
                uri = Uri.parse(getResources().getString(R.string.privacy_policy));
                goMarket = new Intent(Intent.ACTION_VIEW, uri);
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.privacy_policy))));
                }
                break;
        }
    }

    public void PlayNext() {
        // Only valid when a next station exists; callers rely on btnForward being enabled, which
        // SetList and this method turn off at the last index. For example, with three stations at
        // index 1, position becomes 2, which equals size - 1, so forward is disabled.
        position = position + 1;
        iv_playpause.setSelected(false);
        iv_playpause_small.setSelected(false);
        // Runs after position changes, so the favourite star reflects the new station.
        checkStationIsFav();

        tv_title.setText(list.get(position).getTitle());
        tv_radio_station_name.setText(list.get(position).getTitle());
        tv_title_small.setText(list.get(position).getTitle());

        // The new station's title, link and image are saved to MyPreference as the last one
        // played.
        MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getTitle());
        MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getLink());
        MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());

        // SetList restarts the services, initialises ExoService with the new link and starts
        // metadata for it, so the title set above may soon be replaced by stream titles.
        SetList(list, position);
        if (position == list.size() - 1) btnForward.setEnabled(false);
        // The art is loaded again only when the station has an image name; Constant.IMAGE keeps
        // the full image URL for other readers of Constant.
        if (list.get(position).getImage().length() > 0) {
            iv_station.setImageDrawable(null);
            Glide.with(HomeActivityNew.this).load(Constant.Radio_Image_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(iv_station);
            iv_background.setBackgroundResource(R.drawable.background_player);

            Constant.IMAGE = Constant.Radio_Image_URL + list.get(position).getImage();
        }

        // Moving forward leaves an earlier station, so back is enabled.
        btnBackward.setEnabled(true);
    }

    public void PlayPrevious() {
        // Mirror of PlayNext, valid only when position > 0, which btnBackward's enabled state
        // tracks. For example, from index 1 it moves to 0 and back is disabled.
        position = position - 1;
        iv_playpause.setSelected(false);
        iv_playpause_small.setSelected(false);

        tv_radio_station_name.setText(list.get(position).getTitle());
        tv_title_small.setText(list.get(position).getTitle());
        checkStationIsFav();
        tv_title.setText(list.get(position).getTitle());

        MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getTitle());
        MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getLink());
        MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());

        SetList(list, position);
        if (position == 0) btnBackward.setEnabled(false);
        if (list.get(position).getImage().length() > 0) {
            iv_station.setImageDrawable(null);
            Glide.with(HomeActivityNew.this).load(Constant.Radio_Image_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(iv_station);
            iv_background.setBackgroundResource(R.drawable.background_player);

            Constant.IMAGE = Constant.Radio_Image_URL + list.get(position).getImage();
        } else {
            iv_station.setImageBitmap(null);
            iv_station.setImageDrawable(getResources().getDrawable(R.drawable.music_icon));
        }

        btnForward.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_playpause:
                // Selected means the paused look. When isplaying is true the buttons are selected
                // and play() then pauses; otherwise they are cleared and play() resumes. The panel
                // and mini buttons are kept in step.
                if (Constant.isplaying) {
                    iv_playpause.setSelected(true);
                    iv_playpause_small.setSelected(true);
                    play();
                } else {
                    iv_playpause.setSelected(false);
                    iv_playpause_small.setSelected(false);
                    play();
                }
                break;

            // The mini-player button behaves exactly like the panel one.
            case R.id.iv_playpause_small:
                if (Constant.isplaying) {
                    iv_playpause.setSelected(true);
                    iv_playpause_small.setSelected(true);
                    play();
                } else {
                    iv_playpause.setSelected(false);
                    iv_playpause_small.setSelected(false);
                    play();
                }
                break;

            case R.id.btnBackward:
                PlayPrevious();
                break;

            case R.id.btnForward:
                PlayNext();
                break;

            case R.id.iv_fav:
                // Toggles the station at position in the favourites store and sets the star to
                // match.
                if (FavouritePreference.getInstance(HomeActivityNew.this).isFavorite(list.get(position))) {
                    FavouritePreference.getInstance(HomeActivityNew.this).removeFavourite(HomeActivityNew.this, list.get(position));
                    iv_fav.setSelected(false);
                } else {
                    FavouritePreference.getInstance(HomeActivityNew.this).addToFavourite(HomeActivityNew.this, list.get(position));
                    iv_fav.setSelected(true);
                }
                break;

            case R.id.iv_share:
                // The share text is built from what the panel shows: the title line as the song
                // and the station name line as the station, followed by the package name.
                String station = tv_radio_station_name.getText().toString();
                String song = tv_title.getText().toString();
                String appname = getPackageName();
                String shareBody = " I am Listening to " + song + " on " + station;
                shareBody = shareBody + ".You too can listen by using this app: " + appname;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                break;

            case R.id.iv_sleep:
                Intent intent1 = new Intent(HomeActivityNew.this, TimerActivity.class);
                startActivity(intent1);
                break;

            case R.id.iv_record:
                // Recording needs Rec_Status to be anything but "false" and a stream that is
                // playing.
                if (getResources().getString(R.string.Rec_Status).equalsIgnoreCase("false")) {
                    Toast.makeText(this, "Recording not available in current version!", Toast.LENGTH_LONG).show();
                } else {
                    if (Constant.isplaying) {
                        // Starting sets Constant.isrecording before the task runs, because
                        // RecordTask's loops copy only while the flag is true; the chronometer is
                        // reset to count from now. The button is unselected while recording and
                        // selected once stopped.
                        if (!Constant.isrecording) {
                            Toast.makeText(HomeActivityNew.this, getResources().getString(R.string.recording_started), Toast.LENGTH_SHORT).show();

                            iv_record.setSelected(false);
                            Constant.isrecording = true;

                            chronometer.setVisibility(View.VISIBLE);
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.start();

                            new RecordTask().execute();
                        } else {
                            iv_record.setSelected(true);
                            chronometer.setVisibility(View.GONE);
                            chronometer.stop();
                            // Stopping clears the flag so RecordTask's read loop exits after its
                            // current read, and closing the streams ends a read that is still
                            // waiting.
                            Constant.isrecording = false;
                            try {
                                // null until the recording task has opened the streams; it then sees the stop itself
                                if (fileOutputStream != null) {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                    inputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (!Constant.isplaying) {
                            Toast.makeText(HomeActivityNew.this, getResources().getString(R.string.recording_not_playing), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    public String getCurrentTimeStamp() {
        // Hyphens stand in for the usual date and time separators, so the stamp can go into a file
        // name with no slashes or colons.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
        String currentTimeStamp = dateFormat.format(new Date()); // Find todays date

        return currentTimeStamp;
    }

    public void play() {
        // Toggles Constant.isplaying. Pausing calls ExoService's instance directly and only sends
        // the play action to the notification service again; resuming sends the play action to
        // both services, as StartService does.
        if (Constant.isplaying) {
            Constant.isplaying = false;
            ExoService.getInstance().pause();

            Intent intent = new Intent(HomeActivityNew.this, Notification_Serviceplay.class);
            intent.setAction(Constant.ACTION_PLAY_STICKING);
            startService(intent);
        } else {
            Constant.isplaying = true;
            Intent intent = new Intent(HomeActivityNew.this, ExoService.class);
            intent.setAction(Constant.ACTION_PLAY_STICKING);
            startService(intent);

            Intent notificationIntent = new Intent(HomeActivityNew.this, Notification_Serviceplay.class);
            notificationIntent.setAction(Constant.ACTION_PLAY_STICKING);
            startService(notificationIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Get action bar textview by reading the toolbar's title view through reflection.
     */
    private TextView getActionBarTextView() {
        TextView textView = null;

        // Reflection failures are swallowed, so null comes back if the toolbar class has no
        // mTitleTextView field.
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            textView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return textView;
    }

    /**
     * Shows or hides the panel's time row, relative_duration.
     */
    public void ShowSeekBar(boolean bool) {
        if (bool) {
            relative_duration.setVisibility(View.VISIBLE);
        } else {
            relative_duration.setVisibility(View.GONE);
        }
    }

    /**
     * Needs list to be set and position in range; the star's selected state follows
     * FavouritePreference.
     */
    private void checkStationIsFav() {
        if (FavouritePreference.getInstance(HomeActivityNew.this).isFavorite(list.get(position))) {
            iv_fav.setSelected(true);
        } else {
            iv_fav.setSelected(false);
        }
    }

    private void setAudioName() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Save Recording");
        alert.setMessage("Enter the recording name");

        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                File file = new File(Constant.DOWNLOAD_PATH);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String data = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Radio World/temp_radioW.mp3";
                if (new File(data).isFile()) {
                    new File(data).delete();
                }
            }
        });

        alert.show();
    }

    public void SetList(ArrayList<CurrentPlayListBean> list, int position) {
        // A null list is ignored and nothing changes.
        if (list != null) {
            this.list = list;
            this.position = position;

            // StartService runs first, setting Constant.isplaying and starting both services; then
            // ExoService is initialised with the new station's link.
            StartService();
            url = list.get(position).getLink();
            Log.e("url==", url);
            ExoService.initialize(getApplicationContext(), url);

            Glide.with(HomeActivityNew.this).load(Constant.Radio_Image_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(iv_station);
            iv_background.setBackgroundResource(R.drawable.background_player);

            // Constant.IMAGE holds the full art URL: the image base plus the station's image name.
            Constant.IMAGE = Constant.Radio_Image_URL + list.get(position).getImage();

            // Stream-title updates for this URL drive the panel title and Constant.ARTIST and
            // ALBUM.
            SetMetaData(url);

            // Skip buttons follow the index. One station disables both; otherwise index 0 disables
            // back and the last index disables forward. For example, with four stations, index 0
            // turns back off, index 3 turns forward off, and 1 or 2 leave both on.
            if (list.size() == 1) {
                btnForward.setEnabled(false);
                btnBackward.setEnabled(false);
            } else {
                btnBackward.setEnabled(true);
                btnForward.setEnabled(true);
                if (position == 0) btnBackward.setEnabled(false);
                else if (position == list.size() - 1) btnForward.setEnabled(false);
                else {
                    btnBackward.setEnabled(true);
                    btnForward.setEnabled(true);
                }
            }

            checkStationIsFav();
            // RecordTask reads Constant.STATION_TITLE to name the recording file.
            Constant.STATION_TITLE = list.get(position).getTitle();

            tv_title.setText(list.get(position).getTitle());
            tv_radio_station_name.setText(list.get(position).getTitle());
            tv_title_small.setText(list.get(position).getTitle());
        }
    }

    public void StartService() {
        Constant.isplaying = true;
        Intent intent = new Intent(getApplicationContext(), ExoService.class);
        intent.setAction(Constant.ACTION_PLAY_STICKING);
        startService(intent);

        Intent notificationIntent = new Intent(getApplicationContext(), Notification_Serviceplay.class);
        notificationIntent.setAction(Constant.ACTION_PLAY_STICKING);
        startService(notificationIntent);

        // Selected false is the playing look, matching isplaying being set to true above.
        iv_playpause.setSelected(false);
        iv_playpause_small.setSelected(false);
    }

    private void SetMetaData(String url) {
        Uri uri = Uri.parse(url);
        OnNewMetadataListener onNewMetadataListener = new OnNewMetadataListener() {
            @Override
            public void onNewStreamTitle(String oldTitle, String newTitle) {
                // Each new stream title first clears ARTIST and ALBUM, so an older song's names
                // are not reused when a recording is named.
                Constant.ARTIST = "";
                Constant.ALBUM = "";

                Log.d("title2", newTitle);
                String songTitle = "";

                // Web addresses, each with one trailing whitespace character, are removed and the
                // "StreamUrl=" label is dropped. For example, "Band-Tune StreamUrl=" followed by
                // an address becomes "Band-Tune ".
                if (newTitle.contains("http")) {
                    songTitle = newTitle.replaceAll("https?://\\S+\\s?", "");
                    Log.d("title", songTitle);

                    if (songTitle.contains("StreamUrl=")) {
                        songTitle = songTitle.replace("StreamUrl=", "");
                        Log.d("title1", songTitle);
                    }
                } else {
                    songTitle = newTitle;
                    if (songTitle.contains("StreamUrl=")) {
                        songTitle = songTitle.replace("StreamUrl=", "");
                    }
                }
                // While paused the title is left alone. While playing, the notification service
                // gets the play action again, and a title with a hyphen is split at the first one:
                // "Band-Tune " gives artist "Band", album "Tune " and shows "Tune  Band". Without
                // a hyphen the station title is shown.
                if (Constant.isplaying) {
                    Intent notificationIntent = new Intent(HomeActivityNew.this, Notification_Serviceplay.class);
                    notificationIntent.setAction(Constant.ACTION_PLAY_STICKING);
                    startService(notificationIntent);

                    if (songTitle.contains("-")) {
                        String artistText = songTitle.substring(0, songTitle.indexOf('-'));
                        String albumText = songTitle.substring(songTitle.indexOf('-') + 1, songTitle.length());

                        Constant.ARTIST = artistText;
                        Constant.ALBUM = albumText;

                        tv_title.setText(albumText + " " + artistText);
                    } else tv_title.setText(list.get(position).getTitle());
                }
            }

            @Override
            public void onNewHeaders(String url, List<String> genre, List<String> name, List<String> description, List<String> logo, List<String> headers) {
            }
        };

        // The metadata reader is one shared instance, pointed at the new URI each time; the user
        // agent comes from ExoPlayer's helper.
        AudiostreamMetadataManager.getInstance()
                .setUri(uri)
                .setOnNewMetadataListener(onNewMetadataListener)
                .setUserAgent(Util.getUserAgent(HomeActivityNew.this, "PlayerActivity"))
                .start();
    }

    private void AlbumArtParsing(String artistName, String albumName) throws UnsupportedEncodingException {
        artistName = artistName.trim();
        albumName = albumName.trim();
        artistName = URLEncoder.encode(artistName, "UTF-8");
        albumName = URLEncoder.encode(albumName, "UTF-8");

        String lastFmAlbumArt = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=" + Constant.LAST_FM_KEY_NEW + "&artist=" + artistName + "&format=json";
        System.out.println("---apiUrl----" + lastFmAlbumArt);
        Log.d("apiUrl", lastFmAlbumArt);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(lastFmAlbumArt, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                System.out.println("----response album art----" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String artistJson = jsonObject.getString("artist");
                    JSONObject jsonObject1 = new JSONObject(artistJson);
                    String imagesJson = jsonObject1.getString("image");
                    JSONArray jsonArray1 = new JSONArray(imagesJson);
                    String image = jsonArray1.getJSONObject(4).getString("#text");
                    if (!image.isEmpty()) {
                        list.get(position).setImage(image);
                        Glide.with(HomeActivityNew.this).load(image).placeholder(R.drawable.app_icon_grey).into(iv_station);
                        Constant.IMAGE = image;

                        Intent notificationIntent = new Intent(HomeActivityNew.this, Notification_Serviceplay.class);
                        notificationIntent.setAction(Constant.ACTION_PLAY_STICKING);
                        startService(notificationIntent);

                        System.out.println("----response album art----" + image);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Backs the drawer list with six fixed entries. images runs parallel to the strings added in
     * Populate_List, so both must keep the same order and length, and onItemClick's cases follow
     * that order.
     */
    public class DrawerAdapter extends BaseAdapter {
        Context context;
        List<String> list;
        LayoutInflater inflater;
        int[] images = {
                R.drawable.home,
                R.drawable.chat, R.drawable.stars,
                R.drawable.playstore, R.drawable.settings,
                R.drawable.policy};

        public DrawerAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            Populate_List();
        }

        public void Populate_List() {
            list = new ArrayList<>();
            list.clear();
            list.add(getResources().getString(R.string.menu_home));
            list.add(getResources().getString(R.string.menu_add));
            list.add(getResources().getString(R.string.menu_rate));
            list.add(getResources().getString(R.string.menu_more_apps));
            list.add(getResources().getString(R.string.menu_settings));
            list.add(getResources().getString(R.string.menu_privacy));
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position is its own view type, so the list hands a recycled row back only for the
         * same position.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new row is inflated and its views cached in a holder stored as the tag; a recycled
            // row reuses that holder.
            if (null == row) {
                row = inflater.inflate(R.layout.drawer_list_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.tv_item = (TextView) row.findViewById(R.id.tv_item);
                viewHolder.iv_item = (ImageView) row.findViewById(R.id.iv_item);

                row.setTag(viewHolder);
            } else viewHolder = (ViewHolder) row.getTag();

            viewHolder.tv_item.setText(list.get(position));
            // images[position] must exist for each list index.
            viewHolder.iv_item.setImageDrawable(getResources().getDrawable(images[position]));
            return row;
        }

        public class ViewHolder {
            TextView tv_item;
            ImageView iv_item;
        }
    }

    class RunnableParam implements Runnable {
        Object param;

        RunnableParam(Object b) {
            // store constructor arguments in data members
            param = b;

        }

        @Override
        public void run() {
        }
    }

    /**
     * Copies the station's raw stream bytes to a file on a background thread while
     * Constant.isrecording is true, then reports the path.
     */
    class RecordTask extends AsyncTask<Void, Void, StringBuilder> {
        @Override
        protected StringBuilder doInBackground(Void... params) {
            StringBuilder outfile = new StringBuilder();
            try {
                File path = new File(Constant.DOWNLOAD_PATH);
                // mkdir creates only the last folder, so the parent of DOWNLOAD_PATH must already
                // exist.
                if (!path.exists()) {
                    path.mkdir();
                }

                outfile.append(path);
                Log.d("Test", "'" + Constant.ALBUM + " " + Constant.ARTIST + "'");
                // When no song info is known, the name is the station title plus a time stamp.
                // ALBUM and ARTIST both empty give " ", length 1, and one single-character value
                // gives length 2. Otherwise station, album and artist form the name with no time
                // stamp.
                if ((Constant.ALBUM + " " + Constant.ARTIST).length() < 3) {
                    //album and artist are not available
                    outfile.append("/" + fileNamePart(Constant.STATION_TITLE) + " - " + getCurrentTimeStamp() + ".mp3");

                } else {
                    // available
                    outfile.append("/" + fileNamePart(Constant.STATION_TITLE + " " + Constant.ALBUM + " " + Constant.ARTIST) + ".mp3");

                }
                String path1 = outfile.toString();

                // A second connection is opened to the same URL, separate from the player's, and
                // its bytes are written as they arrive.
                URL url1 = new URL(url);
                inputStream = url1.openStream();

                Log.d("TAG_ofcurrentdata", "url.openStream()");

                fileOutputStream = new FileOutputStream(path1);
                Log.d("TAG_ofcurrentdata", "FileOutputStream: " + path1);
                // Runs until the stream ends or recording is stopped
                int count = 0;
                // The inner loop copies up to 256 bytes per read until the stream ends or the flag
                // is cleared; the outer loop then stops too, since count is -1 or the flag is
                // false.
                while (count != -1 && Constant.isrecording) {
                    long currentPosition = ExoService.exoPlayer.getBufferedPosition();
                    byte data[] = new byte[256];
                    Log.d("buffer.print", data + "");
                    while (Constant.isrecording && (count = inputStream.read(data)) != -1) {
                        fileOutputStream.write(data, 0, count);
                    }
                }
            } catch (Exception e) {
            } finally {
                // Any failure, including the read error raised when the UI thread closes the input
                // stream, ends the copy quietly, and both streams are closed here whatever
                // happened.
                try {
                    if (inputStream != null) inputStream.close();
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The path is returned even when the copy failed.
            return outfile;
        }

        private String fileNamePart(String value) {
            // Slashes and backslashes become underscores so a title cannot add folders to the
            // path; String.valueOf turns a null title into "null".
            return String.valueOf(value).replace('/', '_').replace('\\', '_');
        }

        @Override
        protected void onPostExecute(StringBuilder param) {
            super.onPostExecute(param);
            // The finished path is shown, and a media scan request adds the file to the device's
            // media library.
            Toast.makeText(HomeActivityNew.this, getResources().getString(R.string.recording_done) + param, Toast.LENGTH_LONG).show();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(String.valueOf(param)))));
        }
    }

    public class Cross_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----cross Event-----");
            // Closing from the notification first collapses system dialogs such as the
            // notification shade, then stops both services.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            Intent intent1 = new Intent(HomeActivityNew.this.getApplicationContext(), ExoService.class);
            intent1.setAction(Constant.ACTION_PAUSE_STICKING);
            stopService(intent1);

            Intent notificationIntent = new Intent(HomeActivityNew.this.getApplicationContext(), Notification_Serviceplay.class);
            notificationIntent.setAction(Constant.ACTION_PAUSE_STICKING);
            stopService(notificationIntent);

            // In either branch playback ends up marked off and both buttons show the paused look;
            // the player is paused only if it was playing.
            if (Constant.isplaying) {
                Constant.isplaying = false;

                ExoService.getInstance().pause();
                iv_playpause.setSelected(true);
                iv_playpause_small.setSelected(true);
            } else {
                Constant.isplaying = false;
                iv_playpause.setSelected(true);
                iv_playpause_small.setSelected(true);
            }
        }
    }

    private class PlayPause_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same toggle as play(), plus the button states, since this press comes from the
            // notification rather than the panel.
            if (Constant.isplaying) {
                ExoService.getInstance().pause();
                Constant.isplaying = false;
                iv_playpause.setSelected(true);
                iv_playpause_small.setSelected(true);

                Intent notificationIntent = new Intent(getApplicationContext(), Notification_Serviceplay.class);
                notificationIntent.setAction(Constant.ACTION_PLAY_STICKING);
                startService(notificationIntent);
            } else {
                iv_playpause.setSelected(false);
                iv_playpause_small.setSelected(false);

                Constant.isplaying = true;
                Intent intent2 = new Intent(getApplicationContext(), ExoService.class);
                intent2.setAction(Constant.ACTION_PLAY_STICKING);
                startService(intent2);

                Intent notificationIntent = new Intent(getApplicationContext(), Notification_Serviceplay.class);
                notificationIntent.setAction(Constant.ACTION_PLAY_STICKING);
                startService(notificationIntent);
            }
        }
    }

    private class Forward_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the notification's arrows keep to the player's bounds
            if (btnForward.isEnabled()) PlayNext();
        }
    }

    private class Previous_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Like the forward receiver, it moves only when a previous station exists.
            if (btnBackward.isEnabled()) PlayPrevious();
        }
    }
}
