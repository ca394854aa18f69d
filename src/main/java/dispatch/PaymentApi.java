/*
 * Builds voucher, e-ticket and fare-receipt requests from the caller's arguments and the current
 * session and sends them through DispatchApi, passing the caller's listener along as user data.
 * All requests share one ResponseHandler. It works out which operation finished by parsing the
 * action name, then casts the user data back to that operation's listener type. Gateway failures
 * reach mapError and successes reach onSuccess, where the matching part of the JSON reply is
 * mapped into a typed response before the listener is called.
 */
package dispatch;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.payment.eticket.ETicketApi;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.common.data.payment.voucher.api.VoucherConsumeRequest;
import com.cyridor.common.data.payment.voucher.api.VoucherConsumeResponse;
import com.cyridor.common.data.payment.voucher.api.VoucherVerifyRequest;
import com.cyridor.common.data.payment.voucher.api.VoucherVerifyResponse;
import com.cyridor.driver.app.DriverApp;

import app.callback.ResultCallback;
import app.serialize.JsonMapper;
import actions.ActionParser;
import json.JsonException;
import json.JsonObject2;

public class PaymentApi
{
	private DriverApp app;
	private DispatchApi gateway;
	/**
	 * One handler serves every request and keeps no per-request state; the listener for each call
	 * travels as userData instead.
	 */
	private ResponseHandler responseHandler = new ResponseHandler();
	
	public PaymentApi(DriverApp app, DispatchApi gateway)
	{
		this.app = app;
		this.gateway = gateway;
	}
	
	/**
	 * User and company come from the current session and the vehicle from the job controller. The
	 * amount sent is the summed fare total, Fare.getSum(fare).tot, not any single fare component.
	 */
	public void consumeEticket(String eticketCode, long jobId, Fare fare, ETicketConsumeListener listener)
	{
		ETicketApi.ETicketConsumeRequest request = new ETicketApi.ETicketConsumeRequest();
		request.user_id = app.getSessionManager().getSession().userId;
		request.eticket_code = eticketCode;
		request.company_id = app.getSessionManager().getSession().companyId;
		request.vehicle_id = app.getJobController().getVehicleInfo().vehicleId;
		request.job_id = jobId;
		request.fare_info.currency = fare.currency;
		request.fare_info.total_amount = Fare.getSum(fare).tot;
		
		gateway.postConsumeEticket(request, responseHandler, listener);
	}
	
	/**
	 * Client and company are taken from the voucher itself rather than from the session.
	 */
	public void consumeVoucher(Voucher voucher, long jobId, long order_id, Fare fare, VoucherConsumeListener listener)
	{
		VoucherConsumeRequest request = new VoucherConsumeRequest();
		request.voucher_id = voucher.id;
		request.client_id = voucher.client_id;
		request.company_id = voucher.company_id;
		request.job_id = jobId;
		request.order_id = order_id;
		request.fare_info.currency = fare.currency;
		request.fare_info.total_amount = Fare.getSum(fare).tot;
		
		gateway.postConsumeVoucher(request, responseHandler, listener);
	}
	
	public void postFareReceipt(FareReceipt fareReceipt, FareReceiptListener listener)
	{
		gateway.postFareReceipt(fareReceipt, responseHandler, listener);
	}
	
	/**
	 * Only voucher_id is filled in; voucher_code is left at its default, so the server is asked to
	 * match by id.
	 */
	public void verifyVoucherById(long id, long clientId, VoucherVerifyListener listener)
	{
		VoucherVerifyRequest request = new VoucherVerifyRequest();
		request.voucher_id = id;
		request.client_id = clientId;
		gateway.getVerifyVoucher(request, responseHandler, listener);
	}
	
	/**
	 * Mirror of verifyVoucherById: only voucher_code is set, so the lookup is by code.
	 */
	public void verifyVoucherByCode(String code, long clientId, VoucherVerifyListener listener)
	{
		VoucherVerifyRequest request = new VoucherVerifyRequest();
		request.voucher_code = code;
		request.client_id = clientId;
		gateway.getVerifyVoucher(request, responseHandler, listener);
	}
	
	public interface VoucherVerifyListener
	{
		public void onVerified(Voucher voucher, int result);
		public void onError(int error);
	}
	
	public interface VoucherConsumeListener
	{
		public void onConsumed(long id, String msg, long amount, String currency, int result);
		public void onError(int error);
	}
	
	public interface ETicketConsumeListener
	{
		public void onSuccess(String msg, long amount, String currency, ETicketApi.ResultCode result);
		public void onError(int error);
	}
	
	public interface FareReceiptListener
	{
		public void onSuccess();
		public void onFailure();
	}
	
	private class ResponseHandler implements ResultCallback
    {     
		@Override
		public int mapError(String action, Object userData, int errorCode)
        {
        	switch (ActionParser.parse(action)) {
        		case GET_VERIFYVOUCHER:
        			if(userData instanceof VoucherVerifyListener)
        				((VoucherVerifyListener)userData).onError(errorCode);
        			break;
        		case POST_CONSUMEVOUCHER:
        			if(userData instanceof VoucherConsumeListener)
        				((VoucherConsumeListener)userData).onError(errorCode);
        			break;
        		case POST_CONSUME_ETICKET:
        			if(userData instanceof ETicketConsumeListener)
        				((ETicketConsumeListener)userData).onError(errorCode);
        			break;
        		case POST_FARERECEIPT:
        			// Fare receipt listeners only learn that the post failed; the error code is
        			// not passed on.
        			if(userData instanceof FareReceiptListener)
        				((FareReceiptListener)userData).onFailure();
        			break;
        		default:
        			break;
        	}
            return 0;
        }
        
        @Override
		public void onSuccess(String action, Object userData, JsonObject2 response)
		{
            switch (ActionParser.parse(action)) {
                case GET_VERIFYVOUCHER:
                        if (userData instanceof VoucherVerifyListener) {
                                VoucherVerifyListener listener = (VoucherVerifyListener) userData;
                                try {
                                        // optObject is used so a missing key yields null instead
                                        // of throwing, which the null check below depends on.
                                        JsonObject2 response_obj = response.optObject("verify_response");
                                        // A reply without verify_response is reported through
                                        // onError.
                                        if (response_obj != null) {
                                                VoucherVerifyResponse verify = JsonMapper.fromJsonNode(response_obj, VoucherVerifyResponse.class);
                                                listener.onVerified(verify.voucher, verify.result);
                                        } else {
                                                listener.onError(-1);
                                        }
                                } catch (JsonException e) {
                                        e.printStackTrace();
                                        // -1 is the code used in this handler for replies that
                                        // could not be mapped.
                                        listener.onError(-1);
                                }
                        }
                        break;
                case POST_CONSUMEVOUCHER:
                        if (userData instanceof VoucherConsumeListener) {
                                VoucherConsumeListener listener = (VoucherConsumeListener) userData;
                                try
                                {
                                    JsonObject2 response_obj = response.optObject("consume_response");
                                    VoucherConsumeResponse voucherConsume = JsonMapper.fromJsonNode(response_obj, VoucherConsumeResponse.class);
                                    // The id argument is always 0 here; amount, currency (read
                                    // from the response field curreny) and result come from
                                    // consume_response.
                                    listener.onConsumed(0, voucherConsume.msg, voucherConsume.amount, voucherConsume.curreny, voucherConsume.result);
                                }
                                catch(JsonException e)
                                {
                                    e.printStackTrace();
                                    listener.onError(-1);
                                }
                        }
                        break;
                case POST_CONSUME_ETICKET:
                        if (userData instanceof ETicketConsumeListener) {
                                ETicketConsumeListener listener = (ETicketConsumeListener) userData;
                                try
                                {
                                    // E-ticket replies are read from the same consume_response key
                                    // as voucher consumption, but mapped into the e-ticket
                                    // response type.
                                    JsonObject2 response_obj = response.optObject("consume_response");
                                    ETicketApi.ETicketConsumeResponse eticketConsume = JsonMapper.fromJsonNode(response_obj, ETicketApi.ETicketConsumeResponse.class);
                                    listener.onSuccess(eticketConsume.msg, eticketConsume.amount, eticketConsume.currency, eticketConsume.result);
                                }
                                catch(JsonException e)
                                {
                                    e.printStackTrace();
                                    listener.onError(-1);
                                }
                        }
                        break;
                case POST_FARERECEIPT:
                        // A fare receipt success reads nothing from the reply body.
                        if (userData instanceof FareReceiptListener)
                                ((FareReceiptListener)userData).onSuccess();
                        break;
                default:
                        break;
            }
        }
    }
}
