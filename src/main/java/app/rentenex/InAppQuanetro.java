/*
 * Runs the taximeter inside the app. configure() stores a tariff and wait configuration, and
 * startFareCalculation() builds a CoreMeterState with a QuanetroModel2 and a WaitModel and
 * installs them in the WaitFareSnapshot session. A Timer then ticks a Tickable from MeterFactory
 * every 500 ms. Five fixed buttons, START, PAUSE, WAIT, STOP and CLEAR, follow the session mode,
 * and sendCommand switches that mode and starts wait counting. A TtsManager speaks the fare,
 * pulling it through readPrice(). endSession() cancels the tick task, announces the trip end if
 * still speaking, and resets the OBD link through the ride controller.
 */
package app.rentenex;

import android.preference.PreferenceManager;

import app.driverstate.MeterFactory;
import app.jobs.SessionManager;
import app.meter3.Tickable;
import app.money.MoneyFormat;
import app.payment2.FareSnapshot;
import app.payment2.FareView;
import app.payment2.WaitFareSnapshot;
import app.pricing.StandardRateDescriber;
import app.speech.CurrencyUnit;
import app.speech.Fare;
import app.speech.FareSource;
import app.speech.TtsManager;
import meter.units.DistanceUnit;
import meter.units.UnitSystem;
import quanetro.format.CounterFormat;
import quanetro.model.QuanetroModel2;
import quanetro.model.WaitModel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.data.tariff.formula.TariffFormula;
import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppQuanetro extends QuanetroController<WaitFareSnapshot> {
    static final Logger log = LoggerFactory.getLogger(InAppQuanetro.class);

    /**
     * Every 500 ms, ticks whatever ticker is current and refreshes the device. Throwables are
     * caught so a failing tick does not end the Timer's thread.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            try {
                if(ticker!=null) {
                    ticker.tick();
                    startDevice();
                }
            } catch(Throwable pE) {

            }

        }
    }
    /**
     * Passed to MeterFactory.createMeter to choose how the ticker measures the trip.
     */
    public static enum ConnectionType {
        OBD2, GPS
    }

    /**
     * Created in the constructor. The announcer methods below rely on it being set.
     */
    private TtsManager announcer = null;
    private final DriverApp app;
    private SessionManager sessionManager;

    @Override
    public WaitFareSnapshot createSession(long pId, FareSnapshot.Settings2 pDefaultPrice) {
        return new WaitFareSnapshot(pId,pDefaultPrice);
    }


    /**
     * True until announceFare() has announced a trip start. Only stopAnnouncer() sets it back, so
     * later calls within a trip re-enable instead.
     */
    private boolean firstAnnounce = true;
    /**
     * Lets the announcer pull the current fare whenever it speaks. The fare is null while the
     * session is missing or not initialized.
     */
    private final FareSource priceSource = new FareSource() {
        @Override
        public Fare getFare() {
            return readPrice();
        }
    };

    /**
     * Null without a session or before it is initialized. A formatted "12.50" becomes Fare(12,
     * 50), and "12" becomes (12, 0). The fraction is parsed as an integer, so "12.05" gives 5.
     */
    private Fare readPrice() {
        FareView lFare = getSession();
        if(lFare==null) return null;
        if(!lFare.isInitialized()) return null;
        // Split the formatted fare into whole units and fraction
        String[] lParts = MoneyFormat.formatTwoEnglish(lFare.getFareWithMinimum()).split("[.,]");
        return new Fare(Integer.parseInt(lParts[0]), lParts.length==1 ? 0 : Integer.parseInt(lParts[1]));
    }


    public void startAnnouncer() {
        announcer.disable();
    }

    /**
     * Shuts the announcer down and resets firstAnnounce, so the next announceFare() announces a
     * new trip start.
     */
    public void stopAnnouncer() {
        announcer.shutdown();
        firstAnnounce = true;
    }

    public void announceFare() {
        if(firstAnnounce) {
            firstAnnounce = false;
            // The starting fare is passed alongside priceSource, which supplies later updates.
            announcer.announceTripStart(readPrice(), priceSource);
        } else {
            announcer.reenable(priceSource);
        }
    }

    /**
     * The driver turned the announcer on while the meter runs: as at START, announcing begins
     * unless it already runs (after a disable it re-enables instead of announcing the start).
     */
    public void enableFareAnnouncer() {
        if(!isAnnouncing()) {
            announceFare();
        }
    }

    /**
     * The driver turned the announcer off: it says so and shuts down. firstAnnounce stays as is,
     * so turning it on again within the trip only re-enables.
     */
    public void disableFareAnnouncer() {
        announcer.disable();
    }

    /**
     * Null while no fare calculation runs; RefreshTask skips ticking then.
     */
    Tickable ticker;

    Timer timer = new Timer();
    /**
     * At most one task exists at a time; it is cancelled and cleared in endSession() so a new one
     * can be scheduled.
     */
    RefreshTask tickTask = null;


    public InAppQuanetro(DriverApp pApp, SessionManager pSessionManager, QuanetroConfiguration pDefaultConfig, PaymentOptions pDefaultPayment, ConnectionType pConnectionType, QuanetroController.Device pTargetDevice) {
        super(MeterModel.IN_APP,pDefaultConfig,pDefaultPayment,pTargetDevice);

        // The button order here is the order getButtons() returns. Both collections hold the same
        // ButtonState objects, so enabling through one shows in the other.
        commandList.add(new ButtonState(ControlCommand.START));
        commandList.add(new ButtonState(ControlCommand.PAUSE));
        commandList.add(new ButtonState(ControlCommand.WAIT));
        commandList.add(new ButtonState(ControlCommand.STOP));
        commandList.add(new ButtonState(ControlCommand.CLEAR));
        for(ButtonState lButton : commandList)
            commands.put(lButton.getCommand(),lButton);

        // Both stay null until configure(), so getTariffFormula() and getWaitFormula() return null
        // and startFareCalculation() does nothing before then.
        tariff = null;
        waitTariff = null;

        app = pApp;
        sessionManager = pSessionManager;
        connectionType = pConnectionType;

        // With no user or vehicle info, the announcer gets an empty first name and vehicle ID "0".
        app.dispatch3.User driver = sessionManager.getCurrentUser();
        app.dispatch3.VehicleInfo vehicle = app.getJobController().getVehicleInfo();
        announcer = new TtsManager(app, Locale.ENGLISH, driver != null ? driver.firstName : "", Integer.toString(vehicle != null ? vehicle.vehicleId : 0),
                new CurrencyUnit(pDefaultPayment.currency, "cent", ","), 30000L);
    }

    private ConnectionType connectionType;

    /**
     * Does nothing without a tariff or when its formula is not a StandardMeteredFormula.
     * getSession() must be non-null here. For imperial settings, toMetric is applied to lF.copy()
     * rather than tariff.formula. The mode starts at stop, the ticker is scheduled, and the device
     * and buttons are refreshed. CLEAR calls this again to start over with fresh state from the
     * stored tariff.
     */
    private void startFareCalculation() {

        if (tariff != null) {
            CoreMeterState lState = new CoreMeterState();
            TariffFormula lFormula = tariff.formula;
            if (lFormula instanceof StandardMeteredFormula) {
                StandardMeteredFormula lF = (StandardMeteredFormula) lFormula;
                if (sessionManager.getSettings().unitSystem == UnitSystem.IMPERIAL) {
                    lF = toMetric(lF.copy());
                }
                StandardRateDescriber lDescriber = new StandardRateDescriber(lF, getSession().getCurrency());
                QuanetroModel2 lModel = new QuanetroModel2(lState, lF, true);
                // waitTariff is set alongside tariff in configure(), so it is non-null whenever
                // this line is reached through configure or CLEAR.
                WaitModel lTime = new WaitModel(lState, waitTariff.formula);
                lTime.setLastMoveTime(waitTariff.freeTime);
                WaitFareSnapshot.WaitState lInitalState = new WaitFareSnapshot.WaitState();
                lInitalState.waiting = false;
                lInitalState.counter = lTime;
                getSession().setup(lModel, lDescriber, tariff, waitTariff, lInitalState);
                ticker = MeterFactory.createMeter(connectionType, lModel, lTime);
                setMode(CoreMeterState.Mode.stop);
                // The guard avoids a second task on a re-run. The running task reads ticker each
                // time, so it picks up the new one.
                if(tickTask==null && ticker!=null) {
                    tickTask = new RefreshTask();
                    timer.schedule(tickTask,0,500);
                }
                stopDevice();
                startDevice();
                updateCommandStates();
            }
        }
    }

    /**
     * Needs a session; it logs the counters after each change.
     */
    private void setMode(CoreMeterState.Mode pMode) {
        getSession().setMode(pMode);
        logState();
    }

    private void logState() {
        CoreMeterState lState = getSession().getState();
        // Logs nothing while the session has no state yet.
        if(lState==null) return;
        log.info("Quanetro, " +
                        "Current mode: {}\n" +
                        "{}\n" +
                        "{}\n" +
                        "{}\n" +
                        "{}\n" +
                        "{}\n" +
                        "{}\n" +
                        "{}\n" +
                        "{}\n" +
                        "{}",
                lState.mode,
                CounterFormat.formatCounter("run",lState.mode_counters.get(CoreMeterState.Mode.run)),
                CounterFormat.formatCounter("pause",lState.mode_counters.get(CoreMeterState.Mode.pause)),
                CounterFormat.formatCounter("wait",lState.mode_counters.get(CoreMeterState.Mode.wait)),
                CounterFormat.formatCounter("stop",lState.mode_counters.get(CoreMeterState.Mode.stop)),
                CounterFormat.formatCounter("moving",lState.movement_counters.get(CoreMeterState.MovementType.moving)),
                CounterFormat.formatCounter("traffic",lState.movement_counters.get(CoreMeterState.MovementType.traffic)),
                CounterFormat.formatCounter("init wait",lState.wait_counters.get(CoreMeterState.WaitType.initial)),
                CounterFormat.formatCounter("free wait",lState.wait_counters.get(CoreMeterState.WaitType.free)),
                CounterFormat.formatCounter("paid wait",lState.wait_counters.get(CoreMeterState.WaitType.paid))
                );

    }

    // Starts the wait counter once, unless a free wait time is configured
    private void startWaiting() {
        // Returns without action when there is no wait state or waiting has already begun.
        WaitFareSnapshot.WaitState lState = getSession().getWaitState();
        if(lState==null) return;
        if(lState.waiting) return;
        long lNow = SessionManager.serverTimeMillis();
        WaitFareSnapshot.WaitConfig lConfig = getSession().getWaitConfig();
        if(lConfig!=null) {
            if(lConfig.freeTime > 0) {
                // With freeTime 60, the last move time is set 60000 ms ahead of now, so paid
                // waiting cannot begin for a minute. waiting stays false, so every START or WAIT
                // pushes it forward again.
                long lBegin = lNow + lConfig.freeTime * 1000L;
                lState.counter.setLastMoveTime(lBegin);
                return;
            }
        }
        if(getSession().isInitialized()) {
            // Waiting starts only once some run time has accrued; a WAIT pressed before any
            // running leaves waiting false.
            if(getSession().getState().mode_counters.get(CoreMeterState.Mode.run).time>0) {
                lState.counter.setLastMoveTime(lNow);
                lState.waiting = true;
            }
        }
    }



    // Converts the yard based distances of an imperial tariff to meters
    private StandardMeteredFormula toMetric(StandardMeteredFormula template) {
        // The template is changed in place and then returned.
        template.mInitialDistance = (float)DistanceUnit.YARD.convertTo(template.mInitialDistance, DistanceUnit.METER);
        for(DistanceRate r : template.mDistanceRates) {
            r.mPerDistance = (float)DistanceUnit.YARD.convertTo(r.mPerDistance, DistanceUnit.METER);
            r.mForDistance = (float)DistanceUnit.YARD.convertTo(r.mForDistance, DistanceUnit.METER);
        }
        return template;
    }

    final EnumMap<ControlCommand,ButtonState> commands = new EnumMap<>(ControlCommand.class);
    final ArrayList<ButtonState> commandList = new ArrayList<>();
    FareSnapshot.Tariff2 tariff;
    WaitFareSnapshot.WaitConfig waitTariff;

    /**
     * Reports whether the announcer is busy. START and enableFareAnnouncer use it to avoid
     * restarting an announcer that is already speaking.
     */
    public boolean isAnnouncing() {
        return announcer.isBusy();
    }

    public void announceTripEnd() {
        // Only speaks when the announcer is active. If there is no fare to read, the case is
        // recorded to Crashlytics instead of being spoken.
        if(isAnnouncing()) {
            Fare lFare = readPrice();
            if (lFare == null) {
                FirebaseCrashlytics lCrashlytics = FirebaseCrashlytics.getInstance();
                // readPrice() is null only without a session or before it is initialized, so the
                // message names whichever of the two applies.
                String lData = String.format("TTS failed to report trip end price. Quanetro state: %s",
                        getSession() == null
                                ? "null"
                                : "not initialized");
                lCrashlytics.recordException(new Exception(lData));
            } else {
                announcer.announceTripEnd(lFare);
            }
        }
    }

    public ButtonState getCommand(ControlCommand pCommand) {
        return commands.get(pCommand);
    }

    /**
     * Without an initialized session every button is disabled. Otherwise all are enabled except
     * CLEAR. Stop then disables STOP and enables CLEAR. For example, in run mode START, PAUSE,
     * WAIT and STOP are enabled and CLEAR is not; in stop mode START, PAUSE, WAIT and CLEAR are.
     * The other modes change nothing further.
     */
    void updateCommandStates() {
            if(!isSessionInitialized()) {
                for(ButtonState legacyQuanetroCommandButton : commandList)
                    legacyQuanetroCommandButton.setEnabled(false);
                resetDevice();
                return;
            }
            for(ButtonState legacyQuanetroCommandButton : commandList)
                legacyQuanetroCommandButton.setEnabled(true);
            commands.get(ControlCommand.CLEAR).setEnabled(false);

            CoreMeterState.Mode lMode = getSession().getMode();
            switch (lMode) {
                case stop: {
                    commands.get(ControlCommand.STOP).setEnabled(false);
                    commands.get(ControlCommand.CLEAR).setEnabled(true);
                    break;
                }
                case run: {
                    break;
                }
                case pause: {
                    break;
                }
                case wait: {
                    break;
                }
            }
            resetDevice();
    }

    /**
     * Nothing is polled for the in-app meter, so this is a no-op.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void reset() {
        endSession();
    }

    @Override
    public List<ButtonState> getButtons() {
        return commandList;
    }

    @Override
    public TariffFormula getTariffFormula() {
        return tariff==null ? null : tariff.formula;
    }

    @Override
    public StandardWaitFormula getWaitFormula() {
        return waitTariff==null ? null : waitTariff.formula;
    }

    @Override
    public boolean isQuanetroReady() {
        // Always true for the in-app meter.
        return true;
    }

    @Override
    public void configure(int pTariffIndex, String pCompanyCode, String pCode,
                          TariffFormula pFormula, StandardWaitFormula pWaitFormula, long pFreeWaitSeconds) {
        // pCompanyCode is stored as the tariff name. pFreeWaitSeconds is in seconds;
        // startWaiting() multiplies it by 1000. The fare calculation restarts at once with the new
        // tariff.
        tariff = new FareSnapshot.Tariff2();
        tariff.formula = pFormula;
        tariff.index = pTariffIndex;
        tariff.name = pCompanyCode;
        tariff.code = pCode;
        waitTariff = new WaitFareSnapshot.WaitConfig();
        waitTariff.formula = pWaitFormula;
        waitTariff.freeTime = pFreeWaitSeconds;
        startFareCalculation();
    }


    @Override
    public void endSession() {
        // The tick task is cancelled before the base ends the session, so no tick runs on an ended
        // session.
        if(tickTask!=null) {
            tickTask.cancel();
            tickTask = null;
            ticker = null;
        }
        super.endSession();
        // The trip end is spoken only while the announcer is active and a session object remains.
        if(isAnnouncing() && getSession()!=null)
            announcer.announceTripEnd(readPrice());
        startDevice();
        // The OBD link is reset on every session end, whatever the connection type.
        DriverApp.getInstance().getRideController().obdReset();
    }

    @Override
    public CommandResult sendCommand(ControlCommand pCommand) {
        // The checks run in a fixed order: tracking, known command, initialized session, then
        // enabled button.
        if(!isActive())
            return new CommandResult(pCommand,ResultCode.NOT_TRACKING);
        ButtonState lButton = getCommand(pCommand);
        if(lButton==null)
            return new CommandResult(pCommand,ResultCode.UNKNOWN_COMMAND);
        if(!getSession().isInitialized())
            return new CommandResult(pCommand,ResultCode.TARIFF_NOT_SET);
        if(!lButton.isEnabled())
            return new CommandResult(pCommand,ResultCode.COMMAND_DISABLED);
        switch (lButton.getCommand()) {
            case START: {
                setMode(CoreMeterState.Mode.run);
                startWaiting();
                // The preference defaults to false. The fare is announced only when it is on and
                // nothing is being announced already.
                if(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.pref_main_key_fare_announcer), false))
                    if(!isAnnouncing()) {
                        announceFare();
                    }

                break;
            }
            case STOP: {
                setMode(CoreMeterState.Mode.stop);
                break;
            }
            case PAUSE: {
                setMode(CoreMeterState.Mode.pause);
                break;
            }
            case WAIT: {
                setMode(CoreMeterState.Mode.wait);
                startWaiting();
                break;
            }
            case CLEAR: {
                // CLEAR rebuilds the whole meter from the stored tariff, and the new state starts
                // in stop mode.
                startFareCalculation();
                break;
            }
            default:
                return new CommandResult(pCommand,ResultCode.UNKNOWN_COMMAND);
        }
        // Forwarding, device refresh and button refresh run for every accepted command.
        forwardCommand(pCommand);
        startDevice();
        updateCommandStates();
        return new CommandResult(pCommand,ResultCode.OK);
    }
}
