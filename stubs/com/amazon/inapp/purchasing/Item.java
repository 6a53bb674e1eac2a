/* Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing): no app store here, so nothing is bought. */
package com.amazon.inapp.purchasing;

public class Item {
    public enum ItemType {
        CONSUMABLE, ENTITLED, SUBSCRIPTION
    }

    private final String sku;
    private final ItemType itemType;
    private final String price;
    private final String title;
    private final String description;
    private final String smallIconUrl;

    public Item(String sku, String price, ItemType itemType, String title, String description, String smallIconUrl) {
        this.sku = sku;
        this.price = price;
        this.itemType = itemType;
        this.title = title;
        this.description = description;
        this.smallIconUrl = smallIconUrl;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }
}
