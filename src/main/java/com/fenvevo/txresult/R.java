package com.fenvevo.txresult;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int sumup_ic_tx_success = 2131236544;

        private drawable() {}
    }

    public static final class id {
        public static final int btn_dismiss = 2131427848;
        public static final int btn_done = 2131427849;
        public static final int btn_print = 2131427861;
        public static final int btn_send_receipt = 2131427863;
        public static final int iv_success = 2131428724;
        public static final int notification_and_buttons = 2131429051;
        public static final int toast_notification = 2131430070;
        public static final int tv_amount = 2131430108;
        public static final int tv_details = 2131430117;
        public static final int tv_transaction_successful = 2131430157;

        private id() {}
    }

    public static final class layout {
        public static final int fragment_transaction_failed = 2131624154;
        public static final int fragment_transaction_success = 2131624155;
        public static final int layout_toast_and_buttons_success = 2131624199;

        private layout() {}
    }

    public static final class string {
        public static final int sumup_txresult_cash_result_info = 2131953911;
        public static final int sumup_txresult_done = 2131953912;
        public static final int sumup_txresult_print_in_progress = 2131953913;
        public static final int sumup_txresult_print_missing_transaction_data_message = 2131953914;
        public static final int sumup_txresult_print_missing_transaction_data_title = 2131953915;
        public static final int sumup_txresult_print_receipt = 2131953916;
        public static final int sumup_txresult_print_receipt_download_failed_message = 2131953917;
        public static final int sumup_txresult_print_receipt_download_failed_title = 2131953918;
        public static final int sumup_txresult_print_timed_out_message = 2131953919;
        public static final int sumup_txresult_print_timed_out_title = 2131953920;
        public static final int sumup_txresult_send_receipt = 2131953921;
        public static final int sumup_txresult_tip_result_info = 2131953922;
        public static final int sumup_txresult_transaction_successful = 2131953923;

        private string() {}
    }
}
