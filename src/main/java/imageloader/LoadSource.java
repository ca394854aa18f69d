package imageloader;

/**
 * Names where a loaded image came from: network, disc cache or memory.
 */
public enum LoadSource {
    NETWORK,
    DISC_CACHE,
    MEMORY_CACHE
}
