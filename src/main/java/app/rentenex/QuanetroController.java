/*
 * Drives a fare meter for one trip at a time. A subclass supplies the session object, the button
 * states, the tariff formulas and the command handling. This base class keeps the meter model,
 * configuration, payment options and a Device that the protected helpers pass start, stop, send
 * and reset to. The only mutable state is the current session: beginSession replaces it,
 * endSession clears it, and its trip id is the session id, with 0 meaning none. addButtons turns
 * the subclass's button states into ValueHolder entries whose callbacks call sendCommand, so every
 * press goes through the subclass.
 */
package app.rentenex;

import app.payment2.FareSnapshot;
import app.payment2.FareView;
import com.cyridor.common.data.config.menu.QuanetroButton;
import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.data.tariff.formula.TariffFormula;
import com.cyridor.common.data.quanetro.QuanetroConfiguration;

import java.util.List;

import holder.ValueHolder;

public abstract class QuanetroController<T extends FareView> {
    /**
     * Pairs a command with its outcome. As a non-static inner class, it can only be created
     * through an enclosing controller instance.
     */
    public class CommandResult {
        public final ControlCommand command;
        public final ResultCode result;

        public CommandResult(ControlCommand command, ResultCode result) {
            this.command = command;
            this.result = result;
        }
    }

    /**
     * Per-command flag read by addButtons; enabled starts true, so a new state shows its button
     * until setEnabled(false) is called.
     */
    public class ButtonState {
        final ControlCommand command;
        boolean enabled = true;

        public ButtonState(ControlCommand command) {
            this.command = command;
        }

        public ControlCommand getCommand() {
            return command;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enable) {
            enabled = enable;
        }
    }

    public enum MeterModel {
        NONE,
        IN_APP,
        CENTRODYNE_S600,
        CENTRODYNE_S700,
        PULSAR_2030,
        MITAX_400,
        AM32,
        GARDARIA_F;
    }

    public enum ControlCommand {
        START,
        STOP,
        PAUSE,
        WAIT,
        CLEAR
    }

    public enum ResultCode {
        OK,
        NOT_TRACKING,
        TARIFF_NOT_SET,
        COMMAND_DISABLED,
        UNKNOWN_COMMAND
    }

    /**
     * The constructor stores this without a null check, so startDevice, stopDevice, forwardCommand
     * and resetDevice each need a non-null device.
     */
    public interface Device {
        void start();
        void stop();
        void send(ControlCommand command);
        void reset();
    }

    private final MeterModel model;
    private final QuanetroConfiguration configuration;
    private final PaymentOptions paymentOptions;
    private final Device device;
    /**
     * Null before the first beginSession and after endSession; every getter here handles that
     * null.
     */
    private T session;

    protected QuanetroController(MeterModel model, QuanetroConfiguration configuration, PaymentOptions paymentOptions, Device device) {
        this.model = model;
        this.configuration = configuration;
        this.paymentOptions = paymentOptions;
        this.device = device;
    }

    private QuanetroButton.QuanetroControl toControl(ControlCommand command) {
        switch (command) {
            case START:
                return QuanetroButton.QuanetroControl.start;
            case STOP:
                return QuanetroButton.QuanetroControl.stop;
            case PAUSE:
                return QuanetroButton.QuanetroControl.pause;
            case WAIT:
                return QuanetroButton.QuanetroControl.wait;
            case CLEAR:
                return QuanetroButton.QuanetroControl.clear;
        }
        // Reached only for a constant outside the five cases; addButtons treats the null as no
        // button and skips that state.
        return null;
    }

    /**
     * Adds one ValueHolder per button to list, and nothing while isQuanetroReady() is false.
     * simpleQuanetro is unboxed, so null throws.
     */
    public void addButtons(Boolean simpleQuanetro, List<ValueHolder> list) {
        if (isQuanetroReady()) {
            // Simple mode always yields exactly two buttons, clear and then either start or pause,
            // instead of one per enabled state.
            if (simpleQuanetro) {
                boolean startEnabled = false;
                // Disabled states are skipped, so startEnabled becomes true only when an enabled
                // START state exists; e.g. states [START disabled, STOP enabled] leave it false
                // and the second button is pause.
                for (ButtonState state : getButtons()) {
                    if (!state.isEnabled()) {
                        continue;
                    }
                    switch (state.getCommand()) {
                        case START:
                            startEnabled = true;
                            break;
                    }
                }
                // Clear is added whatever the button states are, and it sends STOP before CLEAR,
                // so the subclass always sees a stop before each clear.
                list.add(new ValueHolder(QuanetroButton.QuanetroControl.clear) {
                    @Override
                    public void onValueChanged() {
                        sendCommand(ControlCommand.STOP);
                        sendCommand(ControlCommand.CLEAR);
                    }
                });

                if (startEnabled) {
                    list.add(new ValueHolder(QuanetroButton.QuanetroControl.start) {
                        @Override
                        public void onValueChanged() {
                            sendCommand(ControlCommand.START);
                        }
                    });
                } else {
                    // Labelled pause but sends STOP, the same command the clear button sends
                    // first.
                    list.add(new ValueHolder(QuanetroButton.QuanetroControl.pause) {
                        @Override
                        public void onValueChanged() {
                            sendCommand(ControlCommand.STOP);
                        }
                    });
                }
            } else {
                // Full mode keeps getButtons order and adds one holder per enabled state whose
                // command maps to a control.
                for (ButtonState state : getButtons()) {
                    QuanetroButton.QuanetroControl control = toControl(state.command);
                    if (control != null && state.isEnabled()) {
                        list.add(new ValueHolder(control) {
                            @Override
                            public void onValueChanged() {
                                // Uses the command captured for this state when the list was
                                // built, so a later change to getButtons does not alter this
                                // holder.
                                sendCommand(state.command);
                            }
                        });
                    }
                }
            }
        }
    }

    public long getSessionId() {
        // A trip id of 0 cannot be told apart from having no session.
        return session != null ? session.getTripId() : 0;
    }

    public T getSession() {
        return session;
    }

    public MeterModel getModel() {
        return model;
    }

    public boolean isSessionInitialized() {
        return session != null && session.isInitialized();
    }

    public boolean isActive() {
        // A session whose trip id is 0 counts as inactive.
        return session != null && getSessionId() != 0;
    }

    public abstract void refresh();


    protected void resetDevice() {
        device.reset();
    }
    protected void forwardCommand(ControlCommand command) {
        device.send(command);
    }
    protected void startDevice() {
        device.start();
    }
    protected void stopDevice() {
        device.stop();
    }


    /**
     * Returns true only when a new session was created. With session 7, beginSession(9) ends it
     * and creates 9 (true). Calling beginSession(9) again returns false and keeps the session.
     * With no session, beginSession(0) also returns false, because 0 matches the no-session id, so
     * nothing is created.
     */
    public boolean beginSession(long tripId) {

        long sessionId = getSessionId();
        if (sessionId != tripId) {
            // With no session, getSessionId is 0 and endSession is skipped; only an existing
            // session is ended first.
            if (sessionId != 0) {
                endSession();
            }
            // start a new one here

            FareSnapshot.Settings2 settings = new FareSnapshot.Settings2();

            // configuration.tariff_options is dereferenced here, so it must be set before any
            // session starts; the label comes from the configuration mode and the currency from
            // the payment options.
            settings.roundingStep = configuration.tariff_options.amount_unit;
            settings.currency = paymentOptions.currency;
            settings.label = configuration.mode;
            session = createSession(tripId, settings);
            return true;
        }
        return false;
    }

    public abstract T createSession(long tripId, FareSnapshot.Settings2 settings);


    /**
     * Only drops the session reference; no device helper is called here.
     */
    public void endSession() {
        session = null;
    }


    public abstract void reset();

    public abstract List<ButtonState> getButtons();


    public abstract TariffFormula getTariffFormula();

    public abstract StandardWaitFormula getWaitFormula();


    public abstract boolean isQuanetroReady();

    public abstract void configure(int payPeriod, String tariffName, String tariffCode, TariffFormula tariffFormula, StandardWaitFormula waitFormula, long with_gps_speed_cap);

    public abstract CommandResult sendCommand(ControlCommand command);
}
