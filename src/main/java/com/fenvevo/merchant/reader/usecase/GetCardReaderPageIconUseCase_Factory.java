/*
 * Supplies GetCardReaderPageIconUseCase objects, which take no dependencies, through one shared
 * factory.
 */
package com.fenvevo.merchant.reader.usecase;

import javax.inject.Provider;

public final class GetCardReaderPageIconUseCase_Factory implements Provider {

   public static final class InstanceHolder {

      /**
       * Created when InstanceHolder is first initialized, which the JVM does once and
       * thread-safely on the first create() call. Every caller therefore gets this same factory.
       */
      private static final GetCardReaderPageIconUseCase_Factory INSTANCE = new GetCardReaderPageIconUseCase_Factory();

      private InstanceHolder() {
      }

      static GetCardReaderPageIconUseCase_Factory getInstance() {
         return INSTANCE;
      }
   }

   public static GetCardReaderPageIconUseCase_Factory create() {
      return InstanceHolder.getInstance();
   }

   public static GetCardReaderPageIconUseCase newInstance() {
      return new GetCardReaderPageIconUseCase();
   }

   /**
    * The factory is shared, but each get() still makes a new use case.
    */
   @Override
   public GetCardReaderPageIconUseCase get() {
      return newInstance();
   }
}
