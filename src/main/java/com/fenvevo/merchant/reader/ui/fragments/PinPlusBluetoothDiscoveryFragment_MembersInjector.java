/*
 * Sets the single injected field of a PinPlusBluetoothDiscoveryFragment from a provider stored at
 * construction. Its static injectMEventBusWrapper is also called by
 * PinPlusSelectBtSmartDiscoveryFragment_MembersInjector, so changing its signature affects both
 * injectors.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.base.common.eventbus.EventBusWrapper;

public final class PinPlusBluetoothDiscoveryFragment_MembersInjector implements wm.b_2<PinPlusBluetoothDiscoveryFragment> {
   private final yn.a_2<EventBusWrapper> mEventBusWrapperProvider;

   public PinPlusBluetoothDiscoveryFragment_MembersInjector(yn.a_2<EventBusWrapper> eventBusWrapperProvider) {
      mEventBusWrapperProvider = eventBusWrapperProvider;
   }

   public static wm.b_2<PinPlusBluetoothDiscoveryFragment> create(yn.a_2<EventBusWrapper> eventBusWrapperProvider) {
      return new PinPlusBluetoothDiscoveryFragment_MembersInjector(eventBusWrapperProvider);
   }

   /**
    * Plain field assignment with no checks; a null argument is written as is.
    */
   public static void injectMEventBusWrapper(PinPlusBluetoothDiscoveryFragment simpleFragment, EventBusWrapper eventBusWrapper) {
      simpleFragment.mEventBusWrapper = eventBusWrapper;
   }

   /**
    * Anything that is not a PinPlusBluetoothDiscoveryFragment fails the cast with
    * ClassCastException.
    */
   public void injectMembers(Object obj) {
      injectMembers((PinPlusBluetoothDiscoveryFragment) obj);
   }

   public void injectMembers(PinPlusBluetoothDiscoveryFragment simpleFragment) {
      injectMEventBusWrapper(simpleFragment, mEventBusWrapperProvider.get());
   }
}
