/*
 * Builds a list of installed applications and, on a tap, appends the tapped row's getDesc value to
 * a numbered list in the "zaldavan.llock" preferences. onCreate fills rowItems and the adapter
 * once, and onListItemClick reads rows back through that same adapter, so a row's position indexes
 * straight into rowItems. Entries live under the string keys "1", "2" and so on, and "blackListN"
 * holds the highest number in use; ClearBlacklist walks the same layout.
 */
package zaldavan.llock;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every installed app so one can be tapped and added to the blacklist kept in the
 * "zaldavan.llock" preferences.
 */
public class BlacklistChooser extends ListActivity {
    ArrayList<String> list=new ArrayList<String>();
    SharedPreferences prefs;
    SharedPreferences getPrefs;
    Drawable iconf;
    String pac;
    NotificationAdapter2 adapter;
    List<RowItem2> rowItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_blacklist_chooser);
        prefs = getSharedPreferences("zaldavan.llock",
                Context.MODE_PRIVATE);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());//get prefs

        rowItems = new ArrayList<RowItem2>();

        // GET_META_DATA makes the package manager include each app's meta-data; the loop below
        // uses only the icon, label and package name.
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA); //get a list of installed apps.
        for(ApplicationInfo packageInfo : packages) {

            // An app whose icon lookup throws is skipped entirely, so rowItems and list stay the
            // same length and in the same order.
            try {
                iconf = getPackageManager().getApplicationIcon(packageInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            final RowItem2 item = new RowItem2(iconf, packageInfo.loadLabel(getPackageManager()).toString(),packageInfo.packageName,"",lockscreen.pac,lockscreen.id,lockscreen.tag);
            rowItems.add(item);
            list.add(packageInfo.packageName);
            adapter = new NotificationAdapter2(this,
                    R.layout.single_notification, rowItems);
        }
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        RowItem2 obj = adapter.getItem(position);
        String blacklistPac = obj.getDesc();
        Toast.makeText(this, "" + blacklistPac, Toast.LENGTH_LONG).show();

            // The append reads the current count, stores count+1, then writes the entry under that
            // number as a string key. With a count of 0, the entry lands under key "1"; each
            // commit writes synchronously before the next read.
            int org = prefs.getInt("blackListN", 0);
            int number = org + 1;
            prefs.edit().putInt("blackListN", number).commit();
            String Number = String.valueOf(number);
            prefs.edit().putString(Number, blacklistPac).commit();

        int org2 = prefs.getInt("blackListN", 0);
        int number2 = org2 + 1;
        prefs.edit().putInt("blackListN", number2).commit();
        String Number2 = String.valueOf(number2);
        prefs.edit().putString(Number2, blacklistPac).commit();
    }

}
