/*
 * Keeps the payment providers and runs purchases and earnings through them. It also keeps a saved
 * queue of payment results and delivers them to player profiles, and it loads promotion data.
 * Providers are stored in two static tables keyed by the billing type as a decimal string: one for
 * general use and one for the demo unlock product. A purchase or earning is started through
 * purchaseProductProc. Each result goes through addPurchaseProduct into the vPURCHASES queue,
 * which is saved to storage at once, and dispatch later delivers it to a profile and removes it.
 * Shared state is guarded by several static lock objects: SYNCH_purchaseProduct,
 * PURCHASE_STATE_SYNCH, vPURCHASES, DISPATCH_SYNCH and htPRODUCTS_DETAILS.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public abstract class MonetizationProfile extends LocalProfile
{
	public final static int MONETIZATION_TYPE_HC_CREDITS = 0;

	public final static int MONETIZATION_TYPE_SMS = 1;
	public final static int MONETIZATION_TYPE_AMAZON_APPSTORE = 4;

	public final static int MONETIZATION_STATE_PURCHASED = 0;
	public final static int MONETIZATION_STATE_CANCELED = 1;
	public final static int MONETIZATION_STATE_REFUNDED = 2;
	public final static int MONETIZATION_STATE_FAILED = 3;
	public final static int MONETIZATION_STATE_EARNED = 4;
	public final static int MONETIZATION_STATE_USER_CANCELED = 5;
	public final static int MONETIZATION_STATE_RESTORED = 6;

	private static final String DISPATCH_RMS_NAME_SUFFIX = "AMPSL";

	private static final int P_IND_STATE = 0;
	private static final int P_IND_PRODUCT = 1;
	private static final int P_IND_PROFILE = 2;
	private static final int P_IND_BILLING_TYPE = 3;

	private static final String PRODUCT_PURCHASED_PROP_PREF = "";
	/**
	 * XOR mask applied to stored purchase counts. A count of 3 is stored as 3 ^ mask, and XOR with
	 * the mask on read gives 3 again.
	 */
	private final static int PRODUCT_PURCHASED_MEM_XOR = 0xf75aca7b;
	/** Returns count of products that were bought successfully by this profile.
	  */
	public int getProductPurchasesQty(int product_id) {
		return getSecurePurchasedQty(product_id);
	}

	/** Starts the purchase of the given product.
	  */
	public boolean purchaseProduct(int product_id) {
		return purchaseProductProc(product_id, false, null);
	}

	public boolean purchaseProduct(int product_id, String productTitle) {
		return purchaseProductProc(product_id, false, productTitle);
	}

	public final static boolean isBillingSupported() {
		// PRODUCT_STUB_ANY matches every provider that is not an earner, so this is true if at
		// least one such provider is registered.
		return getMonetizationProviders(PRODUCT_STUB_ANY, false).length > 0;
	}
	
	public final static boolean isBillingTypeSupported(int billing_type){
		// Checks only that a provider of this type is registered, whether it is an earner or not.
		return MONETIZATION_PROVIDERS.get(""+billing_type) != null;
	}

	public final static boolean isProductSupported(int product_id) {
		// Negative ids, including PRODUCT_STUB_ANY, are rejected before any provider is asked.
		return product_id > PRODUCT_STUB_ANY && getMonetizationProviders(product_id, false).length > 0;
	}

	public final static boolean isEarningSupported() {
		return getMonetizationProviders(PRODUCT_STUB_ANY, true).length > 0;
	}

	public final static boolean isEariningIDSupported(int unique_id) {
		return unique_id > PRODUCT_STUB_ANY && getMonetizationProviders(unique_id, true).length > 0;
	}
	
	public final static boolean isEarningTypeSupported(int billing_type){
		// Does the same key lookup as isBillingTypeSupported and does not check isEarner.
		return MONETIZATION_PROVIDERS.get(""+billing_type) != null;
	}

	public boolean earn(int unique_id) {
		return purchaseProductProc(unique_id, true, null);
	}

	public boolean earn(int unique_id, String productTitle) {
		return purchaseProductProc(unique_id, true, productTitle);
	}

	protected MonetizationProfile()
	{
		super();
	}

	private static boolean bLoaded = false;
	/**
	 * Maps the billing type as a decimal string to its provider. Registering the same type again
	 * replaces the older entry.
	 */
	private final static Hashtable MONETIZATION_PROVIDERS = new Hashtable();

	/**
	 * Calls init first, then adds the provider to each table whose test it passes. A provider that
	 * supports only demo unlock can be in the demo table without being supported in general. If
	 * init or a check throws, the exception is swallowed and the provider may be left out of both
	 * tables.
	 */
	final static void registerMonetizationProvider(int type, MonetizationProvider mp) {
		try {
			mp.init(); // can throw exceptions in bad code
			if( mp.isSupported() ) {
				MONETIZATION_PROVIDERS.put(""+type, mp);
			}
			if( mp.isProductSupported(PRODUCT_STUB_DEMO_UNLOCK) ) {
				DEMO_MONETIZATION_PROVIDERS.put(""+type, mp);
			}
		} catch( Exception e ) {}
	}

	final static void unregisterMonetizationProvider(MonetizationProvider mp)
	{
		try {
			// The provider is destroyed before it is removed from the tables. Each loop stops at
			// the first key that holds this provider, so only one entry per table is removed.
			mp.destroy();

			Enumeration keys_enum = MONETIZATION_PROVIDERS.keys();
			while( keys_enum.hasMoreElements() ) try {
				String key = (String)keys_enum.nextElement();

				Object obj = MONETIZATION_PROVIDERS.get(key);
				if( obj == mp ){
					MONETIZATION_PROVIDERS.remove(key);
					break;
				}

			} catch( Throwable ex ) { ex.printStackTrace(); }

			keys_enum = DEMO_MONETIZATION_PROVIDERS.keys();
			while( keys_enum.hasMoreElements() ) try {
				String key = (String)keys_enum.nextElement();

				Object obj = DEMO_MONETIZATION_PROVIDERS.get(key);
				if( obj == mp ){
					DEMO_MONETIZATION_PROVIDERS.remove(key);
					break;
				}

			} catch( Throwable ex ) { ex.printStackTrace(); }
		} catch( Exception ex ){}
	}

	static final MonetizationProvider getMonetizationProvider(int billing_type)
	{
		// Returns null for any type that is not registered or whose provider reported itself
		// unsupported.
		return (MonetizationProvider) MONETIZATION_PROVIDERS.get(""+billing_type);
	}

	/**
	 * Starts a purchase or earning with one provider and shows the resulting message. The return
	 * value is only what the provider's start method reports. Calls are serialized on
	 * SYNCH_purchaseProduct, so only one purchase flow runs at a time.
	 */
	private boolean purchaseProductProc(int unique_id, boolean earn, String productTitle) {
		synchronized( SYNCH_purchaseProduct ) {

			boolean ok = false;
			String msg = null;
			MonetizationProvider mp;
			boolean demo_item = unique_id == PRODUCT_STUB_DEMO_UNLOCK;
			// The demo unlock product uses its own provider table. Every other id is filtered by
			// earn mode and by whether the provider supports the product.
			MonetizationProvider vpms[] = demo_item ? getDemoMonetizationProviders() :
											getMonetizationProviders(unique_id, earn);
			if ((unique_id < 0 && !demo_item) || vpms == null || vpms.length < 1)  return false;
			// Plain purchases must pass the subclass's canApplyProduct check. Earnings and demo
			// unlocks skip it.
			if( !earn && !demo_item && !canApplyProduct(unique_id) ) return false;

			if( vpms.length > 1 ) {
				String names[] = new String[vpms.length];
				for( int i = 0; i < names.length; ++i )
					names[i] = vpms[i].getName();
				// With more than one provider the user picks one by name. Any result outside the
				// array, such as -1, leaves mp null, so nothing starts and false is returned.
				int selection_result = Utils.getUserChoise(
								Strings.getSplittedProperty(Strings.TXT_SELECT_BILLING_TYPE),
								null,
								names,
								Strings.getSplittedProperty(Strings.TXT_OK),
								Strings.getSplittedProperty(Strings.TXT_CANCEL));
				mp = selection_result > -1 && selection_result < vpms.length ?
																vpms[ selection_result ] : null;
			} else {
				mp = vpms[0];
			}

			if( mp != null )
			{
				WindowController wait_wc = null;
				try {
					// The wait screen is shown only for non-demo items, and only when the
					// wait-screen property is true.
					if( !(demo_item || !Strings.getProperty(MonetizationProvider.WAIT_SCREEN_PRP, false)) ) {
						wait_wc = Utils.showProgressDialog();
					}
					if( earn ) {
						ok = mp.start(unique_id, (YourCraftProfile) this, productTitle);
					} else {
						ProductDetails pd = mp.getProductDetails(unique_id);
						// A purchase is tracked with iap_ok false before start is called. The demo
						// table is searched for the type of a demo item, because its provider may
						// not be in the main table.
						trackPurchase( demo_item ? getDemoMonetizationProviderType(mp) :
																 getMonetizationProviderType(mp), unique_id, pd, false );
						ok = mp.start(unique_id, (YourCraftProfile) this, productTitle);
					}
					msg = mp.getMessage();
				} catch( Exception ex ) {
					// Any exception from the provider becomes a generic error message, and ok
					// stays false.
					msg = Strings.getSplittedProperty(Strings.TXT_ERROR) + ": 188";
				} finally {
					// Runs on every path. wait_wc is null when no dialog was opened.
					Utils.hideProgressDialog(wait_wc);
				}
			}

			if( msg != null ) {
				// A demo unlock shows a short message. Other items show a dialog titled with the
				// provider name.
				if (demo_item) {
					Utils.showShortMessage(msg, true);
				} else {
					Utils.showMessage( mp != null ? mp.getName() : null,
									   msg,
									   Strings.getSplittedProperty(Strings.TXT_OK));
				}
			}

			return ok;
		}
	}

	/**
	 * Guards purchase counts and profile state changes, shared by the quantity getters and
	 * setters.
	 */
	final static Object PURCHASE_STATE_SYNCH = new Object();

	/**
	 * Finds a provider's type by identity in the main table and parses its key back to an int.
	 * Returns -1 when the provider is absent or null.
	 */
	private final static int getMonetizationProviderType( final MonetizationProvider mp ) {
		for (final Enumeration en = MONETIZATION_PROVIDERS.keys(); en.hasMoreElements();) {
			final String key = (String) en.nextElement();
			final MonetizationProvider mpx = (MonetizationProvider) MONETIZATION_PROVIDERS.get(key);
			if (mpx == mp) {
				return Utils.str2int(key, -1);
			}
		}
		return -1;
	}

	/**
	 * Does the same reverse lookup as getMonetizationProviderType, but in the demo provider table.
	 */
	private final static int getDemoMonetizationProviderType( final MonetizationProvider mp )
	{
		for( final Enumeration en = DEMO_MONETIZATION_PROVIDERS.keys(); en.hasMoreElements(); )
		{
			final String key = (String) en.nextElement();
			final MonetizationProvider mpx = (MonetizationProvider) DEMO_MONETIZATION_PROVIDERS.get(key);
			if( mpx == mp ){
				return Utils.str2int(key, -1);
			}
		}
		return -1;
	}

	/**
	 * Collects providers whose isEarner flag equals earn, limited to those supporting unique_id
	 * unless it is PRODUCT_STUB_ANY. The order follows Hashtable enumeration and is not fixed.
	 */
	private final static MonetizationProvider[] getMonetizationProviders(int unique_id, boolean earn) {
		Vector tmp = new Vector();
		for( final Enumeration en = MONETIZATION_PROVIDERS.elements(); en.hasMoreElements(); )
		{
			final MonetizationProvider mp = (MonetizationProvider) en.nextElement();
			if( (earn && mp.isEarner() || (!earn && !mp.isEarner())) &&
				(unique_id == PRODUCT_STUB_ANY || mp.isProductSupported(unique_id)) )
			{
				tmp.addElement( mp );
			}
		}
		MonetizationProvider mps[] = new MonetizationProvider[tmp.size()];
		for( int i = 0; i < mps.length; ++i ) {
			mps[i] = (MonetizationProvider) tmp.elementAt(i);
		}
		return mps;
	}

	final static void initMonetizationProfile() {

		// Clears any promotion id left from an earlier session before the stored queue is loaded.
		promotionResID = null;
		loadPurchases();

		// When the "lib.random_offer" property is set, only one random earner is kept. For
		// example, with three earners and rnd = 1, providers 0 and 2 are destroyed and
		// unregistered.
		if( Strings.getProperty("lib.random_offer", false) ) {
			MonetizationProvider mps[] = getMonetizationProviders(PRODUCT_STUB_ANY, true);
			if (mps != null && mps.length > 1) {
				// keep only one randomly chosen earning provider
				int rnd = Utils.getRandomInt(0, mps.length - 1);
				for( int i = 0; i < mps.length; ++i ){
					if( i != rnd ) {
						unregisterMonetizationProvider(mps[i]);
					}
				}
			}
		}
	}

	/**
	 * Subclasses decide whether a product can be given to this profile. This check is used before
	 * buying and when choosing which profile receives a dispatched purchase.
	 */
	abstract protected boolean canApplyProduct(int product_id);


	/**
	 * Delivers product details before queued results. Each step runs only while the library is
	 * active and loaded, so undelivered data waits for a later call.
	 */
	final static void updatePurchaserProfile() {
		if( htPRODUCTS_DETAILS.size() > 0 && HCLib.isActive() && HCLib.isLoaded() )
			dispatchProductsDetails();
		if( vPURCHASES.size() > 0 && HCLib.isActive() && HCLib.isLoaded() )
			dispatch();
	}

	/**
	 * Destroys each main provider and then the demo providers not already handled. A provider held
	 * in both tables is destroyed once. The tables themselves are not cleared.
	 */
	final static void destroyPurchaserProfile() {

		Vector vDone = new Vector();

		for( final Enumeration en = MONETIZATION_PROVIDERS.elements(); en.hasMoreElements(); )
		{
			try {
				final MonetizationProvider mp = (MonetizationProvider) en.nextElement();
				mp.destroy();
				vDone.addElement(mp);
			} catch( Throwable ex ) {
				ex.printStackTrace();
			}
		}

		for( final Enumeration en = DEMO_MONETIZATION_PROVIDERS.elements(); en.hasMoreElements(); )
		{
			try {
				final MonetizationProvider mp = (MonetizationProvider) en.nextElement();
				if( !vDone.contains(mp) ) mp.destroy();
			} catch( Throwable ex ) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Updates the stored count before the subclass callback runs. PURCHASED adds one, REFUNDED
	 * subtracts one but never below 0 (a refund at 0 stays 0), and other states leave the count as
	 * it is.
	 */
	final void onPurchaseStateChangedProc(int product_id, int payed_amount, int state, int billing_type) {
		synchronized( PURCHASE_STATE_SYNCH ) {
			// save purchased quantity
			int qty = getSecurePurchasedQty(product_id);
			if( state == MONETIZATION_STATE_PURCHASED ) ++qty;
			else if( state == MONETIZATION_STATE_REFUNDED ) {
				qty = (qty - 1) < 0 ? 0 : qty - 1;
			}
			setSecurePurchasedQty(product_id, qty);

			try {
				// save runs in finally, so the new count is saved even if the callback throws.
				onPurchaseStateChanged(product_id, payed_amount, state, billing_type);
			}
			finally {
				save();
			}
		}
	}

	/**
	 * Unlike purchases, earnings keep no count and take no lock. The profile is still saved after
	 * the callback, even if it throws.
	 */
	final void onEarnStateChangedProc(int unique_id, int payed_amount, int state, int billing_type) {
		try {
			onEarnStateChanged(unique_id, payed_amount, state, billing_type);
		}
		finally
		{
			save();
		}
	}

	abstract protected void onPurchaseStateChanged(int product_id, int payed_amount, int state, int billing_type);
	abstract protected void onEarnStateChanged(int unique_id, int payed_amount, int state, int billing_type);
	abstract protected void onGotProductsDetails(ProductDetails pda[], int billing_type);
	public abstract void onPurchaseStateChangedMy(String product, int state);

	/**
	 * Stores the masked count under the product id written as a decimal string.
	 */
	final void setSecurePurchasedQty(int product_id, int qty) {
		synchronized( PURCHASE_STATE_SYNCH ) {
			// Stores the count XOR-ed with PRODUCT_PURCHASED_MEM_XOR rather than as a plain
			// number.
			setPermanentProperty(""+product_id, qty ^ PRODUCT_PURCHASED_MEM_XOR, false);
		}
	}

	final int getSecurePurchasedQty(int product_id) {
		synchronized( PURCHASE_STATE_SYNCH ) {
			// the default value decodes to a quantity of 0
			return  getPermanentProperty(""+product_id, PRODUCT_PURCHASED_MEM_XOR) ^ PRODUCT_PURCHASED_MEM_XOR;
		}
	}

	/**
	  * Returns ids of all products with stored purchases.
	  */
	int[] getAllStoredProductPurchases()
	{
		synchronized( PURCHASE_STATE_SYNCH ) {

			final Vector v = selectProps(PRODUCT_PURCHASED_PROP_PREF, null);
			final int qty = v.size();
			final int[] ids = new int[qty];
			for( int i = 0; i < qty; ++i )
			{
				// A name that does not parse as a number gives id 0.
				ids[i] = Utils.str2int(((String)v.elementAt(i)).substring(18), 0);
			}
			return ids;
		}
	}

	// for stubs
	static final int PRODUCT_STUB_ANY = -1;
	/**
	 * Demo unlock results are not queued. addPurchaseProduct passes them straight to
	 * HCLib.demoUnlockSetState.
	 */
	static final int PRODUCT_STUB_DEMO_UNLOCK = 9999;

	// ---------------------------------------------------------------------
	private final static Vector vPURCHASES = new Vector();
	/**
	 * Holds the latest ProductDetails array for each billing type, keyed by Integer, until
	 * dispatchProductsDetails delivers it.
	 */
	private final static Hashtable htPRODUCTS_DETAILS = new Hashtable();
	//Vector{Object[]{XInt error_state; XInt amount_product; XInt profile_rms_id; XInt billing_type;}}

	final static void addPurchaseProduct(int state, int product_id, int amount, int profile_rms_id,
															int billing_type, int error_number)
	{
		// Records one payment result. A successful purchase through a non-earner or unknown
		// provider is tracked with iap_ok true. Non-demo results are queued and saved at once, so
		// they are kept until dispatch delivers them.
		synchronized( vPURCHASES ) {

			if( state == MONETIZATION_STATE_PURCHASED ) {
				MonetizationProvider mp = MonetizationProfile.getMonetizationProvider(billing_type);
				if( mp != null && !mp.isEarner() || mp == null ) {
					ProductDetails pd = mp == null ? null :
									mp.getProductDetails(product_id);
					trackPurchase( product_id == PRODUCT_STUB_DEMO_UNLOCK ?
										   getDemoMonetizationProviderType(mp) :
										   getMonetizationProviderType(mp), product_id, pd, true );
				}
			}

			if( product_id != PRODUCT_STUB_DEMO_UNLOCK ) {
				// The load runs only before the first append. loadPurchases clears the queue when
				// it reads, so a load after an append would drop records that were never saved.
				if (!bLoaded) loadPurchases();

				// Each pair is packed into one int of two 16-bit halves, so values outside
				// -32768..32767 wrap. For example, an amount of 40000 reads back as -25536.
				int stateProduct = pack2(error_number, state);
				int amountBillingType = pack2(amount, product_id);

				vPURCHASES.addElement(new Object[]{new XInt(stateProduct), new XInt(amountBillingType), new XInt(profile_rms_id), new XInt(billing_type)});
				// The record is saved now and removed only after dispatch has delivered it.
				savePurchases(); // write, then will be confirmed
			} else {
				// PURCHASED sends "true" and REFUNDED sends "false". Any other state sends its
				// number, with "/error" added when error_number is 0 or more: state 3 with error 7
				// gives "3/7", and with error -1 gives "3".
				HCLib.demoUnlockSetState( state == MONETIZATION_STATE_PURCHASED ? ""+true :
												state == MONETIZATION_STATE_REFUNDED ? ""+false :
												""+"" + state + (error_number >= 0 ? ""+"/" + error_number : ""+"") );
				Thread.yield();
			}
		}
	}

	static final void setProductsDetails(final ProductDetails pda[], final int billing_type) {
		synchronized( htPRODUCTS_DETAILS ) {
			// A null array is ignored. A new array for the same billing type replaces the old one.
			if( pda != null )
				htPRODUCTS_DETAILS.put(new Integer(billing_type), pda);
		}
	}

	/**
	 * Ensures only one dispatch loop runs at a time.
	 */
	private final static Object DISPATCH_SYNCH = new Object();

	/**
	 * Writes the record count, then the four XInt fields of each record in order, to storage named
	 * by HCLib.getRSName() plus DISPATCH_RMS_NAME_SUFFIX. Errors are swallowed, so a failed write
	 * leaves the older stored copy.
	 */
	private final static void savePurchases()
	{
		synchronized( vPURCHASES ) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStreamEx dos = new DataOutputStreamEx(baos);
				dos.writeInt(vPURCHASES.size());
				for( int i = 0; i < vPURCHASES.size(); ++i )
				{
					Object objs[] = (Object[])(Object[]) vPURCHASES.elementAt(i);
					dos.writeXInt((XInt) objs[0]);
					dos.writeXInt((XInt) objs[1]);
					dos.writeXInt((XInt) objs[2]);
					dos.writeXInt((XInt) objs[3]);
				}
				Utils.closeOutputStream(dos);
				Utils.saveData(HCLib.getRSName() + DISPATCH_RMS_NAME_SUFFIX, baos.toByteArray());
			}
			catch( Exception ex ) {
			}
		}
	}

	private final static void loadPurchases() {
		synchronized( vPURCHASES ) {
			if (!bLoaded) {
				// Set before reading, so a failed or missing store is not read again in this
				// session.
				bLoaded = true;
				try {
					DataInputStreamEx dis = Utils.loadData(HCLib.getRSName() + DISPATCH_RMS_NAME_SUFFIX);
					// The queue is cleared only after loadData has returned the stream. If a read
					// fails partway, the records already read stay in the queue.
					vPURCHASES.removeAllElements();
					int sz = dis.readInt();
					for( int i = 0; i < sz; ++i )
					{
						vPURCHASES.addElement(new Object[]{
								dis.readXInt(),
								dis.readXInt(),
								dis.readXInt(),
								dis.readXInt()
						});
					}
					Utils.closeInputStream(dis);
				}
				catch( Exception ex ) {
				}
			}
		}
	}

	private static final Hashtable PROMOTION_INFO = new Hashtable();
	/**
	 * Resource id of the current promotion. It is read by the download thread and compared in
	 * setPromotionResID.
	 */
	private static String promotionResID = null;
	private static final byte DEFAULT_PROMOTION_URL[] = {};

	/**
	 * Only on platform value 1 with a resource id set: builds the request URL and fetches and
	 * parses it on a new thread, so the caller does not wait for the network.
	 */
	private static final void downloadPromotion() {
		if( HCLib.getPlatform() == 1 && promotionResID != null ) {

			new Thread() {
				public void run() {
					try {
						// Takes a copy of the field, because setPromotionResID can change or clear
						// it while the thread runs.
						final String res_id = promotionResID;
						if( res_id == null ) return;

						String url = Strings.getProperty("", new String(DEFAULT_PROMOTION_URL));

						int locale_idx = Strings.getActiveLocalizationIndex();
						// Uses the short name of the active localization, or an empty string when
						// none is active.
						String locale = locale_idx >= 0 ? Strings.getLocalizationsShort()[locale_idx] : ""+"";
						YourCraftProfile profile = (YourCraftProfile) ProfileManager.getActiveProfile();
						int account_id = profile != null ? profile.getAccountID() : -1;
						// A missing profile or a negative account id leaves the account
						// placeholder empty.
						String s_aid = account_id >= 0 ? ""+account_id : ""+"";

						// Each placeholder in the first array is replaced by the value at the same
						// index in the second array.
						url = Utils.stringReplace(url, new String[]{
								"[port]",
								"[prod]",
								"[prov]",
								"",
								"",
								"[api_v]",
								"[did]",
								"[uid]",
								"",
						}, new String[] {
								""+HCLib.getPortID(),
								""+HCLib.getProductID(),
								""+HCLib.getProviderID(),
								""+HCLib.getAppID(),
								locale,
								""+PROMOTION_INFO_API_VERSION,
								YourCraftProfile.getUrlEncodedDeviceID(),
								s_aid,
								""+HCLib.getAppVersion(),
						});

						byte data[] = Utils.httpRequest(url, "GET", null);
						// Network and parse errors are caught below and end the thread silently.
						parsePromotionXML(data, res_id);

					} catch( Throwable t ) {
					}
				}
			}.start();

			Thread.yield();
		}
	}

	/**
	 * A null id clears the stored promotions. A new id starts a download. The same id again does
	 * nothing.
	 */
	public static final void setPromotionResID(final String res_id) {
		if( HCLib.getPlatform() == 1 ) {
			synchronized( PROMOTION_INFO ) {
				if( res_id == null ) {
					promotionResID = null;
					PROMOTION_INFO.clear();
				} else if( !res_id.equals(promotionResID) ) {
					promotionResID = res_id;
					downloadPromotion();
				}
			}
		}
	}

	public static final boolean isPromotionExists() {
		return HCLib.getPlatform() == 1 && PROMOTION_INFO.size() > 0;
	}

	public static final YourCraftProfile.PromotionInfo getPromotionInfo(int product_id) {
		if( HCLib.getPlatform() == 1 ) {
			return (YourCraftProfile.PromotionInfo) PROMOTION_INFO.get(""+product_id);
		}
		return null;
	}

	private static final int PROMOTION_INFO_API_VERSION = 1;

	/**
	 * Static synchronized, so parses run one at a time. The table is cleared first, so an error
	 * while parsing leaves only the items stored before it.
	 */
	private static final synchronized void parsePromotionXML(final byte data[], final String res_id) {
		if( HCLib.getPlatform() != 1 || data == null || data.length < 1 ||
																		 res_id == null ) return;

		PROMOTION_INFO.clear();

		final int ELT_START = org.xmlpull.v1.XmlPullParser.START_TAG;
		final int ELT_END = org.xmlpull.v1.XmlPullParser.END_TAG;

		try {
			KXmlParser xml_parser = new KXmlParser();
			xml_parser.setInput(new ByteArrayInputStream(data), null);

			// Images are cached by url plus cache mode for this parse only, so items sharing an
			// image get one AsyncImage.
			Hashtable img_cache = new Hashtable();

			int product_unique_id = -1;
			YourCraftProfile.PromotionInfo pi = null;
			AsyncImage ai = null;

			for( int evt = 0; ( evt = xml_parser.next() ) != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; )
			{
				String name = xml_parser.getName();
				if( evt == ELT_START )
				{
					if( "items".equals(name) )               continue;
					else if( "item".equals(name) )
					{
						// Each item starts a fresh PromotionInfo. An id that does not parse
						// becomes -1, and that item is not stored.
						product_unique_id = Utils.str2int(xml_parser.getAttributeValue(null, ""), -1);
						pi = new YourCraftProfile.PromotionInfo();
					}
					else if( "text".equals(name) )
					{
						// A text element outside an item throws here because pi is null, and the
						// catch ends the parse.
						pi.text = xml_parser.nextText();
					}
					// -----------------------------------
					else if( "resources".equals(name) )      continue;
					else if( "img".equals(name) )
					{
						final String url = xml_parser.getAttributeValue(null, "url");
						final String res_id_attr = xml_parser.getAttributeValue(null, "res-id");
						final String cache_mode_attr = xml_parser.getAttributeValue(null, "cache");

						// Images are used only when they have a url longer than one character and
						// their res-id attribute equals the requested resource id.
						if( url != null && url.length() > 1 &&
							res_id.equals(res_id_attr) ) {
							final String cache_id = url+"-"+cache_mode_attr;
							ai = (AsyncImage) img_cache.get(cache_id);
							if( ai == null ) {
								img_cache.put(cache_id, ai = new AsyncImage(url, 0, 0, cache_mode_attr));
							}
						}
					}
					// -----------------------------------
					else if( "promo-actions".equals(name) ) continue;
				} else if( evt == ELT_END ) {
					if( "item".equals(name) ){
						// The item is stored under its id as a decimal string, the same key
						// getPromotionInfo uses.
						if( pi != null && product_unique_id >= 0 ) {
							if( ai != null ){
								if( !ai.isReady() ) ai.load();
								// Waits for the image to load, so parsing blocks until it is
								// ready.
								pi.image = ai.waitLoad();
							}
							PROMOTION_INFO.put(""+product_unique_id, pi);
						}
						product_unique_id = -1;
						pi = null;
					}
				}
			}

		} catch( Exception ex ) {
		}
	}

	/**
	 * Delivers queued results one at a time from the head of the queue. The loop continues while
	 * the library is active and loaded and a profile is active, and it ends when the queue is
	 * empty.
	 */
	private final static void dispatch()
	{
		synchronized (DISPATCH_SYNCH) {
			for (; HCLib.isActive() && HCLib.isLoaded() && ProfileManager.getActiveProfile() != null; ) {
				{
					Object objs[] = null;
					// The queue lock is held only to read the head entry, so addPurchaseProduct
					// can append while profile callbacks run.
					synchronized (vPURCHASES) {
						if (vPURCHASES.size() <= 0) break;
						objs = (Object[]) (Object[]) vPURCHASES.elementAt(0);
					}
					if (objs != null) {
						XInt stateProduct = (XInt) objs[0];
						XInt amountBillingType = (XInt) objs[1];
						XInt profile_rms_id = (XInt) objs[2];
						XInt billingType = (XInt) objs[3];

						MonetizationProvider dispatchMP = MonetizationProfile.getMonetizationProvider(billingType.get());
						boolean isEarning = dispatchMP == null ? false : dispatchMP.isEarner();
						// Reverses pack2: the first value is errorNumber or amount, the second is
						// state or product, and each is sign-extended from 16 bits.
						int[] val = MonetizationProfile.unpack2(stateProduct.get());
						final int errorNumber = val[0];
						final int state = val[1];
						val = MonetizationProfile.unpack2(amountBillingType.get());
						final int amount = val[0];
						final int product = val[1];

						String messageStatus = null;
						// A failure message is built only for unsuccessful states other than
						// USER_CANCELED, and only when an error number is present and the
						// show-errors property allows it.
						if (!isStateSuccessful(state) && state != MONETIZATION_STATE_USER_CANCELED) {
							if (errorNumber >= 0 && Strings.getProperty(MonetizationProvider.SHOW_ERRORS_PRP, true)) {
								messageStatus = makeStatusMessage(billingType.get(), com.jalrorel.sdk.Strings.getProperty(com.jalrorel.sdk.Strings.TXT_ERROR) + " " + errorNumber);
							}
						}
						// Entries with a successful state and a negative product, and entries
						// whose billing type has no registered provider, are dropped without any
						// callback.
						if ((product < 0 && isStateSuccessful(state)) || dispatchMP == null) {
							synchronized (vPURCHASES) {
								vPURCHASES.removeElement(objs);
								savePurchases();
							}
						} else {
							YourCraftProfile destProfile = findBuyerProfile(state, product, profile_rms_id.get());
							if (destProfile != null) {
								if (isStateSuccessful(state)) {
									if (Strings.getProperty(MonetizationProvider.SHOW_SUCCESS_PRP, true)) {
										messageStatus = makeStatusMessage(billingType.get(), Strings.getProperty((isEarning ? ""+"" : com.jalrorel.sdk.Strings.TXT_PURCHASE_SUCCESS)));
									}
								}
								// Whether the provider is an earner decides which profile callback
								// receives the result.
								if (isEarning) {
									destProfile.onEarnStateChangedProc(product, amount, state, billingType.get());
								} else {
									destProfile.onPurchaseStateChangedProc(product, amount, state, billingType.get());
								}
								// The entry is removed and the change saved only after the profile
								// callback returns.
								synchronized (vPURCHASES) {
									vPURCHASES.removeElement(objs);
									savePurchases();
								}
								// Runs garbage collection when a profile other than the active one
								// took the result.
								if (destProfile != ProfileManager.getActiveProfile()) {
									Utils.gc();
								}
							}
						}
						if (messageStatus != null) {
							// Built status messages are shown only when CHEAT is true.
							if (CHEAT) Utils.showShortMessage(messageStatus, false);
						}
					}
				}
			}

		}
	}

	private final static void dispatchProductsDetails()
	{
		synchronized( htPRODUCTS_DETAILS ) {
			final YourCraftProfile profile = (YourCraftProfile) ProfileManager.getActiveProfile();
			// Delivers each stored details array to the active profile. The table is cleared
			// afterward, including entries whose callback threw. If no profile is active, the
			// entries are kept.
			if( HCLib.isActive() && HCLib.isLoaded() && profile != null )
			{
				for( Enumeration en = htPRODUCTS_DETAILS.keys(); en.hasMoreElements(); )
				{
					try {
						Integer billing_type = (Integer) en.nextElement();
						profile.onGotProductsDetails( (ProductDetails[])(ProductDetails[])htPRODUCTS_DETAILS.get(billing_type), billing_type.intValue() );
					} catch( Exception ex ) {
						ex.printStackTrace();
					}
				}

				htPRODUCTS_DETAILS.clear();

			}
		}
	}

	private final static String makeStatusMessage( int billing_type, String message ){
		String ret = null;
		try {
			MonetizationProvider mp = getMonetizationProvider(billing_type);
			String mp_name = mp == null ? null : mp.getName();
			// Adds "Name: " when the provider has a non-empty name: name "X" with message "Error
			// 5" gives "X: Error 5". Returns null if this throws.
			ret  = (mp_name != null && mp_name.length() > 0 ? mp_name + ": " : "") + message;
		} catch( Exception ex ){
			ex.printStackTrace();
		}
		return ret;
	}

	private static final Object SYNCH_purchaseProduct = new Object();

	/**
	 * Failed states always go to the active profile. A success goes to the active profile if it
	 * can take the product, else to the first stored profile that can. It falls back to the active
	 * profile, and returns null only when no profile is active.
	 */
	private final static YourCraftProfile findBuyerProfile(int state, int product_id, int buyer_rms_id) {
		YourCraftProfile result = null;
		synchronized( ProfileManager.PROFILES ) {
			final YourCraftProfile currentProfile = (YourCraftProfile) ProfileManager.getActiveProfile();
			if (currentProfile != null) {
				final boolean stateSuccess = isStateSuccessful(state);
				if (!stateSuccess || currentProfile.canApplyProduct(product_id)) {
					result = currentProfile;
				} else {
					// if not applied, find right for applying it
					if (ProfileManager.getProfileQty() > 1) {
						final String profile_rms_ids[] = ProfileManager.getProfileRMSIDs();
						for (int i = 0; i < profile_rms_ids.length; ++i) {
							final int rsm_id = Utils.str2int(profile_rms_ids[i], -1);
							final YourCraftProfile profile = (YourCraftProfile) ProfileManager.getProfileByRMSID(rsm_id);
							if (profile != null && (!stateSuccess || profile.canApplyProduct(product_id))) {
								result = profile;
								break;
							}
						}
					}
				}
				if (result == null) result = currentProfile;
			}
		}
		return result;
	}

	final static boolean isDemoProductSupported() {
		return DEMO_MONETIZATION_PROVIDERS.size() > 0;
	}

	/**
	 * Providers that report support for PRODUCT_STUB_DEMO_UNLOCK, filled by
	 * registerMonetizationProvider whether or not the provider is otherwise supported.
	 */
	private static final Hashtable DEMO_MONETIZATION_PROVIDERS = new Hashtable();

	private final static MonetizationProvider[] getDemoMonetizationProviders() {
		Vector tmp = new Vector();
		for( final Enumeration en = DEMO_MONETIZATION_PROVIDERS.elements(); en.hasMoreElements(); )
		{
			tmp.addElement( (MonetizationProvider) en.nextElement() );
		}
		MonetizationProvider mps[] = new MonetizationProvider[tmp.size()];
		for( int i = 0; i < mps.length; ++i ) {
			mps[i] = (MonetizationProvider) tmp.elementAt(i);
		}
		return mps;
	}

	/**
	 * Only PURCHASED and EARNED count as success. Every other state, including RESTORED, does not.
	 */
	private static final boolean isStateSuccessful(int state) {
		return (state == MONETIZATION_STATE_PURCHASED) ||
			   (state == MONETIZATION_STATE_EARNED);
	}

	/**
	 * Builds a "provider,product,price" label with any commas in the price changed to dots. For
	 * example, SMS type, product 7 and price "1,99" gives "sms,7,1.99".
	 */
	private final static void trackPurchase(final int mp_type, final int product_id, final ProductDetails pd, final boolean iap_ok) {
		// Types with no case below keep this label. An unknown provider, looked up as -1, gives
		// "unknown_-1".
		String _mp_id = "unknown_"+mp_type;
		switch( mp_type ){
			case MONETIZATION_TYPE_SAMSUNG_APPS: {
				_mp_id = "sapps";
			} break;
			case MONETIZATION_TYPE_FORTUMO: {
				_mp_id = "fortumo";
			} break;
			// Purchases of the FAKE type are not tracked.
			case MONETIZATION_TYPE_FAKE: {
				return;
			}
			case MONETIZATION_TYPE_AMAZON_APPSTORE: {
				_mp_id = "amazon";
			} break;
			case MONETIZATION_TYPE_WEB_PAYMENT: {
				_mp_id = "webpayment";
			} break;
			case MONETIZATION_TYPE_NOKIA: {
				_mp_id = "anokia";
			} break;
			case MONETIZATION_TYPE_SMS: {
				_mp_id = "sms";
			} break;
		}
		final String _tracker_profile = new String(iap_ok ? new byte[]{} : new byte[]{});
		final String _tracker_label = ""+"" +
				_mp_id + "," +
				product_id + "," +
				(pd != null && pd.price != null ? pd.price : "").replace(",", ".");
		Utils.track(_tracker_profile, _tracker_label);
	}

	/**
	 * Keeps the low 16 bits of each value, with val1 in the high half. pack2(-1, 5) gives
	 * 0xFFFF0005.
	 */
	private final static int pack2(int val1, int val2) {
		return (val1 & 0xFFFF) << 16 |
			   (val2 & 0xFFFF);
	}

	private final static int[] unpack2(int packed_val) {
		int v1 = (packed_val >> 16) & 0xFFFF;
		int v2 = packed_val & 0xFFFF;

		// Sign-extends each half. 0xFFFF becomes -1 again, so error -1 and product ids up to 32767
		// read back unchanged.
		if( (v1 & 0x8000) != 0 ) v1 |= 0xFFFF0000;
		if( (v2 & 0x8000) != 0 ) v2 |= 0xFFFF0000;

		return new int[]{ v1, v2 };
	}

	/**
	 * When true, dispatch shows status messages. When false, they are built but not shown.
	 */
	public static boolean CHEAT = false;

	// billing types
	public static final int MONETIZATION_TYPE_SAMSUNG_APPS         = 3;
	public static final int MONETIZATION_TYPE_FAKE                 = 5;
	public static final int MONETIZATION_TYPE_ECAP_DIRECT_BILLING  = 6;
	public static final int MONETIZATION_TYPE_GLOWING_MOBILE       = 7;
	public static final int MONETIZATION_TYPE_FORTUMO              = 8;
	public static final int MONETIZATION_TYPE_PLAYPHONE            = 9;
	public static final int MONETIZATION_TYPE_WEB_PAYMENT          = 10;
	public static final int MONETIZATION_TYPE_NOKIA                = 11;
	public static final int MONETIZATION_TYPE_BAZAAR               = 12;
	public static final int MONETIZATION_TYPE_OPENIAB              = 13;
	public static final int MONETIZATION_TYPE_SFR                  = 14;
	public static final int MONETIZATION_TYPE_SPONSOR_PAY          = 100;

}
