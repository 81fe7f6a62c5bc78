/*
 * Resets the numbered blacklist in the "zaldavan.llock" preferences when the clear button is
 * tapped: each numbered entry is overwritten, the "blackListN" count goes back to 0 and "no" is
 * set to 1.
 */
package zaldavan.llock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class ClearBlacklist extends Activity {
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_blacklist);

        Button clear = (Button) findViewById(R.id.clear);

        prefs = getSharedPreferences("zaldavan.llock",
                Context.MODE_PRIVATE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int org = prefs.getInt("blackListN" , 0);

                // The loop runs org+1 times over keys "1" to org+1, one past the count; with
                // blackListN at 3, it overwrites keys 1, 2, 3 and 4.
                for (int i = 0; i <= org; i++) {

                    String key = String.valueOf(i + 1);
                    prefs.edit().putString(key, "").commit();


                }
                Toast.makeText(getApplicationContext(), getString(R.string.blacklist_cleared),
                        Toast.LENGTH_LONG).show();
                prefs.edit().putInt("blackListN", 0).commit();
                prefs.edit().putInt("no", 1).commit();

            }

        });



    }

}
