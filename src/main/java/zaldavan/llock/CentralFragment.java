/*
 * Builds the main lock-screen page: it inflates one of two layouts by preference, shows clock,
 * date, next alarm and owner text, and fills a swipeable list with notification rows. Notification
 * data comes by broadcast from a listener service: onStart sends a "list" command, onResume
 * registers NotificationReceiver, and each received broadcast becomes a RowItem that passes the
 * blacklist and priority filters before the adapter is rebuilt. Tapping a row launches that
 * package's app, unless lockscreen.enablePin is set; then the pattern grid may appear, and
 * onPasswordComplete checks the entry before launching the package held in pacForLaunch.
 * Swipe-dismiss, clear-all and the long-press handler send commands back to the service. The
 * static fields lockscreen.pac, tag and id are shared state, overwritten by the receiver, by
 * clicks and by dismissals.
 */
package zaldavan.llock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.asghonim.salp.OnPasswordCompleteListener;
import com.asghonim.salp.PasswordGrid;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import io.github.homelocker.lib.HomeKeyLocker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// implements OnPasswordCompleteListener
public class CentralFragment extends Fragment implements OnPasswordCompleteListener {

    //Variables declared
    protected TextView test;
    /**
     * Package of the last tapped row, set in onItemClick and read by onPasswordComplete to build
     * the launch intent after a correct pattern.
     */
    String pacForLaunch;
    protected TextView dateView;
    protected TextView alarmView;
    protected RelativeLayout mainL;
    /**
     * When true, only notifications with priority zero or higher are listed.
     */
    protected Boolean priorityPref;
    /**
     * When true, tapping a row while lockscreen.enablePin is set hides the list and shows the
     * pattern grid.
     */
    Boolean patternEnabled;
    protected Boolean pinEnabled;
    /**
     * Pattern entry grid; this fragment is its listener, so a finished entry reaches
     * onPasswordComplete.
     */
    PasswordGrid pattern;
    protected Boolean longPressClear;
    ImageView mainI;
    protected ImageView camera;
    /**
     * Turns on the long-press handler on list rows; it is also that handler's return value.
     */
    Boolean lpBlacklist;
    private String blacklistPac;
    /**
     * When true, clock, date, alarm and owner text are drawn black.
     */
    Boolean Blacktext;
    /**
     * Inflated root view; kept so onPasswordComplete and the receiver can find child views after
     * onCreateView returns.
     */
    private View v;
    Boolean key;
    int color;
    public static ArrayList<Boolean> saved=new ArrayList<>();

    //Content View called
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Variables for shared preferences created and the central fragment xml file is refreshed here
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        // Picks the layout: fragment_central_panel when "musicPanel" is true, fragment_central
        // otherwise, so v is always assigned by one of the two tests.
        Boolean music=getPrefs.getBoolean("musicPanel",false);
        if(!music)
            v = inflater.inflate(R.layout.fragment_central, container, false);
        if(music)
            v = inflater.inflate(R.layout.fragment_central_panel, container, false);
        // Every view lookup below assumes the chosen layout holds all these ids; a missing id
        // would give null and fail on first use.
        TextClock clocks=(TextClock)v.findViewById(R.id.textClock);
        Blacktext=getPrefs.getBoolean("blackT",false);

        // Fonts come from static fields of lockscreen, so they must be set there before this view
        // is built.
        clocks.setTypeface(lockscreen.fontT);
        if(Blacktext)
            clocks.setTextColor(Color.parseColor("#000000"));

        //pattern security
        patternEnabled=getPrefs.getBoolean("patternSecurity",false);

        // Read here, but the click handlers check lockscreen.enablePin, not this field, when
        // deciding whether to ask for the pattern.
        pinEnabled=getPrefs.getBoolean("pinSecurity",false);
        //Preference for a darkened main screen
        Boolean darkM=getPrefs.getBoolean("darkMain",false);
        mainL = (RelativeLayout) v.findViewById(R.id.central);
        // "#4D000000" is ARGB hex: black with alpha 0x4D (77 of 255, about 30%), laid over the
        // wallpaper.
        if(darkM)
            mainL.setBackgroundColor(Color.parseColor("#4D000000"));

        // The grid starts hidden and is shown only after a locked row tap with patternEnabled on.
        pattern=(PasswordGrid)v.findViewById(R.id.password_grid_central);
        pattern.setListener(this);
        pattern.setVisibility(View.GONE);
        // When true, a long press also clears every notification, but only inside the lpBlacklist
        // branch.
        longPressClear = getPrefs.getBoolean("longPressClear", false);
        //Array list for notifications
        mylist= new ArrayList<>();
        //Preference for filtering notifications by priority
        priorityPref =getPrefs.getBoolean("priorityPref",false);

        //Date text shown
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE LLLL d");
        String currentDateandTime = sdf.format(new Date());
        dateView = (TextView)v. findViewById(R.id.dateView);
        dateView.setText(currentDateandTime);

        dateView.setTypeface(lockscreen.fontR);
        if(Blacktext)
            dateView.setTextColor(Color.parseColor("#000000"));

        //Alarm View created
        alarmView=(TextView) v.findViewById(R.id.nextAlarm);

        mainI=(ImageView)v.findViewById(R.id.mainWallpaperC);

        //Next alarm shown here

        //If next alarm is enabled the next alarm is shown on textview element
        String nextAlarm = Settings.System.getString(getActivity().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
        boolean prefNextAlarm = getPrefs.getBoolean("nextAlarm",true);
        lpBlacklist=getPrefs.getBoolean("lpBlacklist",false);
        // Order matters: the preference sets visibility first, then the null-or-empty check below
        // hides the view even if the preference is on. With no alarm, the text would otherwise
        // read the label plus "null".
        if(prefNextAlarm) {
            alarmView.setTypeface(lockscreen.fontR);

            if(Blacktext)
                alarmView.setTextColor(Color.parseColor("#000000"));
            alarmView.setText(getString(R.string.next_alarm)+nextAlarm);
            alarmView.setVisibility(View.VISIBLE);
        }
        if(!prefNextAlarm) {
            alarmView.setText("");
            alarmView.setVisibility(View.GONE);
        }
        // Overrides the earlier visibility so an empty alarm never shows just the label.
        if(nextAlarm==null||nextAlarm.isEmpty()){
            alarmView.setVisibility(View.GONE);
        };

        // Defaults to an empty string, so the owner line is blank until the preference is set.
        String ownerInfo =getPrefs.getString("OwnerInfo" ,"");
        TextView owner = (TextView)v.findViewById(R.id.ownerInfo);

        if(Blacktext)
            owner.setTextColor(Color.parseColor("#000000"));
        owner.setText(ownerInfo);

        //List view for the notifications
        notificationList = (DynamicListView)v. findViewById(R.id.notificationList);
        notificationList.setVisibility(View.VISIBLE);
        //Rows shown in the notification list
        rowItems = new ArrayList<RowItem>();

        //The notification reveiver is defined in the view created method
        nReceiver = new NotificationReceiver();

        //Scroll listener only logs scroll events
        notificationList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.i("nList", "scroll state changed");

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                Log.i("nList", "scrolled");
            }
        });
        // On ACTION_DOWN the parent is told not to steal the gesture, so the list scrolls inside
        // an enclosing scroller; ACTION_UP lets the parent intercept again. The event is then
        // passed to the list itself, and returning true marks it consumed.
        notificationList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });

        //Swipe interface to dismiss notifications
        notificationList.enableSwipeToDismiss(
                new OnDismissCallback() {
                    //If the notifcation is swiped, the notification dismiss callback is performed
                    @Override
                    public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
                        // Positions arrive in descending order, so removing a higher index first
                        // leaves the lower indexes still valid in the adapter.
                        for (int position : reverseSortedPositions) {

                            try {

                                // Copies the row's package, tag and id into lockscreen's static
                                // fields; clearNotify's intent carries only the command, so these
                                // fields are the only place the dismissed row's identity is kept.
                                RowItem obj = adapter.getItem(position);
                                Log.i(getTag(), "package name:" + obj.getPac());
                                lockscreen.pac = obj.getPac();
                                lockscreen.tag = obj.getTag();
                                lockscreen.id = obj.getId();
                                System.out.print("Assigned");

                                // For the dialer, a headset-hook key-down event goes out as an
                                // ordered broadcast that only receivers holding CALL_PRIVILEGED
                                // get, then the "cancelled" toast is shown.
                                if (lockscreen.pac.equals("com.android.dialer")) {
                                    Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                                    buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                    getActivity().sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
                                    Toast.makeText(getActivity(), getString(R.string.cancelled), Toast.LENGTH_LONG).show();
                                }

                                Log.i("Dismiss", lockscreen.pac + lockscreen.tag + lockscreen.id );
                                adapter.remove(obj);

                            } catch (Exception e) {
                                // Any exception while reading or removing the row is swallowed,
                                // and the loop goes on.
                                System.out.print("failed to assign notification attributes");
                            }

                            // Runs for each dismissed position, even when the try block above
                            // failed.
                            clearNotify();

                        }
                    }
                });

        return v;

    }
    List<RowItem> rowItems;

    ArrayList<String> mylist ;

    SimpleDateFormat sdf2;
    protected NotificationAdapter adapter;

    DynamicListView notificationList;

    /**
     * App-private store named "zaldavan.llock" that holds the blacklist counter, the numbered
     * blacklist entries and the free-use counter "no". It is assigned in NotificationReceiver,
     * which runs before any long press can read it.
     */
    SharedPreferences prefs;
    /**
     * Default shared preferences that hold the user's display and security settings; set at the
     * top of onCreateView.
     */
    SharedPreferences getPrefs;

    /**
     * Registered in onResume and unregistered in onPause, so notification broadcasts are handled
     * only while the fragment is resumed.
     */
    private NotificationReceiver nReceiver;

    /**
     * Fades the list by how far "pos" passes "height". Example: height 2000 and pos 2500 give
     * minus 500, so alpha is 1 - 500/1000 = 0.5. With no "pos" extra it defaults to height, giving
     * alpha 1.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Extract data included in the Intent
            int height = intent.getIntExtra("height", 2000);
            int pos = intent.getIntExtra("pos", height);

            int minus = pos - height;

            Log.d("receiver", "Got message: " + pos + " " + height + "  " + minus);
            // Dividing by 1000.0f makes this float division; integer division would give only
            // whole steps.
            notificationList.setAlpha(1.0f - minus / 1000.0f);

        }
    };

    //On crteated called super was called and a local broadcast manager registerer
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the local broadcast manager for "posIntent" in onCreate and unregistered
        // in onDestroy, so the fade works for the fragment's whole life, even while paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("posIntent"));
    }

    //On pause method unregisters a broadcast receiver
    @Override
    public void onPause() {
        // Pairs with the registration in onResume; without it the receiver would keep holding the
        // activity after pause.
        getActivity().unregisterReceiver(nReceiver);
        super.onPause();
    }

    //Registers the notification receiver
    @Override
    public void onResume() {
        super.onResume();

        // Action string the listener service uses for its replies; it must match what the service
        // broadcasts.
        getActivity().registerReceiver(nReceiver, new IntentFilter("zaldavan.llock.NOTIFICATION_LISTENER_EXAMPLE"));

    }

    //Requests the current notification list
    @Override
    public void onStart() {
        // Asks the service to broadcast the current notifications again. NotificationReceiver
        // handles those replies once onResume has registered it.
        getNotifications();

        super.onStart();

    }

    //onCompletePassword uses the password information and matches it with saved password
    @Override
    public void onPasswordComplete(String s) {

        // The launch intent is looked up before the pattern check; getLaunchIntentForPackage
        // returns null when the package has no launcher activity.
        Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(pacForLaunch);
        // The home key is unlocked before the comparison, so this happens on both match and
        // mismatch.
        HomeKeyLocker mHomeKeyLocker = new HomeKeyLocker();
        mHomeKeyLocker.unlock();
        // Defaults to null when no pattern was ever saved, so the equals call needs a stored
        // value.
        String patternPass=getPrefs.getString("patternPassword",null);
        if(patternPass.equals(s)){
            // A NullPointerException from startActivity is swallowed, so the activity still
            // finishes after a correct pattern.
            try {
                startActivity(LaunchIntent);
            }
            catch(NullPointerException e){

            }
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom,0);} else {
            // On mismatch the grid shakes and stays visible for another try.
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            v.findViewById(R.id.password_grid_central).startAnimation(shake);
        }

    }

    //Asks the listener service to clear a single notification
    public void clearNotify() {
        // Sends only the command; which notification to clear is not in the intent.
        Intent i = new Intent("zaldavan.llock.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        i.putExtra("command", "clearsingle");
        getActivity().sendBroadcast(i);
    }
    public void clearAll() {
        // The list is cleared and then replaced, and the adapter is emptied. The next accepted
        // notification builds a new adapter over the fresh rowItems.
        rowItems.clear();
        rowItems=new ArrayList<>();
        adapter.clear();
        adapter.notifyDataSetChanged();
        Intent i = new Intent("zaldavan.llock.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        i.putExtra("command", "clearall");
        getActivity().sendBroadcast(i);
    }
    /**
     * A BitmapDrawable gives back its own bitmap, which is shared, not copied. Other drawables are
     * drawn onto a new ARGB_8888 bitmap at their intrinsic size; a drawable with no intrinsic size
     * reports -1, and createBitmap throws for a size of zero or less.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    //On destroy the broadcast manager unregisters the local receiver
    @Override
    public void onDestroy() {


        // Unregisters the receiver that onCreate registered.
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }


    //Adds the window flags that show the activity over the keyguard
    private void unlockScreen(){
        // Flags let the activity window show over the keyguard, dismiss a non-secure keyguard and
        // turn the screen on.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    // broadcasting on a new intent
    private void getNotifications() {
        // getActivity returns null once the fragment is detached; the resulting
        // NullPointerException is caught and logged, so the request is simply skipped.
        try {


            Intent i = new Intent("zaldavan.llock.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
            i.putExtra("command", "list");
            getActivity().sendBroadcast(i);

        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }
    //Reads an input stream fully into a byte array
    public byte[] convertInputStreamToByteArray(InputStream inputStream) {
        // Reads in chunks of 1024 bytes until read returns -1; for example, 2500 bytes are read as
        // 1024, 1024 and 452. The input stream is closed here. The method returns null if an
        // IOException occurs.
        byte[] bytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;

            while ((count = inputStream.read(data)) != -1) {
                bos.write(data, 0, count);
            }

            bos.flush();
            bos.close();
            inputStream.close();

            bytes = bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    //Code for bluring the wallpaper, scaled to 225x225 with a blur radius of 2
    public Bitmap blur(Bitmap blurTemplate)    {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        // Scales to exactly 225x225 whatever the source aspect ratio, so wide wallpapers are
        // squeezed; the small size also keeps the blur cheap.
        Bitmap blurTemplate2 = Bitmap.createScaledBitmap(blurTemplate, 225, 225, true);
        RenderScript rs = RenderScript.create(getActivity());

// Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rs, blurTemplate2);
        Allocation output = Allocation.createTyped(rs, input.getType());

// Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(2f);
        script.setInput(input);

// Run
        script.forEach(output);

// Copy script result into bitmap
        output.copyTo(blurTemplate2);
        rs.destroy();

        return blurTemplate2;

    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = getActivity().getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the method
        // returns early.
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }



    //Finally the notification broadcast receiver is used to retreive the information from the notfication
    class NotificationReceiver extends BroadcastReceiver {

        //Builds a row for each received notification
        @Override
        public void onReceive(Context context, Intent intent) {

            String ticker="";
            int notificationIcon=0;
            if(intent!=null){
                ticker=intent.getStringExtra("ticker");
                // Gates whether the row is added; the blacklist loop below can set it to false.
                Boolean nEnable=getPrefs.getBoolean("notifications",true);

                Bundle extras = intent.getExtras();
                // Each broadcast overwrites the shared lockscreen.pac, tag and id; click and
                // dismiss handlers set them again from the chosen row.
                lockscreen.pac = intent.getStringExtra("package");
                String pendingIntentString=intent.getStringExtra("intent");
                // The "intent" extra is used as the action of a new Intent, which is stored in the
                // row.
                Intent pendingIntent=new Intent(pendingIntentString);
                long time=intent.getLongExtra("time", 0);
                ticker=intent.getStringExtra("ticker");
                String title=intent.getStringExtra("title");

                String isGroup="false";
                try {
                    // isGroup may come back null; then equals below throws, and the catch leaves
                    // ticker unchanged.
                    isGroup=intent.getStringExtra("isGroup");
                } catch(ClassCastException e){

                }
                String summaryText=intent.getStringExtra("textSummary");
                String picture=intent.getStringExtra("picture");
                int priority=intent.getIntExtra("priority",0);
                lockscreen.tag=intent.getStringExtra("tag");
                lockscreen.id=intent.getIntExtra("id",0);
                notificationIcon = intent.getIntExtra("ic", 0);
                byte[] bytes = new byte[1];
                // Formats in 24-hour local time; a missing "time" extra defaults to 0, which gives
                // the hour and minute of the epoch in the local zone.
                String timeS =new SimpleDateFormat("HH:mm").format(new Date(time));
                Log.i("isgroup","   "+isGroup );



                try {
                    // For a grouped notification the summary text replaces the ticker.
                    if(isGroup.equals("true"))
                        ticker=summaryText;
                }
                catch(Exception e){


                }

                Drawable iconf = null;

                // Falls back to the launcher icon when the package is not installed or pac is
                // unknown.
                try {
                    iconf = getActivity().getPackageManager().getApplicationIcon(lockscreen.pac);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("thats","why"+lockscreen.pac+ticker);
                    iconf = getResources().getDrawable(R.drawable.ic_launcher);
                }

                Bitmap bitmap = drawableToBitmap(iconf);

                Drawable myIcon = null;
                // Loads the small-icon resource id from the posting package's own resources; any
                // failure, such as id 0 or a missing package, falls back to the app icon.
                try {
                    Context remotePackageContext;
                    remotePackageContext = context.createPackageContext(lockscreen.pac, 0);
                    myIcon = remotePackageContext.getResources().getDrawable(notificationIcon);
                } catch (Exception e) {
                    myIcon = iconf;
                }
                prefs=getActivity().getSharedPreferences("zaldavan.llock", Context.MODE_PRIVATE);
                //Variables setup
                final Boolean privatePref=getPrefs.getBoolean("privatePref",false);

                //Preference for private notifications
                if(privatePref)
                    ticker="New Notification";

                try {
                    if (lockscreen.pac.equals("com.android.dialer")) {
                        ticker="Incoming call: tap to answer";
                    }

                } catch (NullPointerException e) {
                }

                // Listeners are set again on every broadcast, replacing those set before.
                notificationList = (DynamicListView)v. findViewById(R.id.notificationList);

                notificationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                    @Override
                    //Long click listener will add the long pressed application to the blacklist
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                                   long id) {

                        // Blacklist entries are numbered keys with the count in "blackListN". Each
                        // long press raises the count twice and stores the package under both new
                        // numbers. Example: from 0, one press writes keys "1" and "2" and leaves
                        // the count at 2. The filter loop below then reads keys "0" and "1".
                        if(lpBlacklist){
                            // With buy.key true there is no limit on blacklisting.
                            if(buy.key){

                                RowItem obj = adapter.getItem(position);
                                Log.i(getTag(), "package name:" + obj.getPac());
                                blacklistPac = obj.getPac();
                                Toast.makeText(getActivity(), ""+blacklistPac, Toast.LENGTH_LONG).show();
                                int no = prefs.getInt("blackListN", 0);
                                no++;

                                prefs.edit().putInt("blackListN", no).commit();
                                String Number = String.valueOf(no);
                                prefs.edit().putString(Number, blacklistPac).commit();
                                no = prefs.getInt("blackListN", 0);
                                no++;
                                prefs.edit().putInt("blackListN", no).commit();
                                Number = String.valueOf(no);

                                prefs.edit().putString(Number, blacklistPac).commit();
                            }
                            if(!buy.key){
                                // Free-use counter starting at 1. Presses are allowed while it is
                                // 3 or less, so three go through, shown as 1/3, 2/3 and 3/3; after
                                // that the premium toast is shown.
                                int a =prefs.getInt("no", 1);
                                if(a<=3){
                                    RowItem obj = adapter.getItem(position);
                                    Log.i(getTag(), "package name:" + obj.getPac());
                                    blacklistPac = obj.getPac();
                                    Toast.makeText(getActivity(), getString(R.string.Notifications_blacklisted)+blacklistPac+" "+a+"/3", Toast.LENGTH_LONG).show();
                                    int no = prefs.getInt("blackListN", 0);
                                    no++;

                                    prefs.edit().putInt("blackListN", no).commit();
                                    String Number = String.valueOf(no);
                                    prefs.edit().putString(Number, blacklistPac).commit();
                                    no = prefs.getInt("blackListN", 0);
                                    no++;
                                    prefs.edit().putInt("blackListN", no).commit();
                                    Number = String.valueOf(no);

                                    prefs.edit().putString(Number, blacklistPac).commit();
                                    a++;
                                    prefs.edit().putInt("no", a).commit();
                                }
                                else
                                    Toast.makeText(getActivity(), getString(R.string.getPremiumToast), Toast.LENGTH_LONG).show();

                            }
                            // Checked after the blacklist branch, so a press can both blacklist a
                            // package and clear all rows.
                            if(longPressClear){

                                clearAll();
                                Toast.makeText(getActivity(), getString(R.string.cleared), Toast.LENGTH_LONG).show();
                            }

                        }

                        // Returns true only when the handler was active, marking the long press as
                        // handled.
                        return lpBlacklist;
                    }
                });


                notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView parent, View v, final int position, long id) {
                        final RowItem obj = adapter.getItem(position);
                        // Kept for onPasswordComplete, which launches this package once the
                        // pattern matches.
                        pacForLaunch = obj.getPac();
                        lockscreen.pac = obj.getPac();
                        lockscreen.tag = obj.getTag();
                        lockscreen.id = obj.getId();
                        obj.getPendingIntent();
                        hideKeyboard();
                        Log.i("List","clicked");

                        // Without the PIN lock, a dialer row answers the call with a headset-hook
                        // key-up. Any other row unlocks the home key, clears the notification,
                        // launches the app and finishes the activity.
                        if(!lockscreen.enablePin) {


                            Log.i(getTag(), "package name:" + obj.getPac());
                            try {

                                if (lockscreen.pac.equals("com.android.dialer")) {
                                    Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                                    buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                    getActivity().sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
                                    Toast.makeText(getActivity(), "Call Answered", Toast.LENGTH_LONG).show();
                                } else {
                                    Log.i("Pack name", "" + obj.getPac());
                                    Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(obj.getPac());

                                    HomeKeyLocker homeKeyLocker = new HomeKeyLocker();
                                    homeKeyLocker.unlock();

                                    clearNotify();

                                    startActivity(LaunchIntent);

                                    getActivity().finish();

                                    getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom,0);
                                }

                            }catch(NullPointerException e) {
                                // Any NullPointerException in the branch shows the noAction toast,
                                // and the activity is not finished.
                                Toast.makeText(getActivity(), getString(R.string.noAction), Toast.LENGTH_SHORT).show();
                            }

                        }
                        // With the lock on, the list is swapped for the pattern grid only if
                        // patternEnabled; a dialer row still answers the call without a pattern.
                        if(lockscreen.enablePin) {


                            Toast.makeText(getActivity(), getString(R.string.locked), Toast.LENGTH_SHORT).show();
                            if (patternEnabled) {
                                notificationList.setVisibility(View.GONE);
                                Log.i("pattern", "enabled");

                                pattern.setVisibility(View.VISIBLE);

                            }
                            try {

                                if (lockscreen.pac.equals("com.android.dialer")) {
                                    Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                                    buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                    getActivity().sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
                                    Toast.makeText(getActivity(), getString(R.string.answered), Toast.LENGTH_LONG).show();
                                }

                            } catch (NullPointerException e) {
                            }
                        }

                    }
                });


                Boolean nEnabled=true;
                int blacklistCount=prefs.getInt("blackListN", 0);
                // Reads keys "0" up to the count minus one. The first match sets nEnable false,
                // and setting i past the count ends the loop.
                for(int i=0; i<blacklistCount; i++) {
                    String number = String.valueOf(i);
                    String blacklistedPac = prefs.getString(number, "");
                    try {
                        if (lockscreen.pac.equals(blacklistedPac))
                            nEnabled = false;
                    } catch (NullPointerException e) {
                    }
                    Log.i("nEnabled", nEnabled + "  " + lockscreen.pac + "  " + number + "   " + blacklistedPac + " action - ");

                    if (blacklistedPac.equals(lockscreen.pac)) {
                        nEnable = false;
                        i = blacklistCount + 1;
                    }
                }


                ByteArrayInputStream myInputStream = new ByteArrayInputStream(bytes);
                // With priorityPref on, only rows with priority 0 or higher and a non-empty title
                // are added (a priority of -1 is dropped). With it off, any row with a non-empty
                // title is added.
                if(nEnable) {
                    if(priorityPref&&priority>=0&&title!=null&&!title.isEmpty()) {
                        RowItem item = new RowItem(myIcon, notificationIcon, title, ticker, timeS, lockscreen.pac, lockscreen.id, lockscreen.tag, drawableToBitmap(iconf), myInputStream, pendingIntent);
                        rowItems.add(item);
                    }
                    if(!priorityPref&&title!=null&&!title.isEmpty()) {
                        RowItem item = new RowItem(myIcon, notificationIcon, title, ticker, timeS, lockscreen.pac, lockscreen.id, lockscreen.tag, drawableToBitmap(iconf), myInputStream, pendingIntent);
                        rowItems.add(item);
                    }
                    // darkN picks the layout as named: true uses single_notification, false uses
                    // single_notification_black. A new adapter is built over rowItems for every
                    // accepted broadcast, even when no row was added.
                    Boolean darkN = getPrefs.getBoolean("darkN", false);
                    if (darkN)
                        adapter = new NotificationAdapter(context, R.layout.single_notification, rowItems);
                    if (!darkN)
                        adapter = new NotificationAdapter(context, R.layout.single_notification_black, rowItems);

                    AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
                    // The animation adapter is given the list before the list is given the
                    // adapter.
                    animationAdapter.setAbsListView(notificationList);
                    notificationList.setAdapter(animationAdapter);
                }
            }
        }
    }

}
