/*
 * Toothpick member injector that assigns the row holder's image loader field from the given
 * scope's ImageLoader binding.
 */
package com.fenvevo.merchant.ui.Adapters;

import toothpick.MemberInjector;

import oc.ImageLoader;

import toothpick.Scope;

public final class PaymentTypeAdapter$ViewHolder$$MemberInjector implements MemberInjector<PaymentTypeAdapter.ViewHolder> {
  @Override public final void inject(PaymentTypeAdapter.ViewHolder target, Scope scope) {
    target.mImageLoader = scope.getInstance(ImageLoader.class);
  }
}
