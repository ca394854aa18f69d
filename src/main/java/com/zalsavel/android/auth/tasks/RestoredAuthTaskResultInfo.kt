/*
 * Carries an auth result together with its task type and the activity class that started the task.
 */
package com.zalsavel.android.auth.tasks

import android.app.Activity
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.core.data.result.Result

class RestoredAuthTaskResultInfo(
    result: Result<AuthData, Throwable>,
    val type: AuthTaskType,
    val callingActivityClass: Class<out Activity>
) {
    val result: Result<AuthData, Throwable> = result
}
