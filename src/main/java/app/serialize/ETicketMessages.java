/*
 * Maps e-ticket result codes and numeric promo or voucher error codes to Android string resource
 * ids for display, and any value not listed falls back to a generic error string.
 */
package app.serialize;

import com.cyridor.common.data.payment.eticket.ETicketApi;
import com.cyridor.dispatch.R;

public class ETicketMessages {
    public static int errorStringRes(ETicketApi.ResultCode e) {
        switch (e) {
            case already_used:
                return R.string.e_already_used;
            case batch_closed:
                return R.string.e_closed;
            case batch_inactive:
                return R.string.e_inactive;
            case too_early:
                return R.string.e_early;
            case expired:
                return R.string.e_expired;
            case account_mismatch:
                return R.string.e_account_mismatch;
            // no_match and malformed_code fall through to the same no-result message.
            case no_match:
            case malformed_code:
                return R.string.e_no_result;
            default:
                return R.string.eticket_error_base;
        }
    }

    /**
     * Takes a numeric error code. The cases are not in numeric order, and any code not listed,
     * including 0, returns the generic internal-error string.
     */
    public static int promoStringRes(int err) {
        switch (err) {
            case 201:
                return R.string._promo_code_result_no_such_promotion;
            case 301:
                return R.string._promo_code_result_already_used;
            case 304:
                return R.string._promo_code_result_expired;
            case 302:
                return R.string._promo_code_result_usage_exceeded;
            case 203:
                return R.string._promo_code_result_currency_mismatch;
            case 303:
                return R.string._promo_code_result_too_early;
            // 202 maps to a voucher string rather than a promo-code string.
            case 202:
                return R.string._voucher_result_invalid_campaign;
            default:
                return R.string._voucher_result_internal_error;
        }
    }
}
