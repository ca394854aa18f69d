/*
 * Supplies the activity's default ViewModelProvider.Factory as a zero-argument function.
 * CardPaymentActivity passes it to ViewModelLazy, so the factory is fetched only when the view
 * model is first resolved.
 */
package com.zalsavel.payments.android.ui.payment;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProvider
  extends Lambda<ViewModelProvider.Factory>
  implements Function0<ViewModelProvider.Factory>
{
  @Override
  public final ViewModelProvider.Factory invoke()
  {
    return activity.getDefaultViewModelProviderFactory();
  }

  public ViewModelFactoryProvider(@NonNull ComponentActivity activity)
  {
    super(0);
    this.activity = activity;
  }

  public final ComponentActivity activity;
}
