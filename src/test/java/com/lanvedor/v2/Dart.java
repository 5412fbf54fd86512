package com.lanvedor.v2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.CalendarContract;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the Dart side of MainActivity's channels through the stand-in engine. */
class Dart {
    final DartExecutor executor;

    Dart(MainActivity activity) {
        // All calls and listens go through the engine of the activity given.
        executor = activity.getFlutterEngine().getDartExecutor();
    }

    /** Every answer to a method call, in order; empty while none has come. */
    List<Object> call(String channel, String method, Object arguments) {
        List<Object> answers = new ArrayList<>();
        // false means no handler is registered on that channel.
        if (!executor.invokeMethod(channel, method, arguments, answers::add)) {
            throw new AssertionError("no handler on " + channel);
        }
        // Runs what the handler posted to the main thread, so answers given there are already in
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        if (!executor.listen(channel, events::add)) {
            throw new AssertionError("no stream handler on " + channel);
        }
        return events;
    }

    /** Gives the device one calendar that takes events, with the given id. */
    static void calendar(long id) {
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public long getLong(int column) {
                return id;
            }

            @Override
            public void close() {
            }
        });
    }

    /** Moves the main looper on in short steps until the condition holds, for at most 10 s. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // 1000 steps of 5 ms looper time plus 10 ms real sleep give about 10 s; the sleep lets
        // background threads finish their work.
        for (int step = 0; step < 1000 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
