package app.meter;

import android.content.Context;

import meter.s600.S600Commands;

public class SettingsMeter extends MeterDriver {

    public SettingsMeter(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        sendCommand(S600Commands.buildQueryFlag0());
    }

    @Override
    public void start() {
        sendCommand(S600Commands.buildQueryFlag1());
    }

    /**
     * Part three is also public, so it can be resent alone without a full sync.
     */
    @Override
    public void syncAll() {
        sendSettingsPartOne();
        sendSettingsPartTwo();
        sendSettingsPartThree();
    }

    @Override
    public void requestStatus() {
        sendCommand(S600Commands.buildCommandI());
    }

    @Override
    public void requestData() {
        sendCommand(S600Commands.buildCommandD());
    }

    @Override
    public void setState1() {

    }

    @Override
    public void setState2() {

    }

    public void setVacant() {

    }

    /**
     * The three flags are packed into a single command.
     */
    public void setOptions(boolean state1, boolean state2, boolean state3) {
        sendCommand(S600Commands.buildFlagsCommand(state1, state2, state3));
    }

    private void sendSettingsPartOne() {
        sendCommand(S600Commands.buildCommandEC());
    }

    private void sendSettingsPartTwo() {
        sendCommand(S600Commands.buildCommandClose());
    }

    public void sendSettingsPartThree() {
        sendCommand(S600Commands.buildCommandLetterA());
    }

    public void sendSettingsPartFour() {
        sendCommand(S600Commands.buildCommandV());
    }

    public void sendSettingsPartFive() {
        sendCommand(S600Commands.buildCommandR());
    }
}
