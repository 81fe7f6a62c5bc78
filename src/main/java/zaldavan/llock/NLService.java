/*
 * Notification listener that turns each posted notification into a broadcast carrying its package,
 * id, tag, time and texts. It also takes command broadcasts to clear all notifications, clear the
 * one named by lockscreen's static pac, tag and id, or replay every active notification as new
 * posts. It owns a RemoteController too. A client binding with BIND_RC_CONTROL_SERVICE receives
 * RCBinder, which reaches this instance. Through it the controller is registered or unregistered
 * and a listener is set for the client updates forwarded here. Playback is driven by media keys,
 * seeks and position reads. onCreate must run first, since it creates the receiver, audio manager
 * and controller these use.
 */
package zaldavan.llock;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.KeyEvent;

/**
 * Hands the phone's notifications to the lock screen and takes its commands; med drives the
 * playing app through this service's RemoteController.
 */
public class NLService extends NotificationListenerService implements RemoteController.OnClientUpdateListener {
    /**
     * Binding action that makes onBind return RCBinder instead of the listener binder the system
     * binds with.
     */
    public static final String BIND_RC_CONTROL_SERVICE = "zaldavan.llock.BIND_RC_CONTROL_SERVICE";

    /**
     * Width and height in pixels asked of the playing client for artwork in metadata updates.
     */
    private static final int ARTWORK_SIZE = 512;

    /**
     * Local binder: a client in this process casts it to RCBinder and calls getService to use this
     * instance directly; one binder serves every such client.
     */
    private final IBinder mRCBinder = new RCBinder();
    private NLServiceReceiver mCommandReceiver;
    private AudioManager mAudioManager;
    private RemoteController mRemoteController;
    /**
     * Receives the RemoteController callbacks; while null they are dropped.
     */
    private RemoteController.OnClientUpdateListener mExternalClientUpdateListener;

    public class RCBinder extends Binder {
        public NLService getService() {
            return NLService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCommandReceiver = new NLServiceReceiver();
        // Commands come on this action as a "command" string extra, read by NLServiceReceiver.
        registerReceiver(mCommandReceiver, new IntentFilter("zaldavan.llock.NOTIFICATION_LISTENER_SERVICE_EXAMPLE"));
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This service is the controller's update listener, and forwards each update to the
        // external listener.
        mRemoteController = new RemoteController(this, this);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCommandReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the RC action gets the local binder; any other action, including the system's own
        // binding, falls to the listener binder, without which the system could not deliver
        // notifications.
        if (BIND_RC_CONTROL_SERVICE.equals(intent.getAction()))
            return mRCBinder;
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        Bundle extras = n.extras;
        // Ticker text is preferred; without one the content text is sent as the ticker instead.
        CharSequence ticker = n.tickerText != null ? n.tickerText : extras.getCharSequence(Notification.EXTRA_TEXT);
        // Receivers can identify the notification by package, id and tag, the same triple the
        // clearsingle command matches.
        Intent i = new Intent("zaldavan.llock.NOTIFICATION_LISTENER_EXAMPLE");
        i.putExtra("package", sbn.getPackageName());
        i.putExtra("id", sbn.getId());
        i.putExtra("tag", sbn.getTag());
        i.putExtra("time", sbn.getPostTime());
        i.putExtra("ticker", text(ticker));
        i.putExtra("title", text(extras.getCharSequence(Notification.EXTRA_TITLE)));
        i.putExtra("textSummary", text(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)));
        // The group-summary flag travels as the string "true" or "false", not as a boolean extra.
        i.putExtra("isGroup", String.valueOf((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0));
        i.putExtra("priority", n.priority);
        i.putExtra("ic", n.icon);
        sendBroadcast(i);
    }

    private static String text(CharSequence s) {
        // Converts styled CharSequences to plain Strings for the extras; null stays null.
        return s == null ? null : s.toString();
    }

    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or unknown command matches no branch and does nothing.
            String command = intent.getStringExtra("command");
            if ("clearall".equals(command)) {
                cancelAllNotifications();
            } else if ("clearsingle".equals(command)) {
                // Before Lollipop a notification is cancelled by package, tag and id; from
                // Lollipop that form is deprecated, so the matching active notifications are found
                // and cancelled by key.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cancelNotification(lockscreen.pac, lockscreen.tag, lockscreen.id);
                    return;
                }
                for (StatusBarNotification sbn : getActiveNotifications()) {
                    // TextUtils.equals treats two null tags as equal, so untagged notifications
                    // match; the loop does not stop at the first match and cancels every one.
                    if (sbn.getPackageName().equals(lockscreen.pac) && TextUtils.equals(sbn.getTag(), lockscreen.tag) && sbn.getId() == lockscreen.id)
                        cancelNotification(sbn.getKey());
                }
            } else if ("list".equals(command)) {
                // Each active notification goes through onNotificationPosted again, so a receiver
                // that starts late gets the current list as ordinary posts.
                for (StatusBarNotification sbn : getActiveNotifications())
                    onNotificationPosted(sbn);
            }
        }
    }

    public void setRemoteControllerEnabled() {
        // Registering with the audio manager is what starts client updates reaching the callbacks
        // below.
        mAudioManager.registerRemoteController(mRemoteController);
        // No artwork comes in the metadata until its size is set.
        mRemoteController.setArtworkConfiguration(ARTWORK_SIZE, ARTWORK_SIZE);
    }

    /**
     * After this the controller stops getting client updates, so none are forwarded.
     */
    public void setRemoteControllerDisabled() {
        mAudioManager.unregisterRemoteController(mRemoteController);
    }

    public void setClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
        // Holds one listener; a new call replaces the previous one, and null stops forwarding.
        mExternalClientUpdateListener = listener;
    }

    public void sendPreviousKey() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public void sendPlayKey() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public void sendPauseKey() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public void sendNextKey() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    // Media sessions take no KEYCODE_MEDIA_CLOSE (it throws), so closing the player is a stop.
    public void sendCloseKey() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP);
    }

    /**
     * Sends a whole key press, a down event then an up event with the same key code, as a hardware
     * media button would.
     */
    private void sendKeyEvent(int keyCode) {
        mRemoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mRemoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    public void seekTo(long ms) {
        // Target position in milliseconds, passed to the controller unchanged.
        mRemoteController.seekTo(ms);
    }

    public long getEstimatedPosition() {
        // An estimate from the client's last reported state; the RemoteController returns a
        // negative value when no position is available.
        return mRemoteController.getEstimatedMediaPosition();
    }

    /**
     * This and the callbacks below forward their arguments unchanged to the external listener when
     * one is set, and otherwise drop the update.
     */
    @Override
    public void onClientChange(boolean clearing) {
        if (mExternalClientUpdateListener != null)
            mExternalClientUpdateListener.onClientChange(clearing);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        if (mExternalClientUpdateListener != null)
            mExternalClientUpdateListener.onClientPlaybackStateUpdate(state);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        if (mExternalClientUpdateListener != null)
            mExternalClientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        if (mExternalClientUpdateListener != null)
            mExternalClientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        if (mExternalClientUpdateListener != null)
            mExternalClientUpdateListener.onClientMetadataUpdate(metadataEditor);
    }
}
