/*
 * Shows the lock screen as a three-page horizontal ViewPager that starts on the middle
 * CentralFragment and reacts to paging. onCreateView sets getPrefs before findViews, initViews and
 * populateHozizontalPager build the pages, because the page set depends on the pattern setting. A
 * page transformer animates pages and records side-page visibility in the static cameraSize. The
 * change listener launches the chosen camera or the dialer and broadcasts scroll progress locally.
 */
package zaldavan.llock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.github.homelocker.lib.HomeKeyLocker;

import java.util.ArrayList;

/*
 * Main Fragment MainAcitvity. This fragment is the central point for the horizontal lookscreen
 *  The fragment extends the fragment class located in the app compatibility library
 */

public class CentralCompositeFragment extends Fragment{
    // Interface used to pass data from the CentralComposite fragment
    public interface OnDataPass {
        void  onDataPass(Float position);
    }

    public static float cameraSize;
    View v;
    View x;
    SharedPreferences getPrefs;
    private ViewPager mHorizontalPager;
    Boolean patternEnabled;
    protected Boolean pinEnabled;
    protected LinearLayout pinLayout;
    OnDataPass dataPasser;
    private int mCentralPageIndex = 0;
    /**
     * Records which signal went to lockscreen.onDataPass last, so 2.0 and 1.0 are each sent once
     * per crossing of cameraSize through zero, not on every frame.
     */
    Boolean inflateCamera = false;
    /**
     * Set only by the camera branch of onPageSelected and not cleared in this class; while it is
     * true, the dialer branch is skipped.
     */
    Boolean dirtyFix = false;


    SharedPreferences prefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //The view itself is deflated/inflated orginally here
        v = inflater.inflate(R.layout.fragment_central_composite, container, false);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());//get prefs
        findViews(v);

        ViewPager pager = (ViewPager) v.findViewById(R.id.fragment_composite_central_pager);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                Boolean animate = getPrefs.getBoolean("vAnimate",false);
                if (animate){
                    // Maps the page offset to visibility: position 0 (centred) gives 1 and
                    // position ±1 gives 0. For example, position -0.25 gives 0.75, which yields
                    // scale 0.875 and a 7.5 degree Y rotation below.
                    float normalizedposition = Math.abs(Math.abs(position) - 1);
                    page.setAlpha(normalizedposition);


                    page.setScaleX(normalizedposition / 2 + 0.5f);
                    page.setScaleY(normalizedposition / 2 + 0.5f);


                    page.setRotationY(-30f * position);
                }
                //camera size

                float normalizedposition = Math.abs(Math.abs(position) - 1);
                cameraSize = normalizedposition;
                lockscreen lockScreen =  new lockscreen();
                Log.i("transform", position + "  " + inflateCamera);
                if(cameraSize > 0 && !inflateCamera) {
                    lockScreen.onDataPass( 2.0f);
                    inflateCamera = true;
                }

                if (cameraSize <= 0 && inflateCamera) {
                    lockScreen.onDataPass( 1.0f);
                    inflateCamera = false;
                }
            }
        });

        return v;
    }

    /*
     * Find and wire up all views
       */

    private void findViews(View fragmentView) {
        mHorizontalPager = (ViewPager) fragmentView.findViewById(R.id.fragment_composite_central_pager);

        initViews();
    }

    /*
  * Initialize all views
     */
    private void initViews() {
        populateHozizontalPager();
        // The start page is set before the listener is attached, so the initial jump to the centre
        // does not run onPageSelected.
        mHorizontalPager.setCurrentItem(mCentralPageIndex);
        mHorizontalPager.setOnPageChangeListener(mPagerChangeListener);

    }

    /*
  *find the number of lock screens we want to display
     */
    private void populateHozizontalPager() {
        ArrayList<Class<? extends Fragment>> pages = new ArrayList<Class<? extends Fragment>>();
        patternEnabled = getPrefs.getBoolean("patternSecurity", false);


        if(patternEnabled){
            pages.add(PatternFragment.class);
            pages.add(CentralFragment.class);
            pages.add(PatternFragment.class);
        }

        if(!patternEnabled){
            pages.add(LeftFragment.class);
            pages.add(CentralFragment.class);
            pages.add(RightFragment.class);

        }
        // Both page layouts put CentralFragment in the middle, so this is 1 and initViews opens
        // the pager there.
        mCentralPageIndex = pages.indexOf(CentralFragment.class);
        mHorizontalPager.setAdapter(new FragmentsClassesPagerAdapter(getChildFragmentManager(), getActivity(), pages));

    }



    private ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener () {

        @Override
        public void onPageSelected(int position) {

            EventBus.getInstance().post(new PageChangedEvent(mCentralPageIndex == position));
            Log.i("pos", "  " + position);


            prefs = getActivity().getSharedPreferences("zaldavan.llock",
                    Context.MODE_PRIVATE);
            if(position == 2) {
                lockscreen.pageOpen = 3;
                if(lockscreen.enablePin ==false) {


                    dirtyFix = true;
                    HomeKeyLocker homeKeyLocker = new HomeKeyLocker();
                    homeKeyLocker.unlock();
                    // The default applies when nothing is stored under "CameraPac", the key
                    // ChooseCamera writes its selection to.
                    String Pac = prefs.getString("CameraPac", "ell431.llock");
                    Log.i("pos", "launching  " + Pac + " because posistion =1");
                    // If the stored value is "zaldavan.llock", the toast asks for a camera app,
                    // but the launch below is still attempted.
                    if (Pac.equals("zaldavan.llock")) {
                        Toast.makeText(getActivity(), "Please choose a Camera app ", Toast.LENGTH_SHORT).show();
                    }
                    Intent secureCamera = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
                    Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(Pac);
                    // getLaunchIntentForPackage returns null for a package without a launcher
                    // entry; startActivity then throws, the secure still-image camera intent is
                    // tried, and if that also throws, the prefs activity is opened instead.
                    try {
                        startActivity(LaunchIntent);//null pointer check in case package name was not found
                        getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                        getActivity().finish();

                    } catch (Exception e) {
                        try {
                            //try starting secure camera
                            startActivity(secureCamera);
                        } catch (Exception e1) {
                            Intent intent = new Intent(getActivity(), prefs.class);
                            startActivity(intent);

                        }
                    }
                }
                if(lockscreen.enablePin){
                }
            }

            if (position == 0){
                lockscreen.pageOpen = 2;
            }


            // This check does not test position: while dirtyFix is false and no PIN is enabled, a
            // selection unlocks the home key, opens the dialer and finishes the activity.
            if (dirtyFix == false) {


                if(lockscreen.enablePin ==false) {

                    HomeKeyLocker homeKeyLocker = new HomeKeyLocker();
                    homeKeyLocker.unlock();

                    Log.i("pos", "launching dialer because posistion =1");
                    Intent myIntent = new Intent(Intent.ACTION_DIAL);
                    getActivity().startActivity(myIntent);
                    getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                    getActivity().finish();

                }

                if(lockscreen.enablePin){
                }
            }


        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // b works out to position + positionOffset and d to 2 + position - positionOffset.
            // Swiping from page 1 at offset 0.3 gives b 1.3 and d 2.7, which the checks turn into
            // 1.3 and 1; swiping from page 0 at offset 0.4 gives b 0.4, raised to 1, and d 1.6.
            Float a = positionOffset -1;
            float d = 2 + (position - positionOffset);
            Float b = position + a + 1;
            Intent in = new Intent("positionIntent");
            if (b < 1){
                b =1f;

            }
            // The small epsilon makes d equal to exactly 2 (page 0 at rest) reset to 1 as well, so
            // d leaves 1 only while moving between pages 0 and 1.
            if (d > 2 - 0.000001f){
                d = 1f;
            }

            in.putExtra("pos", b);
            in.putExtra("pos2", d);
            in.putExtra("position",position);
            Log.i("pageScrolled", position +"    offset" + positionOffset + "  " + b + "  d" + d );
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(in);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
