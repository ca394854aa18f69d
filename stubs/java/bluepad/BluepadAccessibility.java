package bluepad;

/**
 * Stand-in for the pinpad library's accessibility interface (a vendor system library no registry
 * serves): accessibility modes and their colour schemes by id, speech, night mode and the touch
 * configuration.
 */
public interface BluepadAccessibility {
    int[] getAvailableModes();

    int[] getConfigurations(int mode);

    void setMode(int mode, int config);

    void speak(long id, String text);

    String numberToText(long number);

    void setNightMode(int mode);

    void setTouchConfiguration(TouchConfiguration config);

    void setVisible(boolean visible);
}
