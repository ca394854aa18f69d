/*
 * Sets CardIconUpdater.mImageLoader to the ImageLoader instance from the given Toothpick scope.
 */
package com.fenvevo.merchant.ui;

import toothpick.MemberInjector;

import oc.ImageLoader;

import toothpick.Scope;

public final class CardIconUpdater$$MemberInjector implements MemberInjector<CardIconUpdater> {
  @Override public final void inject(CardIconUpdater target, Scope scope) {
    target.mImageLoader = scope.getInstance(ImageLoader.class);
  }
}
