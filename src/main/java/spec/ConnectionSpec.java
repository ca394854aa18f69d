package spec;

/** What a device connection is built from: the channel it runs over. */
public interface ConnectionSpec {
    ChannelSpec getChannel();
}
