/*
 * Gives every screen shared helpers: the display size captured in onCreate, a one-shot alert
 * dialog, a reused progress dialog and a toolbar with a back arrow. Subclasses call super.onCreate
 * first, so mScreenPoint is filled before they use it. showProgress and hideProgress are paired
 * around network calls, and both show methods skip showing when the activity is finishing.
 */
package cn.calteno.wostoreunion.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import cn.calteno.wostoreunion.R;

public class BaseActivity extends AppCompatActivity {
    private AlertDialog alertDialog;
    /**
     * Display width and height in pixels, read once in onCreate.
     */
    protected Point mScreenPoint;
    /**
     * Created lazily on the first showProgress and then reused, so each call replaces its title
     * and message.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScreenPoint = new Point();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(mScreenPoint);
    }

    //Base_Fuetures
    public void showDialog(String title,String msg) {
        AlertDialog.Builder bullder = new AlertDialog.Builder(this);
        bullder.setTitle(title);
        bullder.setMessage(msg);
        alertDialog = bullder.create();
        // The dialog is still built, but it is not shown when the activity is finishing.
        if (this != null && !this.isFinishing()) {
            alertDialog.show();

        }
    }

    public void showProgress(String title, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        if (this != null && !BaseActivity.this.isFinishing()) {
            progressDialog.show();

        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            // Does nothing if showProgress was never called.
            progressDialog.dismiss();
        }
    }
    /**
     * On Lollipop and later releaseInstance is used whatever maybeFinish is; on older versions the
     * activity finishes only when maybeFinish is true. Any exception is logged and swallowed.
     */
    public void clean(boolean maybeFinish){
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                releaseInstance();;
            }else{
                if(maybeFinish) finish();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Makes the layout's toolbar the action bar, with the title and a back arrow.
     */
    protected void initBackToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns the same fixed name for every subclass that does not override it.
     */
    public String getActivityName(){
        return "BaseActivity";
    }
}
