/*
 * Records which task and which calling activity an OAuth flow belongs to, so the serialization
 * annotations can write and read it back under matching keys.
 */
package com.zalsavel.android.auth.tasks

import android.app.Activity
import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import kotlin.reflect.KClass

@Keep
internal class OAuthState(
    @param:JsonDeserialize("taskId")
    @field:JsonSerialize("taskId")
    val taskId: String,
    @param:JsonDeserialize("taskType")
    @field:JsonSerialize("taskType")
    val taskType: KClass<out AbstractAuthTask<*>>,
    @param:JsonDeserialize("callingActivityClass")
    @field:JsonSerialize("callingActivityClass")
    val callingActivityClass: KClass<out Activity>
)
