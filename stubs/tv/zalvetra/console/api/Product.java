/**
 * Stand-in for the console SDK's product: an offer the store sells, named by its identifier. It is
 * Parcelable because the product list callback carries it through a Parcel.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable
{
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>()
	{
		public Product createFromParcel(Parcel in)
		{
			return new Product(in.readString());
		}

		public Product[] newArray(int nSize)
		{
			return new Product[nSize];
		}
	};

	private final String m_sIdentifier;

	Product(String sIdentifier)
	{
		m_sIdentifier = sIdentifier;
	}

	/** The identifier (offer name). */
	public String a()
	{
		return m_sIdentifier;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int nFlags)
	{
		out.writeString(m_sIdentifier);
	}
}
