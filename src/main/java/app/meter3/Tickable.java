package app.meter3;

/**
 * A meter driver advanced by the meter's periodic timer.
 */
public interface Tickable {
    void tick();
}
