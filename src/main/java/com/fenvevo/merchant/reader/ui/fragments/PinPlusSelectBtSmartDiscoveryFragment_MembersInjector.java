/*
 * Fills the two injected fields of a PinPlusSelectBtSmartDiscoveryFragment. The event bus field is
 * set through PinPlusBluetoothDiscoveryFragment's injector, which accepts this fragment type. The
 * setup controller field is set by this class. create and the constructor only store the
 * providers, and each injectMembers call fetches one value from each.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;

public final class PinPlusSelectBtSmartDiscoveryFragment_MembersInjector implements wm.b_2<PinPlusSelectBtSmartDiscoveryFragment> {
   private final yn.a_2<EventBusWrapper> mEventBusWrapperProvider;

   private final yn.a_2<CardReaderSetupController> mSetupControllerProvider;

   public PinPlusSelectBtSmartDiscoveryFragment_MembersInjector(yn.a_2<EventBusWrapper> eventBusWrapperProvider, yn.a_2<CardReaderSetupController> setupControllerProvider) {
      mEventBusWrapperProvider = eventBusWrapperProvider;
      mSetupControllerProvider = setupControllerProvider;
   }

   public static wm.b_2<PinPlusSelectBtSmartDiscoveryFragment> create(yn.a_2<EventBusWrapper> eventBusWrapperProvider, yn.a_2<CardReaderSetupController> setupControllerProvider) {
      return new PinPlusSelectBtSmartDiscoveryFragment_MembersInjector(eventBusWrapperProvider, setupControllerProvider);
   }

   /**
    * Static, so the controller can be set without building an injector; there is no null check.
    */
   public static void injectMSetupController(PinPlusSelectBtSmartDiscoveryFragment pinPlusSelectBtSmartDiscoveryFragment, CardReaderSetupController cardReaderSetupController) {
      pinPlusSelectBtSmartDiscoveryFragment.mSetupController = cardReaderSetupController;
   }

   /**
    * Casts to the concrete fragment type; any other object throws ClassCastException.
    */
   public void injectMembers(Object obj) {
      injectMembers((PinPlusSelectBtSmartDiscoveryFragment) obj);
   }

   /**
    * Sets the parent-level field first, then this type's own field. The two writes touch
    * differently named fields, so their order does not change the result.
    */
   public void injectMembers(PinPlusSelectBtSmartDiscoveryFragment pinPlusSelectBtSmartDiscoveryFragment) {
      PinPlusBluetoothDiscoveryFragment_MembersInjector.injectMEventBusWrapper(pinPlusSelectBtSmartDiscoveryFragment, mEventBusWrapperProvider.get());
      injectMSetupController(pinPlusSelectBtSmartDiscoveryFragment, mSetupControllerProvider.get());
   }
}
