/*
 * Sets the analytics field of a ShareReceiptReceiver from a provider. injectMembers resolves the
 * provider on each call and delegates to the static injectAnalytics, which writes the field
 * directly and can also be called with a value obtained elsewhere.
 */
package com.fenvevo.merchant.reader.receiver;

import com.fenvevo.analyticskit.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava",
        "cast"
})
public final class ShareReceiptReceiver_MembersInjector implements MembersInjector<ShareReceiptReceiver> {
  private final Provider<Analytics> analyticsProvider;

  public ShareReceiptReceiver_MembersInjector(
      Provider<Analytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<ShareReceiptReceiver> create(
      Provider<Analytics> analyticsProvider) {
    return new ShareReceiptReceiver_MembersInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(ShareReceiptReceiver instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAnalytics(ShareReceiptReceiver instance,
      Analytics analytics) {
    // A direct field write, so analytics must be visible from this package; calling again replaces
    // the earlier value.
    instance.analytics = analytics;
  }
}
