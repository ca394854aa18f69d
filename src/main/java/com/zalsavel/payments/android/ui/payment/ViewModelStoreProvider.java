/*
 * Supplies the activity's ViewModelStore as a zero-argument function for ViewModelLazy, so the
 * payment view model is kept in, and survives with, that activity's store.
 */
package com.zalsavel.payments.android.ui.payment;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider
  extends Lambda<ViewModelStore>
  implements Function0<ViewModelStore>
{
  @Override
  @NonNull
  public final ViewModelStore invoke()
  {
    ViewModelStore viewModelStore = activity.getViewModelStore();
    // A null store fails at once with a message naming viewModelStore, instead of being passed on
    // to ViewModelLazy.
    Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");

    return viewModelStore;
  }

  public ViewModelStoreProvider(@NonNull ComponentActivity activity)
  {
    super(0);
    this.activity = activity;
  }

  public final ComponentActivity activity;
}
