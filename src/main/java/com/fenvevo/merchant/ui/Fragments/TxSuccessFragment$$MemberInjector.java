/*
 * Toothpick member injector that sets the four @Inject fields of TxSuccessFragment by asking the
 * scope for an instance of each field's type. The fields are package-private, so this class must
 * stay in the fragment's package.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.helpers.PosHelper;
import com.fenvevo.merchant.tracking.EventTracker;

import toothpick.MemberInjector;

import oc.ImageLoader;

import toothpick.Scope;

public final class TxSuccessFragment$$MemberInjector
  implements MemberInjector<TxSuccessFragment>
{
  public final void inject(TxSuccessFragment paramTxSuccessFragment, Scope paramScope)
  {
    paramTxSuccessFragment.mImageLoader = ((ImageLoader)paramScope.getInstance(ImageLoader.class));
    paramTxSuccessFragment.mTracker = ((EventTracker)paramScope.getInstance(EventTracker.class));
    paramTxSuccessFragment.mUserModel = ((UserModel)paramScope.getInstance(UserModel.class));
    paramTxSuccessFragment.mPosHelper = ((PosHelper)paramScope.getInstance(PosHelper.class));
  }
}
