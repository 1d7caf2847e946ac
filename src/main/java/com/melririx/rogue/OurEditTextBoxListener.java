/*
 * Watches the edit box's text and, after each change, sends the activity the whole text and the
 * current selection. Changes are skipped while the activity sets m_bIgnoreEditTextChanges.
 */
package com.melririx.rogue;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;

public class OurEditTextBoxListener implements TextWatcher
{
	public RogueActivity m_Activity;

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if(m_Activity.m_bIgnoreEditTextChanges)
		{
			return;
		}
		
		m_Activity.MoveEditTextObjectOffScreen();

		int nInputType = m_Activity.m_EditTextBox.getInputType();
		boolean bMultiLine = ((nInputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		String info = "onSelectionChanged:" + m_Activity.m_EditTextBox.getSelectionStart() + "," + m_Activity.m_EditTextBox.getSelectionEnd();
		String str;
		// A single-line box whose text ends in a newline means Enter was typed, so the text is
		// sent as final rather than as an update.
		if (!bMultiLine && m_Activity.m_EditTextBox.getText().toString().endsWith("\n"))
		{
			str = "OnSofttext:";
		}
		else
		{
			str = "OnSofttextUpdate:";
		}

		str = str + m_Activity.m_EditTextBox.getText().toString();

		if(m_Activity.m_bIgnoreSelectionChanges)
		{
			m_Activity.OtherEvent(str);
			m_Activity.OtherEvent(info);
		}
		else
		{
			// Sets the flag while sending so that selection changes caused by these events are not
			// sent again by OurEditTextBox; an outer suppression is kept as it was.
			m_Activity.m_bIgnoreSelectionChanges = true;
			m_Activity.OtherEvent(str);
			m_Activity.OtherEvent(info);
			m_Activity.m_bIgnoreSelectionChanges = false;
		}
	}
}
