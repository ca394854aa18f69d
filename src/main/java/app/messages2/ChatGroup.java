package app.messages2;

/**
 * A chat audience to send to: type 2 dispatch, 1 drivers, -1 everyone; a targetId other than 0
 * sends to that one user (as a reply does) instead of the whole audience.
 */
public class ChatGroup
{
    public final String name;
    public final int type;
    public final int targetId;
    /** The target user for a direct group, otherwise the audience type. */
    public final int id;

    public ChatGroup(String name, int type)
    {
        this(name, type, 0);
    }

    public ChatGroup(String name, int type, int targetId)
    {
        this.name = name;
        this.type = type;
        this.targetId = targetId;
        this.id = targetId != 0 ? targetId : type;
    }

    /**
     * The name is what a recipient list shows.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
