/*
 * Request and response shapes for the usage block API. A permits response lists categories, the
 * user's active and pending blocks, and each vehicle's blocks keyed by an Integer. A status
 * request targets one block. A block response collects reasons, each either a plain code or a code
 * with the blocking UsageBlock.
 */
package com.cyridor.common.data.calendar;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.cyridor.common.data.calendar.meta.PendingPermitMeta;

import java.util.ArrayList;
import java.util.HashMap;

public class UsageBlockApi {

    public static class PermitsResponseData {

        public ArrayList<UsageBlockCategory> categories = new ArrayList<>();
        public PermitBlocks user = new PermitBlocks();
        public HashMap<Integer, VehicleBlockInfo> vehicles = new HashMap<>();

    }

    public static class VehicleBlockInfo {

        public int vehicle_id;
        public String callsign;
        public int number;
        public PermitBlocks blocks = new PermitBlocks();


    }

    public static class PermitBlocks {

        public ArrayList<UsageBlock> active = new ArrayList<>();
        public ArrayList<UsageBlock> pending = new ArrayList<>();
    }

    public static class SetPermitStatusRequest {

        public int block_id;
        /**
         * Status defaults to pending and the comment to empty when the client leaves them out.
         */
        public PendingPermitMeta.Status status = PendingPermitMeta.Status.pending;
        public String comment = "";

    }

    public static class UsageBlockResponse {

        public int primary_reason = 0;
        public ArrayList<BlockReason> reasons = new ArrayList<>();

        /**
         * Copies the first reason's code into primary_reason and returns the same object; with no
         * reasons it stays 0. Call it after every reason is added, because later additions do not
         * update it.
         */
        public static UsageBlockResponse finalize(UsageBlockResponse data) {
            if (!data.reasons.isEmpty()) {
                data.primary_reason = data.reasons.get(0).reason;
            }
            return data;
        }
    }

    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.PROPERTY,
            property = "@type")
    @JsonSubTypes({
            @JsonSubTypes.Type(value = BlockReason.class, name = "basic"),
            @JsonSubTypes.Type(value = UsageBlockReason.class, name = "usage_block")
    })
    public static class BlockReason {

        public int reason = 0;

        public static BlockReason make(int reason) {
            BlockReason base = new BlockReason();
            base.reason = reason;
            return base;
        }
    }

    public static class UsageBlockReason extends BlockReason {

        public UsageBlock usage_block;

        public static UsageBlockReason make(int reason, UsageBlock usage_block) {
            UsageBlockReason base = new UsageBlockReason();
            base.reason = reason;
            base.usage_block = usage_block;
            return base;
        }
    }
}
