package imageloader;

/**
 * Two queue orderings: first-in-first-out and last-in-first-out.
 */
public enum QueueOrder {
    FIFO,
    LIFO
}
