/*
 * Lets the user draw an unlock pattern on a PasswordGrid. When the pattern is complete, it shows a
 * confirmation toast, saves the pattern string under "patternPassword" in the default
 * SharedPreferences and opens the prefs activity.
 */
package zaldavan.llock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.asghonim.salp.OnPasswordCompleteListener;
import com.asghonim.salp.PasswordGrid;

public class patternSet extends Activity implements OnPasswordCompleteListener{
    SharedPreferences getPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_set);
        PasswordGrid mGrid = (PasswordGrid) findViewById(R.id.password_grid);
        mGrid.setListener(this);
        getPrefs= PreferenceManager.getDefaultSharedPreferences(this);
    }
    @Override
    public void onPasswordComplete(String psswd) {
        Toast.makeText(this, getString(R.string.pattern_set),
                Toast.LENGTH_LONG).show();
        // apply() writes in the background. The grid's string is stored as given, replacing any
        // earlier pattern.
        getPrefs.edit().putString("patternPassword",psswd).apply();
        Intent openApp=new Intent(this, prefs.class);
        // prefs is started on top of this activity.
        startActivity(openApp);
    }
}
