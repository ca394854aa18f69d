/*
 * Holds a three-state machine (Idle, Foreground, Stopped) that decides when to call
 * startForeground with an update notification. show, reached through the binder, posts a task on
 * the events loop that sends a NotificationCommand; reduce picks the next state, and MutableState
 * passes each change to mutate through StateMutator. Trace: Idle plus a notification n gives
 * Foreground(n) and schedules a task for 2 seconds; when it fires, StartCommand moves to Idle and
 * mutate calls startForeground with n. onDestroy sends StopCommand, which leads to Stopped, from
 * which no command leaves, and cancels the pending task.
 */
package com.zalsavel.payments.android.readers.update;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kotlin.Unit;

import java.util.concurrent.TimeUnit;

import notification.UpdateNotification;
import notification.UpdateNotificationHandler;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import ui.EventsLoop;

import state.observable.MutableState;

public final class UpdateNotificationService extends Service implements UpdateNotificationHandler {
	/**
	 * The same binder instance is returned on every onBind.
	 */
	private final ServiceBinder binder;
	/**
	 * Shared events loop for posted and delayed tasks; the delayed start task is found again by
	 * its name when cancelling.
	 */
	private final EventsLoop scheduler = EventsLoop.Companion.getDefault();
	/**
	 * Starts Idle, and StateMutator routes every state change to mutate.
	 */
	private final MutableState<State> state = MutableState.Factory.create(State.IdleState.INSTANCE, new StateMutator(this));

	/**
	 * Inputs to reduce: a new notification, the delayed start, or a stop.
	 */
	public static abstract class Command {

		public static final class NotificationCommand extends Command {
			private final Notification notification;

			public NotificationCommand(Notification notification2) {
				super(null);
				this.notification = notification2;
			}

			public final Notification getNotification() {
				return this.notification;
			}
		}

		public static final class StartCommand extends Command {
			public static final StartCommand INSTANCE = new StartCommand();

			private StartCommand() {
				super(null);
			}
		}

		public static final class StopCommand extends Command {
			public static final StopCommand INSTANCE = new StopCommand();

			private StopCommand() {
				super(null);
			}
		}

		private Command() {
		}

		public Command(DefaultConstructorMarker marker) {
			this();
		}
	}

	/**
	 * Foreground carries the notification waiting to be shown; Idle and Stopped are singletons.
	 */
	public static abstract class State {

		public static final class ForegroundState extends State {
			private final Notification notification;

			public ForegroundState(Notification notification2) {
				super(null);
				this.notification = notification2;
			}

			public final Notification getNotification() {
				return this.notification;
			}
		}

		public static final class IdleState extends State {
			public static final IdleState INSTANCE = new IdleState();

			private IdleState() {
				super(null);
			}
		}

		public static final class StoppedState extends State {
			public static final StoppedState INSTANCE = new StoppedState();

			private StoppedState() {
				super(null);
			}
		}

		private State() {
		}

		public State(DefaultConstructorMarker marker) {
			this();
		}
	}

	public UpdateNotificationService() {
		ServiceBinder serviceBinder;
		serviceBinder = new ServiceBinder(this);
		this.binder = serviceBinder;
	}

	/**
	 * Static bridges let the nested tasks and StateMutator reach private methods.
	 */
	public static final void postCommand(UpdateNotificationService updateNotificationService, Command command) {
		updateNotificationService.handleCommand(command);
	}

	public static final void onMutate(UpdateNotificationService updateNotificationService, State previous, State next) {
		updateNotificationService.mutate(previous, next);
	}

	public static final State reduceState(UpdateNotificationService updateNotificationService, State current, Command command) {
		return updateNotificationService.reduce(current, command);
	}

	// Reacts to state transitions: schedules the delayed start, enters the foreground or cancels the pending task.
	private final void mutate(State previous, State next) {
		boolean wasForeground = previous instanceof State.ForegroundState;
		if (!wasForeground && (next instanceof State.ForegroundState)) {
			// Scheduled only on entry into Foreground; a second notification while already
			// Foreground replaces the stored notification but does not restart the 2-second timer.
			this.scheduler.schedule("UpdateNotificationService-task", 2L, TimeUnit.SECONDS, new StartTask(this));
		}
		if (wasForeground && (next instanceof State.IdleState)) {
			// Uses the notification held by the previous state, so it is the latest one received
			// before the timer fired; the id is constant, so repeated calls update one
			// notification.
			startForeground(-1231646415, ((State.ForegroundState) previous).getNotification());
		}
		if (!(previous instanceof State.StoppedState) && (next instanceof State.StoppedState)) {
			// The task name must match the one used in schedule.
			this.scheduler.cancel("UpdateNotificationService-task");
		}
	}

	private final void handleCommand(Command command) {
		// Each command goes through MutableState.update, which applies reduce to the current
		// state.
		this.state.update(new ReduceAction(this, command));
	}

	private final State reduce(State current, Command command) {
		if (current instanceof State.IdleState) {
			return reduceIdle((State.IdleState) current, command);
		}
		if (current instanceof State.ForegroundState) {
			return reduceForeground((State.ForegroundState) current, command);
		}
		if (current instanceof State.StoppedState) {
			return reduceStopped((State.StoppedState) current, command);
		}
		// Reached only if a State subtype is added without a branch here.
		throw new kotlin.NoWhenBranchMatchedException();
	}

	private final State reduceIdle(State.IdleState idleState, Command command) {
		if (command instanceof Command.StartCommand) {
			// A start in Idle changes nothing, so mutate does not call startForeground.
			return idleState;
		}
		if (command instanceof Command.NotificationCommand) {
			return new State.ForegroundState(((Command.NotificationCommand) command).getNotification());
		}
		if (command instanceof Command.StopCommand) {
			return State.StoppedState.INSTANCE;
		}
		throw new kotlin.NoWhenBranchMatchedException();
	}

	private final State reduceForeground(State.ForegroundState foregroundState, Command command) {
		if (command instanceof Command.StartCommand) {
			// Foreground to Idle is the transition that makes mutate call startForeground.
			return State.IdleState.INSTANCE;
		}
		if (command instanceof Command.NotificationCommand) {
			return new State.ForegroundState(((Command.NotificationCommand) command).getNotification());
		}
		if (command instanceof Command.StopCommand) {
			return State.StoppedState.INSTANCE;
		}
		throw new kotlin.NoWhenBranchMatchedException();
	}

	private final State reduceStopped(State.StoppedState stoppedState, Command command) {
		// Stopped ignores every command, so nothing runs after destruction.
		return stoppedState;
	}

	// Reduces the current state with the given command.
	private static final class ReduceAction extends Lambda<State> implements Function1<State, State> {
		private final Command command;
		private final UpdateNotificationService service;

		ReduceAction(UpdateNotificationService updateNotificationService, Command command) {
			super(1);
			this.service = updateNotificationService;
			this.command = command;
		}

		@Override
		public final State invoke(State current) {
			return UpdateNotificationService.reduceState(this.service, current, this.command);
		}
	}

	@Override
	public void show(UpdateNotification updateNotification) {
		// Posting, rather than calling handleCommand here, runs the state change on the events
		// loop instead of the caller's thread.
		this.scheduler.post(new NotifyTask(this, updateNotification));
	}

	@Override // android.app.Service
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override // android.app.Service
	public void onDestroy() {
		// Stopping before super.onDestroy cancels the delayed start so startForeground is not
		// called on a destroyed service.
		handleCommand(Command.StopCommand.INSTANCE);
		super.onDestroy();
	}

	// Sends the start command once the scheduled delay has passed.
	private static final class StartTask extends Lambda implements kotlin.jvm.functions.Function0 {
		private final UpdateNotificationService service;

		StartTask(UpdateNotificationService updateNotificationService) {
			super(0);
			this.service = updateNotificationService;
		}

		public final void execute() {
			UpdateNotificationService.postCommand(this.service, Command.StartCommand.INSTANCE);
		}

		@Override
		public Object invoke() {
			execute();
			return Unit.INSTANCE;
		}
	}

	// Turns an incoming update notification into a command.
	private static final class NotifyTask extends Lambda implements kotlin.jvm.functions.Function0 {
		private final UpdateNotification request;
		private final UpdateNotificationService service;

		NotifyTask(UpdateNotificationService updateNotificationService, UpdateNotification updateNotification) {
			super(0);
			this.service = updateNotificationService;
			this.request = updateNotification;
		}

		public final void execute() {
			UpdateNotificationService.postCommand(this.service, new Command.NotificationCommand(this.request.getNotification()));
		}

		@Override
		public Object invoke() {
			execute();
			return Unit.INSTANCE;
		}
	}
}
