/**
 * Stand-in for the console SDK's purchasable: an offer name, and for a purchase the request
 * encrypted for the store (Base64 of the RSA-encrypted AES key, the IV and the AES/CBC blob).
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

public class e implements Parcelable
{
	public static final Parcelable.Creator<e> CREATOR = new Parcelable.Creator<e>()
	{
		public e createFromParcel(Parcel in)
		{
			return new e(in.readString(), in.readString(), in.readString(), in.readString());
		}

		public e[] newArray(int nSize)
		{
			return new e[nSize];
		}
	};

	final String m_sOfferName;
	final String m_sKey;
	final String m_sIv;
	final String m_sBlob;

	public e(String sOfferName)
	{
		this(sOfferName, null, null, null);
	}

	public e(String sOfferName, String sKey, String sIv, String sBlob)
	{
		m_sOfferName = sOfferName;
		m_sKey = sKey;
		m_sIv = sIv;
		m_sBlob = sBlob;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int nFlags)
	{
		out.writeString(m_sOfferName);
		out.writeString(m_sKey);
		out.writeString(m_sIv);
		out.writeString(m_sBlob);
	}
}
