/*
 * Turns incoming commands into calls on a quanetro taximeter controller, and turns the
 * controller's results and pushed updates into messages for one data listener. The constructor
 * registers one handler per command type and subscribes to the trip, shift, device-info and
 * connection channels. handleCommand finds a handler, which parses arguments with one of the
 * static parsers, starts an asynchronous controller call and returns OK at once; the real outcome
 * follows later on eventSink as a SuccessMessage or an ErrorMessage. Fetched and pushed updates
 * share the fields activeTrip, meterStatus, shiftInfo and quanetroState, from which updateState
 * derives a meter state and emits it only when it changes.
 */
package gardaria;

import android.content.Context;
import android.util.Log;

import com.cyridor.taximeterconnection.quanetro.QuaneTro;

import errors.CommandException;
import bluetooth.ConnectionState;

import kotlin.Unit;

import app.text.TextDocument;

import app.location.Command;
import app.location.Command.CommandType;
import app.location.CommandRequest;
import app.location.CommandResponse;
import app.location.ErrorMessage;
import app.location.Marker;
import app.location.MeterInfo;
import app.location.MeterInfoMessage;
import app.location.MeterStatus;
import app.location.MeterStatus.MeterState;
import app.location.MeterStatusMessage;
import app.location.SuccessMessage;
import app.location.TripInfo;
import app.location.TripInfoMessage;

import app.service.ShiftService;

import gardaria.printer.ConnectionStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import quanetro.ActiveTrip;
import quanetro.ShiftProgress;
import quanetro.Trip;
import quanetro.PriceItem;
import quanetro.Meter;
import quanetro.Receipt;
import quanetro.Money;
import quanetro.Timestamped;
import quanetro.Tariff2;
import quanetro.QuanetroInformation;

import app.ralnenia.DelegatingQuanetroApi;
import app.ralnenia.QuanetroApi;
import app.ralnenia.QuanetroCallback;
import app.ralnenia.ValueReceiver;

/**
 * This class bridges the generic command and event model to the quanetro controller. Commands are
 * dispatched through commandHandlers, and trip, shift, info and connection updates from the
 * controller are turned into messages on eventSink.
 */
public class GardariaCore {
    public static String TAG = "GardariaCore";
    final com.cyridor.taximeterconnection.generic.ExternalDevice.StateListener connectionListener;

    /**
     * Maps the single payment-type text parameter to a receipt. Only the four exact,
     * case-sensitive values compared with String.equals are accepted; any other value throws a
     * CommandException with INVALID_DATA, which handleCommand returns as the response instead of
     * letting it propagate.
     */
    static class F4PaymentMethodParser implements ArgumentParser<Receipt> {

        /**
         * This name is what GO_VACANT advertises through getParameters, so callers learn the key
         * to fill from getCommands.
         */
        final CommandRequest.CommandParam param = new CommandRequest.CommandParam("gardaria:payment:type", false);


        @Override
        public Receipt parse(Command command) throws CommandException {
            String paymentType = command.getValue(param.name);
            if (paymentType.equals("CASH")) {
                return new Receipt.CashReceipt();
            } else if (paymentType.equals("PREPAID")) {
                return new Receipt.PrepaidBadgeReceipt();
            } else if (paymentType.equals("CREDIT_CARD")) {
                List<PriceItem> priceItems = new ArrayList<>();
                return Receipt.CreditCardReceipt.LastFourFactory.fromLastFourDigits("0000", false, null, Money.MoneyFactory.zero(), priceItems, "");
            } else if (paymentType.equals("NOT_SETTLED")) {
                return new Receipt.TipReceipt();
            } else {
                throw new CommandException(CommandResponse.ResultCode.INVALID_DATA, "Unhandled payment type: " + paymentType);
            }
        }

        @Override
        public List<CommandRequest.CommandParam> getParameters() {
            return Arrays.asList(param);
        }
    }

    /**
     * Shared, stateless parser instance; goVacantHandler uses it both to build its request
     * description and to parse.
     */
    static F4PaymentMethodParser PAYMENT_TYPE_PARSER = new F4PaymentMethodParser();

    /**
     * Reads a price sent in thousandths and is the inverse of priceToMillis: 12500 becomes 12.500
     * here, and priceToMillis turns 12.500 back into 12500.
     */
    static class F4PriceParser implements ArgumentParser<Money> {
        final CommandRequest.CommandParam param = new CommandRequest.CommandParam("gardaria:tariff:price", false);


        @Override
        public Money parse(Command command) {
            // The value arrives in thousandths, for example 12500 becomes 12.5. The BigDecimal is
            // built from the integer with a scale of three decimal places.
            int millis = command.getIntValue(param.name);
            return new Money(BigDecimal.valueOf(millis, 3));
        }

        @Override
        public List<CommandRequest.CommandParam> getParameters() {
            return Arrays.asList(param);
        }
    }

    static F4PriceParser PRICE_PARSER = new F4PriceParser();

    /**
     * Builds a Tariff2 from an integer id and a fixed-price flag; both goHiredHandler and
     * setTariffHandler use it, and whether PRICE_PARSER runs at all depends on the flag it
     * returns.
     */
    static class F4TariffParser implements ArgumentParser<Tariff2> {
        final CommandRequest.CommandParam tariffIdParam = new CommandRequest.CommandParam("gardaria:tariff:id", false);
        final CommandRequest.CommandParam fixedPriceParam = new CommandRequest.CommandParam("gardaria:tariff:is_fixed_price", true);


        @Override
        public Tariff2 parse(Command command) {
            int tariffId = command.getIntValue(tariffIdParam.name);
            // The second argument supplies false as the default flag, so a tariff is treated as
            // metered unless the flag says otherwise.
            boolean fixedPrice = command.getBooleanValue(fixedPriceParam.name, false);
            return new Tariff2(tariffId, fixedPrice);
        }

        @Override
        public List<CommandRequest.CommandParam> getParameters() {
            return Arrays.asList(tariffIdParam, fixedPriceParam);
        }
    }



    static F4TariffParser TARIFF_PARSER = new F4TariffParser();

    /**
     * Turns one text parameter into a TextDocument with default render options, one document line
     * per newline-separated piece.
     */
    static class F4PrintParser implements ArgumentParser<TextDocument> {
        final CommandRequest.CommandParam param = new CommandRequest.CommandParam("gardaria:print:text_content", false);


        @Override
        public TextDocument parse(Command command) {
            TextDocument.RenderOptions renderOptions = new TextDocument.RenderOptions();
            // String.split drops trailing empty strings, so "a\n\n" yields the single line "a",
            // while an empty value yields one empty line; a "\r\n" sequence leaves the "\r" at the
            // end of each line.
            String[] lines = command.getValue(param.getName()).split("\n");
            TextDocument.Builder docBuilder = TextDocument.Companion.builder(renderOptions);

            for (String line : lines) {
                docBuilder.addLine(line);
            }

            return docBuilder.build();
        }

        @Override
        public List<CommandRequest.CommandParam> getParameters() {
            return Arrays.asList(param);
        }
    }

    static F4PrintParser PRINT_PARSER = new F4PrintParser();

    /**
     * Latest snapshots from the controller; updateState feeds meterStatus, shiftInfo and
     * quanetroState into computeVehicleState, and lastVehicleState remembers the last state
     * emitted so repeats are suppressed.
     */
    ConnectionStatus quanetroState;
    MeterState lastVehicleState;
    ActiveTrip activeTrip;
    Meter meterStatus;
    Timestamped shiftInfo;

    /**
     * Assigned only through setConnectionState, which also notifies connectionListener, so the
     * listener sees every change made in this class.
     */
    ConnectionState connectionState = ConnectionState.STATE_INITIATING;

    final QuaneTro.DataListener eventSink;

    QuanetroInformation lastInformation = null;


    /**
     * Keyed by command type and filled in the constructor; handleCommand and getCommands read it,
     * and a type without an entry gets UNKNOWN_COMMAND.
     */
    HashMap<CommandType, CommandHandler> commandHandlers = new HashMap<>();

    /**
     * Send trip info update
     */
    CommandHandler requestTripInfoHandler = new CommandHandler() {

        final CommandRequest request = new CommandRequest(CommandType.REQUEST_TRIP_INFO);

        // Fetches the active trip and sends it through onTripChanged, the same path pushed trip
        // updates take, so a trip message and possibly a state message go out before the ack.
        @Override
        public CommandResponse execute(Command command) {
            controller.getActiveTrip(new QuanetroCallback<ActiveTrip>() {
                @Override
                public void onSuccess(ActiveTrip activeTrip) {
                    onTripChanged(activeTrip);
                    sendAck(command);
                }

                @Override
                public void onError(Throwable e) {
                    sendError("Failed to get trip info: " + e.getMessage(), command);
                    Log.w(TAG, "Failed to get active trip: " + e.toString());
                }
            });

            // OK here only means the request was accepted; a failure arrives later as an
            // ErrorMessage carrying this command's id.
            return okResponse(command.getType());
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };


    /**
     * Send status update
     */
    CommandHandler requestStatusHandler = new CommandHandler() {

        final CommandRequest request = new CommandRequest(CommandType.REQUEST_STATUS);

        @Override
        public CommandResponse execute(Command command) {
            controller.getMeter(true, true, new QuanetroCallback<Meter>() {
                @Override
                public void onSuccess(Meter meter) {
                    // The meter result holds no trip, so the id comes from the last trip seen by
                    // onTripChanged, or -1 when there is none.
                    onStatusChanged(meter, activeTrip != null ? activeTrip.getId() : -1);
                    sendAck(command);
                }

                @Override
                public void onError(Throwable e) {
                    sendError("Failed to get meter: " + e.getMessage(), command);
                    Log.w(TAG, "Failed to get active trip: " + e.toString());
                }
            });

            return okResponse(command.getType());
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };

    CommandHandler goHiredHandler = new CommandHandler() {

        final List<CommandRequest.CommandParam> parameters = new ArrayList<>();

        {
            // The tariff parameters are copied as they are, while the price parameters go through
            // addParameters, which sets their flag to true, the same flag the fixed-price
            // parameter carries, because the price is read only for fixed-price tariffs.
            parameters.addAll(TARIFF_PARSER.getParameters());
            addParameters(parameters, PRICE_PARSER.getParameters());
        }

        // Declared after the initializer block, so the parameter list is already filled when the
        // request is constructed; Java runs field initializers and instance blocks in textual
        // order.
        final CommandRequest request = new CommandRequest(CommandType.GO_HIRED, parameters);

        @Override
        public CommandResponse execute(Command command) throws CommandException {
            Tariff2 newTariff = TARIFF_PARSER.parse(command);
            Money fixedPrice = null;
            // Example: id 3 with is_fixed_price true reads gardaria:tariff:price, say 15000,
            // giving a fixed price of 15.000; with the flag false the price parameter is ignored
            // and zero is passed.
            if (newTariff.isFixedPrice()) {
                fixedPrice = PRICE_PARSER.parse(command);
            } else {
                fixedPrice = Money.MoneyFactory.zero();
            }

            controller.startTrip(newTariff, fixedPrice, new QuanetroCallback<ActiveTrip>() {
                @Override
                public void onSuccess(ActiveTrip activeTrip) {
                    // A successful start goes through onTripChanged, so the new trip's meter data
                    // and the derived state are emitted before the ack.
                    onTripChanged(activeTrip);
                    sendAck(command);
                }

                @Override
                public void onError(Throwable e) {
                    sendError("Failed to go hired: " + e.getMessage(), command);
                    Log.w(TAG, "Failed to start trip: " + e.toString());
                }
            });
            return okResponse(command.getType());
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };

    CommandHandler goVacantHandler = new CommandHandler() {

        final CommandRequest request = new CommandRequest(CommandType.GO_VACANT, PAYMENT_TYPE_PARSER.getParameters());

        @Override
        public CommandResponse execute(Command command) throws CommandException {

            // Parsing happens before any controller call, so an unknown payment type throws here
            // and no trip end is attempted.
            Receipt receipt = PAYMENT_TYPE_PARSER.parse(command);

            controller.endTrip(receipt, new QuanetroCallback<Trip>() {
                @Override
                public void onSuccess(Trip trip) {
                    // The ended trip is not passed to onTripChanged; activeTrip and meterStatus
                    // change here only through the other trip paths.
                    sendAck(command);
                }

                @Override
                public void onError(Throwable e) {
                    sendError("Failed end trip: " + e.getMessage(), command);
                    Log.w(TAG, "Failed end trip: " + e.toString());
                }
            });

            return okResponse(command.getType());
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };

    CommandHandler startShiftHandler = new CommandHandler() {
        CommandRequest.CommandParam vehicleIdParam = new CommandRequest.CommandParam("gardaria:vehicle:id", false);
        CommandRequest.CommandParam driverIdParam = new CommandRequest.CommandParam("gardaria:driver:id", false);


        final CommandRequest request = new CommandRequest(CommandType.START_SHIFT, Arrays.asList(vehicleIdParam, driverIdParam));

        @Override
        public CommandResponse execute(Command command) {
            // Both ids are read as integers before the controller call, so a bad value is handled
            // by the Command accessor before any shift is opened.
            int vehicleId = command.getIntValue(vehicleIdParam.name);
            int driverId = command.getIntValue(driverIdParam.name);

            controller.openShift(vehicleId, driverId, new QuanetroCallback<Timestamped>() {
                @Override
                public void onSuccess(Timestamped shift) {
                    onShiftChanged(shift);
                    sendAck(command);
                }

                @Override
                public void onError(Throwable e) {
                    sendError("Failed to start shift: " + e.getMessage(), command);
                    Log.w(TAG, "GardariaF failed to start shift: " + e.toString());
                }
            });

            // Same result as okResponse; the outcome of opening the shift arrives later through
            // onShiftChanged and the ack or error.
            return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };

    CommandHandler endShiftHandler = new CommandHandler() {
        CommandRequest.CommandParam breakTimeParam = new CommandRequest.CommandParam("gardaria:break_time", false);

        final CommandRequest request = new CommandRequest(CommandType.END_SHIFT, Arrays.asList(breakTimeParam));

        @Override
        public CommandResponse execute(Command command) {
            int breakTimeMinutes = command.getIntValue(breakTimeParam.name);
            // Integer division truncates: 90 gives 1, and any value under 60 gives 0.
            controller.closeShift(breakTimeMinutes / 60, new QuanetroCallback<Timestamped>() {
                @Override
                public void onSuccess(Timestamped shift) {
                    onShiftChanged(shift);
                    sendAck(command);
                }

                @Override
                public void onError(Throwable e) {
                    sendError("Failed to end shift: " + e.getMessage(), command);
                    Log.w(TAG, "GardariaF failed to end shift: " + e.toString());
                }
            });

            return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };

    CommandHandler goTimeOffHandler = new CommandHandler() {

        final CommandRequest request = new CommandRequest(CommandType.GO_TIME_OFF);

        @Override
        public CommandResponse execute(Command command) {
            // Nothing local changes on success; only the ack is sent, so any new meter state must
            // come from a later trip or status update.
            controller.stopTrip(new QuanetroCallback<Unit>() {
                @Override
                public void onSuccess(Unit unit) {
                    sendAck(command);
                }

                @Override
                public void onError(Throwable e) {
                    sendError("Failed to go time off: " + e.getMessage(), command);
                    Log.w(TAG, "Failed to stop trip: " + e.toString());
                }
            });
            return new CommandResponse(command.getType(), CommandResponse.ResultCode.OK);
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };

    CommandHandler setTariffHandler = new CommandHandler() {

        final List<CommandRequest.CommandParam> parameters = new ArrayList<>();

        {
            parameters.addAll(TARIFF_PARSER.getParameters());
            addParameters(parameters, PRICE_PARSER.getParameters());
        }

        final CommandRequest request = new CommandRequest(CommandType.SET_TARIFF, parameters);

        @Override
        public CommandResponse execute(Command command) throws CommandException {
            Tariff2 newTariff = TARIFF_PARSER.parse(command);
            Money fixedPrice = null;
            // Unlike goHiredHandler, a non-fixed tariff leaves fixedPrice null rather than zero
            // when passed to changeTariff.
            if (newTariff.isFixedPrice()) {
                fixedPrice = PRICE_PARSER.parse(command);
            }

            controller.changeTariff(newTariff, fixedPrice, new QuanetroCallback<Unit>() {
                @Override
                public void onSuccess(Unit unit) {
                    sendAck(command);
                }

                @Override
                public void onError(Throwable e) {
                    sendError("Failed to go hired: " + e.getMessage(), command);
                    Log.w(TAG, "Failed to start trip: " + e.toString());
                }
            });
            return okResponse(command.getType());
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };

    CommandHandler emptyShiftsHandler = new CommandHandler() {
        final CommandRequest request = new CommandRequest(CommandType.EMPTY_SHIFTS);

        @Override
        public CommandResponse execute(Command command) {
            // Uses the wrapper's own callback type, whose error carries a
            // ShiftService.EmptyShiftsException instead of a general Throwable.
            controller.emptyShifts(new QuanetroJavaWrapper.EmptyShiftCallback() {
                @Override
                public void onError(ShiftService.EmptyShiftsException e) {
                    sendError("Failed to empty shifts: " + e.getMessage(), command);
                }

                @Override
                public boolean onShiftProgress(ShiftProgress shiftProgress) {
                    // Returns true for every progress report and forwards nothing, so callers see
                    // only the final ack or error.
                    return true;
                }

                @Override
                public void onSuccess() {
                    sendAck(command);
                }
            });
            return okResponse(command.getType());
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };

    CommandHandler printHandler = new CommandHandler() {

        final CommandRequest request = new CommandRequest(CommandType.PRINT, PRINT_PARSER.getParameters());

        @Override
        public CommandResponse execute(Command command) throws CommandException {
            // Parsing cannot fail on content; every value becomes a document, even an empty one.
            TextDocument doc = PRINT_PARSER.parse(command);
            controller.print(doc, new QuanetroCallback<Unit>() {
                @Override
                public void onSuccess(Unit unit) {
                    sendAck(command);
                }

                @Override
                public void onError(Throwable e) {
                    sendError("Faile to print: " + e, command);
                }
            });
            return okResponse(command.getType());
        }

        @Override
        public CommandRequest getCommand() {
            return request;
        }
    };

    /**
     * controller wraps this same device object, and all handlers and subscriptions go through
     * controller.
     */
    QuanetroApi device;
    QuanetroJavaWrapper controller;

    /**
     * Checks run in a fixed order, each overriding the ones after it: no connection status or one
     * that is not both connected and started gives DISABLED, no shift gives OFF_DUTY, no meter
     * gives VACANT, otherwise the meter status decides. Example: connected and started, a shift
     * open and meter status Stopped gives TIMEOFF.
     */
    static MeterState computeVehicleState(Meter info, Timestamped shift, ConnectionStatus connectionState) {

        if (connectionState == null) {
            return MeterState.DISABLED;
        }

        if (!connectionState.isConnected() || !connectionState.isStarted()) {
            return MeterState.DISABLED;
        }

        if(shift == null) {
            return MeterState.OFF_DUTY;
        }

        if(info == null) {
            return MeterState.VACANT;
        }

        // Stopped and Idle both map to TIMEOFF, and SpecialFunction and NoShiftStarted both map to
        // OFF_DUTY, even when a shift is known locally.
        switch (info.getStatus()) {
            case Hired:
                return MeterState.HIRED;
            case ForHire:
                return MeterState.VACANT;
            case Stopped:
            case Idle:
                return MeterState.TIMEOFF;

            case SpecialFunction:
            case NoShiftStarted:
                return MeterState.OFF_DUTY;

        }
        // Reached for any meter status the switch does not list.
        return MeterState.DISABLED;
    }

    static CommandResponse okResponse(CommandType type) {
        return new CommandResponse(type, CommandResponse.ResultCode.OK);
    }

    /**
     * Only the two edges change connectionState: from connected to not connected gives STATE_NONE,
     * and from any other state to connected gives STATE_CONNECTED; a repeated status triggers no
     * listener call. updateState still runs each time because the started flag can change on its
     * own.
     */
    private void onConnectionChanged(ConnectionStatus state) {
        this.quanetroState = state;

        if (connectionState == ConnectionState.STATE_CONNECTED && !state.isConnected()) {
            setConnectionState(ConnectionState.STATE_NONE);
        }

        if (connectionState != ConnectionState.STATE_CONNECTED && state.isConnected()) {
            setConnectionState(ConnectionState.STATE_CONNECTED);
        }

        updateState();
    }


    private void onQuanetroInfoChanged(QuanetroInformation information) {
        this.lastInformation = information;

        // A null information resets lastInformation and sends no MeterInfoMessage, but the state
        // is still recomputed.
        if(information != null) {
            MeterInfo info = new MeterInfo();
            info.setSerial(information.getQuanetroId());
            info.setVersion(information.getVersion().getName());
            info.setPlate(information.getVehicleID());
            // The driver name field receives the numeric driver id as decimal text, for example 42
            // becomes "42".
            info.setDriverName(Integer.toString(information.getDriverID()));
            eventSink.onMeterData(new MeterInfoMessage(info));
        }
        updateState();
    }

    private void sendError(String message, Command causedByCommand) {
        // The marker's time field carries the causing command's id so a receiver can match the
        // error to its command; errors with no command, as from connect and disconnect, carry -1.
        eventSink.onMeterData(new ErrorMessage(Marker.empty().setLabel(message).setTime(causedByCommand != null ? causedByCommand.getId() : -1L)));
    }

    private void sendAck(Command command) {
        eventSink.onMeterData(new SuccessMessage(command));
    }


    private void setConnectionState(ConnectionState state) {
        // The state is stored before the listener is called, so a listener calling
        // getConnectionState sees the new value.
        this.connectionState = state;
        if (connectionListener != null) {
            connectionListener.onStateChanged(state);
        }
    }

    /**
     * Adds a copy of every source parameter to target with the flag set to true, and returns target
     */
    List<CommandRequest.CommandParam> addParameters(List<CommandRequest.CommandParam> target, List<CommandRequest.CommandParam> source) {
        for (CommandRequest.CommandParam param : source) {
            // Only the name is kept and the flag is replaced; nothing checks for duplicates, so
            // adding the same source twice lists each name twice.
            target.add(new CommandRequest.CommandParam(param.name, true));
        }
        return target;
    }

    /**
     * Registers the command handlers and subscribes to the quanetro updates
     */
    public GardariaCore(String apiToken, boolean development, QuaneTro.DataListener eventSink, com.cyridor.taximeterconnection.generic.ExternalDevice.StateListener connectionListener) {

        // The handler fields are already built here because instance field initializers run before
        // the constructor body.
        commandHandlers.put(CommandType.REQUEST_TRIP_INFO, requestTripInfoHandler);
        commandHandlers.put(CommandType.REQUEST_STATUS, requestStatusHandler);
        commandHandlers.put(CommandType.GO_HIRED, goHiredHandler);
        commandHandlers.put(CommandType.GO_VACANT, goVacantHandler);
        commandHandlers.put(CommandType.START_SHIFT, startShiftHandler);
        commandHandlers.put(CommandType.END_SHIFT, endShiftHandler);
        commandHandlers.put(CommandType.EMPTY_SHIFTS, emptyShiftsHandler);
        commandHandlers.put(CommandType.GO_TIME_OFF, goTimeOffHandler);
        commandHandlers.put(CommandType.SET_TARIFF, setTariffHandler);
        commandHandlers.put(CommandType.PRINT, printHandler);

        this.device  = new DelegatingQuanetroApi(apiToken, development);
        // The cast holds because device was built as a DelegatingQuanetroApi on the line above.
        this.controller = new QuanetroJavaWrapper((DelegatingQuanetroApi) device);
        this.eventSink = eventSink;
        this.connectionListener = connectionListener;

        // The subscriptions are made after eventSink and connectionListener are assigned, so an
        // update delivered right away can be forwarded.
        controller.getActiveTripChannelUpdates(new ValueReceiver<ActiveTrip>() {
            @Override
            public void accept(ActiveTrip activeTrip) {
                onTripChanged(activeTrip);
            }
        });
        controller.getActiveShiftChannelUpdates(new ValueReceiver<Timestamped>() {
            @Override
            public void accept(Timestamped timestamped) {
                onShiftChanged(timestamped);
            }
        });
        controller.getQuanetroInfoUpdates(new QuanetroJavaWrapper.QuanetroInfoListener() {
            @Override
            public void onInfo(QuanetroInformation quanetroInformation) {
                onQuanetroInfoChanged(quanetroInformation);
            }
        });
        controller.getConnectionStateUpdates(new QuanetroJavaWrapper.StateListener() {
            @Override
            public void onStateChanged(ConnectionStatus connectionStatus) {
                onConnectionChanged(connectionStatus);
            }
        });
    }

    public void disconnect() {
        // When the controller reports no connection this returns without any callback, error or
        // state change.
        if (!controller.isConnected()) {
            return;
        }

        // Success does nothing and connectionState is not changed here; a change reaches this
        // class only through the connection-state subscription.
        controller.disconnect(false, new QuanetroCallback<Unit>() {
            @Override
            public void onSuccess(Unit unit) {
            }

            @Override
            public void onError(Throwable e) {
                sendError("Failed to disconnect gardaria: " + e.getMessage(), null);
                Log.w(TAG, "GardariaF failed to disconnect");
            }
        });
    }

    /**
     * Get the commands supported by this device
     */
    public List<CommandRequest> getCommands() {
        // The list follows HashMap iteration order, which is unspecified, so callers must not rely
        // on the order of commands.
        List<CommandRequest> result = new ArrayList<>();
        for (CommandHandler handler : commandHandlers.values()) {
            result.add(handler.getCommand());
        }
        return result;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    int priceToMillis(Money money) {
        // The decimal point moves three places and the double is cast to int: 12.5 becomes 12500,
        // 0.0015 becomes 1 because the cast truncates toward zero, and values beyond the int range
        // saturate at Integer.MAX_VALUE or MIN_VALUE.
        return (int) money.getAmount().movePointRight(3).doubleValue();
    }


    /**
     * Connect to the quanetro device
     */
    public void connect(final Context context, String apiKey) {
        // STATE_CONNECTING is reported before start so the listener sees the attempt; the callback
        // then sets STATE_CONNECTED or STATE_FAILED.
        setConnectionState(ConnectionState.STATE_CONNECTING);

            controller.start(context, apiKey, new QuanetroCallback<Unit>() {
                @Override
                public void onSuccess(Unit unit) {
                    Log.i(TAG, "GardariaF4 started");
                    setConnectionState(ConnectionState.STATE_CONNECTED);
                }

                @Override
                public void onError(Throwable e) {
                    setConnectionState(ConnectionState.STATE_FAILED);
                    // No command caused this, so the error carries -1 as its time marker.
                    sendError("Failed to connect gardaria: " + e.getMessage(), null);
                    Log.w(TAG, "GardariaF4 didnt start");
                }
            });
    }


    void onTripChanged(ActiveTrip activeTrip) {
        // The trip is stored first, so a later REQUEST_STATUS uses this trip's id.
        this.activeTrip = activeTrip;

        if (activeTrip != null) {
            onStatusChanged(activeTrip.getMeter(), activeTrip.getId());
        }

        if (activeTrip == null) {
            // A null trip clears meterStatus with trip id -1, which makes computeVehicleState fall
            // back to VACANT while a shift is open.
            onStatusChanged(null, -1);
            Log.w(TAG, "GardariaF4 no active trip");
        }
    }


    void onStatusChanged(Meter info, int tripId) {
        // Stored even when null, because computeVehicleState treats a null meter as VACANT.
        this.meterStatus = info;

        if (info != null) {
            TripInfo tripInfo = new TripInfo();

            tripInfo.setWaitingTime(priceToMillis(info.getFarePrice()));
            tripInfo.setFareAmount(priceToMillis(info.getExtraPrice()));
            tripInfo.setExtraCount(priceToMillis(info.getFarePrice()) + priceToMillis(info.getExtraPrice()));

            TripInfoMessage app = new TripInfoMessage(tripInfo);

            // The extras use the same keys that the tariff parsers read, so the tariff id and
            // fixed-price flag in a trip message match the command parameters.
            tripInfo.putExtra("gardaria:tariff:id", Integer.toString(info.getTariff().getValue()));
            tripInfo.putExtra("gardaria:tariff:is_fixed_price", info.getTariff().isFixedPrice() ? "true" : "false");
            tripInfo.putExtra("gardaria:message:id", Integer.toString(info.getMessageID()));
            tripInfo.setDuration(System.currentTimeMillis());
            tripInfo.putExtra("gardaria:trip:id", Integer.toString(tripId));

            eventSink.onMeterData(app);
        }

        // Runs whether or not a trip message was sent, so clearing the meter can still produce a
        // state change.
        updateState();
    }

    void onShiftChanged(Timestamped details) {
        this.shiftInfo = details;
        updateState();
    }

    void updateState() {
        // Derives the state only from stored snapshots, so every update path must store its value
        // before calling this.
        MeterState state = computeVehicleState(this.meterStatus, this.shiftInfo, this.quanetroState);

        // lastVehicleState starts null, so the first call always emits a MeterStatusMessage;
        // afterwards only real changes are sent.
        if (state != lastVehicleState) {
            lastVehicleState = state;
            MeterStatus meterStatus = new MeterStatus();
            meterStatus.setStatus(lastVehicleState);
            MeterStatusMessage message = new MeterStatusMessage(meterStatus);
            eventSink.onMeterData(message);
        }
    }


    public CommandResponse handleCommand(Command command) {

        // Looked up by type only; the parameters are checked later by the handler's parsers.
        final CommandHandler handler = commandHandlers.get(command.getType());

        if (handler != null) {
            try {
                return handler.execute(command);
            } catch (CommandException e) {
                // Parser failures become a response built from the exception, so the caller gets
                // its result code, such as INVALID_DATA for an unknown payment type, instead of an
                // exception.
                return new CommandResponse(command.getType(), e);
            }
        } else {
            // Any type not registered in the constructor ends here.
            return new CommandResponse(command.getType(), CommandResponse.ResultCode.UNKNOWN_COMMAND, "No such command");
        }
    }

    /**
     * A parser both reads typed values from a Command and lists the parameters it needs, so the
     * same object describes and consumes a command.
     */
    public interface ArgumentParser<T> {
        T parse(Command command) throws CommandException;

        List<CommandRequest.CommandParam> getParameters();
    }

    /**
     * execute returns the immediate response, and getCommand returns the request description that
     * getCommands publishes.
     */
    interface CommandHandler {
        CommandResponse execute(Command command) throws CommandException;

        CommandRequest getCommand();
    }
}
