/*
 * Read-only view of one trip's fare, time, distance and meter state. FareSnapshot reads it from a
 * live meter model, and StateFareSnapshot reads it from a single stored state.
 */
package app.payment2;

import com.cyridor.common.quanetro.core.CoreMeterState;

import app.pricing.RateDescriptor;

/**
 * Read-only view of the fare and meter state.
 */
public interface FareView {

    /* Identifiers / config */
    long getTripId();

    String getTariffCode();

    String getTariffName();

    String getCurrency();

    String getLabel();

    int getTariffIndex();

    CoreMeterState.Mode getMode();

    CoreMeterState.MovementType getMovementType();

    RateDescriptor getRules();

    /**
     * Callers check this before the other getters, because implementations dereference objects
     * that may not be set yet.
     */
    boolean isInitialized();

    /* Money */
    long getRoundedTotalFare();

    long getFareWithMinimum();

    long getWaitFare();

    long getMovingFare();

    long getTrafficFare();

    /* Time & distance */
    long getTotalTime();

    long getPaidWaitTime();

    long getPauseTime();

    double getRunDistanceKm();

    double getWaitDistanceKm();

    double getPauseDistanceKm();

    /* Deep state */
    CoreMeterState getState();
}
