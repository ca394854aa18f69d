/*
 * Ordered list of queue entries of mixed kinds; Jackson picks each element's class from its @type
 * property.
 */
package com.cyridor.common.data.jobqueue;

import java.util.ArrayList;

public class CommonJobQueue {
    public CommonJobQueue() {
        this.entries = new ArrayList<>();
    }
    public ArrayList<CommonJobQueueEntry> entries;
}
