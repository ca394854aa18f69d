/*
 * Queue entry holding a KeyValue payload and an id from a static counter; equality is by id alone.
 */
package queue;

public class QueueItem
{
    private static int idCounter = 0;
    public int id;

    public KeyValue payload;

    public QueueItem(KeyValue payload)
    {
        // Pre-increment makes the first id 1, and each new item takes the next number.
        this.id = ++idCounter;
        this.payload = payload;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof QueueItem)
        {
            QueueItem qi = (QueueItem) o;
            return qi.id == this.id;
        }
        return super.equals(o);
    }
}
