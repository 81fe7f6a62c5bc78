/*
 * Lists installed applications sorted by display label and saves the tapped row's getDesc value
 * under "CameraPac" in the "zaldavan.llock" preferences. CentralCompositeFragment reads that key
 * to launch a camera from the right-hand page. onCreate fills rowItems and the adapter;
 * onListItemClick reads the row back through that adapter, stores it and finishes, returning to
 * whatever started this list.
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
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseCamera extends ListActivity {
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


        setContentView(R.layout.activity_choose_camera);
        prefs = getSharedPreferences("zaldavan.llock",
                Context.MODE_PRIVATE);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());//get prefs

        rowItems = new ArrayList<RowItem2>();


        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // DisplayNameComparator orders by each app's loaded label, so rows appear sorted by the
        // names users see rather than in package manager order.
        Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));
        for(ApplicationInfo packageInfo : packages) {

            // Apps whose icon lookup fails are skipped, which keeps rowItems and list aligned by
            // index.
            try {
                iconf = getPackageManager().getApplicationIcon(packageInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            final RowItem2 item = new RowItem2(iconf, packageInfo.loadLabel(getPackageManager()).toString(),packageInfo.packageName,"",lockscreen.pac,lockscreen.id,lockscreen.tag);
            rowItems.add(item);
            list.add(packageInfo.packageName);
            adapter = new NotificationAdapter2(this,
                    R.layout.single_notification_black, rowItems);
        }
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        RowItem2 obj = adapter.getItem(position);
        Log.i("tag", "package name:" + obj.getPac() );

        // commit writes synchronously, so the choice is stored before finish() closes the list.
        prefs.edit().putString("CameraPac", obj.getDesc()).commit();
        Toast.makeText(this, "LockScreen Swipe set to: " + obj.getTitle(), Toast.LENGTH_LONG).show();



        getPackageManager().getLaunchIntentForPackage("zaldavan.llock");
        overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
        finish();
    }

}
