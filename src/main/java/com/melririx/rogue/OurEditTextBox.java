/*
 * EditText that forwards the user's typing to the RogueActivity in m_Activity as text events.
 * Touches are ignored. Enter on a single-line box sends the final text and selection, then hides
 * the keyboard. Every key press moves the box off screen first. m_Activity must be set before any
 * key event, since only onSelectionChanged checks it for null.
 */
package com.melririx.rogue;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

public class OurEditTextBox extends EditText
{
	public RogueActivity m_Activity = null;

	public OurEditTextBox(Context context)
	{
		super(context);
	}

	public OurEditTextBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public OurEditTextBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent nativeMotionEvent)
	{
		// Returns without calling super, so touches never move the cursor or open the keyboard
		// through this view.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		int nInputType = getInputType();
		// The multi-line flag decides whether Enter ends input or inserts a newline.
		boolean bMultiLine = ((nInputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		// Enter on a single-line box sends the text, then the selection, then hides the keyboard;
		// multi-line boxes keep the newline.
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (!bMultiLine))
		{
			RogueActivity.Log_d("[OurEditTextBox.onKeyUp] KEYCODE_ENTER");
			m_Activity.OtherEvent("OnSofttext:" + getText().toString());
			m_Activity.OtherEvent("onSelectionChanged:" + m_Activity.m_EditTextBox.getSelectionStart() + "," + m_Activity.m_EditTextBox.getSelectionEnd());
			m_Activity.HideSoftKeyboard();
			return false;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		m_Activity.MoveEditTextObjectOffScreen();

		// The gamepad B button closes the keyboard and is consumed, so it never reaches the
		// EditText.
		if (keyCode == KeyEvent.KEYCODE_BUTTON_B)
		{
			m_Activity.HideSoftKeyboard();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd)
	{
		if(m_Activity!=null && !m_Activity.m_bIgnoreSelectionChanges)
		{
			m_Activity.OtherEvent("onSelectionChanged:" + selStart + "," + selEnd);
		}
	}
}
