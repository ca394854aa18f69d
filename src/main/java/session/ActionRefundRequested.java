package session;

import app.protocol2.SessionState;
import app.protocol2.Target;

/**
 * Holds the recorder a meter link session gives each command it sends, so the command can note
 * what it is waiting for.
 */
public final class ActionRefundRequested {

    private ActionRefundRequested() {
    }

    public interface Recorder {
        /**
         * The session moved to this state by sending the command.
         */
        void record(SessionState state);

        /**
         * A FILE GET was sent for this file on this target.
         */
        void recordFileGet(String name, Target target);
    }
}
