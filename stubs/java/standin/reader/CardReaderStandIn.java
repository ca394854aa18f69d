package standin.reader;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.HKDFBytesGenerator;
import org.spongycastle.crypto.macs.CMac;
import org.spongycastle.crypto.params.HKDFParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.math.ec.ECPoint;

/**
 * Stand-in for a Bluetooth LE card reader (the SDK's V2 reader model) near the phone, which
 * cannot be had here. It plays the reader's side as far as the app's own code gives it:
 * <ul>
 * <li>its advertisement (the reader's GATT service UUID, its name, and the status byte the app's
 * ReaderStatus parses from the manufacturer data: power bits 5-6, colour bits 0-4);</li>
 * <li>its GATT service as the app's reader transport (ReaderV2Transport) opens it: a key
 * characteristic holding the reader's wake-up challenge, a power characteristic reporting '1'
 * (on) as one byte, a command characteristic the app writes its frames to, and an answer
 * characteristic the reader notifies its frames on. Frames are laid out as the app's
 * device.protocol classes build and read them (outer header, inner packet, XOR checksum; AES-CBC
 * with a zero IV, a SHA-256 digest and padding once the link is encrypted);</li>
 * <li>the pairing key exchange (commands 0x801-0x805), computed from what the app sends with the
 * same crypto as the app's PairingCrypto: P-256 ECDH, AES-CMAC confirmations over the two public
 * keys' X coordinates, a six-digit check value, HKDF-SHA256 ("ENC") for the session key and a
 * three-byte key check value; the key check of a paired reader (0x801 with the verify flag);</li>
 * <li>its device info (command 0x101) as the app's parser reads it (BER-TLV: software versions,
 * hardware model, serial, battery, colour, Bluetooth address), over Bluetooth LE or its USB cable
 * ({@link #cable}).</li>
 * </ul>
 * The check value command (0x804) is answered when the reader's own user confirms or rejects the
 * code on the reader ({@link #pressConfirm}); the app gives no other message for it. The commands the
 * payment backend relays (their codes are the backend stand-in's, SdkPayStandIn: the app's code gives
 * none): a configuration command (0x301), the descriptor request (0x311) and the completion (0x403) are
 * answered with a plain status, as the code lays out no payload for them; the payment's init command
 * (0x401) is answered at once with a plain status, and the reader then waits for a card: once one is held
 * to it ({@link #presentCard}) it sends the card read as its own notice (0x405, which the app's packets
 * take for the reader's notification, sequence 0), with the card's entry mode (tag 15, chip) and its
 * cardholder verification (tag 8, none) as the app's parsers read them. The
 * gratuity request (0x409, as the app takes every 0x405 packet for the reader's own notice) is answered
 * once the reader's user has entered a tip ({@link #enterTip}), with the tip as the EMV amount (tag 9F02,
 * six BCD bytes) that the app's parseTerminalConfig reads. A software update's commands are answered with a
 * plain status, as the code lays out no payload for them: its descriptor command (0x321), the update (0x331,
 * carrying the new software version) and the reset (0x341), after which the reader reports that version. The
 * reader keeps its link over the reset: the app closes it and opens it again.
 * The text the app shows on the reader (0x501, a payment cancelled) is answered with a plain status, as the
 * app reads nothing from that answer.
 */
public final class CardReaderStandIn {
    /** Manufacturer data key the app reads the reader's status byte from. */
    public static final int STATUS_KEY = 89;
    static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final String name;
    private final UUID service;
    private UUID powerUuid;
    private UUID keyUuid;
    private UUID commandUuid;
    private UUID answerUuid;
    private volatile boolean poweredOn = true;
    private volatile int color;
    private volatile int batteryLevel = 80;
    private volatile boolean charging;
    private volatile String model = "zalsaVel Card Reader Two";
    private volatile byte[] software = {2, 4, 1, 0};
    /** The software an update brought, run from the next reset on. */
    private volatile byte[] updateSoftware;
    private final byte[] challenge = random(16);
    private final List<Integer> received = new CopyOnWriteArrayList<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<End> ends = new CopyOnWriteArrayList<>();

    /** Pairing in progress: the reader's key pair, the app's key and the values exchanged. */
    private BigInteger privateKey;
    private byte[] ownX;
    private byte[] appX;
    private byte[] secret;
    private byte[] appConfirm;
    private byte[] appNonce;
    private byte[] nonce;
    private volatile String displayedCode;
    /** The key agreed in the last pairing; null while the reader is not paired. */
    private volatile byte[] sessionKey;

    public CardReaderStandIn(String address, String name, UUID service) {
        this.address = address;
        this.name = name;
        this.service = service;
    }

    /**
     * The reader's characteristics, by the role the app gives them: power reports, the key
     * (wake-up challenge), commands in, answers out.
     */
    public CardReaderStandIn characteristics(UUID power, UUID key, UUID commands, UUID answers) {
        powerUuid = power;
        keyUuid = key;
        commandUuid = commands;
        answerUuid = answers;
        return this;
    }

    public String address() {
        return address;
    }

    public String name() {
        return name;
    }

    public CardReaderStandIn poweredOn(boolean on) {
        poweredOn = on;
        return this;
    }

    /** 0 white, 1 black, 2 ocean (the app's colour codes). */
    public CardReaderStandIn color(int code) {
        color = code;
        return this;
    }

    /** The hardware model the reader reports in its device info. */
    public CardReaderStandIn model(String name) {
        model = name;
        return this;
    }

    public CardReaderStandIn battery(int level, boolean isCharging) {
        batteryLevel = level;
        charging = isCharging;
        return this;
    }

    /** The command codes the app has sent, in order. */
    public List<Integer> received() {
        return received;
    }

    /** The six-digit check value the reader shows while pairing, or null before it shows one. */
    public String displayedCode() {
        return displayedCode;
    }

    /** Whether a pairing has left the reader with a key. */
    public boolean isPaired() {
        return sessionKey != null;
    }

    /** The reader's user confirms (or rejects) the check value shown on the reader. */
    public void pressConfirm(boolean confirmed) {
        for (End end : ends) {
            end.answerCheckValue(confirmed);
        }
    }

    /** A chip card is inserted: a reader waiting for the card after the payment's init command sends the card read. */
    public void presentCard() {
        for (End end : ends) {
            end.sendCard();
        }
    }

    /** The reader's user enters a tip of [amount] (minor units): the gratuity request waiting for it is answered. */
    public void enterTip(long amount) {
        for (End end : ends) {
            end.answerTip(amount);
        }
    }

    /** The advertising data: AD structures for flags, the complete 128-bit service UUID, the name and the status. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        structure(out, 0x01, new byte[]{0x06});
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        structure(out, 0x07, uuid.array());
        structure(out, 0x09, name.getBytes(StandardCharsets.US_ASCII));
        int status = ((poweredOn ? 1 : 0) << 5) | (color & 0x1f);
        structure(out, 0xff, new byte[]{(byte) STATUS_KEY, (byte) (STATUS_KEY >> 8), (byte) status});
        return out.toByteArray();
    }

    private static void structure(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    /**
     * The reader's end of one GATT connection the app opened: gatt is the app's link, app the
     * callback the app opened it with. The returned callback sits between the two.
     */
    public Link connect(BluetoothGatt gatt, BluetoothGattCallback app) {
        Link link = new Link(gatt, app);
        links.add(link);
        ends.add(link.end);
        return link;
    }

    /**
     * The reader's end of a USB cable: what the phone sends is handed to {@link Cable#fromPhone}, the reader's frames
     * go to toPhone.
     */
    public Cable cable(Consumer<byte[]> toPhone) {
        Cable cable = new Cable(toPhone);
        ends.add(cable);
        return cable;
    }

    /** One USB cable to the phone. */
    public final class Cable extends End {
        private final Consumer<byte[]> toPhone;

        Cable(Consumer<byte[]> toPhone) {
            this.toPhone = toPhone;
        }

        /** Bytes the phone wrote to the reader's OUT endpoint. */
        public void fromPhone(byte[] chunk) {
            onBytes(chunk);
        }

        @Override
        void send(byte[] whole) {
            toPhone.accept(whole);
        }
    }

    /** Ends every connection's notifier thread. */
    public void stop() {
        for (Link link : links) {
            link.notifier.shutdownNow();
        }
    }

    /** One GATT connection: its service, the frames the app writes, the reader's answers. */
    public final class Link extends BluetoothGattCallback {
        private final End end = new End() {
            @Override
            void send(byte[] whole) {
                // Notified in chunks of the link's default MTU payload.
                notifier.execute(() -> {
                    for (int i = 0; i < whole.length; i += 20) {
                        app.onCharacteristicChanged(gatt, answers, Arrays.copyOfRange(whole, i, Math.min(whole.length, i + 20)));
                    }
                });
            }
        };
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        private final BluetoothGattCharacteristic power;
        private final BluetoothGattCharacteristic key;
        private final BluetoothGattCharacteristic commands;
        private final BluetoothGattCharacteristic answers;
        private final ExecutorService notifier = Executors.newSingleThreadExecutor();

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            int read = BluetoothGattCharacteristic.PROPERTY_READ;
            int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
            power = characteristic(powerUuid, read | notify, new byte[]{(byte) (poweredOn ? '1' : '0')});
            key = characteristic(keyUuid, read | notify | write, challenge);
            commands = characteristic(commandUuid, read | notify | write, new byte[0]);
            answers = characteristic(answerUuid, read | notify, new byte[0]);
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            characteristic.setValue(value);
            gattService.addCharacteristic(characteristic);
            return characteristic;
        }

        /** The reader's service, to be offered when the app discovers services. */
        public BluetoothGattService service() {
            return gattService;
        }

        /** The characteristics the app may subscribe to. */
        public List<BluetoothGattCharacteristic> notifying() {
            return Arrays.asList(power, key, commands, answers);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (characteristic.getUuid().equals(commandUuid) && value != null) {
                end.onBytes(value);
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    /** The reader's end of one link to the phone: the frames the phone sends, the reader's answers. */
    abstract class End {
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        /** The check value command waiting for the reader's user: its sequence. */
        private volatile int checkValueSequence = -1;
        /** Whether the reader waits for a card after an init command, and whether that came encrypted. */
        private volatile boolean cardAwaited;
        private volatile boolean cardEncrypted;
        /** The gratuity request waiting for the reader's user: its sequence, and whether it came encrypted. */
        private volatile int tipSequence = -1;
        private volatile boolean tipEncrypted;

        /** Gathers the written chunks into frames: a 6-byte header whose last two bytes give the body's length, then a checksum. */
        synchronized void onBytes(byte[] chunk) {
            frame.write(chunk, 0, chunk.length);
            byte[] data = frame.toByteArray();
            while (data.length >= 6) {
                int length = ((data[4] & 0xff) << 8) | (data[5] & 0xff);
                if (data.length < 6 + length + 1) break;
                byte[] whole = Arrays.copyOf(data, 6 + length + 1);
                data = Arrays.copyOfRange(data, whole.length, data.length);
                onFrame(whole);
            }
            frame.reset();
            frame.write(data, 0, data.length);
        }

        private void onFrame(byte[] whole) {
            int length = whole.length - 7;
            if (whole[0] != 0x11 || checksum(whole, 0, whole.length - 1) != whole[whole.length - 1]) return;
            boolean encrypted = (whole[1] & 0x80) != 0;
            byte[] packet;
            if (encrypted) {
                byte[] key = sessionKey;
                if (key == null) return;
                byte[] body = aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(whole, 6, 6 + length));
                int size = ((body[6] & 0xff) << 8) | (body[7] & 0xff);
                packet = Arrays.copyOfRange(body, 8, 8 + size);
            } else {
                packet = Arrays.copyOfRange(whole, 6, 6 + length);
            }
            if (packet.length < 7 || checksum(packet, 0, packet.length - 1) != packet[packet.length - 1]) return;
            int sequence = packet[0] & 0xff;
            int command = ((packet[1] & 0xff) << 8) | (packet[2] & 0xff);
            int size = ((packet[4] & 0xff) << 8) | (packet[5] & 0xff);
            byte[] payload = Arrays.copyOfRange(packet, 6, 6 + size);
            received.add(command);
            onCommand(sequence, command, payload, encrypted);
        }

        private void onCommand(int sequence, int command, byte[] payload, boolean encrypted) {
            switch (command) {
                case 0x801:
                    if (payload.length >= 3 && payload[0] == 1) {
                        // A paired reader checks the key the app holds for it by its check value.
                        byte[] key = sessionKey;
                        boolean known = key != null && Arrays.equals(kcv(key), Arrays.copyOfRange(payload, 3, payload.length));
                        answer(sequence, command, known ? 0 : 0x12, new byte[0], encrypted);
                    } else {
                        answer(sequence, command, 0, startPairing(Arrays.copyOfRange(payload, 3, payload.length)), encrypted);
                    }
                    break;
                case 0x802:
                    appConfirm = payload;
                    nonce = random(16);
                    answer(sequence, command, 0, cmac(nonce, ownX, appX, new byte[]{0}), encrypted);
                    break;
                case 0x803:
                    appNonce = payload;
                    // The app's nonce must give the confirmation it sent before.
                    boolean valid = appConfirm != null && Arrays.equals(appConfirm, cmac(appNonce, appX, ownX, new byte[]{0}));
                    answer(sequence, command, valid ? 0 : 0x12, nonce, encrypted);
                    break;
                case 0x804: {
                    byte[] mac = cmac(appNonce, appX, ownX, nonce);
                    long value = ((mac[12] & 0xffL) << 24) | ((mac[13] & 0xffL) << 16) | ((mac[14] & 0xffL) << 8) | (mac[15] & 0xffL);
                    displayedCode = String.format("%06d", value % 1_000_000);
                    checkValueSequence = sequence;
                    break;
                }
                case 0x805: {
                    byte[] candidate = hkdf(secret);
                    boolean confirmed = payload.length == 5 && payload[0] == 0 && payload[1] == 3
                            && Arrays.equals(kcv(candidate), Arrays.copyOfRange(payload, 2, 5));
                    if (confirmed) sessionKey = candidate;
                    answer(sequence, command, confirmed ? 0 : 0x12, new byte[0], encrypted);
                    break;
                }
                case 0x101:
                    answer(sequence, command, 0, deviceInfo(), encrypted);
                    break;
                case 0x331:
                    updateSoftware = Arrays.copyOf(payload, 4);
                    answer(sequence, command, 0, new byte[0], encrypted);
                    break;
                case 0x341:
                    answer(sequence, command, 0, new byte[0], encrypted);
                    if (updateSoftware != null) software = updateSoftware;
                    break;
                case 0x301:
                case 0x311:
                case 0x321:
                case 0x403:
                case 0x501:
                    answer(sequence, command, 0, new byte[0], encrypted);
                    break;
                case 0x401:
                    cardEncrypted = encrypted;
                    cardAwaited = true;
                    answer(sequence, command, 0, new byte[0], encrypted);
                    break;
                case 0x409:
                    tipEncrypted = encrypted;
                    tipSequence = sequence;
                    break;
                default:
                    break;
            }
        }

        void answerCheckValue(boolean confirmed) {
            int sequence = checkValueSequence;
            if (sequence < 0) return;
            checkValueSequence = -1;
            answer(sequence, 0x804, confirmed ? 0 : 0x12, new byte[0], false);
        }

        void sendCard() {
            if (!cardAwaited) return;
            cardAwaited = false;
            ByteArrayOutputStream card = new ByteArrayOutputStream();
            tlv(card, 15, new byte[]{0});
            tlv(card, 8, new byte[]{4});
            answer(0, 0x405, 0, card.toByteArray(), cardEncrypted);
        }

        void answerTip(long amount) {
            int sequence = tipSequence;
            if (sequence < 0) return;
            tipSequence = -1;
            // The EMV amount (tag 9F02): six BCD bytes.
            byte[] tip = {(byte) 0x9f, 0x02, 6, 0, 0, 0, 0, 0, 0};
            for (int i = 8; i > 2; i--, amount /= 100) tip[i] = (byte) ((amount % 100 / 10) << 4 | amount % 10);
            answer(sequence, 0x409, 0, tip, tipEncrypted);
        }

        /** Sends one answer packet (sequence 0: the reader's own notice) in a frame, split into notifications of the answer characteristic. */
        private void answer(int sequence, int command, int status, byte[] payload, boolean encrypted) {
            byte[] packet = new byte[payload.length + 7];
            packet[0] = (byte) sequence;
            packet[1] = (byte) (command >> 8);
            packet[2] = (byte) command;
            packet[3] = (byte) status;
            packet[4] = (byte) (payload.length >> 8);
            packet[5] = (byte) payload.length;
            System.arraycopy(payload, 0, packet, 6, payload.length);
            packet[packet.length - 1] = checksum(packet, 0, packet.length - 1);
            send(encrypted ? encryptedFrame(packet) : plainFrame(packet));
        }

        /** Sends one whole frame to the phone. */
        abstract void send(byte[] whole);
    }


    /** Starts pairing with the app's public key (a compressed P-256 point); gives the reader's answer: flag, key type, length, key. */
    private byte[] startPairing(byte[] appKey) {
        X9ECParameters curve = org.spongycastle.asn1.x9.ECNamedCurveTable.getByName("prime256v1");
        privateKey = new BigInteger(1, random(32)).mod(curve.getN().subtract(BigInteger.ONE)).add(BigInteger.ONE);
        byte[] ownKey = curve.getG().multiply(privateKey).normalize().getEncoded(true);
        ECPoint appPoint = curve.getCurve().decodePoint(appKey);
        secret = appPoint.multiply(privateKey).normalize().getAffineXCoord().getEncoded();
        ownX = Arrays.copyOfRange(ownKey, 1, ownKey.length);
        appX = Arrays.copyOfRange(appKey, 1, appKey.length);
        displayedCode = null;
        byte[] answer = new byte[3 + ownKey.length];
        answer[1] = 0x01;
        answer[2] = (byte) ownKey.length;
        System.arraycopy(ownKey, 0, answer, 3, ownKey.length);
        return answer;
    }

    /**
     * Device info as BER-TLV: software version (1), hardware model (2), serial (3), battery (7), secondary version
     * (9), features with the colour (12), Bluetooth address (19).
     */
    private byte[] deviceInfo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tlv(out, 1, software);
        tlv(out, 2, model.getBytes(StandardCharsets.US_ASCII));
        tlv(out, 3, new byte[]{0, 0, 0x30, 0x39});
        tlv(out, 7, new byte[]{(byte) batteryLevel, (byte) (charging ? 1 : 0)});
        tlv(out, 9, new byte[]{1, 0, 0, 7});
        tlv(out, 12, new byte[]{0, 0x11, (byte) color});
        tlv(out, 19, address.replace(":", "").getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(0x80 | tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] plainFrame(byte[] packet) {
        byte[] whole = new byte[packet.length + 7];
        whole[0] = 0x11;
        whole[4] = (byte) (packet.length >> 8);
        whole[5] = (byte) packet.length;
        System.arraycopy(packet, 0, whole, 6, packet.length);
        whole[whole.length - 1] = checksum(whole, 0, whole.length - 1);
        return whole;
    }

    /**
     * An encrypted frame: header (length of the encrypted part), then session (2), time (4), length
     * (2), packet, padding and the SHA-256 of everything before it, encrypted with the session key.
     */
    private byte[] encryptedFrame(byte[] packet) {
        int size = packet.length + 40;
        int aligned = size + 16 - size % 16;
        byte[] whole = random(aligned + 7);
        whole[0] = 0x11;
        whole[1] = (byte) 0x80;
        whole[2] = 0;
        whole[3] = 0;
        whole[4] = (byte) (aligned >> 8);
        whole[5] = (byte) aligned;
        whole[6] = 0;
        whole[7] = 1;
        int time = (int) (System.currentTimeMillis() / 1000);
        whole[8] = (byte) (time >> 24);
        whole[9] = (byte) (time >> 16);
        whole[10] = (byte) (time >> 8);
        whole[11] = (byte) time;
        whole[12] = (byte) (packet.length >> 8);
        whole[13] = (byte) packet.length;
        System.arraycopy(packet, 0, whole, 14, packet.length);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(whole, 0, aligned - 26);
            System.arraycopy(digest.digest(), 0, whole, aligned - 26, 32);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        byte[] body = aes(Cipher.ENCRYPT_MODE, sessionKey, Arrays.copyOfRange(whole, 6, 6 + aligned));
        System.arraycopy(body, 0, whole, 6, aligned);
        whole[whole.length - 1] = checksum(whole, 0, whole.length - 1);
        return whole;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-CMAC keyed with key over the parts in order. */
    private static byte[] cmac(byte[] key, byte[]... parts) {
        CMac mac = new CMac(new AESEngine());
        mac.init(new KeyParameter(key));
        for (byte[] part : parts) {
            mac.update(part, 0, part.length);
        }
        byte[] out = new byte[16];
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] hkdf(byte[] secret) {
        HKDFBytesGenerator generator = new HKDFBytesGenerator(new SHA256Digest());
        generator.init(new HKDFParameters(secret, new byte[0], "ENC".getBytes(StandardCharsets.US_ASCII)));
        byte[] key = new byte[32];
        generator.generateBytes(key, 0, 32);
        return key;
    }

    /** The key check value: the last three bytes of a zero block encrypted with the key. */
    private static byte[] kcv(byte[] key) {
        AESEngine engine = new AESEngine();
        engine.init(true, new KeyParameter(key));
        byte[] block = new byte[16];
        engine.processBlock(new byte[16], 0, block, 0);
        return Arrays.copyOfRange(block, 13, 16);
    }

    private static byte checksum(byte[] data, int offset, int length) {
        int result = 0;
        for (int i = offset; i < offset + length; i++) {
            result ^= data[i];
        }
        return (byte) result;
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
