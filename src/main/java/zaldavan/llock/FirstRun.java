/*
 * Launcher activity that pages through two first-run screens. Page 0 is a FirstRunFragment3 given
 * the preview text, and the other page a FirstRunFragment4 given the swipe text.
 */
package zaldavan.llock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The launcher: the first-run pages.
 */
public class FirstRun extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_run);
        ViewPager pager = (ViewPager) findViewById(R.id.firstRunPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount fixes positions to 0 and 1, so the fall-through return below serves
                // only position 1.
                if (position == 0)
                    return FirstRunFragment3.newInstance(getString(R.string.first_run_preview));
                return FirstRunFragment4.newInstance(getString(R.string.first_run_swipe));
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
