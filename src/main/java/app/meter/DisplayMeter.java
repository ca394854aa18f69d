/*
 * Maps the generic meter operations onto byte commands built by DisplayCommands, each sent through
 * the inherited sendCommand broadcast. State 1 and state 2 become display-mode commands with modes
 * 1 and 2, and a public helper selects mode 3. A full sync sends parts one, two, four and five in
 * that order. Part three is not in the sync and can only be sent through its own public method;
 * the display options have their own setter as well.
 */
package app.meter;

import android.content.Context;

import display.DisplayCommands;

public class DisplayMeter extends MeterDriver {
    public DisplayMeter(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        sendCommand(DisplayCommands.buildInitialize());
    }

    @Override
    public void start() {
        sendCommand(DisplayCommands.buildStart());
    }

    @Override
    public void syncAll() {
        sendDisplayPartOne();
        sendDisplayPartTwo();
        sendDisplayPartFour();
        sendCommand(DisplayCommands.buildPartFive());
    }

    @Override
    public void requestStatus() {
        sendCommand(DisplayCommands.buildStatus());
    }

    @Override
    public void requestData() {
        sendCommand(DisplayCommands.buildData());
    }

    @Override
    public void setState1() {
        sendDisplayMode(1);
    }

    @Override
    public void setState2() {
        sendDisplayMode(2);
    }

    /**
     * The three flags and the mode are packed into a single command.
     */
    public void setDisplayOptions(boolean state1, boolean state2, boolean state3, int displayMode) {
        sendCommand(DisplayCommands.buildDisplayOptions(state1, state2, state3, displayMode));
    }

    private void sendDisplayPartOne() {
        sendCommand(DisplayCommands.buildPartOne());
    }

    private void sendDisplayPartTwo() {
        sendCommand(DisplayCommands.buildPartTwo());
    }

    public void sendDisplayPartThree() {
        sendCommand(DisplayCommands.buildPartThree());
    }

    public void sendDisplayPartFour() {
        sendCommand(DisplayCommands.buildPartFour());
    }

    public void sendDisplayModeThree() {
        sendDisplayMode(3);
    }

    /**
     * Shared by setState1, setState2 and sendDisplayModeThree, which pass modes 1, 2 and 3.
     */
    private void sendDisplayMode(int mode) {
        sendCommand(DisplayCommands.buildDisplayMode(mode));
    }
}
