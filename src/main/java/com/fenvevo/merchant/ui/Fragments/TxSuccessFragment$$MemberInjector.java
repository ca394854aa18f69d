package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.helpers.PosHelper;
import com.fenvevo.merchant.tracking.EventTracker;

import fn.MemberInjector;

import oc.ImageLoader;

import toothpick.Scope;

public final class TxSuccessFragment$$MemberInjector
  implements MemberInjector<TxSuccessFragment>
{
  public final void inject(TxSuccessFragment paramTxSuccessFragment, Scope paramScope)
  {
    paramTxSuccessFragment.mImageLoader = ((ImageLoader)paramScope.a(ImageLoader.class));
    paramTxSuccessFragment.mTracker = ((EventTracker)paramScope.a(EventTracker.class));
    paramTxSuccessFragment.mUserModel = ((UserModel)paramScope.a(UserModel.class));
    paramTxSuccessFragment.mPosHelper = ((PosHelper)paramScope.a(PosHelper.class));
  }
}
