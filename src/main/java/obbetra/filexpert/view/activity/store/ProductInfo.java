/*
 * Holds the store's data for one purchasable product (its id, regular and sale price, price in
 * micros and purchase type), set and read through plain accessors.
 */
package obbetra.filexpert.view.activity.store;

public class ProductInfo {
    private String productId;
    private float regularPrice;
    /**
     * StoreActivity reads 0 here as no sale and then shows the regular price alone.
     */
    private float salePrice;
    private long priceMicros;
    /**
     * Used by StoreActivity as the purchase type when it starts a subscription from a price entry.
     */
    private String purchaseType;

    public String getPurchaseType() {
        return this.purchaseType;
    }

    public void setRegularPrice(float regularPrice) {
        this.regularPrice = regularPrice;
    }

    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSalePrice(float salePrice) {
        this.salePrice = salePrice;
    }

    public String getProductId() {
        return this.productId;
    }

    public long getPriceMicros() {
        return this.priceMicros;
    }

    public float getRegularPrice() {
        return this.regularPrice;
    }

    public float getSalePrice() {
        return this.salePrice;
    }
}
