/*
 * Controls a taximeter device reached through the ride controller, as opposed to computing the
 * fare in the app. The ride controller returned by getRideController() is the connection.
 * refresh() registers this object for meter data and starts a once-a-second status poll, and
 * reset() ends the session and undoes both. Buttons are rebuilt from the requests the device
 * supports, and START, STOP and PAUSE are sent to it as GO_HIRED, GO_VACANT and GO_TIME_OFF. While
 * a session runs, a Timer ticks a MeterUpdater every 500 ms. The commands map is shared between
 * getButtons, updateCommandStates and sendCommand.
 */
package app.rentenex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.location.Command;
import app.location.Message2;
import app.location.MeterStatus;
import app.location.CommandRequest;
import app.jobs.SessionManager;
import app.meter2.MeterUpdater;
import app.payment2.FareSnapshot;
import app.payment2.StateFareSnapshot;

import app.quanetro.QuanetroEventHandler;

import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.data.tariff.formula.TariffFormula;
import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.taximeterconnection.quanetro.QuaneTro;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectedQuanetro extends QuanetroController<StateFareSnapshot> implements QuaneTro.DataListener {
    static final Logger log = LoggerFactory.getLogger(ConnectedQuanetro.class);
    public static enum  StartEvent {
        STREET_PICK, GO_AWAY, NOP;
        /**
         * Only USER_OPTION reads the preference; the other actions map directly, and unlisted ones
         * fall back to STREET_PICK. pAction must not be null, since a switch on a null enum throws
         * outside the try.
         */
        public static StartEvent fromPreferences(QuanetroConfiguration.QuanetroStartAction pAction, SharedPreferences pPrefs, Context pContext) {
            switch(pAction) {
                case USER_OPTION: {
                    StartEvent lEvt = null;
                    try {
                        // A missing preference passes null to valueOf, which throws
                        // NullPointerException. An unknown name throws IllegalArgumentException.
                        // Both are caught, so either case ends as STREET_PICK.
                        lEvt = StartEvent.valueOf(pPrefs.getString(pContext.getResources().getString(R.string.pref_main_key_quanetro_start_event),null));
                    } catch(Exception pE) {
                        // lEvt is already null
                    }
                    if(lEvt==null) {
                        lEvt = StartEvent.STREET_PICK;
                    }
                    return lEvt;
                }
                case GO_AWAY: return StartEvent.GO_AWAY;
                case NOTHING: return StartEvent.NOP;
                default:
                    return StartEvent.STREET_PICK;
            }
        }
    }

    /**
     * Chooses the start event for a reported meter state; it is handed on to QuanetroEventHandler.
     */
    public static interface StartEventResolver {
        StartEvent resolve(MeterStatus.MeterState pState);

    }

    /**
     * Runs on the Timer thread every 500 ms. It reads meterRunner each time, so it follows
     * whichever updater refreshMeter last installed. Every Throwable is caught because an uncaught
     * exception in a TimerTask ends the Timer's thread and stops all later ticks.
     */
    class PollTask extends TimerTask {
        @Override
        public void run() {
            try {
                if(meterRunner!=null) {
                    meterRunner.tick();
                    startDevice();
                }
            } catch(Throwable pE) {

            }
        }
    }

    /**
     * Holds the ButtonState objects from the latest getButtons call, keyed by command. Entries are
     * replaced on each rebuild, and an entry stays in place when the device is absent.
     */
    final EnumMap<ControlCommand,ButtonState> commands = new EnumMap<>(ControlCommand.class);
    final QuanetroEventHandler eventHandler;
    private PollTask refreshTask = null;
    private MeterUpdater meterRunner = null;
    /**
     * One Timer serves the whole controller life. Only its tasks are cancelled and replaced, since
     * a cancelled TimerTask cannot be scheduled again.
     */
    final Timer timer = new Timer();

    private me.QuanetroController connection;
    private Handler handler = new Handler();

    /**
     * Meter time is taken from the server clock via SessionManager rather than the device clock.
     */
    private MeterUpdater.Clock clock = new MeterUpdater.Clock() {
        @Override
        public long currentTime() {
            return SessionManager.serverTimeMillis();
        }
    };

    /**
     * pollLoop reposts itself only while this is true, so setting it false in reset() ends the
     * loop at its next run.
     */
    boolean polling = false;

    // Requests the meter status once a second while polling is on
    Runnable pollLoop = new Runnable() {
        @Override
        public void run() {
            if(polling) {
                try {
                    connection.requestStatus();
                } catch (Throwable pE) {

                }
                // Reposts on the Handler, which is bound to the Looper of the thread that
                // constructed this object, so the one-second poll runs on that thread.
                handler.postDelayed(pollLoop, 1000);
            }
        }
    };

    public ConnectedQuanetro(StartEventResolver pStartResolver, MeterModel pType, QuanetroConfiguration pConfig, PaymentOptions pDefaultPayment,
                              DriverApp pApplication, Device pDevice) {
        super(pType,pConfig,pDefaultPayment,pDevice);
        connection = DriverApp.getInstance().getRideController();
        eventHandler = new QuanetroEventHandler(pStartResolver, pApplication);
    }


    /**
     * Does nothing when there is no session or it is not initialized, so callers need no check of
     * their own.
     */
    private void setMode(CoreMeterState.Mode pMode) {
        if(getSession()!=null && getSession().isInitialized()) {
            getSession().getState().mode = pMode;
        }
    }

    @Override
    public StateFareSnapshot createSession(long pId, FareSnapshot.Settings2 pDefaultPrice) {
        return new StateFareSnapshot(pId,pDefaultPrice);
    }

    public ButtonState getCommand(ControlCommand pCommand) {
        return commands.get(pCommand);
    }

    /**
     * Without a session nothing happens. Otherwise a fresh CoreMeterState replaces the session's
     * state and a new MeterUpdater is built on it, and the meter is set running. The device is
     * then asked for trip info and restarted with stopDevice then startDevice, after which the
     * buttons are refreshed.
     */
    public void refreshMeter() {
        if(getSession()==null) return;
        CoreMeterState lState = new CoreMeterState();
        getSession().setState(lState);
        meterRunner = new MeterUpdater(clock, lState, connection);
        setMode(CoreMeterState.Mode.run);
        // The guard keeps repeated configure or beginSession calls from scheduling a second task;
        // the one already running picks up the new meterRunner through the field.
        if(refreshTask==null && meterRunner!=null) {
            refreshTask = new PollTask();
            timer.schedule(refreshTask,0,500);
        }
        if(connection.getMeterDevice()!=null) {
            connection.getMeterDevice().sendCommand(new Command(Command.CommandType.REQUEST_TRIP_INFO));
        }
        stopDevice();
        startDevice();
        updateCommandStates();
    }

    /**
     * Starts from fresh buttons, which also refreshes the commands map. All buttons are disabled
     * without an initialized session. Otherwise all are enabled and then one is disabled by mode:
     * STOP in stop, START in run or wait, PAUSE in pause. For example, in run with all three
     * supported, STOP and PAUSE stay enabled. Every path ends in resetDevice().
     */
    void updateCommandStates() {
        List<ButtonState> lState = getButtons();
        if(!isSessionInitialized()) {
            for(ButtonState legacyQuanetroCommandButton : lState)
                legacyQuanetroCommandButton.setEnabled(false);
            resetDevice();
            return;
        }
        for(ButtonState legacyQuanetroCommandButton : lState)
            legacyQuanetroCommandButton.setEnabled(true);
        CoreMeterState.Mode lMode = getSession().getMode();
        switch (lMode) {
            case stop:
                // Each command is null-checked because the device may not support it, in which
                // case getButtons put no entry for it.
                if(commands.get(ControlCommand.STOP)!=null)
                    commands.get(ControlCommand.STOP).setEnabled(false);
                resetDevice();
                return;
            case wait:
            case run:
                if(commands.get(ControlCommand.START)!=null)
                    commands.get(ControlCommand.START).setEnabled(false);
                break;
            case pause:
                break;
            default:
                resetDevice();
                return;
        }
        // Pause falls out of the switch and is handled here, before the shared resetDevice() call.
        if(lMode==CoreMeterState.Mode.pause && commands.get(ControlCommand.PAUSE)!=null)
            commands.get(ControlCommand.PAUSE).setEnabled(false);
        resetDevice();
    }

    @Override
    public void onMeterData(Message2 pData) {
        // Status messages refresh buttons and the device before the event handler sees them; other
        // message types go only to the handler.
        if(pData.getType()== Message2.MessageType.METER_STATUS) {
            updateCommandStates();
            startDevice();
        }
        eventHandler.onMeterData(pData);
    }

    @Override
    public void refresh() {
        // The listener is added before the first poll, so the reply to the immediate
        // requestStatus() reaches onMeterData.
        connection.addDataListener(this);
        polling = true;
        pollLoop.run();
    }

    @Override
    public void reset() {
        endSession();
        polling = false;
        connection.removeDataListener(this);
    }

    @Override
    public List<ButtonState> getButtons() {
        // Builds new ButtonState objects on each call, one per supported GO_HIRED, GO_VACANT or
        // GO_TIME_OFF request, and ignores other request types. For example, a device supporting
        // GO_HIRED and GO_VACANT yields [START, STOP]. With no device the list is empty.
        QuaneTro lMeter = connection.getMeterDevice();
        List<ButtonState> lResult = new ArrayList<>();
        if(lMeter!=null) {
            for(CommandRequest lCommand : lMeter.getSupportedRequests()) {
                switch (lCommand.getType()) {
                    case GO_HIRED: {
                        ButtonState lButton = new ButtonState(ControlCommand.START);
                        lResult.add(lButton);
                        commands.put(ControlCommand.START, lButton);
                        break;
                    }
                    case GO_VACANT: {
                        ButtonState lButton = new ButtonState(ControlCommand.STOP);
                        lResult.add(lButton);
                        commands.put(ControlCommand.STOP, lButton);
                        break;
                    }
                    case GO_TIME_OFF: {
                        ButtonState lButton = new ButtonState(ControlCommand.PAUSE);
                        lResult.add(lButton);
                        commands.put(ControlCommand.PAUSE, lButton);
                        break;
                    }
                }
            }
        }
        return lResult;
    }

    @Override
    public TariffFormula getTariffFormula() {
        return null;
    }

    @Override
    public StandardWaitFormula getWaitFormula() {
        return null;
    }

    @Override
    public boolean isQuanetroReady() {
        // Always false for this controller.
        return false;
    }

    /**
     * All arguments are ignored; configuring only rebuilds the meter state through refreshMeter().
     */
    @Override
    public void configure(int pTariffIndex, String pCompanyCode, String pTariffCode, TariffFormula pFormula, StandardWaitFormula pWaitFormula, long pFreeWaitSeconds) {
        refreshMeter();
    }

    @Override
    public boolean beginSession(long pSessionId) {
        // The base result is returned unchanged. refreshMeter() runs even if it is false, and then
        // returns early only when there is no session.
        boolean lResult = super.beginSession(pSessionId);
        refreshMeter();
        return lResult;
    }

    @Override
    public void endSession() {
        // The poll task is cancelled and the updater dropped before the base ends the session, so
        // no tick runs against an ended session's state.
        if(refreshTask!=null) {
            refreshTask.cancel();
            refreshTask = null;
            meterRunner = null;
        }
        super.endSession();
        startDevice();
    }

@Override
public CommandResult sendCommand(ControlCommand pCommand) {
    // The device is read before the checks; the checks run in a fixed order, so each caller gets
    // the first failing reason.
    QuaneTro lMeter = connection.getMeterDevice();
    if(!isActive())
        return new CommandResult(pCommand, ResultCode.NOT_TRACKING);
    ButtonState lButton = getCommand(pCommand);
    if(lButton==null)
        return new CommandResult(pCommand,ResultCode.UNKNOWN_COMMAND);
    if(!getSession().isInitialized())
        return new CommandResult(pCommand,ResultCode.TARIFF_NOT_SET);
    if(!lButton.isEnabled())
        return new CommandResult(pCommand,ResultCode.COMMAND_DISABLED);
    if(lMeter!=null) {
        switch (pCommand) {
            case START: {
                // Each UI command is translated to the matching device command type; only the
                // three button commands are handled.
                lMeter.sendCommand(new Command(Command.CommandType.GO_HIRED));
                break;
            }
            case STOP: {
                lMeter.sendCommand(new Command(Command.CommandType.GO_VACANT));
                break;
            }
            case PAUSE: {
                lMeter.sendCommand(new Command(Command.CommandType.GO_TIME_OFF));
                break;
            }
            default:
                return new CommandResult(pCommand,ResultCode.UNKNOWN_COMMAND);
        }
        // After sending, the device view is restarted and the buttons are refreshed before the
        // command is forwarded.
        startDevice();
        updateCommandStates();
        forwardCommand(pCommand);
    }
    return new CommandResult(pCommand,ResultCode.OK);
}
}
