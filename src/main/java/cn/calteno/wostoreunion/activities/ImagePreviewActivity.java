/*
 * Fills the whole screen with a single image view built in code, with no layout file.
 */
package cn.calteno.wostoreunion.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture at the file path in the "url" extra.
 */
public class ImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // decodeFile yields null for a missing or unreadable file, which leaves the view blank.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("url")));
        setContentView(imageView);
    }
}
