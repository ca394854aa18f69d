/*
 * Parses one line of meter output into a typed response object and keeps the session context in
 * step with what was received. parse splits the line, reads the leading response token and hands
 * the remaining tokens to the parser for events, answers or notifications, each of which may hand
 * off again to a subtype parser at a moving token offset. Those parsers read and update shared
 * state on Session.Context: the session state, the current command, pending CRC, meter status and
 * the event and amount callbacks. Any malformed or too short input yields null rather than an
 * exception. toString rebuilds a token line from the parsed fields, and equality and hashing are
 * defined on that text.
 */
package app.message;

import android.util.Base64;

import app.protocol2.AccessMode;
import app.protocol2.BinaryToken;
import app.protocol2.DataType;
import app.protocol2.Distance;
import app.protocol2.MeterStatus;
import app.protocol2.NotificationType;
import app.protocol2.ReceiptField;
import app.protocol2.ResponseToken;
import app.protocol2.SessionState;
import app.protocol2.Token;
import app.protocol2.Token.TokenParser;
import app.protocol2.Zone;
import command.Command;
import command.Command.EchoCommand;
import command.Command.FileCommand;
import command.Command.RegisterCommand.RegisterReadCommand;
import session.Session;
import util.Registers;
import util.TokenFormat;

/**
 * Base class for all responses from meter
 */
public class Response2 {
  /**
   * Singleton prompt response
   */
  public static final Response2 PROMPT = new Response2(ResponseType.RESPONSE_PROMPT);

  /**
   * @param line response
   * @return parsed response object or null
   */
  public static Response2 parse(Session.Context connection, String line) {
    // Token 0 is the response prefix and the rest are its arguments, so every nested parser
    // receives the whole array plus an offset into it.
    final String[] commands = TokenFormat.split(line);
    if (commands.length == 0) {
      return null;
    }

    final ResponseToken responseToken = TokenParser.parse(ResponseToken.class, commands[0]);

    // A token that parses but is not a prefix token is rejected here, so the switch below only
    // ever sees prefix tokens.
    if (responseToken == null || !responseToken.isPrefixToken()) {
      return null;
    }

    final Response2 result;
    switch (responseToken) {
      case TOKEN_EVENT: {
        result = EventResponse.parseEvent(connection, commands, 1);
        break;
      }
      case TOKEN_PROMPT: {
        // A prompt carries no arguments; it only moves the session into SessionState.INPUT and
        // returns the shared PROMPT instance, so callers can compare prompts by identity.
        connection.setState(SessionState.INPUT);
        result = Response2.PROMPT;
        break;
      }
      case TOKEN_ANSWER: {
        result = AnswerResponse.parseAnswer(connection, commands);
        break;
      }
      case TOKEN_NOTIFICATION: {
        result = NotificationResponse.parseNotification(connection, commands, 1);
        break;
      }
      default: {
        result = null;
        break;
      }
    }

    // Null here means the line was empty, had an unknown prefix, or a nested parser rejected its
    // arguments.
    return result;
  }

  /**
   * Always one of the ResponseType constants passed by a subclass constructor; the private
   * constructor keeps all subclasses inside this file.
   */
  private final ResponseType type;

  /**
   * @return response type
   */
  public final ResponseType getType() {
    return this.type;
  }

  private Response2(ResponseType type) {
    this.type = type;
  }

  @Override
  public final boolean equals(Object object) {
    // Equality compares the rebuilt token text, so two responses of different subclasses that
    // print the same line are equal, and hashCode below uses the same text to stay consistent.
    return this == object ||
      object instanceof Response2 && this.toString().equals(object.toString());
  }

  @Override
  public final int hashCode() {
    return this.toString().hashCode();
  }

  @Override
  public String toString() {
    // Every subclass starts its toString with this prefix token and appends its own fields after a
    // single space.
    return getType().getValue();
  }


  /**
   * Base answer response class
   *
   * @param <T> command type
   */
  public static class AnswerResponse<T extends Command> extends Response2 {

    /**
     * The answer kind is chosen from the session state first and from the status token in
     * command[1] second. The command array must hold at least a prefix and one more token, so a
     * lone prefix returns null. On success the session moves to GOT_ANSWER; on null the state is
     * left unchanged, so a rejected line does not end the wait for an answer.
     */
    private static AnswerResponse<?> parseAnswer(Session.Context context, String[] command) {
      if (command.length - 1 < 1) {
        return null;
      }

      final AnswerCode answer;
      final int answerOffset;

      // dispatch on the ordinal of the current session state
      switch (context.getState().ordinal()) {
        case 10:
          answer = AnswerCode.ANSWER_DATA;
          // Only this branch has no status token: the payload starts right after the prefix, at
          // index 1, where every other branch skips the status token and starts at 2.
          answerOffset = 1;
          break;
        case 8:
        case 11:
          if (TokenParser.parse(AnswerCode.class, command[1]) != AnswerCode.ANSWER_SUCCESS) {
            return null;
          }
          answer = AnswerCode.ANSWER_CRC32;
          answerOffset = 2;
          break;
        case 4:
          // In this state an error status leads to ErrorAnswer, a success status leads to
          // RegisterAnswer, and any other status token makes the whole line rejected.
          if (TokenParser.parse(AnswerCode.class, command[1]) == AnswerCode.ANSWER_ERROR) {
            answer = AnswerCode.ANSWER_ERROR;
          } else if (TokenParser.parse(AnswerCode.class, command[1]) != AnswerCode.ANSWER_SUCCESS) {
            return null;
          } else {
            answer = AnswerCode.ANSWER_REG;
          }
          answerOffset = 2;
          break;
        case 5:
          if (TokenParser.parse(AnswerCode.class, command[1]) != AnswerCode.ANSWER_SUCCESS) {
            return null;
          }
          answer = AnswerCode.ANSWER_ECHO;
          answerOffset = 2;
          break;
        default:
          // Outside the listed states the status token itself chooses the answer kind; success or
          // error tokens here fall through to the switch below like any other code.
          answer = TokenParser.parse(AnswerCode.class, command[1]);
          if (answer == null) {
            return null;
          }
          answerOffset = 2;
          break;
      }

      final AnswerResponse<?> result;

      switch (answer) {
        case ANSWER_DATA:
          result = DataAnswer.parseData(context, command, answerOffset);
          break;
        case ANSWER_CRC32:
          result = Crc32Answer.parseCrc32(context, command, answerOffset);
          break;
        case ANSWER_REG:
          result = RegisterAnswer.parseRegister(context, command, answerOffset);
          break;
        case ANSWER_ECHO:
          result = EchoAnswer.parseEcho(context, command, answerOffset);
          break;
        case ANSWER_ERROR:
          result = ErrorAnswer.parseError(context, command, answerOffset);
          break;
        default:
          // Kinds with no dedicated subclass keep no extra fields; the current command from the
          // context is stored as the payload.
          result = new AnswerResponse<>(answer, context.getCommand());
          break;
      }

      if (result != null) {
        context.setState(SessionState.GOT_ANSWER);
      }

      return result;
    }

    protected Token getTokenType() {
      // Answers print their normalized answer code after the prefix; DataAnswer overrides this to
      // print a fixed token instead.
      return this.getAnswerType().normalized();
    }

    private final AnswerCode answerType;

    /**
     * The command this answer replies to, taken from the context at parse time; it is stored but
     * no getter exposes it.
     */
    private final T payload;

    /**
     * @return answer type
     */
    public final AnswerCode getAnswerType() {
      return this.answerType;
    }

    @Override
    public String toString() {
      return super.toString() + " " + TokenFormat.join(this.getTokenType());
    }

    private AnswerResponse(AnswerCode type, T payload) {
      super(ResponseType.RESPONSE_ANSWER);

      this.answerType = type;
      this.payload = payload;
    }

    /**
     * Echo answer
     */
    public static final class EchoAnswer extends AnswerResponse<EchoCommand> {

      private static EchoAnswer parseEcho(Session.Context context, String[] command, int offset) {
        // Every token from offset to the end becomes an echo value, so a line with nothing after
        // the status token gives an empty array rather than null.
        final String[] payload = new String[command.length - offset];
        System.arraycopy(command, offset, payload, 0, payload.length);
        return new EchoAnswer((EchoCommand) context.getCommand(), payload);
      }

      private final String[] values;

      /**
       * @return values
       */
      public String[] getValues() {
        // A copy is returned so callers cannot change the stored values, which would also change
        // equals and hashCode.
        return this.values.clone();
      }

      private EchoAnswer(EchoCommand type, String... values) {
        super(AnswerCode.ANSWER_ECHO, type);

        this.values = values;
      }

      @Override
      public String toString() {
        return super.toString() + " " + TokenFormat.quote(this.getValues());
      }
    }

    /**
     * Register access operation answer
     */
    public static final class RegisterAnswer extends AnswerResponse<RegisterReadCommand> {
      /**
       * Only the token at offset is kept as the raw register text; any later tokens are ignored.
       */
      private static RegisterAnswer parseRegister(Session.Context context, String[] command, int offset) {
        if (command.length - offset < 1) {
          return null;
        }

        final RegisterReadCommand payload = context.getRegisterCommand();
        final RegisterAnswer answer = new RegisterAnswer(payload, command[offset]);

        // When the pending command was a read of the status register, the value is also converted
        // through the register's converter and pushed into the context as the current meter
        // status, with no event object attached, unlike StateEvent which passes itself.
        if (payload.getOp() == AccessMode.READ &&
          payload.getRegister().equals(Registers.STATUS.getAddress())) {
          context.updateStatus(MeterStatus.fromCode(
            (Byte) Registers.STATUS.getConverter().convert(answer.getRegister())), null);
        }

        return answer;
      }

      private final String register;

      /**
       * @return register value
       */
      public String getRegister() {
        return this.register;
      }

      private RegisterAnswer(RegisterReadCommand read, String register) {
        super(AnswerCode.ANSWER_REG, read);
        this.register = register;
      }

      @Override
      public String toString() {
        return super.toString() + " " + TokenFormat.quote(this.getRegister());
      }
    }

    /**
     * CRC32 answer
     */
    public static final class Crc32Answer extends AnswerResponse<FileCommand> {
      /**
       * @param context constructor params context
       * @param command split command parts
       * @param offset offset in parts
       * @return parser result
       */
      private static Crc32Answer parseCrc32(Session.Context context, String[] command, int offset) {
        // The token is read as hexadecimal, so "1A2B" gives 6699; a non-hex token or a current
        // command that is not a FileCommand returns null.
        try {
          if (command.length - offset < 1) {
            return null;
          }
          return new Crc32Answer((FileCommand) context.getCommand(), Long.parseLong(command[offset], 16));
        } catch (NumberFormatException ex) {
          return null;
        } catch (ClassCastException ex) {
          return null;
        } finally {
          // The finally block resets the pending CRC to -1 on every path, including the too-short
          // and failed cases, so a rejected CRC line still clears the expectation.
          context.setPendingCrc(-1L);
        }
      }

      private final long crc;

      /**
       * @return calculated crc32
       */
      public long getCrc() {
        return this.crc;
      }

      private Crc32Answer(FileCommand type, long crc) {
        super(AnswerCode.ANSWER_CRC32, type);

        this.crc = crc;
      }

      @Override
      public String toString() {
        // The CRC is printed through TokenFormat.join as a long, so the text form need not match
        // the hexadecimal token that was parsed.
        return super.toString() + " " + TokenFormat.join(this.getCrc());
      }
    }

    /**
     * Error response
     */
    public static final class ErrorAnswer extends AnswerResponse<Command> {

      /**
       * @param context constructor params context
       * @param command split command parts
       * @param offset offset in parts
       * @return parser result
       */
      private static ErrorAnswer parseError(Session.Context context, String[] command, int offset) {
        // Only the token at offset becomes the message; tokens after it are dropped.
        if (command.length - offset < 1) {
          return null;
        }
        return new ErrorAnswer(context.getCommand(), command[offset]);
      }

      private final String message;

      /**
       * @return error message
       */
      public String getMessage() {
        return this.message;
      }

      private ErrorAnswer(Command type, String message2) {
        super(AnswerCode.ANSWER_ERROR, type);

        this.message = message2;
      }

      @Override
      public String toString() {
        return super.toString() + " " + TokenFormat.quote(this.getMessage());
      }
    }

    /**
     * Data answer
     */
    public static final class DataAnswer extends AnswerResponse<FileCommand> {
      /**
       * @param context constructor params context
       * @param command split command parts
       * @param offset offset in parts
       * @return parser result
       */
      private static DataAnswer parseData(Session.Context context, String[] command, int offset) {
        if (command.length - offset < 1) {
          return null;
        }
        try {
          // The context decodes the payload token; an IllegalArgumentException from that decoding
          // is turned into null so parseAnswer leaves the state unchanged.
          return new DataAnswer((FileCommand) context.getCommand(), context.decode(command[offset]));
        } catch (IllegalArgumentException ex) {
          return null;
        }
      }

      @Override
      protected Token getTokenType() {
        // Data answers print this fixed token instead of the normalized answer code, followed by
        // the payload.
        return ResponseToken.TOKEN_META_COMPLEX;
      }

      private final byte[] data;

      private DataAnswer(FileCommand type, byte... data) {
        super(AnswerCode.ANSWER_DATA, type);
        this.data = data;
      }

      @Override
      public String toString() {
        // The payload is re-encoded with Android Base64.DEFAULT, which wraps lines and ends with a
        // newline, so the text used for equality contains those breaks.
        return super.toString() + " " + TokenFormat.quote(Base64.encodeToString(this.data, Base64.DEFAULT));
      }
    }
  }

  public static class EventResponse extends Response2 {

    /**
     * An event line needs at least three tokens after the prefix: id, source distance and event
     * type, in that order, and the per-type fields follow from offset + 3. The type token is
     * checked before the numbers are parsed, and the finished event is reported through
     * context.onEvent before it is returned.
     */
    private static EventResponse parseEvent(Session.Context context, String[] command, int offset) {
      if (command.length - offset < 3) {
        return null;
      }

      final EventType eventType = TokenParser.parse(EventType.class, command[offset + 2]);

      if (eventType == null) {
        return null;
      }

      final long id;
      final Distance distance;

      try {
        id = Long.parseLong(command[offset]);
        // Distance.parse is covered by the same catch, so a bad distance token also yields null.
        distance = Distance.parse(command[offset + 1]);
      } catch (NumberFormatException ex) {
        return null;
      }

      final EventResponse answer;

      switch (eventType) {
        case TOUCH: {
          answer = TouchEvent.parseTouch(id, distance, command, offset + 3);
          break;
        }
        case SERVICE: {
          answer = ServiceEvent.parseService(context, id, distance, command, offset + 3);
          break;
        }
        case REG_WRITE: {
          answer = WriteEvent.parseWrite(id, distance, command, offset + 3);
          break;
        }
        case ROOFLIGHT: {
          answer = RooflightEvent.parseRooflight(id, distance, command, offset + 3);
          break;
        }
        case LOG: {
          answer = LogEvent2.parseLog(id, distance, command, offset + 3);
          break;
        }
        default: {
          // Reached only if EventType gains a constant without a matching case here, so adding an
          // event type requires adding a branch.
          throw new IllegalStateException(
            String.format("Got unexpected enum (%s) value for token: %s",
              EventType.class.getName(), eventType.getValue()));
        }
      }

      context.onEvent(answer);

      return answer;
    }

    private final EventType kind;

    private final Distance source;

    private final long id;

    /**
     * @return event type
     */
    public final EventType getTokenType() {
      return this.kind;
    }

    /**
     * @return source address
     */
    public final Distance getAnswerType() {
      return this.source;
    }

    /**
     * @return event id
     */
    public final long getId() {
      return this.id;
    }

    private EventResponse(long id, Distance source, EventType kind) {
      super(ResponseType.RESPONSE_EVENT);

      this.id = id;
      this.source = source;
      this.kind = kind;
    }

    @Override
    public String toString() {
      // Prints id, source and kind in the same order parseEvent reads them, so subclasses append
      // their own fields after these three.
      return super.toString() + " " + TokenFormat.join(this.getId(), this.getAnswerType(),
        this.getTokenType());
    }


    /**
     * Touch event
     */
    public static final class TouchEvent extends EventResponse {
      /**
       * @param command split command parts
       * @param offset offset in parts
       * @return parser result
       */
      private static TouchEvent parseTouch(long id, Distance source, String[] command, int offset) {
        if (command.length - offset < 1) {
          return null;
        }

        // The touched zone is the only field; a token that is not a Zone constant rejects the
        // event.
        final Zone target = TokenParser.parse(Zone.class, command[offset]);

        if (target == null) {
          return null;
        }

        return new TouchEvent(id, source, target);
      }

      private final Zone touchType;

      /**
       * @return touched zone
       */
      public Zone getServiceType() {
        return this.touchType;
      }

      private TouchEvent(long id, Distance source, Zone touchType) {
        super(id, source, EventType.TOUCH);

        this.touchType = touchType;
      }

      @Override
      public String toString() {
        return super.toString() + " " + this.getServiceType();
      }
    }

    /**
     * Log write event
     */
    public static final class LogEvent2 extends EventResponse {

      private static LogEvent2 parseLog(long id, Distance source, String[] command, int offset) {
        // Four tokens are required but the first two are not read; only the register at offset + 2
        // and the value at offset + 3 are kept.
        if (command.length - offset < 4) {
          return null;
        }

        final int register;
        final int value;

        try {
          register = Integer.parseInt(command[offset + 2]);

          // A value prefixed with "x" is hexadecimal, so "x0000001F" gives 31, and anything else
          // is decimal. Hex values above 7FFFFFFF do not fit in an int and make the event null.
          if (command[offset + 3].startsWith("x")) {
            value = Integer.parseInt(command[offset + 3].substring(1), 16);
          } else {
            value = Integer.parseInt(command[offset + 3]);
          }

        } catch (NumberFormatException ex) {
          return null;
        }

        return new LogEvent2(id, source, register, value);
      }

      private final int address;

      public int getServiceType() {
        return this.address;
      }

      private final int value;

      public int getValue() {
        return this.value;
      }

      private LogEvent2(long id, Distance source, int address, int value) {
        super(id, source, EventType.LOG);

        this.address = address;
        this.value = value;
      }

      @Override
      public String toString() {
        // The two skipped tokens are written back as the literal "ADD 0", and the value is always
        // printed as "x" plus eight uppercase hex digits, so 31 becomes "x0000001F".
        return super.toString() + " ADD 0 " + TokenFormat.join(this.getServiceType(),
          "x" + String.format("%08X", this.getValue()));
      }
    }

    /**
     * Rooflight state changed event
     */
    public static final class RooflightEvent extends EventResponse {

      /**
       * @param command split command parts
       * @param offset offset in parts
       * @return parser result
       */
      private static RooflightEvent parseRooflight(long id, Distance source, String[] command,
        int offset) {
        if (command.length - offset < 3) {
          return null;
        }

        // Boolean.parseBoolean never throws: any token other than "true" in any case becomes
        // false, so these two fields cannot reject the event.
        final boolean first = Boolean.parseBoolean(command[offset]);
        final boolean second = Boolean.parseBoolean(command[offset + 1]);

        return new RooflightEvent(id, source, first, second, command[offset + 2]);
      }

      private final String label;

      /**
       * @return label value
       */
      public String getServiceType() {
        return this.label;
      }

      private final boolean second;

      /**
       * @return second rooflight state value
       */
      public boolean isSecond() {
        return this.second;
      }

      private final boolean first;

      /**
       * @return first rooflight state value
       */
      public boolean isFirst() {
        return this.first;
      }

      private RooflightEvent(long id, Distance source, boolean first, boolean second,
        String label) {
        super(id, source, EventType.ROOFLIGHT);

        this.first = first;
        this.second = second;
        this.label = label;
      }

      @Override
      public String toString() {
        return super.toString() + " " + TokenFormat.join(
          this.isFirst(),
          this.isSecond(),
          this.getServiceType());
      }
    }

    /**
     * Register write event
     */
    public static final class WriteEvent extends EventResponse {

      /**
       * @param command split command parts
       * @param offset offset in parts
       * @return parser result
       */
      private static WriteEvent parseWrite(long id, Distance source, String[] command, int offset) {
        // Four tokens are required; the token at offset is not read and is printed back as the
        // literal "WRITE" in toString.
        if (command.length - offset < 4) {
          return null;
        }

        // The value type, the write mode and the data text come from offset + 1, + 2 and + 3; the
        // data is kept as raw text without decoding.
        final BinaryToken serviceType = BinaryToken.decode(command[offset + 1]);

        if (serviceType == null) {
          return null;
        }

        final DataType writeMode = TokenParser.parse(DataType.class, command[offset + 2]);

        if (writeMode == null) {
          return null;
        }

        return new WriteEvent(id, source, serviceType, writeMode, command[offset + 3]);
      }

      private final String data;

      /**
       * @return byte payload
       */
      public String getData() {
        return this.data;
      }

      private final DataType writeMode;

      /**
       * @return write mode
       */
      public DataType getWriteMode() {
        return this.writeMode;
      }

      private final BinaryToken valueType;

      /**
       * @return value type
       */
      public BinaryToken getServiceType() {
        return this.valueType;
      }

      private WriteEvent(long id, Distance source, BinaryToken serviceType, DataType writeMode,
        String data) {
        super(id, source, EventType.REG_WRITE);

        this.valueType = serviceType;
        this.writeMode = writeMode;
        this.data = data;
      }

      @Override
      public String toString() {
        return super.toString() + " WRITE " + TokenFormat.join(
          this.getServiceType(),
          this.getWriteMode(),
          this.getData());
      }
    }

    /**
     * Service events
     */
    public static class ServiceEvent extends EventResponse {

      /**
       * The first token after the event type picks the receipt field, and the matching subtype
       * parser reads from the next token on; an unknown field token returns null.
       */
      private static ServiceEvent parseService(Session.Context context, long id, Distance source,
        String[] command, int offset) {
        if (command.length - offset < 1) {
          return null;
        }

        final ReceiptField serviceType = TokenParser.parse(
          ReceiptField.class, command[offset]);

        if (serviceType == null) {
          return null;
        }

        final ServiceEvent result;

        switch (serviceType) {
          case STATE:
            result = StateEvent.parseState(context, id, source, command, offset + 1);
            break;
          case TARIFF:
            result = TariffEvent.parseTariff(id, source, command, offset + 1);
            break;
          case SUPPL:
            result = SupplementEvent.parseSupplement(id, source, command, offset + 1);
            break;
          case AMOUNT:
            result = AmountEvent.parseAmount(context, id, source, command, offset + 1);
            break;
          default:
            // Reached only if ReceiptField gains a constant without a case here, so each new field
            // needs its own parser branch.
            throw new IllegalStateException(
              String.format("Got unexpected enum (%s) value for token: %s",
                ReceiptField.class.getName(), serviceType.getValue()));
        }

        return result;
      }

      private final ReceiptField serviceType;

      /**
       * @return service type
       */
      public final ReceiptField getServiceType() {
        return this.serviceType;
      }

      private ServiceEvent(long id, Distance source, ReceiptField serviceType) {
        super(id, source, EventType.SERVICE);

        this.serviceType = serviceType;
      }

      @Override
      public String toString() {
        return super.toString() + " " + TokenFormat.join(this.getServiceType());
      }


      /**
       * AMOUNT
       */
      public static final class AmountEvent extends ServiceEvent {

        /**
         * @param context constructor params context
         * @param command split command parts
         * @param offset offset in parts
         * @return parser result
         */
        private static AmountEvent parseAmount(Session.Context context, long id, Distance source,
          String[] command, int offset) {
          // Six tokens are required but only those at offset, offset + 2 and offset + 4 are
          // parsed, as address, value and delta; the other three are skipped. The new event is
          // passed to context.onAmount before it is returned.
          if (command.length - offset < 6) {
            return null;
          }

          final int address;
          final int value;
          final int delta;

          try {
            address = Integer.parseInt(command[offset]);
            value = Integer.parseInt(command[offset + 2]);
            delta = Integer.parseInt(command[offset + 4]);
          } catch (NumberFormatException ex) {
            return null;
          }

          final AmountEvent result = new AmountEvent(id, source, address, value, delta);

          context.onAmount(result);

          return result;
        }

        private final int delta;

        /**
         * @return value
         */
        public int getDelta() {
          return this.delta;
        }

        private final int value;

        /**
         * @return value
         */
        public int getValue() {
          return this.value;
        }

        private final int address;

        /**
         * @return address
         */
        public int getAddress() {
          return this.address;
        }

        private AmountEvent(long id, Distance source, int address, int value, int delta) {
          super(id, source, ReceiptField.AMOUNT);

          this.address = address;
          this.value = value;
          this.delta = delta;
        }

        @Override
        public String toString() {
          // The skipped tokens are rebuilt by repeating value and delta and adding a trailing 0,
          // so address 3, value 150 and delta 20 print as "3 150 150 20 20 0".
          return super.toString() + " " + TokenFormat.join(
            this.getAddress(),
            this.getValue(),
            this.getValue(),
            this.getDelta(),
            this.getDelta(),
            0);
        }
      }

      /**
       * TARIFF
       */
      public static final class TariffEvent extends ServiceEvent {

        /**
         * @param command split command parts
         * @param offset offset in parts
         * @return parser result
         */
        private static TariffEvent parseTariff(long id, Distance source, String[] command,
          int offset) {
          // Needs a numeric rate followed by a tariff name; a non-integer rate returns null.
          if (command.length - offset < 2) {
            return null;
          }

          final int rate;

          try {
            rate = Integer.parseInt(command[offset]);
          } catch (NumberFormatException ex) {
            return null;
          }

          return new TariffEvent(id, source, rate, command[offset + 1]);
        }

        private final String tariffName;

        /**
         * @return tariff name
         */
        public String getTariffName() {
          return this.tariffName;
        }

        private final int rate;

        /**
         * @return value
         */
        public int getRate() {
          return this.rate;
        }

        private TariffEvent(long id, Distance source, int value, String tariffName) {
          super(id, source, ReceiptField.TARIFF);

          this.rate = value;
          this.tariffName = tariffName;
        }

        @Override
        public String toString() {
          return super.toString() + " " + TokenFormat.join(
            this.getRate(),
            this.getTariffName());
        }
      }

      /**
       * SUPPL
       */
      public static final class SupplementEvent extends ServiceEvent {

        /**
         * @param command split command parts
         * @param offset offset in parts
         * @return parser result
         */
        private static SupplementEvent parseSupplement(long id, Distance source, String[] command,
          int offset) {
          // Needs two integers and a label; the label is taken as raw text, and either integer
          // failing to parse returns null.
          if (command.length - offset < 3) {
            return null;
          }

          final int first;
          final int second;

          try {
            first = Integer.parseInt(command[offset]);
            second = Integer.parseInt(command[offset + 1]);
          } catch (NumberFormatException ex) {
            return null;
          }

          return new SupplementEvent(id, source, first, second, command[offset + 2]);
        }

        private final String label;

        /**
         * @return label value
         */
        public String getLabel() {
          return this.label;
        }

        private final int second;

        /**
         * @return second primary value
         */
        public int getSecond() {
          return this.second;
        }

        private final int first;

        /**
         * @return first primary value
         */
        public int getFirst() {
          return this.first;
        }

        private SupplementEvent(long id, Distance source, int first, int second, String label) {
          super(id, source, ReceiptField.SUPPL);

          this.first = first;
          this.second = second;
          this.label = label;
        }

        @Override
        public String toString() {
          return super.toString() + " " + TokenFormat.join(
            this.getFirst(),
            this.getSecond(),
            this.getLabel());
        }
      }

      /**
       * STATE
       */
      public static final class StateEvent extends ServiceEvent {

        /**
         * @param context constructor params context
         * @param command split command parts
         * @param offset offset in parts
         * @return parser result
         */
        private static StateEvent parseState(Session.Context context, long id, Distance source, String[] command,
          int offset) {
          // A status token that is not a MeterStatus constant returns null; otherwise the new
          // status is pushed into the context together with this event before it is returned.
          if (command.length - offset < 1) {
            return null;
          }

          final MeterStatus itemType = TokenParser.parse(MeterStatus.class,
            command[offset]);

          if (itemType == null) {
            return null;
          }

          final StateEvent result = new StateEvent(id, source, itemType);
          context.updateStatus(itemType, result);

          return result;
        }

        private final MeterStatus state;

        /**
         * @return state itemType
         */
        public MeterStatus getState() {
          return this.state;
        }

        private StateEvent(long id, Distance source, MeterStatus value) {
          super(id, source, ReceiptField.STATE);

          this.state = value;
        }

        @Override
        public String toString() {
          return super.toString() + " " + TokenFormat.join(this.getState());
        }
      }
    }
  }

  /**
   * Notification response
   */
  public static final class NotificationResponse extends Response2 {
    /**
     * File transfer in progress
     */
    public static final NotificationResponse FILE_AWAIT =
      new NotificationResponse(NotificationType.NOTIFICATION_FILE_AWAIT);

    /**
     * File transfer started
     */
    public static final NotificationResponse FILE_BEGIN =
      new NotificationResponse(NotificationType.NOTIFICATION_FILE_BEGIN);

    /**
     * File transfer completed
     */
    public static final NotificationResponse FILE_END =
      new NotificationResponse(NotificationType.NOTIFICATION_FILE_END);

    /**
     * Besides choosing the shared instance, each notification moves the session into the matching
     * file transfer state, so receiving one advances the transfer state even if the caller ignores
     * the returned object.
     */
    private static NotificationResponse parseNotification(Session.Context context, String[] command,
      int offset) {
      if (command.length - offset < 1) {
        return null;
      }

      final NotificationType answer =
        TokenParser.parse(NotificationType.class, command[offset]);

      if (answer == null) {
        return null;
      }

      final NotificationResponse result;

      switch (answer) {
        case NOTIFICATION_FILE_AWAIT:
          context.setState(SessionState.GOT_FILE_AWAIT);
          result = FILE_AWAIT;
          break;
        case NOTIFICATION_FILE_BEGIN:
          context.setState(SessionState.GOT_FILE_BOF);
          result = FILE_BEGIN;
          break;
        case NOTIFICATION_FILE_END:
          context.setState(SessionState.GOT_FILE_EOF);
          result = FILE_END;
          break;

        default:
          // Reached only if NotificationType gains a constant with no case here; unknown tokens
          // already returned null above.
          throw new IllegalArgumentException(
            String.format("Unexpected notification response: %s", answer.getValue()));
      }

      return result;
    }

    private final NotificationType file;

    public NotificationType getTokenType() {
      return this.file;
    }

    @Override
    public String toString() {
      return super.toString() + " " + TokenFormat.join(this.getTokenType());
    }

    private NotificationResponse(NotificationType value) {
      super(ResponseType.RESPONSE_NOTIFICATION);
      this.file = value;
    }
  }
}
