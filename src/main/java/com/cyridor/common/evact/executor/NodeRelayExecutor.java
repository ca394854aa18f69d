/*
 * Base for executors of type "node_relay". The constructor parses type_data JSON into a list of
 * expected parameter names and fails with IOException on bad input. getExpectedParams returns that
 * same list object for any routing value, so changes to it show in data.
 */
package com.cyridor.common.evact.executor;

import com.cyridor.common.data.CommonJSONMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public abstract class NodeRelayExecutor implements ActionExecutor {


    public static class NodeRelayData {
        public ArrayList<String> expected_params=new ArrayList<String>();
    }

    protected final NodeRelayData data;


    protected NodeRelayExecutor(String type_data) throws IOException
    {
        data=CommonJSONMapper.get().readValue(type_data, NodeRelayData.class);
    }

    @Override
    public Collection<String> getExpectedParams(String routing) {
        return data.expected_params;
    }

    @Override
    public String getType() {
        return type;
    }

    public static final String type="node_relay";
}
