/*
 * Defines the contract for monetization providers, which report support and prices for products
 * addressed by integer LIB ids and start a purchase for a profile. BasePurchaser implements the
 * shared bookkeeping: a product list parsed from a comma-separated property, whose positions are
 * the LIB ids, plus an optional demo product reserved for id 9999, and per-product details.
 * BaseEarner marks a provider as an earner and defaults its demo-product support to off.
 */
package com.jalrorel.sdk;

interface MonetizationProvider
{
	public String getMessage();

	public abstract boolean isEarner();

	public boolean isSupported();

	public boolean isProductSupported(int product_libid);

	public String getPrice(int product_libid);

	public ProductDetails getProductDetails(int product_libid);

	public boolean start(int product_libid, YourCraftProfile profile, String overloadText);

	public String getName();

	public void init();

	public void destroy();

	public static abstract class BasePurchaser implements MonetizationProvider
	{
		protected BasePurchaser()

		{}

		public boolean isEarner()

		{
			return false;
		}

		public boolean isSupported()

		{
			// A provider counts as supported only after parseProducts found at least one non-empty
			// product.
			return products != null;
		}

		public boolean isProductSupported(int product_libid)

		{
			boolean supported;

			try {
				// 9999 is the LIB id of the demo product
				if (product_libid == 9999) {
					supported = demoProduct != null;
				} else {
					// A negative or too-large id throws inside the try and is reported as
					// unsupported.
					supported = (products != null) && (products[product_libid] != null);
				}
			} catch (Exception e)

			{
				supported = false;
			}

			return supported;
		}

		public String getPrice(int product_libid)

		{
			return null;
		}

		public String getMessage()

		{
			return message;
		}

		public ProductDetails getProductDetails(int product_libid)

		{
			ProductDetails ret = null;

			try {
				// Out-of-range ids and missing details both return null.
				if (productsDetails != null && product_libid >= 0 && productsDetails.length > product_libid)

					ret = productsDetails[product_libid];
			} catch (Exception e)

			{
				e.printStackTrace();
			}

			return ret;
		}

		protected boolean parseProducts(String propName)

		{
			products = parseProductsString(propName);

			return products != null;
		}

		protected String[] parseProductsString(String propName)

		{
			String[] res = null;

			if (propName != null) {
				String products = Strings.getProperty(propName);

				if (products != null) {
					try {
						String tmp[] = Utils.splitString(products, ',');
						boolean not_empty = false;

						// Empty entries become null in place, so later products keep their
						// positions as LIB ids and the blank slots read as unsupported.
						for (int k = 0; k < tmp.length; k++) {
							if (tmp[k] != null && tmp[k].length() > 0)

								not_empty = true;
							else

								tmp[k] = null;
						}

						// A list with only empty entries yields null, the same as a missing
						// property.
						if (not_empty)

							res = tmp;
					} catch (Exception e)

					{
						e.printStackTrace();
					}
				}
			}

			return res;
		}

		protected String[] getProducts()

		{
			return products;
		}

		protected void resetProducts()

		{
			products = null;
		}

		protected void resetDemoProduct()

		{
			demoProduct = null;
		}

		protected void setMessage(String message)

		{
			this.message = message;
		}

		public int getProductLIBID(String product)

		{
			try {
				// The demo product is matched first and maps to 9999; a null product list falls
				// into the catch and yields -1.
				if (demoProduct != null && demoProduct.equals(product))

					return 9999;

				for (int i = 0; i < products.length; i++) {
					if (product.equals(products[i]))

						return i;
				}
			} catch (Exception ignored)

			{}

			return -1;
		}

		public String getProduct(int product_libid)

		{
			if (isProductSupported(product_libid)) {
				return (product_libid == 9999) ? demoProduct : products[product_libid];
			}

			return null;
		}

		protected boolean parseDemoProduct(String propName)

		{
			demoProduct = Strings.getProperty(propName);

			// An empty property value is treated as no demo product.
			if (demoProduct != null && demoProduct.length() == 0)

				demoProduct = null;

			return demoProduct != null;
		}

		protected String[] products = null;
		private String message = null;
		private ProductDetails[] productsDetails = null;
		protected String demoProduct = null;

		protected void setProductsDetails(ProductDetails[] productsDetails, int defence_passed)
		{
			// Keeps one ProductDetails.arrayCopy result and passes a separate one, with
			// defence_passed, to MonetizationProfile.
			this.productsDetails = ProductDetails.arrayCopy(productsDetails);
			MonetizationProfile.setProductsDetails(ProductDetails.arrayCopy(productsDetails), defence_passed);
		}
	}

	public static abstract class BaseEarner extends BasePurchaser
	{
		protected BaseEarner()

		{}

		public boolean isEarner()

		{
			return true;
		}

		public boolean startDemoProduct(String listener)

		{
			return false;
		}

		public boolean isDemoProductSupported()

		{
			return false;
		}
	}

	/**
	 * The property key names are built from byte arrays with the platform default charset.
	 */
	public static final String WAIT_SCREEN_PRP = new String(new byte[] { 'l', 'i', 'b', '.', 'm', 'o', 'n', 'e', 't', '_', 'w', 'a', 'i', 't', '_', 'd', 'l', 'g' });

	public static final String SHOW_ERRORS_PRP = new String(new byte[] { 'l', 'i', 'b', '.', 'm', 'o', 'n', 'e', 't', '_', 's', 'h', 'o', 'w', '_', 'e', 'r', 'r', 'o', 'r', 's' });

	public static final String SHOW_SUCCESS_PRP = new String(new byte[] { 'l', 'i', 'b', '.', 'm', 'o', 'n', 'e', 't', '_', 's', 'h', 'o', 'w', '_', 's', 'u', 'c', 'c', 'e', 's', 's' });
}
