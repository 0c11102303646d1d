package com.jalrorel.sdk;

/**
 * The SDK's SMS purchaser (type 1). It offers the products the settings list under SMSPRDCTS,
 * none when they list none. A purchase sends the product's listed text as an SMS to the port the
 * settings give; a sent SMS is the payment, so the purchase is recorded as purchased. One that
 * can't be sent is refused.
 */
class SMSPurchaser extends MonetizationProvider.BasePurchaser {

    private static final String PRP_PRODUCTS = "SMSPRDCTS";

    public void init() {
        parseProducts(PRP_PRODUCTS);
    }

    public boolean start(int productID, YourCraftProfile profile, String viewKey) {
        if (isProductSupported(productID)
                && Utils.sendSMS(Strings.getProperty(PRP_PRODUCTS + "_PORT"), getProducts()[productID])) {
            MonetizationProfile.addPurchaseProduct(0, productID, -1, -1, 1, -1);
            return true;
        }
        return false;
    }

    public String getName() {
        return "SMS";
    }

    public void destroy() {
    }
}
