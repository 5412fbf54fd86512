/*
 * Tests the native player shown as a platform view and driven over the
 * MethodChannel_AppNativePlayer channel, with player states streamed on its event channel. Media
 * comes from a local HTTP server serving a silent WAV file built in memory, so real loading,
 * playing and seeking take place. The second test stops that server before loading, to reach the
 * idle state and then check the answers of a freed player.
 */
package com.lanvedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.platform.PlatformView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerViewTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final Dart dart = new Dart(activity);
    /**
     * Set by serveWav and stopped after each test; null when the test has already stopped it
     * itself.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves a silent WAV file of the given length from this machine; returns its URL. */
    private String serveWav(int seconds) throws Exception {
        int rate = 8000;
        // 16-bit mono at 8000 Hz is 16,000 bytes a second, so 3 s gives 48,000 bytes of samples.
        int dataSize = rate * 2 * seconds;
        // A 44-byte header followed by the samples. allocate fills the buffer with zeros, and zero
        // samples are silence.
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 36 header bytes plus the data. The
        // format is PCM, mono, 8000 Hz, a byte rate of 16,000, 2 bytes a frame and 16 bits a
        // sample.
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        // Port 0 lets the system choose a free port, which the URL then reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/silence.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, wav.capacity());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(wav.array());
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/silence.wav";
    }

    private List<Object> player(String method, Object arguments) {
        return dart.call("MethodChannel_AppNativePlayer", method, arguments);
    }

    private Map<String, Object> media(String url) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", url);
        arguments.put("isAutoPlay", true);
        arguments.put("isLiveStreamUrl", false);
        return arguments;
    }

    @Test
    public void playerShownByDartPlaysAServedFileAndAnswers() throws Exception {
        // Creating the view of this type sets up the player that the channel calls control.
        PlatformView view = activity.getFlutterEngine().getPlatformViewsController().createView("platformViewType", null);
        assertNotNull(view.getView().findViewById(com.lanvedor.cal.R.id.video_expo));
        List<Object> events = dart.listen("AppNativePlayer_EventChanel");

        assertEquals(List.of("Ok"), player("initialUrl", media(serveWav(3))));
        Dart.until(() -> events.contains("PLAYING"));
        // Loading reports BUFFERING, then READY, then PLAYING once autoplay starts.
        assertEquals(List.of("BUFFERING", "READY", "PLAYING"), events);
        // 48,000 bytes at 16,000 a second give 3 whole seconds.
        assertEquals(List.of(3), player("getTotalVideoTimeInSeconds", null));
        assertEquals(List.of("PLAYING"), player("status", null));

        // A seek buffers: the pause it causes is not reported as NOT_PLAYING.
        assertEquals(List.of("Ok"), player("jumpTo", Map.of("seekToInMilliseconds", 2000)));
        // The 2000 ms seek reads back as 2 s.
        assertEquals(List.of(2), player("getCurrentPlayingTimeInSeconds", null));
        // The seek adds three more states, BUFFERING, READY and PLAYING, making six in all.
        Dart.until(() -> events.size() == 6);
        assertEquals(List.of("BUFFERING", "READY", "PLAYING"), events.subList(3, 6));

        // A pause answers "notPlaying", and status and the event stream both report NOT_PLAYING.
        assertEquals(List.of("notPlaying"), player("pause", null));
        assertEquals(List.of("NOT_PLAYING"), player("status", null));
        assertEquals("NOT_PLAYING", events.get(events.size() - 1));
    }

    @Test
    public void unservedUrlEndsIdleAndAFreedPlayerAnswersNotPlayingOrZero() throws Exception {
        activity.getFlutterEngine().getPlatformViewsController().createView("platformViewType", null);
        List<Object> events = dart.listen("AppNativePlayer_EventChanel");
        String url = serveWav(1);
        // The URL stays, but nothing listens behind it, so loading fails.
        server.stop(0);
        server = null;

        player("initialUrl", media(url));
        Dart.until(() -> events.contains("IDLE"));
        // The failed load ends IDLE straight after BUFFERING, without READY.
        assertEquals(List.of("BUFFERING", "IDLE"), events);

        assertEquals(List.of("Ok"), player("dispose", null));
        // Once freed, the current time answers null while the total time answers 0.
        assertEquals(Arrays.asList((Object) null), player("getCurrentPlayingTimeInSeconds", null));
        assertEquals(List.of(0), player("getTotalVideoTimeInSeconds", null));
        assertEquals(List.of("NOT_PLAYING"), player("status", null));
        assertEquals(List.of("notPlaying"), player("play", null));
        assertEquals(List.of("notPlaying"), player("pause", null));
        // Seeks still answer "Ok" on a freed player.
        assertEquals(List.of("Ok"), player("seekBackward", Map.of("seekToInMilliseconds", 500)));
        assertEquals(List.of("Ok"), player("seekForward", Map.of("seekToInMilliseconds", 500)));
    }
}
