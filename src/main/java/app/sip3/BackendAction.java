package app.sip3;

/**
 * A step a phone manager runs once its backend is ready for it (see
 * AbstractSipPhoneManager.runWhenReady).
 */
@FunctionalInterface
public interface BackendAction {
    void run();
}
