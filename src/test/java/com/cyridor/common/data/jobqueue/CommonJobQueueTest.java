/*
 * Reads a job queue from JSON whose single entry has the @type bus, and checks that Jackson builds
 * a bus entry that holds its run id and estimated value.
 */
package com.cyridor.common.data.jobqueue;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

public class CommonJobQueueTest {

    @Test
    public void busEntryIsReadFromJson() throws Exception {
        String json = "{\"entries\":[{\"@type\":\"bus\",\"run_id\":\"r7\",\"scheduled\":100,\"estimated\":120,\"duration\":60}]}";
        CommonJobQueue queue = new ObjectMapper().readValue(json, CommonJobQueue.class);
        // The cast fails if @type did not select the bus entry type.
        CommonBusEntry bus = (CommonBusEntry) queue.entries.get(0);
        assertEquals("r7", bus.run_id);
        assertEquals(120, bus.estimated);
    }
}
