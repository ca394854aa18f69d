/*
 * Parses one text line into a Command, writes commands back as text, and tells a session how each
 * command reacts to session states. Command.parse splits the line with Syntax.split, maps the
 * first word to a CommandType, and passes the whole word array to the matching nested parse. That
 * parse checks the word count, decodes its arguments and returns null on any mismatch. toString
 * rebuilds the command as words, and equals and hashCode compare only that text. resultFor maps a
 * SessionState to SEND, WAIT or ERROR, markSent writes the sent state into a recorder, and meta
 * commands expand into other commands.
 */
package command;

import android.util.Base64;
import android.util.Pair;
import app.protocol2.AccessMode;
import app.protocol2.BinaryToken;
import app.protocol2.DataType;
import app.protocol2.FileUpload;
import app.protocol2.NotificationType;
import app.protocol2.Operation;
import app.protocol2.RegisterOperation;
import app.protocol2.SessionState;
import app.protocol2.Target;
import app.protocol2.Token;
import session.ActionRefundRequested;
import util.Register;
import util.Syntax;
import app.datetime.IsoDates;

public class Command {

    /**
     * Returns null for an empty line, for an unparseable first word, or when the chosen subclass
     * rejects its arguments. The full array, words[0] included, is passed on, so subclass parsers
     * read their arguments from index 1. For example, with words {w0, w1, w2} a FileCommand reads
     * w1 as the operation and w2 as the target word.
     */
    public static Command parse(String line) {
        String[] words = Syntax.split(line);

        if (words.length == 0) {
            return null;
        }
        final CommandType type = Token.TokenParser.parse(
                CommandType.class,
                words[0]);
        if (type == null) {
            return null;
        }
        switch (type) {
            case COMMAND_ECHO:
                return EchoCommand.parse(words);
            case COMMAND_FILE:
                return FileCommand.parse(words);
            case COMMAND_META:
                return MetaCommand.parse(words);
            case COMMAND_NOTIFICATION:
                return NotificationCommand.parse(words);
            case COMMAND_REG:
                return RegisterCommand.parse(words);
            case COMMAND_SEND_FILE:
                return SendFileCommand.parse(words);
            case COMMAND_TIME:
                return TimeCommand.parse(words);
        }
        // Reached only if CommandType gains a constant with no case above; every current constant
        // returns from the switch.
        throw new IllegalStateException("Unreachable");
    }

    /**
     * Set once by the subclass constructor; toString starts with this token, so it takes part in
     * equality.
     */
    private final CommandType type;

    /**
     * Default used by FileCommand, TimeCommand, EchoCommand and RegisterCommand: SEND once the
     * session reports INPUT, WAIT for any other state, never ERROR.
     */
    public Outcome resultFor(SessionState event) {
        return event == SessionState.INPUT ?
                Outcome.SEND :
                Outcome.WAIT;
    }

    /**
     * Private, so only classes nested in Command can extend it, which keeps the set of command
     * kinds within this file.
     */
    private Command(final CommandType type) {
        this.type = type;
    }

    public final CommandType getType() {
        return type;
    }

    /**
     * True for notification, send-file and meta commands, which override it; every other command
     * is sent without waiting for a reply.
     */
    public boolean isReplyExpected() {
        return false;
    }

    /**
     * Records SENT_COMMAND by default; notification, file, echo and register-read commands record
     * their own state instead.
     */
    public void markSent(final ActionRefundRequested.Recorder recorder) {
        recorder.record(SessionState.SENT_COMMAND);
    }

    /**
     * Two commands are equal exactly when their formatted text matches, so every field that tells
     * commands apart must appear in toString; instances of different classes with equal text also
     * compare equal.
     */
    @Override
    public final boolean equals(final Object obj) {
        return this == obj || obj instanceof Command &&
                                      toString().equals(obj.toString());
    }

    /**
     * Matches equals because both depend only on toString.
     */
    @Override
    public final int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return Syntax.formatTokens(getType());
    }

    /**
     * Within this code only the three shared instances below are created, and parse returns one of
     * them, so parsed notifications are those same objects.
     */
    public static final class NotificationCommand extends Command {

        /**
         * Records SENT_FILE_AWAIT when sent, gives SEND on SENT_FILE_GET, and because failOnOther
         * is true any other state gives ERROR instead of WAIT.
         */
        public static final NotificationCommand FILE_AWAIT = new NotificationCommand(
                NotificationType.NOTIFICATION_FILE_AWAIT,
                SessionState.SENT_FILE_AWAIT,
                SessionState.SENT_FILE_GET,
                true);

        /**
         * Records SENT_FILE_BOF when sent, gives SEND on GOT_FILE_AWAIT, and WAIT for other
         * states.
         */
        public static final NotificationCommand FILE_BEGIN = new NotificationCommand(
                NotificationType.NOTIFICATION_FILE_BEGIN,
                SessionState.SENT_FILE_BOF,
                SessionState.GOT_FILE_AWAIT);

        /**
         * Records SENT_FILE_EOF when sent, gives SEND on SENT_FILE_BOF, and WAIT for other states.
         */
        public static final NotificationCommand FILE_END = new NotificationCommand(
                NotificationType.NOTIFICATION_FILE_END,
                SessionState.SENT_FILE_EOF,
                SessionState.SENT_FILE_BOF);

        /**
         * Shorthand that sets failOnOther to false, so unmatched states wait rather than fail.
         */
        private NotificationCommand(
                final NotificationType notificationType,
                final SessionState sentState,
                final SessionState successState) {
            this(notificationType, sentState, successState, false);
        }

        private final NotificationType  notificationType;
        private final SessionState      sentEvent;
        private final SessionState      successEvent;
        /**
         * When true, resultFor returns ERROR for every state other than successEvent.
         */
        private final boolean           failOnOther;

        private NotificationCommand(
                final NotificationType notificationType,
                final SessionState sentEvent,
                final SessionState successEvent,
                final boolean failOnOther) {
            super(CommandType.COMMAND_NOTIFICATION);
            this.notificationType = notificationType;
            this.sentEvent = sentEvent;
            this.successEvent = successEvent;
            this.failOnOther = failOnOther;
        }

        /**
         * Needs at least two words; the second names the notification type, and a null from the
         * token parser makes parse return null.
         */
        private static NotificationCommand parse(final String[] words) {
            if (words.length - 1 < 1) {
                return null;
            }
            final NotificationType type = Token.TokenParser.parse(
                    NotificationType.class,
                    words[1]);
            if (type == null) {
                return null;
            }
            switch (type) {
                case NOTIFICATION_FILE_AWAIT:
                    return NotificationCommand.FILE_AWAIT;
                case NOTIFICATION_FILE_BEGIN:
                    return NotificationCommand.FILE_BEGIN;
                case NOTIFICATION_FILE_END:
                    return NotificationCommand.FILE_END;
            }
            throw new IllegalStateException("Unreachable");
        }

        /**
         * Example: FILE_BEGIN given GOT_FILE_AWAIT returns SEND and given INPUT returns WAIT,
         * while FILE_AWAIT given INPUT returns ERROR.
         */
        @Override
        public Outcome resultFor(final SessionState event) {
            return event == successEvent ? Outcome.SEND :
                    this.failOnOther ? Outcome.ERROR : Outcome.WAIT;
        }

        @Override
        public boolean isReplyExpected() {
            return true;
        }

        /**
         * Records the per-notification sent state instead of the generic SENT_COMMAND.
         */
        @Override
        public void markSent(final ActionRefundRequested.Recorder recorder) {
            recorder.record(this.sentEvent);
        }

        public NotificationType getNotificationType() {
            return notificationType;
        }

        /**
         * Appends the notification token after the command token, separated by one space.
         */
        @Override
        public String toString() {
            return super.toString() + ' ' + Syntax.formatTokens(getNotificationType());
        }
    }

    /**
     * Carries a binary payload that travels as Base64 text in the second word.
     */
    public static final class SendFileCommand extends Command {

        /**
         * Raw file contents; Base64-encoded when formatted.
         */
        private final byte[] data;

        public SendFileCommand(final byte[] data) {
            super(CommandType.COMMAND_SEND_FILE);
            this.data = data;
        }

        /**
         * Decodes the second word with default Base64 flags. Malformed Base64 raises
         * IllegalArgumentException, which is turned into null, and words after the second are
         * ignored.
         */
        private static SendFileCommand parse(final String[] words) {
            if (words.length - 1 < 1) {
                return null;
            }
            try {
                return new SendFileCommand(Base64.decode(words[1], 0));
            } catch (final IllegalArgumentException ex) {
                return null;
            }
        }

        /**
         * Valid only right after the session reports SENT_FILE_BOF; any other state, INPUT
         * included, is ERROR and never WAIT.
         */
        @Override
        public Outcome resultFor(final SessionState event) {
            return event == SessionState.SENT_FILE_BOF ?
                    Outcome.SEND :
                    Outcome.ERROR;
        }

        @Override
        public boolean isReplyExpected() {
            return true;
        }

        /**
         * Re-encodes the stored bytes with default flags on each call; the text is not cached.
         */
        public String getEncodedData() {
            return Base64.encodeToString(this.data, 0);
        }

        @Override
        public String toString() {
            return super.toString() + ' ' + Syntax.formatStrings(getEncodedData());
        }
    }

    /**
     * Describes a file operation on a target; the target and the file name both come from one
     * combined argument word.
     */
    public static final class FileCommand extends Command {
        private final Operation op;
        private final Target register;
        private final String name;

        public FileCommand(
                final Operation op,
                final Target register,
                final String name) {
            super(CommandType.COMMAND_FILE);
            this.op = op;
            this.register = register;
            this.name = name;
        }

        /**
         * Needs the operation word and the target word; Target.parse splits the target word into
         * the target and the file name.
         */
        private static FileCommand parse(final String[] words) {
            // Example: three words (command, operation, target) give 3 - 1 = 2 and pass, while two
            // words return null.
            if (words.length - 1 < 2) {
                return null;
            }
            Operation operation = Token.TokenParser.parse(
                    Operation.class,
                    words[1]);
            if (operation == null) {
                return null;
            }
            // A null pair makes parse return null.
            Pair<Target, String> tuple = Target.parse(words[2]);
            if (tuple == null) {
                return null;
            }
            return new FileCommand(operation, tuple.first, tuple.second);
        }

        /**
         * GET passes the file name and target to recordFileGet, and PUT records SENT_FILE_PUT. For
         * any other operation nothing is recorded, not even the default SENT_COMMAND.
         */
        @Override
        public void markSent(final ActionRefundRequested.Recorder recorder) {
            switch (getOp()) {
                case GET:
                    recorder.recordFileGet(
                            this.name,
                            this.register);
                    break;
                case PUT:
                    recorder.record(SessionState.SENT_FILE_PUT);
                    break;
            }
        }

        /**
         * Returns the stored target, unlike the meta commands' expand, which returns commands.
         */
        public Target expand() {
            return this.register;
        }

        public Operation getOp() {
            return this.op;
        }

        public String getName() {
            return this.name;
        }

        /**
         * The target and name are formatted together through formatArgument, matching the single
         * combined word that parse reads.
         */
        @Override
        public String toString() {
            return super.toString() + ' ' + Syntax.formatTokens(
                    getOp(),
                    expand().formatArgument(getName()));
        }
    }

    /**
     * Each meta command's expand returns the commands it stands for. resultFor is final here and
     * gives ERROR for every state, so no subclass can change it.
     */
    public abstract static class MetaCommand extends Command {

        /**
         * Shared CLEAR instance whose expansion is a one-element array holding itself.
         */
        public final static MetaCommand CLEAR_COMMAND =
                new MetaCommand(app.protocol2.FileCommand.CLEAR) {

                    @Override
                    public Command[] expand() {
                        return new Command[]{this};
                    }
                };

        /**
         * The subtype word must match an app.protocol2.FileCommand constant name exactly, because
         * valueOf is used instead of Token.TokenParser; an unknown name yields null.
         */
        private static MetaCommand parse(final String[] words) {
            if (words.length - 1 < 1) {
                return null;
            }
            final app.protocol2.FileCommand subtype;
            try {
                subtype = app.protocol2.FileCommand.valueOf(words[1]);
            } catch (final IllegalArgumentException ex) {
                return null;
            }
            // Each FileCommand subtype needs a case; the throw below fires only for a constant
            // without one.
            switch (subtype) {
                case CLEAR:
                    return CLEAR_COMMAND;
                case FILE_PUT:
                    return MetaFilePutCommand.parse(words);
                case REGISTER_GET:
                    return MetaRegisterGetCommand.parse(words);
            }
            throw new IllegalStateException("Unreachable");
        }

        /**
         * Written after the command token by toString.
         */
        private final app.protocol2.FileCommand subtype;

        /**
         * Meta commands have no successful response; every event yields
         * {@link Outcome#ERROR}.
         */
        @Override
        public final Outcome resultFor(final SessionState event) {
            return Outcome.ERROR;
        }

        @Override
        public boolean isReplyExpected() {
            return true;
        }

        /**
         * Private, so only classes nested in this file can add meta kinds.
         */
        private MetaCommand(final app.protocol2.FileCommand subtype) {
            super(CommandType.COMMAND_META);
            this.subtype = subtype;
        }

        public abstract Command[] expand();

        @Override
        public String toString() {
            return super.toString() + ' ' + Syntax.formatTokens(this.subtype);
        }

        /**
         * Lists registers to read; expand turns them into read commands through
         * Register.readCommands.
         */
        public static final class MetaRegisterGetCommand extends MetaCommand {

            /**
             * Keeps the varargs array as given.
             */
            public MetaRegisterGetCommand(final Register... register) {
                super(app.protocol2.FileCommand.REGISTER_GET);
                this.registers = register;
            }

            private final Register[] registers;

            /**
             * Every word from index 2 on must exactly match a Register constant name, because
             * Register.valueOf is used, and one bad name makes the whole parse return null. A line
             * of two words gives n = 0 and an empty register list.
             */
            private static MetaRegisterGetCommand parse(final String[] words) {
                final int n = words.length - 2;
                final Register[] registers = new Register[n];

                try {
                    for (int i = 0; i < n; ++i) {
                        registers[i] = Register.valueOf(words[i + 2]);
                    }
                } catch (final IllegalArgumentException ex) {
                    return null;
                }
                return new MetaRegisterGetCommand(registers);
            }

            @Override
            public Command[] expand() {
                return Register.readCommands(this.registers);
            }

            @Override
            public String toString() {
                return super.toString() + ' ' + Syntax.formatTokens(this.registers);
            }
        }

        /**
         * Uploads a file to a target; the contents are held as chunks in a FileUpload.
         */
        public static final class MetaFilePutCommand extends MetaCommand {
            public MetaFilePutCommand(final FileUpload upload) {
                super(app.protocol2.FileCommand.FILE_PUT);
                this.file = upload;
            }

            private final FileUpload file;

            /**
             * Needs at least four words: command, subtype, target and file name. Each word from
             * index 4 on is added as one chunk, so zero chunks are allowed; for example, six words
             * give a name and two chunks.
             */
            private static MetaFilePutCommand parse(final String[] words) {
                if (words.length - 2 < 2) {
                    return null;
                }
                // Unlike the FILE command, the target here is a bare token, not a combined
                // target-and-name word.
                final Target register = Token.TokenParser.parse(
                        Target.class,
                        words[2]);
                if (register == null) {
                    return null;
                }
                final FileUpload.Builder builder = new FileUpload.Builder().
                        setTarget(register).
                        setName(words[3]);
                for (int i = 4; i < words.length; ++i) {
                    builder.addChunk(words[i]);
                }
                return new MetaFilePutCommand(builder.build());
            }

            /**
             * The upload builds its own command list, in the order FileUpload.toCommands returns
             * it.
             */
            @Override
            public Command[] expand() {
                return file.toCommands();
            }

            /**
             * Re-encodes each chunk and writes target, name and then the chunk strings, the same
             * order parse reads them.
             */
            @Override
            public String toString() {
                final String[] splits = new String[file.getChunkCount()];

                for (int i = 0; i < splits.length; ++i) {
                    splits[i] = file.encodeChunk(i);
                }
                return super.toString() + ' ' + Syntax.formatTokens(
                        file.getTarget(), file.getName()) + ' ' +
                       Syntax.formatStrings(splits);
            }
        }
    }

    /**
     * GET is a shared instance, while SET carries a time in the subclass below, so TimeCommand is
     * not final.
     */
    public static class TimeCommand extends Command {

        public final static TimeCommand GET_COMMAND =
                new TimeCommand(RegisterOperation.GET);

        /**
         * Needs at least two words; the second must parse as a RegisterOperation, otherwise null
         * is returned.
         */
        private static TimeCommand parse(final String[] words) {
            if (words.length - 1 < 1) {
                return null;
            }
            RegisterOperation subtype = Token.TokenParser.parse(
                    RegisterOperation.class,
                    words[1]);
            if (subtype == null) {
                return null;
            }
            switch (subtype) {
                case GET:
                    return GET_COMMAND;
                case SET:
                    return TimeSetCommand.parse(words);
            }
            throw new IllegalStateException("Unreachable");
        }

        private final RegisterOperation subtype;

        /**
         * Returns the GET or SET subtype.
         */
        public final RegisterOperation expand() { return subtype; }

        @Override
        public String toString() {
            return super.toString() + ' ' + Syntax.formatTokens(expand());
        }

        private TimeCommand(final RegisterOperation subtype) {
            super(CommandType.COMMAND_TIME);
            this.subtype = subtype;
        }

        public static final class TimeSetCommand extends TimeCommand {
            /**
             * Stored exactly as Long.parseLong read it from the third word.
             */
            private final long time;

            public TimeSetCommand(final long time) {
                super(RegisterOperation.SET);
                this.time = time;
            }

            /**
             * Needs at least three words. A third word that is not a decimal long, or lies outside
             * the long range, throws NumberFormatException, and parse then returns null.
             */
            private static TimeSetCommand parse(final String[] words) {
                if (words.length - 2 < 1) {
                    return null;
                }
                try {
                    return new TimeSetCommand(Long.parseLong(words[2]));
                } catch (final NumberFormatException ex) {
                    return null;
                }
            }

            public long getTime() {
                return this.time;
            }

            /**
             * The time is written through IsoDates.format, not as the raw number that parse
             * reads.
             */
            @Override
            public String toString() {
                return super.toString() + ' ' +
                       Syntax.formatStrings(IsoDates.format(getTime()));
            }
        }
    }

    /**
     * Carries any argument words, with no checks on them.
     */
    public static final class EchoCommand extends Command {
        private final String[] args;

        public EchoCommand(final String... args) {
            super(CommandType.COMMAND_ECHO);
            this.args = args;
        }

        /**
         * All words after the first become arguments, and a line holding only the command word
         * gives an empty array. Command.parse guarantees at least one word, so argsLength is never
         * negative here.
         */
        private static EchoCommand parse(final String[] words) {
            // Note words[0] is reserved.
            final int argsLength = words.length - 1;
            final String[] args = new String[argsLength];
            System.arraycopy(words, 1, args, 0, argsLength);
            return new EchoCommand(args);
        }

        /**
         * Records SENT_ECHO instead of SENT_COMMAND.
         */
        @Override
        public void markSent(final ActionRefundRequested.Recorder recorder) {
            recorder.record(SessionState.SENT_ECHO);
        }

        /**
         * Returns a copy, so callers cannot change the stored arguments through it.
         */
        public String[] expand() {
            return this.args.clone();
        }

        @Override
        public String toString() {
            return super.toString() + ' ' + Syntax.formatStrings(expand());
        }
    }

    /**
     * Register access with a mode, an address token and a data type; READ and WRITE have their own
     * subclasses, with different word orders.
     */
    public static class RegisterCommand extends Command {
        private final AccessMode op;
        private final BinaryToken register;
        private final DataType dataType;

        /**
         * Needs at least two words; the access mode in words[1] picks the subclass parser.
         */
        private static RegisterCommand parse(final String[] words) {
            if (words.length - 1 < 1) {
                return null;
            }
            AccessMode accessMode = Token.TokenParser.parse(
                    AccessMode.class,
                    words[1]);
            if (accessMode == null) {
                return null;
            }
            switch (accessMode) {
                case READ:
                    return RegisterReadCommand.parse(words);
                case WRITE:
                    return RegisterWriteCommand.parse(words);
            }
            throw new IllegalStateException("Unreachable");
        }

        /**
         * Returns the data type, which the constructor has checked is a value type.
         */
        public final DataType expand() { return this.dataType; }

        public final AccessMode getOp() {
            return op;
        }
        public final BinaryToken getRegister() { return register; }

        /**
         * Writes only the mode; subclasses append the register, type and value.
         */
        @Override
        public String toString() {
            return super.toString() + ' ' + Syntax.formatTokens(getOp());
        }

        /**
         * Rejects a null data type, reported as an inaccessible register, and any data type whose
         * isValueType is false, both with IllegalArgumentException. Every register command that is
         * built therefore has a value type.
         */
        private RegisterCommand(
                final AccessMode op,
                final BinaryToken register,
                final DataType dataType) {
            super(CommandType.COMMAND_REG);
            if (dataType == null) {
                throw new IllegalArgumentException(String.format(
                        "Attempt to access inaccessible register '%s'",
                        register));
            }
            this.op = op;
            this.register = register;
            if (!dataType.isValueType()) {
                throw new IllegalArgumentException(String.format(
                        "Data type '%s' cannot be used",
                        dataType.name()));
            }
            this.dataType = dataType;
        }

        /**
         * Delegates with the register's address and data type, so the same null and value-type
         * checks apply.
         */
        private RegisterCommand(final AccessMode op, final Register register) {
            this(op, register.getAddress(), register.getDataType());
        }

        /**
         * Keeps the value as its original text; parse only checks that the data type can decode
         * it.
         */
        public static final class RegisterWriteCommand  extends RegisterCommand {
            private final String value;

            private RegisterWriteCommand(
                    final BinaryToken register,
                    final DataType dataType,
                    final String value) {
                super(AccessMode.WRITE, register, dataType);
                this.value = value;
            }

            /**
             * parse <code>["REG", "WRITE", register, type, encoded_value]</code>
             */
            private static RegisterWriteCommand parse(final String[] words) {
                // Needs five words (command, mode, register, type, value): 5 - 2 = 3 passes, while
                // four words give 2 and return null.
                if (words.length - 2 < 3) {
                    return null;
                }
                final BinaryToken register;
                if ((register = BinaryToken.decode(words[2])) == null) {
                    return null;
                }
                final DataType dataType;
                if ((dataType = Token.TokenParser.parse(
                        DataType.class,
                        words[3])) == null) {
                    return null;
                }
                // The decoded value is discarded; only a null result rejects the line.
                if (dataType.decode(words[4]) == null) {
                    return null;
                }
                return new RegisterWriteCommand(register, dataType, words[4]);
            }

            public String getValue() {
                return this.value;
            }

            /**
             * Writes register, type and value, the same order parse reads them.
             */
            @Override
            public String toString() {
                return super.toString() + ' ' + Syntax.formatTokens(
                        getRegister(),
                        expand(),
                        getValue());
            }
        }

        /**
         * Reads a register; its words give the type first and then the register, the reverse of
         * the write command.
         */
        public static final class RegisterReadCommand extends RegisterCommand {
            public RegisterReadCommand(final BinaryToken register, final DataType dataType) {
                super(AccessMode.READ, register, dataType);
            }

            private static RegisterReadCommand parse(final String[] words) {
                // Needs four words: command, mode, data type and register.
                if (words.length - 2 < 2) {
                    return null;
                }
                final DataType dataType;
                if ((dataType = Token.TokenParser.parse(DataType.class, words[2])) == null) {
                    return null;
                }
                final BinaryToken register;
                if ((register = BinaryToken.decode(words[3])) == null) {
                    return null;
                }
                return new RegisterReadCommand(register, dataType);
            }

            /**
             * Records SENT_REG_GET instead of the generic SENT_COMMAND.
             */
            @Override
            public void markSent(final ActionRefundRequested.Recorder recorder) {
                recorder.record(SessionState.SENT_REG_GET);
            }

            /**
             * Writes type and then register, matching the order parse reads them.
             */
            @Override
            public String toString() {
                return super.toString() + ' ' + Syntax.formatTokens(
                        expand(),
                        getRegister());
            }

            /**
             * Builds the read from a Register, taking its address and data type.
             */
            public RegisterReadCommand(final Register register) {
                super(AccessMode.READ, register);
            }
        }
    }
}
