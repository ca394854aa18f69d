/*
 * Fills the injectable fields of an ApplicationSelectionFragment from four provider objects.
 * create and the constructor only store these providers. Nothing is fetched until injectMembers
 * runs, and each run calls get() on each provider once. Three values are set through
 * CardReaderPaymentFragment_MembersInjector's static helpers, which accept this fragment type. The
 * fourth is set through this class's own injectMEventBusWrapper.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.models.AffiliateModel;

public final class ApplicationSelectionFragment_MembersInjector implements wm.b_2<ApplicationSelectionFragment> {
   private final yn.a_2<AffiliateModel> mAffiliateModelProvider;

   private final yn.a_2<ConfigProvider> mConfigProvider;

   private final yn.a_2<EventBusWrapper> mEventBusWrapperProvider;

   /**
    * A second provider of the same EventBusWrapper type, kept apart from mEventBusWrapperProvider.
    * It feeds only the final injection step, while the first feeds the parent-level step.
    */
   private final yn.a_2<EventBusWrapper> mEventBusWrapperProvider2;

   public ApplicationSelectionFragment_MembersInjector(yn.a_2<AffiliateModel> affiliateModelProvider, yn.a_2<ConfigProvider> configProvider, yn.a_2<EventBusWrapper> eventBusWrapperProvider, yn.a_2<EventBusWrapper> eventBusWrapperProvider2) {
      mAffiliateModelProvider = affiliateModelProvider;
      mConfigProvider = configProvider;
      mEventBusWrapperProvider = eventBusWrapperProvider;
      mEventBusWrapperProvider2 = eventBusWrapperProvider2;
   }

   public static wm.b_2<ApplicationSelectionFragment> create(yn.a_2<AffiliateModel> affiliateModelProvider, yn.a_2<ConfigProvider> configProvider, yn.a_2<EventBusWrapper> eventBusWrapperProvider, yn.a_2<EventBusWrapper> eventBusWrapperProvider2) {
      return new ApplicationSelectionFragment_MembersInjector(affiliateModelProvider, configProvider, eventBusWrapperProvider, eventBusWrapperProvider2);
   }

   /**
    * Static, so it can run without an injector instance. It assigns the field directly with no
    * null check, so a null argument clears the field.
    */
   public static void injectMEventBusWrapper(ApplicationSelectionFragment cardReaderPaymentFragment, EventBusWrapper eventBusWrapper) {
      cardReaderPaymentFragment.mEventBusWrapper = eventBusWrapper;
   }

   /**
    * Untyped entry point: anything that is not an ApplicationSelectionFragment fails the cast with
    * ClassCastException.
    */
   public void injectMembers(Object obj) {
      injectMembers((ApplicationSelectionFragment) obj);
   }

   public void injectMembers(ApplicationSelectionFragment cardReaderPaymentFragment) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(cardReaderPaymentFragment, mAffiliateModelProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(cardReaderPaymentFragment, mConfigProvider.get());
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(cardReaderPaymentFragment, mEventBusWrapperProvider.get());
      // Runs after the three parent-level writes. If both event bus writes reach the same field,
      // the value from mEventBusWrapperProvider2 is the one left in place.
      injectMEventBusWrapper(cardReaderPaymentFragment, mEventBusWrapperProvider2.get());
   }
}
