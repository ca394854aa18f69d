/*
 * Groups the request and response types for consuming an e-ticket code against a fare, and the
 * result codes a response can carry.
 */
package com.cyridor.common.data.payment.eticket;

public class ETicketApi {

    public enum ResultCode {
        no_result,
        ok,
        malformed_code,
        no_match,
        already_used,
        currency_mismatch,
        account_mismatch,
        invalid_currency,
        batch_closed,
        batch_inactive,
        too_early,
        expired,

        internal_error,
        batch_overlap,
        batch_range_error,

        wildcard,
    }

    static public class ETicketConsumeRequest {

        static public class FareInfo {
            public long total_amount;
            public String currency;
        }

        public String eticket_code;
        public int company_id;
        public long user_id;
        public long client_id;
        /**
         * Created with the request, so its fields can be set directly on a new request.
         */
        public FareInfo fare_info = new FareInfo();
        public String order_id;
        public long job_id;
        public int vehicle_id;
        public String request_id;
    }

    /**
     * Echoes the request; result starts as no_result and msg as empty until a result is set.
     */
    static public class ETicketConsumeResponse {
        public ETicketConsumeRequest request;
        public ResultCode result = ResultCode.no_result;
        public String msg = "";
        public long amount;
        public String currency;

    }


}
