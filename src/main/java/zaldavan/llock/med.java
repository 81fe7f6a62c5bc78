/*
 * Shows a media-control panel on the lock screen and drives whichever app is playing, through a
 * bound NLService. The fragment's life cycle sets the order: onResume binds, onServiceConnected
 * enables the service's RemoteController and installs mClientUpdateListener, and onPause disables
 * it and unbinds. The listener callbacks fill in the text, artwork and play state, and store
 * mSongDuration, which scales between milliseconds and seek-bar steps in both directions. Button
 * taps and seek-bar drags go back to the service as key or seek calls, most of them guarded by
 * mBound. The static fields bit and close, plus a local "art" broadcast, pass artwork and close
 * requests to other classes.
 */
package zaldavan.llock;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class med extends Fragment {
    protected MyButton   mPrevButton;
    protected MyButton mPlayPauseButton;
    protected MyButton   mNextButton;
    protected MyButton mClose;
    protected TextView mTitleText, mAlbumText, mArtistText;
    protected ImageView  mArtwork;
    /**
     * Latest album artwork, published for receivers of the local "art" broadcast. It is set to
     * null when the panel is closed.
     */
    public static Bitmap bit;
    protected SeekBar    mScrubBar;
    protected NLService           mRCService;
    protected boolean             mBound   = false;
    protected Handler             mHandler = new Handler();
    protected boolean             mIsPlaying = false;
    /**
     * Duration in milliseconds. It starts at 1 and metadata updates clamp it to at least 1, so
     * every division by it is well defined.
     */
    protected long                mSongDuration = 1;
    /**
     * Set to true when the close button is tapped, for other classes to read.
     */
    public static Boolean close=false;
    RenderScript rs;
    private View v;
    Bitmap blurTemplate;
    protected RelativeLayout main;
    public static final   String START_REMOTE_CONTROLLER_ACTION = "zaldavan.llock.START_REMOTE_CONTROLLER";
    int color;
    FrameLayout panelFrame;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_med, container, false);
        panelFrame = (FrameLayout)v.findViewById(R.id.frame);
        mPrevButton = (MyButton) v.findViewById(R.id.prev_button);
        mPlayPauseButton = (MyButton) v.findViewById(R.id.play_pause_button);
        mNextButton = (MyButton) v.findViewById(R.id.next_button);
        mClose=(MyButton)v.findViewById(R.id.exit_buttons);
        mTitleText = (TextView) v.findViewById(R.id.title_text);
        mAlbumText = (TextView) v.findViewById(R.id.album_text);
        mArtistText = (TextView) v.findViewById(R.id.artist_text);
        // Hidden until a bound service makes onResume or a metadata update show it.
        panelFrame.setVisibility(View.INVISIBLE);
        mArtistText.setTypeface(lockscreen.fontR);
        mTitleText.setTypeface(lockscreen.fontR);
        mAlbumText.setTypeface(lockscreen.fontR);
        // Looked up in the host activity's layout, not in this fragment's view.
        main=(RelativeLayout)getActivity().findViewById(R.id.main);
        mArtwork = (ImageView) v.findViewById(R.id.album_art);
        mScrubBar = (SeekBar) v.findViewById(R.id.track_scrubber);
        mPrevButton.setOnClickListener(mClickListener);
        mNextButton.setOnClickListener(mClickListener);
        mPlayPauseButton.setOnClickListener(mClickListener);
        mClose.setOnClickListener(mClickListener);
        mScrubBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mBound) {
                    if (fromUser) {
                        // Turns a bar position into milliseconds, e.g. duration 200000, progress
                        // 50 of max 100 gives seekTo(100000). Only touches by the user seek, so
                        // programmatic setProgress calls do not echo back to the player.
                        mRCService.seekTo(mSongDuration * progress / seekBar.getMax());
                    }
                }
            }

            // Stops the one-second refresh while dragging, so the timer does not move the thumb
            // under the finger.
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remove scrubProgress callbacks from handler
                mHandler.removeCallbacks(mUpdateSeekBar);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restart scrubProgress with handler
                mHandler.post(mUpdateSeekBar);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds by action, limited to this app's package; BIND_AUTO_CREATE creates the service if
        // it is not running.
        Intent intent = new Intent("zaldavan.llock.BIND_RC_CONTROL_SERVICE");
        intent.setPackage(getActivity().getPackageName());
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Binding completes later in onServiceConnected, so mBound here still holds the state of
        // an earlier connection. onClientMetadataUpdate repeats this visibility check once data
        // arrives.
        if (!mBound){
            panelFrame.setVisibility(View.GONE);
        }if(mBound){
            panelFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the remote controller while the service reference is still held, before
        // unbinding.
        if (mBound) mRCService.setRemoteControllerDisabled();
        getActivity().unbindService(mConnection);
        // Ends the self-rescheduling seek-bar loop, so it stops posting while the fragment is
        // paused.
        mHandler.removeCallbacks(mUpdateSeekBar);
    }




    /**
     * Registered with the service in onServiceConnected. Its callbacks keep the views, mIsPlaying
     * and mSongDuration in step with the playing client.
     */
    private RemoteController.OnClientUpdateListener mClientUpdateListener = new RemoteController
            .OnClientUpdateListener() {
        private boolean mScrubbingSupported = false;

        private boolean isScrubbingSupported(int flags) {
            // Scrubbing counts as supported only when the client reports the position-update
            // transport flag.
            return (flags & RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE) != 0;
        }

        @Override
        public void onClientChange(boolean clearing) {
        }

        @Override
        public void onClientTransportControlUpdate(int transportControlFlags) {
            // The result also gates the refresh loop in the playback callbacks below.
            mScrubbingSupported = isScrubbingSupported(transportControlFlags);
            if (mScrubbingSupported) {
                mScrubBar.setEnabled(true);
                mHandler.post(mUpdateSeekBar);
            } else {
                mScrubBar.setEnabled(false);
                mHandler.removeCallbacks(mUpdateSeekBar);
            }
        }

        @Override
        public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long
                currentPosMs, float speed) {
            // Every state other than playing, such as stopped or buffering, falls through to the
            // paused branch.
            switch (state) {
                case RemoteControlClient.PLAYSTATE_PLAYING:
                    if (mScrubbingSupported) mHandler.post(mUpdateSeekBar);
                    mIsPlaying = true;
                    mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
                    break;

                case RemoteControlClient.PLAYSTATE_PAUSED:
                default:
                    mHandler.removeCallbacks(mUpdateSeekBar);
                    mIsPlaying = false;
                    mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
            }
            // Scales the reported position to the bar, e.g. max 100, position 45000 ms, duration
            // 180000 ms gives progress 25.
            mScrubBar.setProgress((int) (mScrubBar.getMax() * currentPosMs / mSongDuration));
        }


        // This overload carries no position, so the bar is left where it is.
        @Override
        public void onClientPlaybackStateUpdate(int state) {
            switch (state) {
                case RemoteControlClient.PLAYSTATE_PLAYING:
                    if (mScrubbingSupported) mHandler.post(mUpdateSeekBar);
                    mIsPlaying = true;
                    mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
                    break;

                case RemoteControlClient.PLAYSTATE_PAUSED:
                default:
                    mHandler.removeCallbacks(mUpdateSeekBar);
                    mIsPlaying = false;
                    mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
            }
        }

        @Override
        public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
            // Artist falls back to album artist, then to the localized "unknown" string.
            mArtistText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, metadataEditor.getString(MediaMetadataRetriever
                    .METADATA_KEY_ALBUMARTIST, getString(R.string.unknown))));
            mTitleText.setText(metadataEditor.getString(MediaMetadataRetriever
                    .METADATA_KEY_TITLE, getString(R.string.unknown)));
            mAlbumText.setText(metadataEditor.getString(MediaMetadataRetriever
                    .METADATA_KEY_ALBUM, getString(R.string.unknown)));
            // A missing or zero duration becomes 1, which keeps later divisions away from zero.
            mSongDuration = Math.max(1, metadataEditor.getLong(MediaMetadataRetriever
                    .METADATA_KEY_DURATION, 1));
            mArtwork.setImageBitmap(metadataEditor.getBitmap(RemoteController.MetadataEditor
                    .BITMAP_KEY_ARTWORK, null));
            if(!mBound){
              panelFrame.setVisibility(View.GONE);
            }if(mBound){
            panelFrame.setVisibility(View.VISIBLE);}
            // bit is assigned before the broadcast is sent, so receivers read the new artwork. The
            // intent itself carries no extras.
            Intent art=new Intent("art");
            bit = metadataEditor.getBitmap(RemoteController.MetadataEditor
                    .BITMAP_KEY_ARTWORK, null);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(art);
        }
    };
    /**
     * Dispatches by view id. Play/pause picks its key from mIsPlaying, the last state the client
     * reported.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prev_button:
                    if (mBound) mRCService.sendPreviousKey();
                    break;
                case R.id.play_pause_button:
                    if (mBound) {
                        if (mIsPlaying) {
                            mRCService.sendPauseKey();
                        } else {
                            mRCService.sendPlayKey();
                        }
                    }
                    break;
                case R.id.next_button:
                    Log.i("med","next");
                    if (mBound) mRCService.sendNextKey();
                    break;
                case R.id.exit_buttons:
                    Log.i("med","close pressed");
                    // Close clears the shared artwork, raises the static close flag and notifies
                    // receivers. It then pauses the player, sends a close key and detaches the
                    // remote controller.
                    Intent art=new Intent("art");
                    bit=null;
                    close=true;
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(art);
                    Log.i("med","close pressed");
                    mRCService.sendPauseKey();
                    mRCService.sendCloseKey();
                    mRCService.setRemoteControllerDisabled();
                    bit=null;
                    break;
            }
        }
    };

    /**
     * Reschedules itself every second while bound. The loop stops when mBound is false or when its
     * callbacks are removed.
     */
    private Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mBound) {
                // Same scaling as the playback callback, using the service's estimated position,
                // e.g. 60000 ms of 200000 ms on a bar of max 100 gives 30.
                mScrubBar.setProgress((int) (mRCService.getEstimatedPosition() * mScrubBar.getMax() / mSongDuration));
                mHandler.postDelayed(this, 1000); // Schedule another update in 1sec
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on the service returning its RCBinder, which gives direct access
            // within this process.
            NLService.RCBinder binder = (NLService.RCBinder) service;
            mRCService = binder.getService();
            // The controller is enabled before the listener is attached. mBound is set only after
            // both steps.
            mRCService.setRemoteControllerEnabled();
            mRCService.setClientUpdateListener(mClientUpdateListener);
            mBound = true;
            // The seek bar updates stopped on pause start again if the track still plays.
            if (mIsPlaying && mScrubBar.isEnabled()) mHandler.post(mUpdateSeekBar);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the connection is lost unexpectedly. unbindService in onPause does
            // not trigger it.
            mBound = false;
        }
    };
}
