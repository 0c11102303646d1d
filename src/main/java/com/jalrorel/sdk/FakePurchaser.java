/*
 * Simulates a purchase. start accepts a supported product, records it as current and launches a
 * thread that shows a progress dialog while adding the purchase to MonetizationProfile, then
 * clears the current product.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.WindowController;

class FakePurchaser extends MonetizationProvider.BasePurchaser implements Runnable {

    private static final String PRP_PRODUCTS = "FAKPRDCTS";

    private int iCurrentProductID = -1;

    
    public void init() {        
        parseProducts(PRP_PRODUCTS);
        parseDemoProduct(PRP_PRODUCTS+"_DMO");
    }
    
    public synchronized boolean start(int productID, YourCraftProfile profile, String viewKey) {
        if(isProductSupported(productID)) {
            // Polls until the previous purchase thread resets iCurrentProductID to -1, so only one
            // product is handled at a time.
            while(iCurrentProductID != -1)
                Utils.sleep(5);
            iCurrentProductID = productID;
            new Thread(this).start();
            return true;
        }
        return false;
    }

    public synchronized void run() {
        WindowController wc = null;
        try {
            wc = Utils.showProgressDialog();
            MonetizationProfile.addPurchaseProduct(0, iCurrentProductID, -1, -1, 5, -1);
        } finally {
            Utils.hideProgressDialog(wc);
            iCurrentProductID = -1;
        }
    }
    
    public String getName() {
        return "Fake";
    }

    public void destroy() {
    }
}
