/*
 * Single-assignment promise that settles once, to success with a value or to failure. Registered
 * chain links run first and listeners second, synchronously on the thread that calls resolve or
 * fail. Registering on an already settled promise runs the callback at once. thenChain flattens a
 * transform that yields another promise, and TtsManager builds its engine, synthesis and playback
 * stages this way.
 */
package app.speech;

import java.util.LinkedList;

public class Promise<T> {
    private State state;
    private T value;
    private final LinkedList<ChainLink<T, ?>> handlers;
    private final LinkedList<Listener<T>> listeners;

    /**
     * Iterates over copies, so a callback that registers further handlers or listeners during
     * dispatch does not disturb the loop.
     */
    private void dispatch(boolean success, T assignedValue) {
        for (ChainLink<T, ?> link : new LinkedList<>(handlers)) {
            link.settle(success, assignedValue);
        }

        for (Listener<T> listener : new LinkedList<>(listeners)) {
            listener.onSettled(success, assignedValue);
        }
    }

    public interface Listener<T> {
        void onSettled(boolean success, T value);
    }

    public enum State {
        SUCCESS,
        FAIL,
        PENDING
    }

    private static final class ChainLink<T, V> {
        private final Transform<T, V> transform;
        private final Promise<V> next;

        public ChainLink(Transform<T, V> transform, Promise<V> next) {
            this.transform = transform;
            this.next = next;
        }

        /**
         * An empty Maybe from the transform fails the next promise. When next is null, as in
         * thenChain, the result is ignored and the transform settles things itself.
         */
        public void settle(boolean success, T assignedValue) {
            Maybe<V> result = transform.map(success, assignedValue);
            if (next != null) {
                if (result.isPresent()) {
                    next.resolve(result.get());
                } else {
                    next.fail();
                }
            }
        }
    }

    /**
     * Creates a promise already resolved with the given value, so then and thenChain fire
     * immediately.
     */
    public Promise(T value) {
        this.handlers = new LinkedList<>();
        this.listeners = new LinkedList<>();
        this.value = value;
        this.state = State.SUCCESS;
    }

    public Promise() {
        this.handlers = new LinkedList<>();
        this.listeners = new LinkedList<>();
        this.state = State.PENDING;
    }

    /**
     * On a failed promise the listener receives null as its value.
     */
    public Promise<T> then(Listener<T> listener) {
        if (state != State.PENDING) {
            listener.onSettled(state == State.SUCCESS, state == State.SUCCESS ? value : null);
        } else {
            listeners.add(listener);
        }

        return this;
    }

    public interface Callback<T> {
        void accept(T value);
    }

    public interface Transform<T, V> {
        Maybe<V> map(boolean success, T input);
    }

    public Promise<T> onSuccess(final Callback<T> callback) {
        return then(new Listener<T>() {
            @Override
            public void onSettled(boolean success, T value) {
                if (success) {
                    callback.accept(value);
                }
            }
        });
    }

    public boolean isPending() {
        return state == State.PENDING;
    }

    /**
     * Clears any value and notifies with failure; calling it after the promise has settled throws.
     */
    public void fail() {
        if (state != State.PENDING) {
            throw new IllegalStateException("Promise has already been completed");
        }

        state = State.FAIL;
        value = null;

        dispatch(false, null);
    }

    public void resolve(T value) {
        if (state != State.PENDING) {
            throw new IllegalStateException("Promise has already been completed");
        }

        this.value = value;
        state = State.SUCCESS;

        dispatch(true, value);
    }

    /**
     * Never fails: it resolves true when this promise succeeded and false when it failed, whatever
     * the value held.
     */
    public Promise<Boolean> asBoolean() {
        final Promise<Boolean> boolPromise = new Promise<>();
        then(new Listener<T>() {
            @Override
            public void onSettled(boolean success, T value) {
                boolPromise.resolve(success);
            }
        });
        return boolPromise;
    }

    /**
     * The inner transform either returns an empty Maybe, which fails next at once, or a promise
     * whose outcome is copied into next once it settles. For example, engine ready, then synthesis
     * promise, then next resolves with the file.
     */
    public <V> Promise<V> thenChain(final Transform<T, Promise<V>> transform) {
        final Promise<V> next = new Promise<>();
        // The link has no follow-up promise; the transform settles "next" itself.
        ChainLink<T, V> link = new ChainLink<>(new Transform<T, V>() {
            @Override
            public Maybe<V> map(boolean success, T input) {
                Maybe<Promise<V>> result = transform.map(success, input);
                if (result.isPresent()) {
                    result.get().then(new Listener<V>() {
                        @Override
                        public void onSettled(boolean success, V value) {
                            if (success) {
                                next.resolve(value);
                            } else {
                                next.fail();
                            }
                        }
                    });
                } else {
                    next.fail();
                }

                return null;
            }
        }, null);

        if (state != State.PENDING) {
            link.settle(state == State.SUCCESS, state == State.SUCCESS ? value : null);
        } else {
            handlers.add(link);
        }

        return next;
    }
}
