/*
 * Job service that keeps each started analytics job open until the shared AnalyticsComponent has
 * flushed and then reports Running again. onStartJob wraps the job parameters in a JobHandle,
 * which subscribes to the component's state and is kept in the jobs list. On a later Running state
 * the handle calls jobFinished with a reschedule request, removes itself from the list and
 * unsubscribes. onStopJob and onDestroy unsubscribe handles early. Every access to the list is
 * synchronized on the list itself.
 */
package com.zalsavel.payments.android.analytics;

import android.app.job.JobParameters;
import android.app.job.JobService;

import analyticscore.AnalyticsComponent;
import analyticscore.Loggers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import logging.Logging;

import observable.StateListener;

public final class AnalyticsJobService extends JobService {
   /**
    * Touched both by service callbacks and by state listeners, so code must lock this list before
    * reading or changing it.
    */
   private List<JobHandle> jobs = new ArrayList<>();

   @Override
   public void onDestroy() {
      synchronized (this.jobs) {
         super.onDestroy();
         Iterator<JobHandle> iterator = this.jobs.iterator();

         while (iterator.hasNext()) {
            iterator.next().stop();
         }
      }
   }

   @Override
   public boolean onStartJob(JobParameters params) {
      synchronized (this.jobs) {
         JobHandle handle = new JobHandle(params, AnalyticsComponent.Companion.get(this));
         handle.start();
         this.jobs.add(handle);
      }

      // Returning true tells the system the work continues after this returns, and the job stays
      // open until jobFinished or onStopJob.
      return true;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      synchronized (this.jobs) {
         // Matching handles are collected first and removed afterwards, so the list is not changed
         // while it is being iterated; several handles can share one job id.
         List<JobHandle> matching = new ArrayList<>();
         Iterator<JobHandle> iterator = this.jobs.iterator();

         while (iterator.hasNext()) {
            JobHandle handle = iterator.next();
            if (handle.getParameters().getJobId() == params.getJobId()) {
               matching.add(handle);
            }
         }

         Iterator<JobHandle> matchingIterator = matching.iterator();

         while (matchingIterator.hasNext()) {
            matchingIterator.next().stop();
         }

         this.jobs.removeAll(matching);

         // Returning true asks JobScheduler to reschedule the stopped job.
         return true;
      }
   }

   public final class JobHandle {
      private final JobParameters parameters;
      private final AnalyticsComponent component;
      /**
       * True only until the listener has seen its first state change.
       */
      private boolean active;
      private final StateListener<AnalyticsComponent.State> stateListener;

      public JobHandle(JobParameters parameters, AnalyticsComponent component) {
         this.parameters = parameters;
         this.component = component;
         this.active = true;
         this.stateListener = new StateListener() {
            @Override
            public void onChanged(Object state) {
               boolean running = state instanceof AnalyticsComponent.State.Running;
               // Flush on the first state change, finish the job on any later Running state
               if (running && active) {
                  JobHandle.this.component.flush();
               }

               // Example: Running then Running flushes on the first change and finishes on the
               // second; if the first change is not Running, there is no flush and the next
               // Running finishes the job at once.
               if (running && !active) {
                  // Passing true for needsReschedule asks the scheduler to run the job again
                  // later.
                  AnalyticsJobService.this.jobFinished(JobHandle.this.getParameters(), true);
                  synchronized (AnalyticsJobService.this.jobs) {
                     AnalyticsJobService.this.jobs.remove(JobHandle.this);
                  }
                  JobHandle.this.stop();
               }

               active = false;
            }
         };
      }

      public final JobParameters getParameters() {
         return this.parameters;
      }

      public final void start() {
         Loggers.getAnalytics(Logging.instance).log(Intrinsics.stringPlus("Starting Job with jobId ", this.parameters.getJobId()), null);
         this.component.getState().addListener(this.stateListener);
      }

      public final void stop() {
         Loggers.getAnalytics(Logging.instance).log(Intrinsics.stringPlus("Stopping Job with jobId ", this.parameters.getJobId()), null);
         this.component.getState().removeListener(this.stateListener);
      }
   }
}
