/*
 * Keeps the meter controllers registered per meter model, holds one of them as active, and relays
 * lifecycle calls to listeners. Each Device callback becomes a StateEvent of a fixed type and is
 * handed to every registered Listener through dispatch. send also carries the command as the
 * payload. Switching controllers happens only in selectController, which resets the outgoing
 * controller and refreshes the incoming one.
 */
package app.driverstate;

import app.observers.ItemListener;
import app.observers.ListenerList;
import app.payment2.FareView;
import app.rentenex.QuanetroController;

import java.util.HashMap;

public class DriverStateHub implements QuanetroController.Device {

	public static interface Listener {
		public void onStateEvent(StateEvent ev);
	}

	public enum EventType {
		COMMANDS_CHANGED,
		STATE_CHANGED,
		STATE_RESET,
		COMMAND_TRIGGERED
	}

	/**
	 * The payload is null unless the two-argument constructor is used, which only send does here.
	 */
	public static class StateEvent {
		private EventType type;

		public EventType getType() {
			return type;
		}

		private Object payload;

		public StateEvent(EventType type) {
			this.type = type;
		}

		public StateEvent(EventType type, Object payload) {
			this(type);
			this.payload = payload;
		}

		public Object getPayload() {
			return payload;
		}
	}

	private final HashMap<QuanetroController.MeterModel, QuanetroController> controllers = new HashMap<QuanetroController.MeterModel, QuanetroController>();

	private QuanetroController activeController = null;

	ListenerList<Listener> listeners = new ListenerList<Listener>();

	private void dispatch(final StateEvent ev) {
		listeners.notifyAll(new ItemListener<Listener>() {
			@Override
			public void onItem(Listener l) {
				l.onStateEvent(ev);
			}
		});
	}

	@Override
	public void start() {
		dispatch(new StateEvent(EventType.STATE_CHANGED));
	}

	@Override
	public void stop() {
		dispatch(new StateEvent(EventType.STATE_RESET));
	}

	@Override
	public void send(QuanetroController.ControlCommand query) {
		dispatch(new StateEvent(EventType.COMMAND_TRIGGERED, query));
	}

	@Override
	public void reset() {
		dispatch(new StateEvent(EventType.COMMANDS_CHANGED));
	}

	/**
	 * If the model has no registered controller, the result is null: the previous controller is
	 * reset and none is active afterwards. Selecting the controller that is already active does
	 * nothing, so it is neither reset nor refreshed.
	 */
	public void selectController(QuanetroController.MeterModel model) {
		QuanetroController selected = controllers.get(model);

		if (activeController != selected) {
			if (activeController != null) {
				activeController.reset();
			}
			activeController = selected;
			if (activeController != null) activeController.refresh();
		}
	}

	public void addListener(Listener l) {
		listeners.add(l);
	}

	public QuanetroController getActiveController() {
		return activeController;
	}

	public QuanetroController getQuanetro() {
		return activeController;
	}

	public QuanetroController getQuanetroController() {
		return activeController;
	}

	public FareView getActiveView() {
		if (activeController != null) return activeController.getSession();
		return null;
	}

	public boolean isActiveRunning() {
		return activeController != null && activeController.isSessionInitialized();
	}

	public void removeListener(Listener l) {
		listeners.remove(l);
	}

	/**
	 * A controller displaced by a new registration is reset, but activeController is left as it is
	 * until the next selectController.
	 */
	public void registerController(QuanetroController.MeterModel model, QuanetroController controller) {
		QuanetroController old = controllers.put(model, controller);
		if (old != null) {
			old.reset();
		}
	}

}
