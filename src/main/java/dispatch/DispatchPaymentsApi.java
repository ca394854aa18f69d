/*
 * Sends payment requests to the v2 payments path through the inherited JsonService get and post,
 * using a static basePath that initBasePath must set from ServerRegistry before any call. A status
 * lookup sends a plain JsonObject2, while a custom payment is built as a typed PaymentsApi request
 * and converted to JSON before posting.
 */
package dispatch;

import com.cyridor.common.data.api.v2.PaymentsApi;

import app.callback.ErrorListener;
import app.callback.JsonService;
import app.callback.ResultCallback;
import app.serialize.JsonMapper;
import json.JsonException;
import json.JsonObject2;

public class DispatchPaymentsApi extends JsonService {
	
    static String basePath;

	public DispatchPaymentsApi(ErrorListener errorListener) {
		super(errorListener);
	}
	
    public static void initBasePath(){
        basePath = ServerRegistry.currentBaseUrl() + "/DispatchApp/v2/payments";
    }

	@Override
	public String getBaseUrl() {
		return basePath;
	}

	public void getExternalPaymentStatus(String id, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("id", id);
			this.get("external-payment-status", params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills the typed request field by field and converts it with JsonMapper.toJsonNode; a
	 * JsonException is only printed and no request is sent.
	 */
	public void initiateCustomExternalPayment(String job_id, long amount, String currency, String description, ResultCallback cb, Object tag) {
		try {
			PaymentsApi.InitiateCustomExternalPaymentRequest params = new PaymentsApi.InitiateCustomExternalPaymentRequest();
			params.job_id = job_id;
			params.amount = amount;
			params.currency = currency;
			params.description = description;
			this.post("initiate-custom-external-payment", JsonMapper.toJsonNode(params), cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
}
