/** Stand-in for the Amazon In-App Purchasing SDK: the answer to v.c() (the signed-in user id). */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse
{
	public enum a_2 { SUCCESSFUL, FAILED }

	private final String m_sRequestId;
	private final a_2 m_eStatus;
	private final String m_sUserId;

	GetUserIdResponse(String sRequestId, a_2 eStatus, String sUserId)
	{
		m_sRequestId = sRequestId;
		m_eStatus = eStatus;
		m_sUserId = sUserId;
	}

	public String a() { return m_sRequestId; }
	public a_2 b() { return m_eStatus; }
	public String c() { return m_sUserId; }
}
