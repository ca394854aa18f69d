/*
 * Runs queued items one at a time: only the head item can start, through tryStart, and finishing
 * the head removes it and returns the queue to waiting. Neither finish nor updatePosition starts
 * the next item, so callers call tryStart again afterwards. state, lastIndex and startCount
 * describe the current head.
 */
package app.command;

import java.util.ArrayList;

public class TaskQueue
{

    public static int STATE_WAITING = 0;
    public static int STATE_RUNNING = 1;


    public static int INITIAL_INDEX = 0;
    public static int STATE_FINISHED = 1;

    /**
     * Hands each added item the next index, starting at 0 and counting up.
     */
    private int nextSlot = 0;
    private int startCount=0;
    private int state = STATE_WAITING;
    private int lastIndex = INITIAL_INDEX;
    public ArrayList<QueueItem> items = new ArrayList<QueueItem>();


    public static abstract class QueueItem
    {
        private TaskQueue queue;
        private int index;

        public final int priority;
        public final int order;


        public QueueItem(int priority, int order)
        {
            this.priority = priority;
            this.order = order;
        }


        protected abstract boolean isReady();


        /**
         * The index passed in here, not the stored one, becomes lastIndex when this item was the
         * head; queue is then null, so later calls do nothing.
         */
        public void finish(int index)
        {
            if(queue!=null) queue.removeItem( this, index );
            queue = null;
        }
    }


    private void removeItem(QueueItem item, int index)
    {
        for(int i = 0; i < items.size(); ++i) {
            if(items.get( i ) == item) {
                items.remove( i );
                if(i == 0) {
                    lastIndex = index;
                    state = STATE_WAITING;
                    startCount=0;
                }
            }
        }
    }


    /**
     * Returns true only on a move from waiting to running; startCount counts how often the current
     * head has started since it became the head.
     */
    public boolean tryStart()
    {
        if(state == STATE_WAITING) {
            if(items.isEmpty())
                return false;
            if(items.get( 0 ).isReady()) {
                state = STATE_RUNNING;
                ++startCount;
                return true;
            }
        }
        return false;
    }


    public int getState()
    {
        return state;
    }


    public int getLastIndex()
    {
        return lastIndex;
    }


    public int getStartCount()
    {
        return startCount;
    }


    public void add(QueueItem item)
    {
        items.add( item );
        item.queue = this;
        item.index = nextSlot;
        nextSlot = item.index + 1;
        tryStart();
    }


    /**
     * Setting the head back to waiting lets tryStart run it again without resetting startCount.
     */
    public void updatePosition(QueueItem item, int index)
    {
        lastIndex = index;
        if(items.indexOf( item ) == 0) {
            state = STATE_WAITING;
        }
    }
}
