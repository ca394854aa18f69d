package meterstate;

/**
 * Service state of the AM32 meter, as its trip statistics report it.
 */
public enum ServiceState {
    FREE,
    HIRED,
    STOPPED,
    ASLEEP,
    OUT_OF_SERVICE
}
