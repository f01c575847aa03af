/*
 * Lets the user pick a sleep-timer length. The sleep_minutes integer array becomes "N min" labels
 * in a list. A tap on row i saves minutes[i] through AdPreference, schedules a broadcast of
 * Constant.RECEIVER_NOTI_CROSS after that many minutes, shows a confirmation toast and closes the
 * screen.
 */
package com.belnolix.allooradios.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belnolix.allooradios.Preferences.AdPreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class TimerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    ListView lv_minutes;
    /**
     * Kept so a clicked row maps back to its value, since the labels are built in the same order
     * and list position i matches minutes[i].
     */
    int[] minutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        minutes = getResources().getIntArray(R.array.sleep_minutes);
        List<String> list = new ArrayList<>();
        for (int min : minutes) {
            list.add(min + " min");
        }
        lv_minutes = (ListView) findViewById(R.id.lv_minutes);
        lv_minutes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list));
        lv_minutes.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        AdPreference.getInstance(this).save_time(minutes[i]);

        // when the time has passed, playback stops as the notification's close button stops it
        Intent crossIntent = new Intent(Constant.RECEIVER_NOTI_CROSS);
        // The fixed request code 2000 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
        // every tap, so AlarmManager replaces any earlier timer instead of adding a second one.
        PendingIntent pcrossIntent = PendingIntent.getBroadcast(getApplicationContext(), 2000, crossIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Delay in milliseconds on the elapsed-time clock, which counts time asleep and wakes the
        // device; for example, 15 minutes gives 15 * 60 * 1000 = 900000 ms, with the last
        // multiplication done in long.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + minutes[i] * 60 * 1000L, pcrossIntent);

        Toast.makeText(this, getResources().getString(R.string.timer_set, minutes[i]), Toast.LENGTH_SHORT).show();
        // Closes the picker once the timer is set.
        finish();
    }
}
