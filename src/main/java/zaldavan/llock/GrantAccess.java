/*
 * Activity that explains notification access is needed. Its grant button opens the system screen
 * where the user enables notification listeners.
 */
package zaldavan.llock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Says that notification access is needed and opens the system's notification-access settings.
 */
public class GrantAccess extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_access);
        findViewById(R.id.grant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is written as a literal string; startActivity awaits no result, so
                // this screen learns nothing of whether access was then granted.
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        });
    }
}
