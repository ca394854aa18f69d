/*
 * Reads a polygon area through its @type with Jackson and writes it back, comparing the two JSON
 * trees so that key order and spacing do not matter.
 */
package com.cyridor.common.data.rideshare;

import static org.junit.Assert.assertEquals;

import com.cyridor.common.data.rideshare.line.stops.area.FlexArea;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

public class FlexAreaTest {

    @Test
    public void polygonBoundaryIsReadAndWrittenBack() throws Exception {
        String json = "{\"@type\":\"polygon\",\"boundary\":[{\"lon\":18.06,\"lat\":59.33},{\"lon\":18.07,\"lat\":59.34}]}";
        ObjectMapper mapper = new ObjectMapper();
        // The @type value picks which FlexArea type Jackson builds.
        FlexArea area = mapper.readValue(json, FlexArea.class);
        assertEquals(mapper.readTree(json), mapper.readTree(mapper.writeValueAsString(area)));
    }
}
