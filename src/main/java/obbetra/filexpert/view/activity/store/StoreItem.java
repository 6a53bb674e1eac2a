/*
 * Mutable holder for one store entry; each setter stores its value as given, without validation or
 * linking one field to another.
 */
package obbetra.filexpert.view.activity.store;

public class StoreItem {
	private String name;
	private String sku;
	/**
	 * Kept as a long, separate from the float price fields; nothing here converts between them.
	 */
	private long amountMicros;
	private float price;
	private float salePrice;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public long getAmountMicros() {
		return amountMicros;
	}

	public void setAmountMicros(long amountMicros) {
		this.amountMicros = amountMicros;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(float salePrice) {
		this.salePrice = salePrice;
	}

}
