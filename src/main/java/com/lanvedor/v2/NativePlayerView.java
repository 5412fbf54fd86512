/*
 * Wraps an ExoPlayer as a Flutter platform view. The constructor registers a method channel and an
 * event channel under fixed names, inflates the layout, builds the player listener and creates an
 * auto-playing player. Flutter calls reach onMethodCall, which maps each method name to a player
 * action and replies through Result. Player state changes go back to Flutter through eventSink,
 * which stays null until onListen supplies it. "initialUrl" disposes the current player, creates a
 * new one and loads media. Because the channel names are fixed, a second instance on the same
 * messenger takes over the handlers of the first.
 */
package com.lanvedor.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvedor.cal.R;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.platform.PlatformView;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.Map;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

class NativePlayerView implements PlatformView, MethodCallHandler, StreamHandler {
    /**
     * Null before creation and after disposePlayer; most methods check for null before use.
     */
    private ExoPlayer player;
        /**
         * Always true; applied only when initVideoPlayer is asked to auto-play.
         */
        private boolean playWhenReady = true;
    private boolean buffering = false; // we use this parameter to prevent state NOT_PLAYING emmititng when we skip to some part of player
    /** The Context the View is associated with. */
    private Context context;

    private int viewId;

    private BinaryMessenger messenger;
    private MethodChannel methodChannel;
    private EventChannel eventChannel;
    /**
     * Null until Flutter listens; any state change before then goes unreported.
     */
    EventSink eventSink;
    /**
     * Built once in the constructor and reused for every player that initVideoPlayer creates.
     */
    Player.Listener playerListener;

    /**
     * The view we display the player on.
     * Warning: Must be used only for `return playerView` in `getView()`
     */
    private final View view;
    /**
     * The view we display the player on.
     * Use this member instead of `view` when possible
     */
    private PlayerView playerView;

    NativePlayerView(Context context, int id, Map<String, Object> creationParams,
                     BinaryMessenger messenger) {
        this.context = context;
                this.messenger = messenger;
this.viewId=id;
        // register call and stream handlers

        methodChannel = new MethodChannel(messenger, "MethodChannel_AppNativePlayer");
                methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(messenger, "AppNativePlayer_EventChanel");
                eventChannel.setStreamHandler(this);
        // create view to display video
        view = LayoutInflater.from(context).inflate(R.layout.video_view, null);
        // Must be looked up before initVideoPlayer, which attaches the new player to this view.
        playerView = view.findViewById(R.id.video_expo);
          //playerListener should be defined before its use
        createPlayerListener();

                initVideoPlayer(true);
    }



    /**
     * The listener is removed first, so the state changes caused by stop and release send no
     * events to Flutter. Setting player to null lets the next initVideoPlayer build a fresh
     * player.
     */
    void disposePlayer() {
        System.out.println("Android called disposePlayer");
        if (player != null) {

            player.removeListener(playerListener);

            player.setPlayWhenReady(false);
            player.seekTo(0);
            player.pause();
            player.stop();
            player.release();
            player = null;
            System.out.println("Android called disposePlayer null");
        }
    }



    void getCurrentPosition(Result result) {
        // Milliseconds are divided down to whole seconds, so 12,750 ms gives 12. The reply is null
        // when there is no player.
        result.success(player != null ? (int) (player.getCurrentPosition() / 1000) : null);
    }

    @Override
    public void dispose() {
        System.out.println("system void dispose() called:-----------------------");
                disposePlayer();


    }

    void getTotalDuration(Result result) {
        int totalSeconds = 0;
        if (player != null) {
            // The cast binds before the division, so the long duration is first narrowed to int
            // and then divided: 90,500 ms gives 90.
            totalSeconds = (int) player.getDuration() / 1000;
            System.out.println("totalSeconds >>>>>>> " + totalSeconds);
        }

        // Replies 0 when there is no player.
        result.success(totalSeconds);

    }

    void createPlayerListener() {
        playerListener = new Player.Listener() {
            @Override

            public void onEvents(Player player, Player.Events events)
            {
                // Only the default behaviour runs; state is handled in the two callbacks below.
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                System.out.println("onIsPlayingChanged isPlaying " + isPlaying);
                if (eventSink != null) {
                    if (isPlaying) {
                        // play
                        buffering = false;
                        eventSink.success("PLAYING");
                    } else {
                        System.out.println("NOT_PLAYING " + buffering);
                        if (buffering) {
                            // a pause caused by buffering is not reported
                            return;
                        }
                        eventSink.success("NOT_PLAYING");
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Every switch branch overwrites this value, so "PAUSED" is never sent.
                String stateString = "PAUSED";
                switch (playbackState) {
                    case Player.STATE_IDLE: {
                        stateString = "IDLE";
                        buffering = false;
                        break;
                    }
                    case Player.STATE_BUFFERING: {
                        stateString = "BUFFERING";
                        // Setting this flag makes the isPlaying=false that comes with buffering go
                        // unreported as NOT_PLAYING. The other states clear it.
                        buffering = true;
                        break;
                    }
                    case Player.STATE_READY: {
                        stateString = "READY";
                        buffering = false;
                        break;
                    }
                    case Player.STATE_ENDED: {
                        buffering = false;
                        stateString = "ENDED";
                        break;
                    }
                    // Any state value not listed above is reported as "ERROR".
                    default:{
                                buffering = false;
                        stateString = "ERROR";
                        break;
                    }
                }
                // The state string is sent in addition to any PLAYING or NOT_PLAYING from
                // onIsPlayingChanged.
                if (eventSink != null) {
                    eventSink.success(stateString);
                }
                System.out.println("changed state to " + stateString);
            }
        };
    }

    /**
     * Builds a player only when none exists; otherwise it only logs. Callers that need a new
     * player must call disposePlayer first, as "initialUrl" does.
     */
    void initVideoPlayer(boolean isAutoPlay) {
        System.out.println("called initVideoPlayer");
        if (player==null) {
            player = new ExoPlayer.Builder(context).build();
            if (isAutoPlay == true) {
                player.setPlayWhenReady(playWhenReady);
            }
            playerView.setPlayer(player);
            player.addListener(this.playerListener);
        }
        else
        {
            System.out.println("called initVideoPlayer but exoPlayer is null");
        }
    }

    @Override
    public View getView() {
                return view ;
    }

    /**
     * Live-stream URLs are handed to the player as a plain MediaItem, so its default source
     * factory picks the source type. Other URLs use a progressive source over HTTP. A null url
     * does nothing.
     */
    void loadMedia(String url, boolean isLiveStreamUrl) {
        if (url != null) {
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
            if (isLiveStreamUrl == true) {
                MediaItem mediaItem = MediaItem.fromUri(url);

                player.setMediaItem(mediaItem);

            } else {

                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(url));

                player.setMediaSource(videoSource);

            }

            // prepare() starts loading. Playback starts on its own only if playWhenReady was set
            // when the player was created.
            player.prepare();
        }
    }

    void playPlayer(Result result) {
        if (player != null) {
            // prepare() before play() lets a player that went idle, for example after stop or an
            // error, load again.
            player.prepare();
            player.play();
                    // "playing" is sent at once, before playback has actually started.
                    result.success("playing");

            System.out.println("Android called playPlayer");
        } else {
            result.success("notPlaying");
        }
    }

    void pausePlayer(Result result) {
        if (player != null) {
            player.pause();
                    result.success("notPlaying");

            System.out.println("Android called pausePlayer");
        } else {
            result.success("notPlaying");
        }
    }

    /**
     * Takes an absolute position in milliseconds.
     */
    void seekTo(int timeInMillSeconds) {
        if (player != null) {
            player.seekTo(timeInMillSeconds);
        }
    }

    void seekBackward(int milliSeconds){
        if (player != null && milliSeconds>0) {
            // The result is not clamped, so it can go below 0 or past the end. A non-positive step
            // does nothing.
            player.seekTo(player.getCurrentPosition()-milliSeconds);
        }
    }
    void seekForward(int milliSeconds){
        if (player != null && milliSeconds>0) {
            // Works like seekBackward, but adds the step to the current position.
            player.seekTo(player.getCurrentPosition()+milliSeconds);

        }
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {

                switch (call.method) {

            case "initialUrl":

                            disposePlayer();
                // Disposing first makes initVideoPlayer build a new player, because it only builds
                // when player is null. The arguments isAutoPlay, url and isLiveStreamUrl are
                // unboxed from the call.
                initVideoPlayer(call.argument("isAutoPlay"));

                loadMedia(call.argument("url"), call.argument("isLiveStreamUrl"));

                result.success("Ok");
                break;
            case "play":
                playPlayer(result);
                break;
            case "pause":
                pausePlayer(result);
                break;

            case "jumpTo":
                // All three seek calls read the same argument name, in milliseconds. jumpTo treats
                // it as a position; the other two treat it as a step.
                seekTo(call.argument("seekToInMilliseconds"));
                result.success("Ok");
                break;
            case "seekBackward":
                seekBackward(call.argument("seekToInMilliseconds"));
                result.success("Ok");
                break;
            case "seekForward":
                seekForward(call.argument("seekToInMilliseconds"));
                result.success("Ok");
                break;

            case "getCurrentPlayingTimeInSeconds":
                getCurrentPosition(result);
                break;
            case "getTotalVideoTimeInSeconds":

                getTotalDuration(result);
                break;
            case "dispose":
                disposePlayer();
                result.success("Ok");
                break;
            case "status": {
                // Reports what the player is doing right now, not the last state event sent.
                if (player != null) {
                    result.success((player.isPlaying()) ? "PLAYING" : "NOT_PLAYING");
                    return;
                }
                // No player plays.
                result.success("NOT_PLAYING");
                break;
            }
            // Unknown method names never receive a reply through Result.
            default:
                break;
        }

    }

    /**
     * Flutter's listen supplies the sink; state events start flowing from here on.
     */
    @Override
    public void onListen(Object arguments, EventSink events) {
        this.eventSink = events;
    }

    /**
     * The stored eventSink is left as it is.
     */
    @Override
    public void onCancel(Object arguments) {

    }
}
