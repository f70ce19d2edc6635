/*
 * Fills a plain list screen with the product list another screen keeps in a static field, under a
 * back toolbar.
 */
package cn.calteno.wostoreunion.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.calteno.wostoreunion.R;

/**
 * Shows the products the outlet offers: the broadband products of the broadband registration.
 */
public class RecommendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initBackToolbar("产品推荐");
        ListView listView = findViewById(R.id.listView);
        // Each row shows an element's toString in the platform's one-line layout, taken from
        // whatever that field holds when the screen opens.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CertificationActivity_lan.mWlanProducts));
    }
}
