/*
 * Started service that keeps listeners on the shared AnalyticsComponent until it has flushed, and
 * passes the caller's interval on to the analytics Scheduler. Each start intent must carry an
 * interval in milliseconds. The service schedules with that interval and wraps the start id in a
 * StartHandle that listens to the component's state. The listener flushes on the first state
 * change, and on a later Running state it calls stopSelf with its start id, which only stops the
 * service when that id is the latest start. onDestroy unsubscribes every handle still in the list.
 */
package com.zalsavel.payments.android.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import analyticscore.AnalyticsComponent;
import analyticscore.Loggers;
import analyticscore.Scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import logging.Logging;

import observable.StateListener;

public final class AnalyticsService extends Service {
   private List<StartHandle> jobs = new ArrayList<>();

   @Override
   public IBinder onBind(Intent intent) {
      // There is no binding; the service runs only through start commands.
      return null;
   }

   @Override
   public void onDestroy() {
      synchronized (this.jobs) {
         super.onDestroy();
         Iterator<StartHandle> iterator = this.jobs.iterator();

         while (iterator.hasNext()) {
            iterator.next().stop();
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // A null intent schedules and subscribes nothing, and only returns the restart mode.
      if (intent != null) {
         long interval = intent.getLongExtra("KEY_EXTRA_INTERVAL_MS", -1L);
         // -1 is the absent-value default, so a missing extra fails at once instead of scheduling
         // with it.
         if (interval == -1L) {
            throw new AssertionError("Missing value on key KEY_EXTRA_INTERVAL_MS");
         }

         Scheduler.instance.schedule(this, interval, TimeUnit.MILLISECONDS, false).start();
         StartHandle handle = new StartHandle(startId, AnalyticsComponent.Companion.get(this));
         handle.start();
         this.jobs.add(handle);
      }

      // 3 is START_REDELIVER_INTENT: if the process dies before stopSelf for a start, the system
      // restarts the service and redelivers that intent.
      return 3;
   }

   public final class StartHandle {
      private final int startId;
      private final AnalyticsComponent component;
      /**
       * Cleared on the first state change, and the listener only stops the service once it is
       * false.
       */
      private boolean active;
      private final StateListener<AnalyticsComponent.State> stateListener;

      public StartHandle(int startId, AnalyticsComponent component) {
         this.startId = startId;
         this.component = component;
         this.active = true;
         this.stateListener = new StateListener() {
            @Override
            public void onChanged(Object state) {
               boolean running = state instanceof AnalyticsComponent.State.Running;
               // Flush on the first state change, stop the service on any later Running state
               if (running && active) {
                  StartHandle.this.component.flush();
               }

               if (running && !active) {
                  // Example: with starts 1 and 2 pending, handle 1 reaching this line leaves the
                  // service running, because start 2 is newer.
                  AnalyticsService.this.stopSelf(StartHandle.this.getStartId());
               }

               active = false;
            }
         };
      }

      public final int getStartId() {
         return this.startId;
      }

      public final void start() {
         Loggers.getAnalytics(Logging.instance).log(Intrinsics.stringPlus("Starting Job with startId ", this.startId), null);
         this.component.getState().addListener(this.stateListener);
      }

      public final void stop() {
         Loggers.getAnalytics(Logging.instance).log(Intrinsics.stringPlus("Stopping Job with startId ", this.startId), null);
         this.component.getState().removeListener(this.stateListener);
      }
   }
}
