/*
 * Holds one store product's SKU, type, price, title, description and icon URL. It can be built
 * from an Amazon SDK Item or from a JSON product object, and it is read-only after construction.
 */
package com.valvolio.inappbuilling;

import com.amazon.inapp.purchasing.Item;

import org.json.JSONObject;

public class FeItemData {
	private String mSku;
	private String mType;
	private String mPrice;
	private String mTitle;
	private String mDescription;
	private String mSmallIconUrl;

	public FeItemData(Item item) {
		mSku = item.getSku();
		mPrice = item.getPrice();
		mTitle = item.getTitle();
		mDescription = item.getDescription();
		// The item type is stored as the enum constant's name, such as its uppercase identifier.
		mType = item.getItemType().name();
		mSmallIconUrl = item.getSmallIconUrl();
	}

	/**
	 * The JSON keys differ from the field names ("productId" fills mSku). optString returns "" for
	 * a missing key, and mSmallIconUrl stays null because JSON gives no icon.
	 */
	public FeItemData(JSONObject object) {
		mSku = object.optString("productId");
		mPrice = object.optString("price");
		mType = object.optString("type");
		mTitle = object.optString("title");
		mDescription = object.optString("description");
		
	}

	public String getmSku() {
		return mSku;
	}

	public String getmType() {
		return mType;
	}

	public String getmPrice() {
		return mPrice;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmDescription() {
		return mDescription;
	}

	public String getmSmallIconUrl() {
		return mSmallIconUrl;
	}

	@Override
	public String toString() {
		return "FeItemData [mSku=" + mSku + ", mType=" + mType + ", mPrice="
				+ mPrice + ", mTitle=" + mTitle + ", mDescription="
				+ mDescription + ", mSmallIconUrl=" + mSmallIconUrl + "]";
	}

}
