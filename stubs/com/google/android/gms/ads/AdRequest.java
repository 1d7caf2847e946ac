// Stand-in for the ad network SDK (Google Mobile Ads): an ad request with its targeting.
// The stand-in network serves the same placeholder whatever the targeting; it only logs it.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AdRequest
{
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	private final Date m_Birthday;
	private final int m_nGender;
	private final List<String> m_Keywords;

	private AdRequest(Builder b)
	{
		m_Birthday = b.m_Birthday;
		m_nGender = b.m_nGender;
		m_Keywords = new ArrayList<String>(b.m_Keywords);
	}

	@Override
	public String toString()
	{
		return "AdRequest{birthday=" + m_Birthday + ", gender=" + m_nGender + ", keywords=" + m_Keywords + "}";
	}

	public static final class Builder
	{
		private Date m_Birthday;
		private int m_nGender;
		private final List<String> m_Keywords = new ArrayList<String>();

		public Builder setBirthday(Date birthday) { m_Birthday = birthday; return this; }
		public Builder setGender(int nGender) { m_nGender = nGender; return this; }
		public Builder addKeyword(String sKeyword) { m_Keywords.add(sKeyword); return this; }
		public AdRequest build() { return new AdRequest(this); }
	}
}
