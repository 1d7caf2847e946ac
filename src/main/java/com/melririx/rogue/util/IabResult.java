package com.melririx.rogue.util;

// The outcome of an in-app billing operation: the store's response code (or one of IabHelper's
// own negative codes) and a message.
public class IabResult
{
	int		m_nResponse;
	String	m_sMessage;

	public IabResult(int nResponse, String sMessage)
	{
		m_nResponse = nResponse;
		m_sMessage = sMessage + " (response " + nResponse + ")";
	}

	public int getResponse() { return m_nResponse; }
	public boolean isSuccess() { return m_nResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	@Override
	public String toString() { return "IabResult: " + m_sMessage; }
}
