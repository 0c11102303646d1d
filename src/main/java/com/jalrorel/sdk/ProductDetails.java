/*
 * Plain holder for the text fields of an in-app purchase product. A copying constructor and
 * arrayCopy produce objects that no longer share identity with their sources.
 */
package com.jalrorel.sdk;

/**
 * Used for in-app purchases products description.
 */
public class ProductDetails {

	public String sku = null;
	public String price = null;
	public String name = null;
	public String description = null;
	public String priceAmount = null;
	public String priceCurrencyCode = null;
	
	public ProductDetails() {

	}
	
	/**
	 * A null argument leaves every field null. Otherwise the field references are copied, and the
	 * strings themselves are shared.
	 */
	public ProductDetails(ProductDetails copy) {
		if (copy != null) {
			this.sku = copy.sku;
			this.price = copy.price;
			this.name = copy.name;
			this.description = copy.description;
			this.priceAmount = copy.priceAmount;
			this.priceCurrencyCode = copy.priceCurrencyCode;
		}
	}
	
	public ProductDetails(String _sku, String _price, String _name, String _description, String _priceAmount, String _priceCurrencyCode) {
		this.sku = _sku;
		this.price = _price;
		this.name = _name;
		this.description = _description;
		this.priceAmount = _priceAmount;
		this.priceCurrencyCode = _priceCurrencyCode;
	}

	@Override
	public String toString() {
		// Each field is wrapped in single quotes, and null fields print as 'null'.
		return "{'"+sku +"','"+ price +"','"+ name +"','"+ description +"','"+ priceAmount +"','"+ priceCurrencyCode + "'}";
	}

	/**
	 * A null array gives null. Each non-null element is copied into a new ProductDetails, so
	 * changing a copy leaves the source untouched; null elements stay null.
	 */
	public static final ProductDetails[] arrayCopy(ProductDetails[] src) {
		ProductDetails[] dest = null;
		
		if (src != null) {
			final int l = src.length;
			dest = new ProductDetails[l];
			for (int i = 0; i < l; i++) {
				dest[i] = src[i] == null ? null : new ProductDetails(src[i]);
			}
		}
		
		return dest;
	}
}
