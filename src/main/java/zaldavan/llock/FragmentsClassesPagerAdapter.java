/*
 * Pager adapter that creates each page by reflection from a list of Fragment classes. The list's
 * size and order decide the page count and which class fills each position.
 */
package zaldavan.llock;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Page i is an instance of class i.
 */
public class FragmentsClassesPagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private final ArrayList<Class<? extends Fragment>> mPages;

    public FragmentsClassesPagerAdapter(FragmentManager fm, Context context, ArrayList<Class<? extends Fragment>> pages) {
        super(fm);
        mContext = context;
        // The list is held as given, not copied; getItem and getCount read it on every call.
        mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate builds the class through its public no-argument constructor, so
        // every listed class needs one.
        return Fragment.instantiate(mContext, mPages.get(position).getName());
    }

    @Override
    public int getCount() {
        return mPages.size();
    }
}
