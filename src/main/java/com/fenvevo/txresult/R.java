package com.fenvevo.txresult;

/**
 * The resources of the transaction result screens, as the app links them.
 */
public final class R {
    private R() {}

    public static final class drawable {
        public static final int sumup_ic_tx_success = com.cyridor.dispatch.R.drawable.sumup_ic_tx_success;

        private drawable() {}
    }

    public static final class id {
        public static final int btn_dismiss = com.cyridor.dispatch.R.id.btn_dismiss;
        public static final int btn_done = com.cyridor.dispatch.R.id.btn_done;
        public static final int btn_print = com.cyridor.dispatch.R.id.btn_print;
        public static final int btn_send_receipt = com.cyridor.dispatch.R.id.btn_send_receipt;
        public static final int iv_success = com.cyridor.dispatch.R.id.iv_success;
        public static final int notification_and_buttons = com.cyridor.dispatch.R.id.notification_and_buttons;
        public static final int toast_notification = com.cyridor.dispatch.R.id.toast_notification;
        public static final int tv_amount = com.cyridor.dispatch.R.id.tv_amount;
        public static final int tv_details = com.cyridor.dispatch.R.id.tv_details;
        public static final int tv_transaction_successful = com.cyridor.dispatch.R.id.tv_transaction_successful;

        private id() {}
    }

    public static final class layout {
        public static final int fragment_transaction_failed = com.cyridor.dispatch.R.layout.fragment_transaction_failed;
        public static final int fragment_transaction_success = com.cyridor.dispatch.R.layout.fragment_transaction_success;
        public static final int layout_toast_and_buttons_success = com.cyridor.dispatch.R.layout.layout_toast_and_buttons_success;

        private layout() {}
    }

    public static final class string {
        public static final int sumup_txresult_cash_result_info = com.cyridor.dispatch.R.string.sumup_txresult_cash_result_info;
        public static final int sumup_txresult_done = com.cyridor.dispatch.R.string.sumup_txresult_done;
        public static final int sumup_txresult_print_in_progress = com.cyridor.dispatch.R.string.sumup_txresult_print_in_progress;
        public static final int sumup_txresult_print_missing_transaction_data_message = com.cyridor.dispatch.R.string.sumup_txresult_print_missing_transaction_data_message;
        public static final int sumup_txresult_print_missing_transaction_data_title = com.cyridor.dispatch.R.string.sumup_txresult_print_missing_transaction_data_title;
        public static final int sumup_txresult_print_receipt = com.cyridor.dispatch.R.string.sumup_txresult_print_receipt;
        public static final int sumup_txresult_print_receipt_download_failed_message = com.cyridor.dispatch.R.string.sumup_txresult_print_receipt_download_failed_message;
        public static final int sumup_txresult_print_receipt_download_failed_title = com.cyridor.dispatch.R.string.sumup_txresult_print_receipt_download_failed_title;
        public static final int sumup_txresult_print_timed_out_message = com.cyridor.dispatch.R.string.sumup_txresult_print_timed_out_message;
        public static final int sumup_txresult_print_timed_out_title = com.cyridor.dispatch.R.string.sumup_txresult_print_timed_out_title;
        public static final int sumup_txresult_send_receipt = com.cyridor.dispatch.R.string.sumup_txresult_send_receipt;
        public static final int sumup_txresult_tip_result_info = com.cyridor.dispatch.R.string.sumup_txresult_tip_result_info;
        public static final int sumup_txresult_transaction_successful = com.cyridor.dispatch.R.string.sumup_txresult_transaction_successful;

        private string() {}
    }
}
