package standin.sip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's SIP server (registrar and the far end of every call). It lives in
 * this process and is the peer of the two stand-in SIP libraries (android.net.sip and
 * org.pjsip.pjsua2 under stubs/java), which talk to it by plain method calls instead of SIP
 * messages.
 *
 * Registration: a user named by addAccount must give that password; any other user is accepted
 * with a non-empty password. A rejected REGISTER answers 401.
 * Calls: an outgoing call rings (180) until the far end answers or hangs up (answer, hangUp);
 * ring delivers an incoming call to the client registered for a user.
 */
public final class SipServer {

    /** The library side of a registered user or of a call. */
    public interface Client {
        /** An incoming call for this client's user. */
        void onIncomingCall(Call call);
    }

    /** The library side of one call. */
    public interface CallListener {
        void onRinging(Call call);

        void onAnswered(Call call);

        void onEnded(Call call, int statusCode);
    }

    public static final class Call {
        public final int id;
        public final String from;
        public final String to;
        public final boolean incoming;
        private CallListener listener;
        private boolean answered;
        private boolean ended;

        Call(int id, String from, String to, boolean incoming) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.incoming = incoming;
        }

        public synchronized void setListener(CallListener listener) {
            this.listener = listener;
        }

        public boolean isAnswered() {
            return answered;
        }

        public boolean isEnded() {
            return ended;
        }

        /** Answered by whichever side did not place the call. */
        public void answer() {
            CallListener l;
            synchronized (this) {
                if (ended || answered) return;
                answered = true;
                l = listener;
            }
            if (l != null) l.onAnswered(this);
        }

        /** Ends the call from either side; 200 for a normal end, 486 when the far end was busy. */
        public void hangUp(int statusCode) {
            CallListener l;
            synchronized (this) {
                if (ended) return;
                ended = true;
                l = listener;
            }
            synchronized (SipServer.class) {
                calls.remove(this);
            }
            if (l != null) l.onEnded(this, statusCode);
        }
    }

    private static final Map<String, String> accounts = new HashMap<>();
    /** Each user's bindings (one per registered client), newest last. */
    private static final Map<String, List<Client>> registered = new HashMap<>();
    private static final List<Call> calls = new ArrayList<>();
    private static int nextCallId = 1;

    private SipServer() {
    }

    public static synchronized void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    /** Forgets every account, registration and call (between tests). */
    public static synchronized void reset() {
        accounts.clear();
        registered.clear();
        calls.clear();
    }

    /** A REGISTER: returns the SIP status code of the answer. */
    public static synchronized int register(String user, String password, Client client) {
        if (user == null || password == null || password.isEmpty()) {
            return 401;
        }
        String known = accounts.get(user);
        if (known != null && !known.equals(password)) {
            return 401;
        }
        List<Client> bindings = registered.computeIfAbsent(user, u -> new ArrayList<>());
        bindings.remove(client);
        bindings.add(client);
        return 200;
    }

    /** Removes this client's binding only; the user's other clients stay registered. */
    public static synchronized void unregister(String user, Client client) {
        List<Client> bindings = registered.get(user);
        if (bindings != null) {
            bindings.remove(client);
            if (bindings.isEmpty()) {
                registered.remove(user);
            }
        }
    }

    public static synchronized boolean isRegistered(String user) {
        return registered.containsKey(user);
    }

    /** An INVITE from a registered user; the far end rings. Null when the user is not registered. */
    public static Call invite(String fromUser, String toUri, CallListener listener) {
        Call call;
        synchronized (SipServer.class) {
            if (!registered.containsKey(fromUser)) {
                return null;
            }
            call = new Call(nextCallId++, fromUser, toUri, false);
            call.setListener(listener);
            calls.add(call);
        }
        listener.onRinging(call);
        return call;
    }

    /**
     * The far end calls a registered user, on the user's newest binding. Null when nobody is
     * registered under that user.
     */
    public static Call ring(String toUser, String fromNumber) {
        Client client;
        Call call;
        synchronized (SipServer.class) {
            List<Client> bindings = registered.get(toUser);
            if (bindings == null) {
                return null;
            }
            client = bindings.get(bindings.size() - 1);
            call = new Call(nextCallId++, fromNumber, toUser, true);
            calls.add(call);
        }
        client.onIncomingCall(call);
        return call;
    }

    /** The calls in progress, oldest first. */
    public static synchronized List<Call> getCalls() {
        return new ArrayList<>(calls);
    }
}
