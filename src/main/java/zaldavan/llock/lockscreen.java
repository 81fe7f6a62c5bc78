/*
 * Shows a custom lock screen over the system keyguard. On create it checks notification access,
 * picks one of four layouts from preferences, adds a transparent strip at the top of the screen
 * that keeps collapsing the status bar once touched, loads fonts and the wallpaper, and registers
 * battery and notification receivers. A vertical pager is snapped to its central page after the
 * first layout; each scroll updates the labels and broadcasts the offset locally, and settling on
 * any other page finishes the activity when no PIN or pattern is required. Local "positionIntent"
 * and "art" broadcasts resize the labels and show album art, and a double tap on the lock label
 * locks the device through device admin. Receivers, the overlay and the event bus are attached in
 * onResume and detached in onPause, with onDestroy repeating the detaches inside try blocks.
 */
package zaldavan.llock;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import io.github.homelocker.lib.HomeKeyLocker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class lockscreen extends FragmentActivity {
	/**
	 * Page the pager snaps to on start; settling on any other page calls unlock() unless enablePin
	 * is set.
	 */
	private static final int CENTRAL_PAGE_INDEX = 1;
	public NotificationReceiver nReceiver;
	ImageView mainWallpaper;
	boolean firstTouch = false;
	int mUiVisibility = 0;
	public static Typeface fontT;
	public static Typeface fontR;
	public static Typeface font1;
	public static Typeface font2;
	public static Typeface font3;
	public static Typeface font4;
	public static Typeface font5;
	public static int pageOpen = 0;
	/**
	 * Static so other classes can read it; recomputed in onCreate from the security and Wi-Fi
	 * preferences, and when true a finished scroll does not unlock.
	 */
	public static Boolean enablePin = false;
	View mView;
	private boolean isTouch = false;
	TextView phoneText;
	TextView cameraText;
	TextView lockText;
	Handler collapseNotificationHandler;

	IntentFilter filtter;

	CentralCompositeFragment fragment_obj;
	private Float data;

	/**
	 * A separate preferences file from the default one read in onCreate; it holds wallpaperFile
	 * and customWall.
	 */
	SharedPreferences prefs = null;
	private VerticalPager mVerticalPager;
	public static String pac;
	public static String tag;
	public static int id;

	boolean currentFocus;

	public static TextView chargingState;
	BroadcastReceiver batteryReceiver;

	Display display;
	int height;
	TextView carrier;
	public ImageView phone;

	public ImageView camera;
	Boolean blurAlbum;

	TextView wifi;
	public static Boolean unlocked;
	public static boolean wifiConnected;
	Boolean immerseMode;
	boolean immersiveMode;
	Boolean pinPref;

	public ImageView lock;

	WindowManager mWindowManager;

	WindowManager.LayoutParams mLP;
	private WindowManager.LayoutParams layoutParams;

	WindowManager tWindowManager;
	WindowManager.LayoutParams tLP;
	View tView;

	Bitmap blurTemplate;

	/**
	 * Locked in onCreate only outside immersive mode, and released by unlock(),
	 * onDetachedFromWindow and onDestroy, so unlock() on it can run more than once per instance.
	 */
	final HomeKeyLocker homeKeyLocker = new HomeKeyLocker();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without notification access the user is sent to GrantAccess and onCreate returns before
		// any view, receiver or overlay below is set up.
		boolean isAccessEnabled = AccessChecker.isNotificationAccessEnabled(this);
		if (!isAccessEnabled) {
			Intent notGranted = new Intent(this, GrantAccess.class);
			startActivity(notGranted);
			finish();
			return;
		}

		Log.i("test", "access " + isAccessEnabled);

		unlocked = true;

		// finish() does not end onCreate, so after clearing the static flag the rest of the setup
		// still runs for this instance.
		if (lockScreenReceiver.isScreenOn == true) {

			lockScreenReceiver.isScreenOn = false;
			Log.i("finish", "screen on do not bother");
			lockScreenReceiver.isScreenOn = false;
			finish();

		}

		display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		height = display.getHeight();
		// Lets the window show on top of the keyguard and dismisses a keyguard that is not secure.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		Log.i("dim", "  " + width + "  height  " + height);

		final SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Boolean patternEnabled = getPrefs.getBoolean("patternSecurity", false);

		Boolean statusbarEnabled = getPrefs.getBoolean("statusBar", true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if(!statusbarEnabled){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		immersiveMode = getPrefs.getBoolean("immersive", false);
		immerseMode = getPrefs.getBoolean("immerse", false);
		Boolean musicPanel = getPrefs.getBoolean("musicPanel", false);

		// disable status bar expansion
		Object service = getSystemService("statusbar");
		try {
			// The disable call is made by reflection with the flag value passed as is; any
			// failure, including a missing class or method, is swallowed.
			Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
			Method expand = statusbarManager.getMethod("disable", int.class);
			int flags = 0x00000001;
			expand.invoke(service, flags);
		} catch (final Exception e) {
		}

		// The two preferences choose exactly one of four layouts; for example patternSecurity true
		// and musicPanel false loads activity_lockscreen_pattern.
		if (patternEnabled && musicPanel)
			setContentView(R.layout.activity_lockscreen_pattern_panel);
		if (!patternEnabled && musicPanel)
			setContentView(R.layout.activity_lockscreen_panel);

		if (patternEnabled && !musicPanel)
			setContentView(R.layout.activity_lockscreen_pattern);

		if (!patternEnabled && !musicPanel)
			setContentView(R.layout.activity_lockscreen);
		
		blurAlbum = getPrefs.getBoolean("blurAlbum", false);
		
		// The overlay is a transparent 200-pixel-tall system window at the top; being not
		// focusable, it leaves key input to the activity while its touches start collapseNow().
		mView = new View(this);
		mView.setBackgroundColor(Color.TRANSPARENT);
		//sets up the top view for capturing touch events
		mLP = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 200, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		
		mLP.gravity = Gravity.TOP | Gravity.CENTER;
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// onResume adds the same view again inside a try, which absorbs the failure of adding a
		// view that is already attached.
		mWindowManager.addView(mView, mLP);

		if (immersiveMode) {
			getWindow().getDecorView().setSystemUiVisibility(
					// Hide the nav bar and status bar
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE
			// Sticky
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			// Re-read after the system UI flags change; the scroll listener later replaces it with
			// the pager's page height.
			height = display.getHeight();
		}
		
		
		// The home key is held only outside immersive mode. onDetachedFromWindow and onDestroy
		// release it.
		if (!immersiveMode) {
			homeKeyLocker.lock(this);
		}

		// Static, so it is set before the battery receiver can write to it.
		chargingState = (TextView) findViewById(R.id.chargingState);
		
		fontT = Typeface.createFromAsset(getAssets(), "robotot.ttf");

		chargingState.setTypeface(fontT, Typeface.ITALIC);

		// ACTION_BATTERY_CHANGED is sticky, so this receiver gets the current battery state soon
		// after registering, not only on the next change.
		batteryReceiver = new BroadcastReceiver() {
			int scale = -1;
			int level = -1;
			int voltage = -1;
			int temp = -1;
			int charging = -1;

			@Override
			public void onReceive(Context context, Intent intent) {
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				String levelText = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
				String BStatus = null;

				// Only discharging shows the level, for example "Battery 57%".
				if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					BStatus = getString(R.string.charging);
				}

				if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					BStatus = getString(R.string.Battery) + " " + levelText + "%";
				}

				if (status == BatteryManager.BATTERY_STATUS_FULL) {
					BStatus = getString(R.string.BatteryFull);
				}

				if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
					BStatus = getString(R.string.notCharging);
				}

				if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
					BStatus = "";
				}

				Log.i("chargingStatus", BStatus);

				// The preference is read on each broadcast, so turning chargePref off blanks the
				// label at the next battery update; exactly one of the two checks applies.
				if (getPrefs.getBoolean("chargePref", true)) {
					chargingState.setText(BStatus);
				}
				if (!getPrefs.getBoolean("chargePref", true)) {
					chargingState.setText("");
				}
			}
		};

		// Kept as a field so onResume can register the same receiver with the same filter again.
		filtter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(batteryReceiver, filtter);

		prefs = getSharedPreferences("zaldavan.llock", Context.MODE_PRIVATE);

		// When the lock screen is disabled the activity finishes with no transition, but the setup
		// below still runs.
		if (!getPrefs.getBoolean("enable", true)) {
			finish();
			overridePendingTransition(0, 0);
		}

		findViews();

		// The fonts are static so other classes can use them once this activity has created them.
		fontR = Typeface.createFromAsset(getAssets(), "robot.ttf");
		fontT = Typeface.createFromAsset(getAssets(), "robotot.ttf");
		font2 = Typeface.createFromAsset(getAssets(), "mat2.ttf");
		font1 = Typeface.createFromAsset(getAssets(), "mat1.ttf");
		font3 = Typeface.createFromAsset(getAssets(), "mat3.ttf");
		font4 = Typeface.createFromAsset(getAssets(), "mat4.ttf");
		font5 = Typeface.createFromAsset(getAssets(), "mat5.ttf");

		mainWallpaper = (ImageView) findViewById(R.id.mainWallpaper);
		lockText = (TextView) findViewById(R.id.lockText);
		lockText.setTypeface(font3);

		cameraText = (TextView) findViewById(R.id.cameraText);
		cameraText.setTypeface(font1);
		phoneText = (TextView) findViewById(R.id.phoneText);
		phoneText.setTypeface(font1);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);

		// The system wallpaper is the default; a custom file below can replace it.
		Drawable wallpaper = WallpaperManager.getInstance(this).getFastDrawable();
		mainWallpaper.setImageDrawable(wallpaper);
		
		
		// The counter lives in the listener: the first tap posts a reset after 250 ms, and a
		// second tap before that locks the screen. Taps at 0 and 180 ms reach i == 2; taps at 0
		// and 300 ms see the reset at 250 ms, so the second tap starts over at 1.
		lockText.setOnClickListener(new View.OnClickListener() {
			int i = 0;

			public void onClick(View v){
				i++;
				final Handler handler = new Handler();
				final Runnable r = new Runnable() {
				    public void run() {
				        i = 0;
				    }
				};

				if(i == 1) {
				    //Single click
				    handler.postDelayed(r, 250);
				} else if(i == 2) {
				    //Double click
				    i = 0;
				        Log.i("lock", "double tap captured");
						turnScreenOff(getBaseContext());
						
				}
		    }
		});
		
		

		String wallpaperFile = prefs.getString("wallpaperFile", null);
		Log.i("wallpaperFile", "" + wallpaperFile);

		// Any touch on the overlay marks currentFocus and starts the status bar collapse loop;
		// returning false leaves the event unconsumed.
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				currentFocus = true;
				
				Log.i("test", "  aaa" + currentFocus);
				collapseNow();
				return false;
			}
		});

		// The drawable is built before the null check, but it is shown only when a path is stored
		// and customWall, which defaults to true, is set.
		final BitmapDrawable customWallpaper = new BitmapDrawable(BitmapFactory.decodeFile(wallpaperFile));
		if (wallpaperFile != null) {
			
			Boolean customWall = prefs.getBoolean("customWall", true);
			
			if(customWall){
				mainWallpaper.setImageDrawable(customWallpaper);
				
			}
			
		}

		nReceiver = new NotificationReceiver();

		
		IntentFilter filter = new IntentFilter();
		filter.addAction("zaldavan.llock.NOTIFICATION_LISTENER_EXAMPLE");
		registerReceiver(nReceiver, filter);

		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		Boolean wifiPref = getPrefs.getBoolean("wifiPref", false);
		final Boolean pinPref = getPrefs.getBoolean("pinSecurity", false);
		final Boolean patternPref = getPrefs.getBoolean("patternSecurity", false);

		// scrollX is compared with the page height, which is the central page's offset. With a
		// 1920 page height, 1920 shows all labels, 2000 hides camera, phone and charging text, and
		// 1000 hides camera and phone while showing lockText with "d".
		mVerticalPager.addOnScrollListener(new VerticalPager.OnScrollListener() {
			@Override
			public void onScroll(int scrollX) {
				// Re-read on every scroll so the comparisons below use the pager's current page
				// height.
				height = mVerticalPager.getPageHeight();
				sendMessage(scrollX, height);

				if (scrollX > height) {
					cameraText.setVisibility(View.GONE);
					phoneText.setVisibility(View.GONE);
					chargingState.setVisibility(View.GONE);
					lockText.setText("2");
					hideKeyboard();
				}

				if (scrollX == height) {

					cameraText.setVisibility(View.VISIBLE);
					phoneText.setVisibility(View.VISIBLE);
					chargingState.setVisibility(View.VISIBLE);
					lockText.setText("2");
					hideKeyboard();

				}

				if (scrollX < height) {
					cameraText.setVisibility(View.GONE);
					phoneText.setVisibility(View.GONE);
					lockText.setVisibility(View.VISIBLE);
					lockText.setText("d");
					hideKeyboard();
				}
			}

			@Override
			public void onViewScrollFinished(int currentPage) {
				Log.i("lockscreen", "scrool finished" + currentPage);
				// Settling on a page other than the central one releases the home key and
				// finishes, unless a PIN or pattern is required.
				if (currentPage != CENTRAL_PAGE_INDEX && !enablePin)
					unlock();
			}

		});

		if (mWifi.isConnected()) {
			wifiConnected = true;
		}
		if (!mWifi.isConnected()) {
			wifiConnected = false;
		}

		// With any security enabled, the lock is skipped only when wifiPref is on and Wi-Fi is
		// connected. PIN on, wifiPref on, connected gives false; the same while disconnected gives
		// true; wifiPref off gives true whatever the connection.
		if (pinPref || patternPref) {
			if (wifiPref == true && wifiConnected == true) {
				enablePin = false;
			}
			if (wifiConnected == false) {
				enablePin = true;
			}
			if (wifiPref == false)
				enablePin = true;
		}

		// With neither security option on, enablePin is cleared, overriding any earlier value left
		// in the static field.
		if (pinPref == false && patternPref == false) {
			enablePin = false;
		}

		

		if (getIntent() != null && getIntent().hasExtra("kill") && getIntent().getExtras().getInt("kill") == 1) {
		}
		
		// Starts MyService each time the activity is created; any exception from startService is
		// ignored.
		try {
			Intent startIntent = new Intent(this, MyService.class);
			startService(startIntent);
		} catch (Exception e) {
		}
	}

	private void findViews() {
		mVerticalPager = (VerticalPager) findViewById(R.id.activity_main_vertical_pager);
		initViews();
	}

	boolean isPaused;

	private void initViews() {
		// Snapping must wait for layout, because the pager's height is unknown until it is
		// measured.
		snapPageWhenLayoutIsReady(mVerticalPager, CENTRAL_PAGE_INDEX);
	}

	/**
	 * The problem is that until a view is ready (i.e. its onLayout was called), its height is not yet know; and as such, can't be moved by animation.
	 * 
	 * So, we use ViewTreeObserver's OnGlobalLayoutListener(), which is called when... well, something in the layout changes. And layout is where a view's height is measured.
	 * 
	 */
	private void snapPageWhenLayoutIsReady(final View pageView, final int page) {
		// The listener snaps once and then removes itself, so later layout passes do not pull the
		// pager back to the page.
		pageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				mVerticalPager.snapToPage(page, 1);
				// Before Jelly Bean only the older removeGlobalOnLayoutListener name exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					pageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					removeGlobalOnLayoutListenerForJellyBean(pageView);
				}
			}

			/**
			 * Extracts ViewTreeObserver.removeOnGlobalLayoutListener into its own method, so that @TargetApi(Build.VERSION_CODES.JELLY_BEAN) applies to this call only
			 */
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			private void removeGlobalOnLayoutListenerForJellyBean(View pageView) {
				pageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	protected void onResume() {

		// Cleared here and set in onPause; the collapse loop checks it to stop reposting itself.
		isPaused = false;
		try {

			mWindowManager.addView(mView, mLP);
		} catch (Exception e) {
		}
		// Registers nReceiver again each resume, pairing with the unregister in onPause.
		IntentFilter filter = new IntentFilter();
		filter.addAction("zaldavan.llock.NOTIFICATION_LISTENER_EXAMPLE");
		registerReceiver(nReceiver, filter);

	
		// The local receivers are attached only while resumed, and onPause detaches them.
		LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, new IntentFilter("positionIntent"));
		
		LocalBroadcastManager.getInstance(this).registerReceiver(art, new IntentFilter("art"));
		
		registerReceiver(batteryReceiver, filtter);

		super.onResume();
		// Registers with the event bus so onLocationChanged receives PageChangedEvent while
		// resumed.
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				onNotice);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				art);

		isPaused = true;
		// If unregistering from the bus throws, removeView in the same try is skipped too.
		try {

			EventBus.getInstance().unregister(this);
			mWindowManager.removeView(mView);
		} catch (Exception e) {
		}
		
		// Not wrapped in try, unlike the other unregister calls, so it relies on the registration
		// made in onResume.
		unregisterReceiver(nReceiver);
		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

	protected void onDestroy() {

		// Receivers are usually unregistered already by onPause, and unregistering again throws
		// IllegalArgumentException, so every step here is wrapped.
		try {
			unregisterReceiver(nReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}
		try{
		mWindowManager.removeView(mView);
		}catch(Exception e){}
		homeKeyLocker.unlock();

		super.onDestroy();
	}

	protected void onStop() {
		super.onStop(); // Always call the superclass method first
	}

	/**
	 * Paging is enabled only when the event reports vertical neighbours.
	 */
	@Subscribe
	public void onLocationChanged(PageChangedEvent event) {
		mVerticalPager.setPagingEnabled(event.hasVerticalNeighbors());
	}

	/**
	 * Releases the home key before finishing so the launcher can respond to it again.
	 */
	public void unlock() {
		homeKeyLocker.unlock();
		finish();
	}

	/**
	 * Does nothing without a focused view; otherwise toggles the soft input with
	 * HIDE_IMPLICIT_ONLY.
	 */
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
		}
	}

	/**
	 * A value of 2 hides the camera label and 1 shows it; other values change nothing, and both
	 * helpers it calls are empty.
	 */
	public void onDataPass(Float data) {
		Log.d("LOG", "hello " + data);
		if (data == 2) {

			try {
				cameraText.setVisibility(View.GONE);
			} catch (NullPointerException e) {
			}

			setText();
		}

		if (data == 1) {
			try {
				cameraText.setVisibility(View.VISIBLE);

			} catch (NullPointerException e) {
			}

			setText2();
		}
	}

	public void hidePhone() {
		phoneText.setVisibility(View.GONE);

	};

	private void setText() {
	}

	private void setText2() {
	}

	/**
	 * Removes the overlay and releases the home key; IllegalArgumentException is caught for the
	 * case where the overlay is not attached.
	 */
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.i("detach", "detached");
		try {
			mWindowManager.removeView(mView);
		} catch (IllegalArgumentException e) {
		}
		homeKeyLocker.unlock();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		Log.i("focus", "changed");
	}

	class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Broadcasts the offset only while the pager is off its resting place, so a position of 1920
	 * with a height of 1920 sends nothing while 1800 is sent.
	 */
	private void sendMessage(int pos, int height) {
		Log.d("sender", "Broadcasting message");
		Intent intent = new Intent("posIntent");
		// You can also include some extra data.

		intent.putExtra("pos", pos);
		intent.putExtra("height", height);

		if (pos != height)
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The float extras are scale factors for text size, in units of 30, and position defaults to
	 * 1. For example, a pos of 1.2 gives a 36 camera label, and since 1.2 > 1 only the camera
	 * label stays visible; with pos 0.5 and position 0 only the phone label is shown.
	 */
	private BroadcastReceiver onNotice = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Float size = intent.getFloatExtra("pos", 0);
			Float size2 = intent.getFloatExtra("pos2", 0);

			int position = intent.getIntExtra("position", 1);

			Log.i("onReceiveSize", " " + size);

			cameraText.setTextSize(size * 30);
			phoneText.setTextSize(size2 * 30);

			if (size > 1) {
				lockText.setVisibility(View.INVISIBLE);
				phoneText.setVisibility(View.INVISIBLE);
				cameraText.setVisibility(View.VISIBLE);
			
			} else if (position == 0) {
				lockText.setVisibility(View.INVISIBLE);
				cameraText.setVisibility(View.INVISIBLE);
				phoneText.setVisibility(View.VISIBLE);
				
			} else {
				lockText.setVisibility(View.VISIBLE);
				phoneText.setVisibility(View.VISIBLE);
				cameraText.setVisibility(View.VISIBLE);
				
			}
		}
	};
	

	/**
	 * med.close and med.bit are both checked on each broadcast, so a close flag hides the album
	 * view even when art is present and is shown again below.
	 */
	private BroadcastReceiver art = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			
			if(med.close){
				Log.i("close","close med");	
				ImageView musicWallpaper = (ImageView) findViewById(R.id.mainWallpaper2);
				musicWallpaper.setVisibility(View.INVISIBLE);	
			}
			
			
			if (med.bit != null) {
							
				ImageView musicWallpaper = (ImageView) findViewById(R.id.mainWallpaper2);
				// The view is hidden while the bitmap is swapped, then faded in and made visible.
				musicWallpaper.setVisibility(View.GONE);
				// When blurAlbum is set the art is shown through blur(), which returns a 200 by
				// 200 copy.
				if(blurAlbum)
				musicWallpaper.setImageBitmap(blur(med.bit));
				if(!blurAlbum)
				musicWallpaper.setImageBitmap(med.bit);
				
				
				 Log.i("albumart", "set");
				 Animation myFadeInAnimation =
	        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
	    musicWallpaper.startAnimation(myFadeInAnimation);
	    musicWallpaper.setVisibility(View.VISIBLE);
			
			}else{
				
				ImageView musicWallpaper = (ImageView) findViewById(R.id.mainWallpaper2);
				musicWallpaper.setVisibility(View.INVISIBLE);
			}
		}
		
		
	};
	/**
	 * The handler is created lazily on first use. Each call posts a runnable after 300 ms that
	 * collapses the status bar by reflection and then reposts itself every 100 ms. Nothing in this
	 * class clears currentFocus, so a chain stops only once onPause sets isPaused, and each touch
	 * on the overlay posts another chain.
	 */
	public void collapseNow() {
		Log.i("iscalled", "cu" + currentFocus);

		if (collapseNotificationHandler == null) {
			collapseNotificationHandler = new Handler();
		}
		if (currentFocus) {
			Log.i("aaa", "gets called");
			collapseNotificationHandler.postDelayed(new Runnable() {
				public void run() {
					// Method neccessary to collapse the Statusbar
					Object statusBarService = getSystemService("statusbar");
					Class<?> statusBarManager = null;
					try {
						statusBarManager = Class.forName("android.app.StatusBarManager");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					Method collapseStatusBar = null;
					try {
						// Above Jelly Bean the method is named collapsePanels; on older releases
						// it is collapse.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
							collapseStatusBar = statusBarManager.getMethod("collapsePanels");
						} else {
							collapseStatusBar = statusBarManager.getMethod("collapse");

						}

					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					collapseStatusBar.setAccessible(true);
					try {
						collapseStatusBar.invoke(statusBarService);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					if (currentFocus && !isPaused) {

						collapseNotificationHandler.postDelayed(this, 100);
					}

				}
			}, 300);
		}

	}
	
	/**
	 * The input is scaled to 200 by 200 without keeping its aspect ratio, blurred with the
	 * RenderScript intrinsic at radius 3.5, and written back into the scaled bitmap, which is
	 * returned; the RenderScript context is destroyed before returning.
	 */
	public Bitmap blur(Bitmap blurTemplate) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inSampleSize = 8;
		    Bitmap bitmap = Bitmap.createScaledBitmap(blurTemplate, 200, 200, true);
		    RenderScript rs = RenderScript.create(this);
		    Allocation input = Allocation.createFromBitmap(rs, bitmap);
		    Allocation output = Allocation.createTyped(rs, input.getType());
		    ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		    script.setRadius(3.5f);
		    script.setInput(input);
		    script.forEach(output);
		    output.copyTo(bitmap);
		    rs.destroy();
		    return bitmap;
	
	}

/**
 * lockNow() works only while ScreenOffAdminReceiver is an active device admin; otherwise the user
 * sees a toast and the screen stays on.
 */
static void turnScreenOff(Context context) {
    DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    ComponentName adminReceiver = new ComponentName(context, ScreenOffAdminReceiver.class);
    boolean admin = policyManager.isAdminActive(adminReceiver);
    if (admin) {
        Log.i("log", "Going to sleep now.");
        policyManager.lockNow();
    } else {
        Log.i("log", "Not an admin");
        Toast.makeText(context, R.string.device_admin_not_enabled, Toast.LENGTH_LONG).show();
    }
}




/**
 * Hides the keyboard for the focused view and does nothing when no view has focus; it runs on
 * every scroll event.
 */
private void hideKeyboard(){
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	View view = getCurrentFocus();
	if (view != null) {  
	    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
}
