package com.zalsavel.android.auth.dto;

import androidx.annotation.Keep;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import s9.a_2;
import s9.b_2;

/**
 * Each flag is a nullable Boolean, so a value that was never set stays null instead of becoming
 * false.
 */
@Keep
public final class AlipayQrcSettingsDto {

    @b_2("enabled")
    private final Boolean isEnabled;

    @b_2("checkoutEnabled")
    private final Boolean isCheckoutEnabled;

    @b_2("activated")
    private final Boolean isActivated;

    public AlipayQrcSettingsDto(
            @a_2("enabled") final Boolean isEnabled,
            @a_2("checkoutEnabled") final Boolean isCheckoutEnabled,
            @a_2("activated") final Boolean isActivated) {
        this.isEnabled = isEnabled;
        this.isCheckoutEnabled = isCheckoutEnabled;
        this.isActivated = isActivated;
    }

    /**
     * Intrinsics.areEqual treats two nulls as equal, so null flags compare without throwing.
     */
    @Override
    public boolean equals(final Object other) {
        return other instanceof AlipayQrcSettingsDto
                && Intrinsics.areEqual(((AlipayQrcSettingsDto) other).isEnabled, isEnabled)
                && Intrinsics.areEqual(((AlipayQrcSettingsDto) other).isCheckoutEnabled, isCheckoutEnabled)
                && Intrinsics.areEqual(((AlipayQrcSettingsDto) other).isActivated, isActivated);
    }

    /**
     * Objects.hash accepts null fields, which keeps hashing consistent with the null-tolerant
     * equals above.
     */
    @Override
    public int hashCode() {
        return Objects.hash(isEnabled, isCheckoutEnabled, isActivated);
    }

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
