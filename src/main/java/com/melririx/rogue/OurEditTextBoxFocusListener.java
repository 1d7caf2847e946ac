package com.melririx.rogue;

import android.view.View;

// This is used to capture app input text when user clicks  off of the edit box
public class OurEditTextBoxFocusListener implements View.OnFocusChangeListener
{
	public RogueActivity m_Activity = null;

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		RogueActivity.Log_d("[OurEditTextBoxFocusListener.onFocusChange] hasFocus=%b", hasFocus);
		m_Activity.m_bOurEditTextBoxHasFocus = hasFocus;
		// The focus flag is updated regardless. On losing focus, the text, the selection and
		// OnSofttextLostFocus are sent in that order, unless edits or selection events are
		// suppressed.
		if((hasFocus == false)&&(!m_Activity.m_bIgnoreSelectionChanges)&&(!m_Activity.m_bIgnoreEditTextChanges))
		{
			m_Activity.OtherEvent("OnSofttext:" + m_Activity.m_EditTextBox.getText().toString());
			m_Activity.OtherEvent("onSelectionChanged:" + m_Activity.m_EditTextBox.getSelectionStart() + "," + m_Activity.m_EditTextBox.getSelectionEnd());
			m_Activity.OtherEvent("OnSofttextLostFocus");
		}
	}
}
