package valvolio.inappbuilling;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reported it, with the store and the kind of purchase. */
public class PurchaseData extends obbetra.filexpert.billing.PurchaseData {
	private String type;

	public PurchaseData(JSONObject json) throws JSONException {
		super(json);
	}

	public String getToken() {
		return getPurchaseToken();
	}

	public void setStore(String store) {
		setMarketType(store);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
