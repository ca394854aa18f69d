package imageloader;

/**
 * Six scaling-mode constants, with no fields or behaviour attached.
 */
public enum ScaleMode {
    NONE,
    NONE_SAFE,
    IN_SAMPLE_POWER_OF_2,
    IN_SAMPLE_INT,
    EXACTLY,
    EXACTLY_STRETCHED
}
