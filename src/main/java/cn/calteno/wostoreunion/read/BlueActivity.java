/*
 * Activity that only runs the base onCreate and sets no content or state.
 */
package cn.calteno.wostoreunion.read;

import android.app.Activity;
import android.os.Bundle;

public class BlueActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
