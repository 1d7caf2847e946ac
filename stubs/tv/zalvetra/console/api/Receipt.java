/** Stand-in for the console SDK's receipt: something the player owns, as b decrypts it. */
package tv.zalvetra.console.api;

import java.util.Date;

public class Receipt
{
	private final String m_sIdentifier;
	private final int m_nPriceInCents;
	private final Date m_pPurchaseDate;

	Receipt(String sIdentifier, int nPriceInCents, Date pPurchaseDate)
	{
		m_sIdentifier = sIdentifier;
		m_nPriceInCents = nPriceInCents;
		m_pPurchaseDate = pPurchaseDate;
	}

	/** The product identifier. */
	public String a()
	{
		return m_sIdentifier;
	}

	/** The price paid, in cents. */
	public int b()
	{
		return m_nPriceInCents;
	}

	/** When it was bought. */
	public Date c()
	{
		return m_pPurchaseDate;
	}
}
