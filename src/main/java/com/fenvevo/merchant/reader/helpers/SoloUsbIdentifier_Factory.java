/*
 * Supplies SoloUsbIdentifier objects built from an Android Context, the platform UsbManager and
 * FeatureUtils. Each get() fetches all three from their providers at call time. It passes them to
 * newInstance(), which calls the SoloUsbIdentifier constructor, so each call yields a new
 * identifier.
 */
package com.fenvevo.merchant.reader.helpers;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.fenvevo.base.common.featureflag.FeatureUtils;

import inject.InjectProvider;

public final class SoloUsbIdentifier_Factory implements InjectProvider<SoloUsbIdentifier> {
  private final InjectProvider<Context> contextProvider;

  private final InjectProvider<UsbManager> managerProvider;

  private final InjectProvider<FeatureUtils> featureUtilsProvider;

  public SoloUsbIdentifier_Factory(InjectProvider<Context> contextProvider,
      InjectProvider<UsbManager> managerProvider, InjectProvider<FeatureUtils> featureUtilsProvider) {
    this.contextProvider = contextProvider;
    this.managerProvider = managerProvider;
    this.featureUtilsProvider = featureUtilsProvider;
  }

  public static SoloUsbIdentifier_Factory create(InjectProvider<Context> contextProvider,
      InjectProvider<UsbManager> managerProvider, InjectProvider<FeatureUtils> featureUtilsProvider) {
    return new SoloUsbIdentifier_Factory(contextProvider, managerProvider, featureUtilsProvider);
  }

  public static SoloUsbIdentifier newInstance(Context context, UsbManager manager,
      FeatureUtils featureUtils) {
    return new SoloUsbIdentifier(context, manager, featureUtils);
  }

  @Override
  public SoloUsbIdentifier get() {
    // The context and USB manager are fetched fresh on every call, so each identifier gets
    // whatever instances the providers hand out at that time.
    return newInstance(contextProvider.get(), managerProvider.get(), featureUtilsProvider.get());
  }
}
