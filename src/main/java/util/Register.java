package util;

import app.protocol2.BinaryToken;
import app.protocol2.DataType;
import app.protocol2.Token;
import command.Command;

/**
 * The meter's registers by name, each with its address and value type. The meter's register map
 * is not in the code, so no register is listed: a REGISTER_GET meta command naming one does not
 * parse.
 */
public enum Register implements Token {
    ;

    private final BinaryToken address;
    private final DataType dataType;

    Register(BinaryToken address, DataType dataType) {
        this.address = address;
        this.dataType = dataType;
    }

    public BinaryToken getAddress() {
        return address;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String getValue() {
        return name();
    }

    /**
     * One read command per register, in the order given.
     */
    public static Command[] readCommands(Register... registers) {
        Command[] out = new Command[registers.length];
        for (int i = 0; i < registers.length; i++) {
            out[i] = new Command.RegisterCommand.RegisterReadCommand(registers[i]);
        }
        return out;
    }
}
