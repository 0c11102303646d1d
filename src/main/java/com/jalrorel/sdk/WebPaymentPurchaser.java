/*
 * Sells products through a web payment page and later confirms each payment with the server. For a
 * purchase, a Transaction thread looks up or downloads the price and asks the user to confirm. It
 * then asks the server to open a transaction, stores it, and opens the returned payment URL in a
 * browser. A TransactionProcessor thread polls the server for every stored transaction with
 * growing pauses, records each result through MonetizationProfile, and drops finished
 * transactions. init must run first, and ACTIVE_TRANSACTIONS is shared by the purchase thread, the
 * processor and the activity listener under its own lock.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AndroidUtils;

import org.kxml2.io.KXmlParser;

class WebPaymentPurchaser extends MonetizationProvider.BasePurchaser implements Runnable
{
    /**
     * Polling backoff: the pause starts at 4 s and doubles after each full round, capped at 300 s,
     * giving 4, 8, 16, …, 256, then 300 s.
     */
    private static final long CONFIRM_MIN_SLEEP_SEC = 4;
    private static final long CONFIRM_MAX_SLEEP_SEC = 300;
    private static final long CONFIRM_SLEEP_MULTIPLIER = 2;

    private static final int ERROR_CODE_INTERNAL_SERVER_ERROR = 0;
    private static final int ERROR_CODE_INVALID_PARAMS = 1;
    /**
     * When a server error has code 2 during confirmation, no failure is recorded, but the
     * transaction is still dropped.
     */
    private static final int ERROR_CODE_TRANSACTION_EXPIRED = 2; // same in confirmTransaction()

    /**
     * Property key for the product list; init reads the demo product from the same key plus
     * "_DMO".
     */
    private static final String PRP_PRODUCTS = "WBPYMNTPRDCTS";

    /**
     * Record store that save() rewrites and load() reads for the active transaction list.
     */
    private static final String RMS_NAME = new String(new byte[] {87,66,80,89,77,78,84,65,67,84,84,82,78,83}); // RMS store name
    
    private static final byte[] YES_MARKER = "YES_MARKER_PLACEHOLDER".getBytes(); // hashed with the transaction ID and compared with server response
    private static final byte[] CHECK_MARKER = "CHECK_MARKER_PLACEHOLDER".getBytes(); // hashed with the transaction ID to sign requests
    
    /**
     * Default passed to Strings.getProperty with key WP_P_URL_INIT_TR; prepareURL fills in its
     * placeholders before the request.
     */
    private static final String URL_INIT_TRANSACTION = new String(new byte[] {104,116,116,112,58,47,47,98,46,104,101,114,111,99,114,97,102,116,46,99,111,109,47,101,120,116,112,97,121,47,105,110,103,97,109,101,47,98,101,103,105,110,95,116,114,97,110,115,97,99,116,105,111,110,47,63,112,108,97,116,102,111,114,109,61,91,112,108,116,102,93,38,103,97,109,101,61,91,103,105,100,93,38,105,116,101,109,61,91,112,114,100,99,116,95,105,100,93,38,112,114,111,100,61,91,112,114,111,100,93,38,112,111,114,116,61,91,112,111,114,116,93,38,112,114,111,118,61,91,112,114,111,118,93,38,118,101,114,61,91,118,101,114,93,38,99,111,117,110,116,114,121,61,91,99,111,117,110,116,114,121,93,38,100,101,118,105,99,101,61,91,100,101,118,105,99,101,93,38,101,109,97,105,108,61,91,101,109,97,105,108,93});
    private static final String URL_CONFIRM_TRANSACTION = new String(new byte[] {104,116,116,112,58,47,47,98,46,104,101,114,111,99,114,97,102,116,46,99,111,109,47,101,120,116,112,97,121,47,105,110,103,97,109,101,47,99,104,101,99,107,95,116,114,97,110,115,97,99,116,105,111,110,47,63,116,61,91,116,93,38,115,61,91,115,93});
    private static final String URL_GET_PRICE = new String(new byte[] {104,116,116,112,58,47,47,98,46,104,101,114,111,99,114,97,102,116,46,99,111,109,47,101,120,116,112,97,121,47,105,110,103,97,109,101,47,112,114,105,99,101,47,63,103,97,109,101,61,91,103,105,100,93,38,112,114,111,118,61,91,112,114,111,118,93,38,99,111,117,110,116,114,121,61,91,99,111,117,110,116,114,121,93});

    // Sync obj
    private static final Object transactionProcessor_SYNC = new Object();

    /**
     * Transactions opened on the server but not yet confirmed. Every add and remove is written to
     * storage at once, so entries survive a restart until confirmed or rejected by the server.
     */
    private final Vector<Transaction> ACTIVE_TRANSACTIONS = new Vector<Transaction>();
    /**
     * Non-null while a purchase flow runs; start refuses new purchases until the finally block of
     * initTransaction clears it.
     */
    private Transaction currentTransaction = null;
    /**
     * The single polling thread. The thread sets this to null itself when the list empties, so
     * processActiveTransactions can start a fresh one later.
     */
    private TransactionProcessor activeTransactionsProcessor = null;
    /**
     * Filled by downloadPrice from "item" elements; keys are server SKUs, not library product IDs,
     * so lookups go through getProduct first.
     */
    private final Hashtable<Integer,String> PRICE = new Hashtable<Integer, String>(); // price for product server SKU

    /**
     * Shown in start and hidden in the finally block of initTransaction, whatever the outcome.
     */
    private WindowController progressDialog = null;

    /**
     * Keeps only product entries that parse as non-negative integers, which serve as server SKUs.
     * For example "5" stays, while "abc" gives -1 and becomes null. If no entry is valid, the
     * whole array is dropped and false is returned.
     */
    protected boolean parseProducts(String prodProp)
    {
        if (super.parseProducts(prodProp))
        {
            boolean hasastr = false;
            for (int jj = 0; jj < products.length; ++jj)
            {
                String s = products[jj];
                if (s != null && Utils.str2int(s,-1) >= 0)
                    hasastr = true;
                else
                    products[jj] = null;
            }
            if (!hasastr)
                products = null;
            return hasastr;
        }
        return false;
    }
    
    /**
     * Applies the same rule to the demo product: a value that does not parse to a number of at
     * least 0 is cleared and false is returned.
     */
    protected boolean parseDemoProduct(String prodProp)
    {
        if (super.parseDemoProduct(prodProp))
        {
            if (Utils.str2int(demoProduct,-1) >= 0)
                return true;
            else
                demoProduct = null;
        }
        return false;
    }
    
    public void init()
    {
        if (HCLib.isInternetEnabled())
        {
            boolean ok = parseProducts(PRP_PRODUCTS);
            // The parse call sits left of "||", so the demo product is parsed even when the
            // product list was already valid.
            ok = parseDemoProduct(PRP_PRODUCTS + "_DMO") || ok;
            if (ok)
            {
                // Loads stored transactions before polling starts, so purchases left unconfirmed
                // in an earlier session are checked again.
                load();
                downloadPriceAsync();
                processActiveTransactions();
            }
        }
    }

    public void destroy()
    {
        // Removes the listener that initTransaction registers after opening a payment page.
        AndroidUtils.removeActivityStatusListener(activityEventListener);
    }

    /**
     * Returns true once the purchase thread has started, not when payment succeeds; the outcome is
     * reported later through MonetizationProfile. This method shares the instance monitor with
     * downloadPrice, so it waits while a price download is running.
     */
    public synchronized boolean start(int productID, YourCraftProfile p, String productTitle)
    {
        if (isProductSupported(productID) && currentTransaction == null)
        {
            int prodServSKU = Utils.str2int(getProduct(productID), -1); // check PRP_PRODUCTS
            if (prodServSKU >= 0)
            {
                // Shown before the thread starts so the user sees progress during the price lookup
                // and the server request.
                progressDialog = Utils.showProgressDialog();
                
                currentTransaction = new Transaction(prodServSKU);
                currentTransaction.start();
                return true;
            }
        }
        return false;
    }

    public String getName()
    {
        return new String(new byte[] {87,101,98,32,80,97,121,109,101,110,116,32,83,121,115,116,101,109});
    }

    /**
     * Maps the library product ID to its server SKU, then to the downloaded price; returns null
     * until downloadPrice has stored that SKU.
     */
    public String getPrice(int productID)
    {
        if (isProductSupported(productID))
        {
            int prodServSKU = Utils.str2int(getProduct(productID), -1); // check PRP_PRODUCTS
            if (prodServSKU >= 0)
                return (String) PRICE.get(prodServSKU);
        }
            
        return null;
    }

    /**
     * Writes the count and then each transaction's fields through writeTo, rewriting the whole
     * list every time. Exceptions are printed and not rethrown.
     */
    private final void save()
    {
        synchronized(ACTIVE_TRANSACTIONS)
        {
            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStreamEx dosx = new DataOutputStreamEx(baos);
                dosx.writeInt(ACTIVE_TRANSACTIONS.size());
                for (int ii = 0; ii < ACTIVE_TRANSACTIONS.size(); ++ii)
                {
                    ACTIVE_TRANSACTIONS.elementAt(ii).writeTo(dosx);
                }
                Utils.closeOutputStream(dosx);
                Utils.saveData(RMS_NAME, baos.toByteArray());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Starts from an empty list. If reading fails, for example because nothing was stored yet,
     * entries read before the failure are kept and the one being read is discarded.
     */
    private final void load()
    {
        synchronized(ACTIVE_TRANSACTIONS)
        {
            ACTIVE_TRANSACTIONS.clear();
            
            try
            {
                DataInputStreamEx disx = Utils.loadData(RMS_NAME);
                int count = disx.readInt();
                for (int ii = 0; ii < count; ++ii)
                {
                    Transaction transaction = new Transaction();
                    transaction.readFrom(disx);
                    ACTIVE_TRANSACTIONS.addElement(transaction);
                }
                Utils.closeInputStream(disx);
            }
            catch (Exception ex)
            {   
                // no saved transactions
            }
        }
    }
        
    /**
     * Persists immediately; it does not start polling, which begins on the next init or activity
     * event 3, or on a later round of a processor already running.
     */
    private final void addActiveTransaction(final Transaction txx)
    {
        if (txx != null)
        {
            synchronized(ACTIVE_TRANSACTIONS)
            {
                ACTIVE_TRANSACTIONS.addElement(txx);
                save();
            }
        }
    }
    
    /**
     * Called when confirmation reports success or a server error, so the transaction is never
     * polled again.
     */
    private final void removeActiveTransaction(final Transaction txx)
    {
        if (txx != null)
        {
            synchronized(ACTIVE_TRANSACTIONS)
            {
                ACTIVE_TRANSACTIONS.removeElement(txx);
                save();
            }
        }
    }
    
    /**
     * Starts the processor if none is running; otherwise force() cuts its current wait short and
     * resets the backoff to the minimum.
     */
    private final void processActiveTransactions()
    {
        if (ACTIVE_TRANSACTIONS.size() > 0)
        {
            synchronized(ACTIVE_TRANSACTIONS)
            {
                if (activeTransactionsProcessor == null)
                {
                    activeTransactionsProcessor = new TransactionProcessor();
                    activeTransactionsProcessor.start();
                    Thread.yield(); // give the new thread a chance to start
                }
                else
                    activeTransactionsProcessor.force();
            }
        }
    }
            
    /**
     * Runs downloadPrice on a new thread through run(), so init does not block on the network.
     */
    private final void downloadPriceAsync()
    {
        new Thread(this).start();
        Thread.yield(); // give the new thread a chance to start
    }
    
    public void run()
    {
        downloadPrice();
    }
    
    /**
     * Also called directly by initTransaction when a price is missing. Only "item" start tags with
     * an id of at least 0 and a non-empty price_str are stored, and "error" elements are only
     * logged, so a failed download leaves PRICE unchanged.
     */
    private final synchronized void downloadPrice()
    {
        try
        {
            /*
            <response>
                    <item id="PROD_ID" price_str="PRICE_STRING"></item>
                    . . .
                    <error id="ERROR_STR_ID" code="ERROR_CODE"></error>
            </response>
            */
            
            KXmlParser xp_get_prices = new KXmlParser();
            // A blank Transaction is used only to fill in URL placeholders. Its ID and SKU are -1,
            // so no signature is computed and "[s]" becomes the text "null".
            byte[] data_get_prices = Utils.httpRequest(new Transaction().prepareURL(Strings.getProperty("WP_P_URL_GET_PR", URL_GET_PRICE)), "GET", null);
            xp_get_prices.setInput(new ByteArrayInputStream(data_get_prices), null);
            int ev_get_prices;
            for (; (ev_get_prices = xp_get_prices.next()) != xp_get_prices.END_DOCUMENT; )
            {
                String tag = xp_get_prices.getName();
                if (ev_get_prices == xp_get_prices.START_TAG && !"price".equals(tag) && "item".equals(tag))
                {
                    int pID = Utils.str2int(xp_get_prices.getAttributeValue(null, "id"), -1);
                    String price = xp_get_prices.getAttributeValue(null, "price_str");
                    if (pID > -1 && price != null && price.length() > 0)
                        PRICE.put(pID, price);
                }
                else if (ev_get_prices == xp_get_prices.START_TAG && "error".equals(tag))
                {
                    String xe_get_prices_id = xp_get_prices.getAttributeValue(null, "id");
                    String xe_get_prices_code = xp_get_prices.getAttributeValue(null, "code");
                    System.out.println("wpp prc xml se '"+xe_get_prices_id+"/"+xe_get_prices_code+"'");
                }
            }
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
        }
    }

    /**
     * Each round asks the server once about every active transaction, then waits with backoff; the
     * thread ends when the list is empty or HCLib reports it is destroyed.
     */
    private final class TransactionProcessor extends Thread
    {
        private long sleepTime = 0;
        private boolean bForce = false;

        /**
         * Resets the wait to the minimum and sets the flag that sleep() checks after each 4-second
         * step. A forced wait therefore ends within about 4 s.
         */
        public final void force()
        {
            sleepTime = CONFIRM_MIN_SLEEP_SEC * 1000;
            bForce = true;
        }
        
        public void run()
        {
            // Holding this lock means a processor created while an older one is still finishing
            // waits until the older one leaves run, so two never poll at once.
            synchronized (transactionProcessor_SYNC)
            {
                Utils.sleep(30);

                sleepTime = CONFIRM_MIN_SLEEP_SEC * 1000;
                
                while(!HCLib.isDestroyed())
                {
                    synchronized(ACTIVE_TRANSACTIONS)
                    {
                        if (ACTIVE_TRANSACTIONS.size() == 0)
                        {
                            // Clears the field only if it still refers to this thread, so a newer
                            // processor is not lost.
                            if (activeTransactionsProcessor == this)
                                activeTransactionsProcessor = null;
                            return;
                        }
                    }

                    // The index advances only when a transaction stays. For list [A, B], if A is
                    // confirmed and removed, B moves to index 0 and is checked next. The size is
                    // read again on each pass because other threads may add entries.
                    for (int ii = 0; ii < ACTIVE_TRANSACTIONS.size();)
                    {
                        Transaction transaction = null;
                        try
                        {
                            // If the list shrank under another thread, the exception leaves
                            // transaction null and the index simply moves on.
                            transaction = (Transaction) ACTIVE_TRANSACTIONS.elementAt(ii);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        
                        if (transaction != null && transaction.confirmTransaction())
                            removeActiveTransaction(transaction);
                        else
                            ++ii;

                        // Pauses 500 ms between server requests within one round.
                        Utils.sleep(500);
                    }

                    sleep();
                }
            }
        }

        /**
         * Waits in 4-second steps until sleepTime has passed, returning early if force() was
         * called. Math.abs keeps the elapsed time positive if the clock moves backwards. A normal
         * wait doubles the pause, for example 256000 becomes min(512000, 300000) = 300000 ms; a
         * forced return skips doubling.
         */
        private final void sleep()
        {
            long st = System.currentTimeMillis();
            long ct = 0;
            for (;(ct = Math.abs(System.currentTimeMillis() - st)) < sleepTime;)
            {
                Utils.sleep(CONFIRM_MIN_SLEEP_SEC * 1000);
                if (bForce)
                {
                    bForce = false;
                    return;
                }
            }
            if (sleepTime < CONFIRM_MAX_SLEEP_SEC * 1000)
                sleepTime = Math.min(sleepTime * CONFIRM_SLEEP_MULTIPLIER, CONFIRM_MAX_SLEEP_SEC * 1000);
        }
    }

    /**
     * Carries an error code and whether it came from a server "error" element (true) or from a
     * local check (false); confirmTransaction drops the transaction only in the server case.
     */
    private static final class MyException extends Exception
    {
        private int errorCode = -1;
        private boolean bServerError = false;
        
        public MyException(int code, boolean bServer)
        {
            errorCode = code;
            bServerError = bServer;
        }
        
        public int getErrorCode()
        {
            return errorCode;
        }

        public boolean isServerError()
        {
            return bServerError;
        }
    }

    private final AndroidUtils.ActivityEventListener activityEventListener = new AndroidUtils.ActivityEventListener()
    {
        public void onActivityEvent(int activityEvent)
        {
            // Activity event code 3 triggers an immediate poll by starting or forcing the
            // processor.
            if (activityEvent == 3)
                processActiveTransactions();
        }
    };
    
    /**
     * Serves three roles: as a thread it runs one purchase flow, as a stored record it is
     * persisted through writeTo and readFrom, and it builds request URLs from its ID and SKU.
     */
    private final class Transaction extends Thread
    {
        public long ID = -1;
        public String paymentURL = null;
        public int productServerSKU = -1;
        public long error = -1;

        private String confirmStringHash = null;
        private String signStringHash = null;
        
        public Transaction()
        {
        }
        
        public Transaction(int prod_srv_sku)
        {
            productServerSKU = prod_srv_sku;
        }
        
        public Transaction(long inp_id, String inp_url, int inp_prod_sku, int inp_prod_rms_id, long inp_error)
        {
            ID = inp_id;
            paymentURL = inp_url;
            productServerSKU = inp_prod_sku;
            error = inp_error;
        }

        /**
         * Field order and types must match readFrom exactly; changing either makes records already
         * stored unreadable.
         */
        public void writeTo(DataOutputStreamEx dosx) throws IOException
        {
            dosx.writeLong(ID);
            dosx.writeXUTF(paymentURL);
            dosx.writeXInt(new XInt(productServerSKU));
            dosx.writeLong(error);
        }
        
        public void readFrom(DataInputStreamEx disx) throws IOException
        {
            ID = disx.readLong();
            paymentURL = disx.readXUTF();
            productServerSKU = disx.readXInt().get();
            error = disx.readLong();
        }
        
        public synchronized void run()
        {
            initTransaction();
        }

        /**
         * Failures are recorded with local codes 101 and 102, the server's own code, or 103 for
         * anything else. When no price can be found, bProceed stays true and the purchase
         * continues without the confirmation dialog.
         */
        private final synchronized void initTransaction() 
        {
            try
            {
                boolean bProceed = false;
                
                try
                {
                    Utils.sleep(30);
                    
                    // price
                    String myPrice = getPrice(getProductLIBID("" + productServerSKU));
                    if (myPrice == null)
                    {
                        downloadPrice();
                        myPrice = getPrice(getProductLIBID("" + productServerSKU));
                    }
                    bProceed = true;
                    if (myPrice != null)
                    {
                        String txtConfirmation = Utils.stringReplace(Strings.getSplittedProperty(Strings.TXT_PURCHASE_CONFIRMATION), "[p]", myPrice);
                        bProceed = Utils.getUserChoise(Strings.getProperty(Strings.TXT_PURCHASES_HEADER), txtConfirmation, Strings.getSplittedProperty(Strings.TXT_OK), Strings.getSplittedProperty(Strings.TXT_CANCEL));
                    }
                    
                    // then
                    if (bProceed)
                    {
                        String url = prepareURL(Strings.getProperty("WP_P_URL_INIT_TR", URL_INIT_TRANSACTION));
                        if (url == null || url.length() < 2)
                            throw new MyException(101, false);
                        
                        byte[] data = Utils.httpRequest(url, "GET", null);
                        if (parseTransactionXML(data) == false)
                            throw new MyException(102, false);
                        
                        // The transaction is stored before the browser opens, so confirmation
                        // polling can continue after the user leaves the app.
                        addActiveTransaction(this);
                        AndroidUtils.addActivityStatusListener(activityEventListener);
                        Utils.openBrowser(paymentURL);
                    }
                    // else Transaction ignored - user canceled
                }
                catch (MyException ex)
                {
                    MonetizationProfile.addPurchaseProduct(3, productServerSKU, -1, -1, 10, ex.getErrorCode());
                }
                catch (Throwable thr)
                {
                    thr.printStackTrace();
                    MonetizationProfile.addPurchaseProduct(3, productServerSKU, -1, -1, 10, 103);
                }
            }
            finally
            {
                // Runs on success, cancel and failure alike, so the dialog always closes and start
                // accepts a new purchase.
                Utils.hideProgressDialog(progressDialog);
                if (currentTransaction == this)
                    currentTransaction = null;
            }
        }

        /**
         * Returns true when the transaction should be dropped, meaning payment was confirmed or
         * the server answered with an error. Network and parse failures return false so the
         * processor retries on a later round. A local URL failure (111) is recorded on each
         * attempt but still returns false.
         */
        public final synchronized boolean confirmTransaction() 
        {
            boolean bResult = false;
            try
            {
                String url = prepareURL(Strings.getProperty("WP_P_URL_CNFRM_TR", URL_CONFIRM_TRANSACTION));
                if (url == null || url.length() < 2)
                    throw new MyException(111, false);
                
                byte[] data = Utils.httpRequest(url, "GET", null);
                if (parseConfirmXML(data))
                {
                    MonetizationProfile.addPurchaseProduct(0, productServerSKU, -1, -1, 10, -1);
                    bResult = true;
                }
            }
            catch (MyException ex)
            {
                if (ex.getErrorCode() != ERROR_CODE_TRANSACTION_EXPIRED)
                {
                    MonetizationProfile.addPurchaseProduct(3, productServerSKU, -1, -1, 10, ex.getErrorCode());
                }
                // Server errors end polling. For example, an "error" element with code 2 gives
                // MyException(2, true): nothing is recorded, and the method returns true.
                bResult = ex.isServerError();
            }
            catch (Throwable thr)
            {
                // ignored, retried later
            }
            
            return bResult;
        }

        /**
         * Fills twelve placeholders. "[country]" is always empty. Device ID and email shorter than
         * 3 characters become empty; longer ones are URL-encoded. Returns null on any exception,
         * which callers treat as local error 101 or 111.
         */
        private final String prepareURL(final String url)
        {
            String ret = null;
            
            try
            {
                String device = Utils.getDeviceID();
                if (device == null || device.length() < 3)
                    device = "";
                else
                    device = Utils.urlEncode(device);

                YourCraftProfile ycpa = ProfileManager.getActiveProfile();
                String email = ycpa == null ? null : ycpa.getEmail();
                if (email == null || email.length() < 3)
                    email = "";
                else
                    email = Utils.urlEncode(email);

                // The signature is the MD5 of the ID followed by CHECK_MARKER, computed once the
                // server has assigned an ID of at least 0 and then cached. For ID 42 it hashes
                // "42" plus the marker text.
                if (signStringHash == null && ID >= 0)
                    signStringHash = Utils.MD5(ID+new String(CHECK_MARKER));
                
                String[] reps = new String[] {"[pltf]", "[gid]", "[prdct_id]", "[prod]", "[port]", "[prov]", "[ver]", "[country]", "[device]", "[email]", "[t]", "[s]"};

                String[] vals = new String[] {""+HCLib.getPlatformID(), ""+HCLib.getAppID(), ""+productServerSKU, ""+HCLib.getProductID(),
                                                ""+HCLib.getPortID(), ""+HCLib.getProviderID(), ""+HCLib.getAppVersion(), "", device, email, ""+ID, ""+signStringHash};

                ret = Utils.stringReplace(url, reps, vals);
                
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            
            return ret;
        }

        /**
         * Succeeds only when an "id" of at least 0 and a "url" longer than one character were both
         * read. An "error" element throws a server MyException. Other failures, such as a
         * non-numeric id, are printed and give false, which initTransaction turns into code 102.
         */
        private final synchronized boolean parseTransactionXML(final byte[] data) throws MyException
        {
            boolean bReturn = false;
            try 
            {
                KXmlParser parser = new KXmlParser();
                
                parser.setInput(new ByteArrayInputStream(data), null);

                boolean bID = false;
                boolean bUrl = false;

                for (int event; (event = parser.next()) != parser.END_DOCUMENT; )
                {
                    String tag = parser.getName();
                    if (event == parser.START_TAG && !"transaction".equals(tag))
                    {
                        if ("id".equals(tag))
                        {
                            ID = Long.parseLong(parser.nextText());
                            if (ID >= 0)
                                bID = true;
                        }
                        else if ("url".equals(tag))
                        {
                            paymentURL = parser.nextText();

                            if (paymentURL != null && paymentURL.length() > 1)
                            {
                                paymentURL = paymentURL.trim();
                                bUrl = true;
                            }
                        }
                        else if ("error".equals(tag))
                            parseErrorAndThrowException(parser);
                    }
                }
                bReturn = bID && bUrl;
            }
            catch (MyException ex)
            {
                throw ex;
            }
            catch (Throwable thr)
            {
                thr.printStackTrace();
            }
            return bReturn;
        }

        /**
         * A "status" counts as confirmed only when its value equals the MD5 of the ID followed by
         * YES_MARKER. Any other value leaves false, so the transaction stays and is polled again.
         */
        private final synchronized boolean parseConfirmXML(final byte[] data) throws MyException
        {
            boolean bReturn = false;
            try
            {
                KXmlParser parser = new KXmlParser();
                
                parser.setInput(new ByteArrayInputStream(data), null);

                for (int event; (event = parser.next()) != parser.END_DOCUMENT; )
                {
                    String tag = parser.getName();
                    if (event == parser.START_TAG)
                    {
                        if ("status".equals(tag))
                        {
                            String status = parser.getAttributeValue(null, "value");
                            if (status != null && status.length() > 0)
                            {
                                if (confirmStringHash == null)
                                    confirmStringHash = Utils.MD5(ID+new String(YES_MARKER));
                                
                                if (status.equals(confirmStringHash))
                                    bReturn = true;
                            }
                        }
                        else if ("error".equals(tag))
                            parseErrorAndThrowException(parser);
                    }
                }
            }
            catch (MyException ex)
            {
                throw ex;
            }
            catch (Throwable thr)
            {
                thr.printStackTrace();
                return false;
            }
            return bReturn;
        }
        
        /**
         * Always throws, marked as a server error. A missing or non-numeric code attribute becomes
         * 999, which confirmTransaction records as a failure.
         */
        private final void parseErrorAndThrowException(final KXmlParser parser) throws MyException
        {
            String id = parser.getAttributeValue(null, "id");
            String code = parser.getAttributeValue(null, "code");
            System.out.println("wpp xml se '"+id+"/"+code+"'");
            throw new MyException(Utils.str2int(code, 999), true);
        }
        
        public String toString()
        {
            return super.toString();
        }
    }
}
