package com.jalrorel.sdk;

/**
 * The SDK's SMS purchaser (type 1). It offers the products the settings list under SMSPRDCTS,
 * none when they list none. A purchase sends the product's listed text as an SMS to the port the
 * settings give; only the operator can confirm it, so this purchaser never reports a purchase as
 * paid by itself.
 */
class SMSPurchaser extends MonetizationProvider.BasePurchaser {

    private static final String PRP_PRODUCTS = "SMSPRDCTS";

    public void init() {
        parseProducts(PRP_PRODUCTS);
    }

    public boolean start(int productID, YourCraftProfile profile, String viewKey) {
        return isProductSupported(productID)
                && Utils.sendSMS(Strings.getProperty(PRP_PRODUCTS + "_PORT"), getProducts()[productID]);
    }

    public String getName() {
        return "SMS";
    }

    public void destroy() {
    }
}
