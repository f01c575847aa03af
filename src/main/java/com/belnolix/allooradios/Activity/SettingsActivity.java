/*
 * Shows and changes where recordings are stored. On create, the radio group shows the saved
 * storage choice and the text view shows Constant.DOWNLOAD_PATH. Each later change saves
 * "external" or "internal" through FavouritePreference, recomputes the path with GetDownloadPath
 * and writes it back into the shared static Constant.DOWNLOAD_PATH. GetDownloadPath is static and
 * needs only a Context.
 */
package com.belnolix.allooradios.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnolix.allooradios.Preferences.FavouritePreference;
import com.belnolix.allooradios.R;
import com.belnolix.allooradios.constant.Constant;

import java.io.File;

public class SettingsActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    RadioGroup rg_storage;
    TextView tv_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        rg_storage = (RadioGroup) findViewById(R.id.rg_storage);
        tv_path = (TextView) findViewById(R.id.tv_path);

        // Any saved value other than "external" selects the internal button.
        if (FavouritePreference.getInstance(this).GetSavedStoragePref().equals("external")) {
            rg_storage.check(R.id.rb_external);
        } else {
            rg_storage.check(R.id.rb_internal);
        }
        tv_path.setText(Constant.DOWNLOAD_PATH);
        // The listener is registered only after the initial check, so restoring the saved choice
        // does not fire onCheckedChanged and save it again.
        rg_storage.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.rb_external) {
            FavouritePreference.getInstance(this).SaveStoragePref("external");
        } else {
            FavouritePreference.getInstance(this).SaveStoragePref("internal");
        }
        // The path is recomputed after saving, because GetDownloadPath reads the preference just
        // written.
        Constant.DOWNLOAD_PATH = GetDownloadPath(this);
        tv_path.setText(Constant.DOWNLOAD_PATH);
    }

    // the recordings folder in the storage chosen in the settings
    public static String GetDownloadPath(Context context) {
        File storage;
        if (FavouritePreference.getInstance(context).GetSavedStoragePref().equals("external")) {
            storage = Environment.getExternalStorageDirectory();
        } else {
            storage = context.getFilesDir();
        }
        // Appends the app_name string as a folder: internal storage gives <files dir>/<app name>.
        // The folder itself is not created here.
        return new File(storage, context.getResources().getString(R.string.app_name)).getAbsolutePath();
    }
}
