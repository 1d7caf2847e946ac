/*
 * Keeps the store's reported purchases keyed by sku, one each; adding a known sku replaces its
 * purchase but keeps its first-added position.
 */
package com.melririx.rogue.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The purchases the store reports as owned, by sku.
public class Inventory
{
	Map<String, Purchase> m_Purchases = new LinkedHashMap<String, Purchase>();

	public Purchase getPurchase(String sSku) { return m_Purchases.get(sSku); }
	public boolean hasPurchases() { return !m_Purchases.isEmpty(); }
	/**
	 * Returns a copy, so edits to the list leave the map alone.
	 */
	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(m_Purchases.values()); }
	public void erasePurchase(String sSku) { m_Purchases.remove(sSku); }
	public void addPurchase(Purchase purchase) { m_Purchases.put(purchase.getSku(), purchase); }
}
