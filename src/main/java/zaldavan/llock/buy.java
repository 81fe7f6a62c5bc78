/*
 * Premium screen whose button asks Store for the "premium" purchase. It keeps the answer in the
 * static key flag and toasts whether the purchase went through. prefs reads that flag to enable
 * the blacklist entry.
 */
package zaldavan.llock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import billing.Store;

/**
 * The premium screen. key is the premium flag, false unless the store confirms a purchase.
 */
public class buy extends Activity {
    /**
     * Lives only in memory: a new process starts at false until this screen stores a purchase
     * result.
     */
    public static Boolean key = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase result replaces key either way, so a failed purchase leaves it
                // false.
                key = Store.purchase(buy.this, "premium");
                Toast.makeText(buy.this, key ? R.string.purchased : R.string.not_purchased, Toast.LENGTH_LONG).show();
            }
        });
    }
}
