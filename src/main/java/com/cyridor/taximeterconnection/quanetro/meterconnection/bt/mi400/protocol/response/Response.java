/*
 * Parses and re-serializes text replies from a meter link, where each reply is a body, a '*', a
 * two-digit uppercase hex checksum and a carriage return. parse checks the frame and the checksum,
 * then picks the response type from the body's leading text. It hands the rest of the body to a
 * subclass parser for version, meter-state and receipt queries, or returns one of the shared NAK,
 * ERR and ACK instances. Subclasses override only body(), and the final toString adds the
 * checksum. The Parcelable support writes that string and rebuilds the object by parsing it again.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.mi400.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.TextChecksum;

import meter.mode.MeterMode;

import app.receipt2.ReceiptDate;
import app.receipt2.ReceiptField;
import app.receipt2.ReceiptKind;
import app.receipt2.ReceiptLanguage;
import app.receipt2.ResponseType;

public class Response implements Parcelable {

    /**
     * Returns null when the frame shape, the checksum, the type prefix or the subclass argument
     * fails, and gives callers no reason for the rejection.
     */
    public static Response parse(String input) {

        // matches tests the whole string: at least one body character, '*', two uppercase hex
        // digits, then '\r'. A trailing newline or lowercase hex is rejected.
        if (!input.matches(".+?\\*[0-9A-F]{2}\r")) {
            return null;
        }

        // The last '*' is always the separator because the hex digits and '\r' after it contain
        // none. For a frame ending in *1F and a carriage return, this yields 1F.
        String checksum = input.substring(input.lastIndexOf('*') + 1, input.length() - 1);
        // The checksum covers only the text before that '*', and the string comparison below is
        // exact, so case matters.
        String computed = TextChecksum.compute(input.substring(0, input.lastIndexOf('*')));

        if (!computed.equals(checksum)) {
            return null;
        }

        input = input.substring(0, input.lastIndexOf('*'));
        ResponseType type = null;
        int maxLen = 0;

        // Pick the longest response prefix that matches
        for (ResponseType t : ResponseType.values()) {
            String text = t.getText();
            // Strict > keeps the first enum constant among matches of equal length. A type whose
            // text is a prefix of another's loses to the longer one when both match.
            if (input.startsWith(text) && text.length() > maxLen) {
                type = t;
                maxLen = text.length();
            }
        }

        if (type == null) {
            return null;
        }
        // One optional comma after the type text is skipped, so prefix,abc and prefixabc both give
        // the argument abc. A body that is only the prefix gives an empty argument.
        int argStart = type.getText().length();
        if (input.length() > argStart && input.charAt(argStart) == ',') {
            ++argStart;
        }
        String arg = input.substring(argStart);

        // All NAK and ACK variants collapse into the shared NAK and ACK instances, so the specific
        // variant is not kept and body() of the result gives the plain RESPONSE_NAK or
        // RESPONSE_ACK text.
        switch (type) {
            case RESPONSE_ACK_VQ:
                return VersionQueryResponse.parseVersionQuery(arg);
            case RESPONSE_ACK_MS:
                return MeterStateResponse.parseMeterState(arg);
            case RESPONSE_ACK_RQ:
                return ReceiptQueryResponse.parseReceiptQuery(arg);
            case RESPONSE_NAK_BFF:
            case RESPONSE_NAK_BTF:
            case RESPONSE_NAK:
                return NAK;
            case RESPONSE_ERR:
                return ERR;
            case RESPONSE_ACK:
            case RESPONSE_ACK_BFI:
            case RESPONSE_ACK_BFF:
            case RESPONSE_ACK_BFU:
            case RESPONSE_ACK_BFS:
            case RESPONSE_ACK_BTU:
            case RESPONSE_ACK_BTF:
                return ACK;
            // Types without a case here parse to null.
            default:
                return null;
        }
    }

    /**
     * Unparceling runs parse on the string that writeToParcel produced. A subclass round-trips
     * only if its body() output parses back, and a failed parse gives null.
     */
    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return Response.parse(in.readString());
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    /**
     * parse returns these same objects, so comparing by identity with them works for parsed
     * replies.
     */
    public static final Response
            NAK = new Response(ResponseType.RESPONSE_NAK),
            ERR = new Response(ResponseType.RESPONSE_ERR),
            ACK = new Response(ResponseType.RESPONSE_ACK);

    private final ResponseType type;

    private Response(ResponseType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Text before the checksum: the base form is just the type's text, and subclasses append their
     * arguments.
     */
    public String body() {
        return type.getText();
    }

    /**
     * Final, so every subtype is framed the same way (body, '*', checksum of the body, carriage
     * return), which is the form parse accepts.
     */
    @Override
    public final String toString() {
        String body = body();
        String checksum = TextChecksum.compute(body);
        return String.format("%s*%s\r", body, checksum);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    public static final class MeterStateResponse extends Response {

        private final MeterMode state;

        public MeterStateResponse(MeterMode state) {
            super(ResponseType.RESPONSE_ACK_MS);
            this.state = state;
        }

        private static MeterStateResponse parseMeterState(String arg) {
            // A null mode from MeterMode.parse makes the whole reply parse to null.
            MeterMode mode = MeterMode.parse(arg);
            return mode != null ?
                    new MeterStateResponse(mode) : null;
        }


        @Override
        public String body() {
            // The state follows the type text with no comma, which parse accepts because the comma
            // is optional.
            return super.body() + getState().toString();
        }

        public MeterMode getState() {
            return state;
        }
    }

    public static final class VersionQueryResponse extends Response {

        private final String id;
        private final ReceiptLanguage model;
        private final ReceiptDate firmware;
        private final String serial;
        private final ReceiptKind variant;

        public VersionQueryResponse(String id, ReceiptLanguage model, ReceiptDate version, String serial, ReceiptKind variant) {
            super(ResponseType.RESPONSE_ACK_VQ);
            this.id = id;
            this.model = model;
            this.firmware = version;
            this.serial = serial;
            this.variant = variant;
        }

        private static VersionQueryResponse parseVersionQuery(String arg) {
            // split drops trailing empty strings, so a reply ending in empty fields can fall under
            // five parts and be rejected. Parts after the fifth are ignored.
            String[] args = arg.split(",");
            if (args.length < 5) {
                return null;
            }

            // valueOf throws IllegalArgumentException for an unknown constant name, and any
            // IllegalArgumentException from these conversions turns into null.
            try {

                return new VersionQueryResponse(
                        args[0],
                        ReceiptLanguage.valueOf(args[1]),
                        ReceiptDate.parse(args[2]),
                        args[3],
                        ReceiptKind.valueOf(args[4])
                );
            } catch (IllegalArgumentException e) {
                return null;
            }
        }


        @Override
        public String body() {
            // Fields go out in the order parseVersionQuery reads them: id, model, firmware,
            // serial, variant.
            return TextChecksum.join(',',super.body(),getId(),getModel(),getFirmware(),getSerial(),getVariant());
        }

        public ReceiptKind getVariant() {
            return variant;
        }

        public ReceiptDate getFirmware() {
            return firmware;
        }

        public ReceiptLanguage getModel() {
            return model;
        }

        public String getId() {
            return id;
        }

        public String getSerial() {
            return serial;
        }
    }

    public static class ReceiptQueryResponse extends Response {


        private final ReceiptField[] items;

        /**
         * The items array is kept as passed, not copied.
         */
        private ReceiptQueryResponse(ReceiptField... items) {
            super(ResponseType.RESPONSE_ACK_RQ);
            this.items = items;
        }

        private static ReceiptQueryResponse parseReceiptQuery(String arg) {
            return new ReceiptQueryResponse(ReceiptField.parseAll(arg));
        }

        @Override
        public String body() {
            // Items follow the type text directly, with no comma, joined with '|'.
            return super.body() + TextChecksum.join('|', getItems());
        }

        public ReceiptField[] getItems() {
            // Returns a copy so callers cannot change the stored array, though the ReceiptField
            // objects themselves are shared.
            return items.clone();
        }

    }
}
