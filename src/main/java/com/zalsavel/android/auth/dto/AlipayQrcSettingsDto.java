/*
 * Carries three nullable Boolean flags between JSON and code: each field is written under its own
 * JSON key, and the constructor parameters name the same keys for reading. Equality and hashing
 * cover all three values, nulls included, so two objects that both lack a flag still compare
 * equal.
 */
package com.zalsavel.android.auth.dto;

import androidx.annotation.Keep;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import com.zalsavel.android.serialization.annotations.JsonDeserialize;
import com.zalsavel.android.serialization.annotations.JsonSerialize;

@Keep
public final class AlipayQrcSettingsDto {

    /**
     * Boxed rather than primitive, so each flag can be null; the JSON key drops the "is" prefix,
     * e.g. isEnabled is written as "enabled".
     */
    @JsonSerialize("enabled")
    private final Boolean isEnabled;

    @JsonSerialize("checkoutEnabled")
    private final Boolean isCheckoutEnabled;

    @JsonSerialize("activated")
    private final Boolean isActivated;

    public AlipayQrcSettingsDto(
            @JsonDeserialize("enabled") final Boolean isEnabled,
            @JsonDeserialize("checkoutEnabled") final Boolean isCheckoutEnabled,
            @JsonDeserialize("activated") final Boolean isActivated) {
        this.isEnabled = isEnabled;
        this.isCheckoutEnabled = isCheckoutEnabled;
        this.isActivated = isActivated;
    }

    @Override
    public boolean equals(final Object other) {
        // Intrinsics.areEqual treats two nulls as equal. Only another AlipayQrcSettingsDto can
        // match, never a model implementation holding the same flags.
        return other instanceof AlipayQrcSettingsDto
                && Intrinsics.areEqual(((AlipayQrcSettingsDto) other).isEnabled, isEnabled)
                && Intrinsics.areEqual(((AlipayQrcSettingsDto) other).isCheckoutEnabled, isCheckoutEnabled)
                && Intrinsics.areEqual(((AlipayQrcSettingsDto) other).isActivated, isActivated);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null elements, so a DTO with unset flags still hashes without
        // error.
        return Objects.hash(isEnabled, isCheckoutEnabled, isActivated);
    }

    /**
     * Returns the stored box as is, which may be null; unboxing it into a boolean would then throw
     * a NullPointerException.
     */
    public final Boolean isEnabled() {
        return isEnabled;
    }

    public final Boolean isCheckoutEnabled() {
        return isCheckoutEnabled;
    }

    public final Boolean isActivated() {
        return isActivated;
    }
}
