/*
 * Shows the app name with the installed version name below it, under a back toolbar.
 */
package cn.calteno.wostoreunion.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.calteno.wostoreunion.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initBackToolbar("关于我们");
        // Stays empty when the package info can't be read, so the text then ends right after the
        // version label.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + "\n版本 " + version);
    }
}
