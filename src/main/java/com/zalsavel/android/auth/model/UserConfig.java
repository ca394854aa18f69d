/*
 * Parcelable user record holding a user UUID string, a user name, user info and a transaction
 * configuration, none of which may be null.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

public interface UserConfig extends Parcelable {
   @NonNull
   String getUserUuid();
   @NonNull
   String getUserName();
   @NonNull
   UserInfo getUserInfo();
   @NonNull
   TransactionConfig getTransactionConfig();
}
