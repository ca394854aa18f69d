/*
 * Runs DispatcherImpl against an in-memory batch store and a client that answers every post with
 * one fixed HTTP code. It then idles the main looper and checks how many posts were made, which
 * paths were deleted and the last state reported. Since load keeps offering the oldest path until
 * it is deleted, the deleted list shows how each response was judged.
 */
package analytics2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import json.JsonObject2;
import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.remote.ApiClient;
import ui.EventsLoop;

/** Stored analytics batches are pushed one by one; failures are retried up to four tries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatcherImplTest {

    /** Batches by path, handed out oldest first. */
    static class Storage implements EventStorage {
        /**
         * load hands out the head of this queue; delete takes a path out and records it, so a
         * deleted batch is no longer offered.
         */
        final Deque<String> paths = new ArrayDeque<>();
        final List<String> deleted = new ArrayList<>();

        @Override
        public void delete(String path) {
            paths.remove(path);
            deleted.add(path);
        }

        @Override
        public boolean store(String tag, JsonObject2 json, int limit) {
            return false;
        }

        @Override
        public Pair<String, List<JsonObject2>> load(String tag) {
            // An empty queue gives null instead of a batch; each batch has no events, as only its
            // path is checked.
            String path = paths.peekFirst();
            return path == null ? null : new Pair<>(path, Collections.emptyList());
        }
    }

    /** Answers every post with the given HTTP code. */
    static class Client implements PushClient {
        final int code;
        int posts;

        Client(int code) {
            this.code = code;
        }

        @Override
        public String getTag() {
            return "taps";
        }

        @Override
        public void post(List<? extends JsonObject2> events, ApiClient.Callback2 callback) {
            // Counted on each call, so posts is the number of tries, including retries of the same
            // batch.
            posts++;
            // The response is given inline, before post returns.
            callback.onResponse(new ApiClient.Response2() {
                @Override
                public boolean isSuccessful() {
                    // Only 200 is a success, so the 400 and 500 clients fail every try.
                    return code == 200;
                }

                @Override
                public int getCode() {
                    return code;
                }

                @Override
                public String getMessage() {
                    return "";
                }

                @Override
                public String getBody() {
                    return "";
                }

                @Override
                public void close() {
                }
            });
        }
    }

    private static List<Dispatcher.DispatcherState> run(Client client, Storage storage) {
        DispatcherImpl dispatcher = new DispatcherImpl(client, storage, EventsLoop.Companion.getMain(),
                Dispatcher.DispatcherState.Initial.INSTANCE);
        List<Dispatcher.DispatcherState> states = new ArrayList<>();
        // Observed before start so the states of the whole run are collected.
        dispatcher.getState().observe(states::add);
        dispatcher.start();
        // Runs the work queued on the main looper, so the pushes are done before the states are
        // returned.
        ShadowLooper.idleMainLooper();
        return states;
    }

    @Test
    public void everyStoredBatchIsSentAndDeleted() {
        Storage storage = new Storage();
        storage.paths.add("events/1");
        storage.paths.add("events/2");
        Client client = new Client(200);

        List<Dispatcher.DispatcherState> states = run(client, storage);

        assertEquals(2, client.posts);
        // Deleted oldest first, in the order the paths were queued.
        assertEquals(List.of("events/1", "events/2"), storage.deleted);
        assertEquals(Dispatcher.DispatcherState.Idle.INSTANCE, states.get(states.size() - 1));
    }

    @Test
    public void serverErrorsKeepTheBatchAfterFourTries() {
        Storage storage = new Storage();
        storage.paths.add("events/1");
        Client client = new Client(500);

        List<Dispatcher.DispatcherState> states = run(client, storage);

        // A 500 answer is retried until four posts are made, and the batch stays stored.
        assertEquals(4, client.posts);
        assertEquals(Collections.emptyList(), storage.deleted);
        assertEquals(Dispatcher.DispatcherState.Idle.INSTANCE, states.get(states.size() - 1));
    }

    @Test
    public void batchRejectedOnTheLastTryIsDropped() {
        Storage storage = new Storage();
        storage.paths.add("events/1");
        Client client = new Client(400);

        run(client, storage);

        // A 400 is also posted four times, but after the last try the batch is deleted rather than
        // kept.
        assertEquals(4, client.posts);
        assertEquals(List.of("events/1"), storage.deleted);
    }
}
