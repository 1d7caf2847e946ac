/*
 * Checks the soft keyboard path between the launcher's edit box and the engine. ShowSoftKeyboard
 * focuses the box and shows the keyboard, edits go out as OtherEvent lines, and Enter or hiding
 * sends the finished text. show clears the log after opening, so each check sees only the events
 * its own edits cause. The instrumentation is put in touch mode before the activity is built.
 */
package com.melririx.rogue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.melririx.solitaire_iv.HardwoodSolitaireIV;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest
{
	HardwoodSolitaireIV a;

	@Before
	public void start()
	{
		// The player's touches keep the screen in touch mode
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		a = Robolectric.buildActivity(HardwoodSolitaireIV.class).setup().get();
	}

	void show(String sText, int nInputType)
	{
		a.ShowSoftKeyboard(sText, nInputType);
		ShadowLog.clear();
	}

	boolean keyboardShown()
	{
		// Reads the input method manager's shadow to see whether the keyboard is showing.
		return shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	@Test
	public void typedTextReachesTheEngineWithTheSelection()
	{
		a.ShowSoftKeyboard("abc", InputType.TYPE_CLASS_TEXT);
		// Showing the keyboard sends no OtherEvent by itself.
		assertTrue(Device.Engine("OtherEvent").isEmpty());
		assertTrue(a.m_EditTextBox.hasFocus());
		assertTrue(keyboardShown());
		ShadowLog.clear();
		a.m_EditTextBox.getText().append("d");
		// Appending "d" first sends the whole text, then the caret at 4,4, the length of "abcd".
		assertEquals(Arrays.asList("OtherEvent(OnSofttextUpdate:abcd)", "OtherEvent(onSelectionChanged:4,4)"), Device.Engine("OtherEvent").subList(0, 2));
	}

	@Test
	public void enterOnASingleLineBoxSendsTheTextAndHidesTheKeyboard()
	{
		show("abc", InputType.TYPE_CLASS_TEXT);
		a.m_EditTextBox.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// On a single-line box, Enter sends the whole text, hides the keyboard and drops focus.
		assertEquals("OtherEvent(OnSofttext:abc)", Device.Engine("OtherEvent").get(0));
		assertFalse(keyboardShown());
		assertFalse(a.m_EditTextBox.hasFocus());

		show("ab", InputType.TYPE_CLASS_TEXT);
		a.m_EditTextBox.getText().append("\n");
		// A newline appended to a single-line box also sends the text, keeping the newline in it.
		assertEquals("OtherEvent(OnSofttext:ab\n)", Device.Engine("OtherEvent").get(0));

		show("ab", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		a.m_EditTextBox.getText().append("\n");
		a.m_EditTextBox.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// On a multi-line box the newline is only an update, Enter submits nothing, and focus
		// stays on the box.
		assertEquals("OtherEvent(OnSofttextUpdate:ab\n)", Device.Engine("OtherEvent").get(0));
		assertTrue(Device.Engine("OtherEvent(OnSofttext:").isEmpty());
		assertTrue(a.m_EditTextBox.hasFocus());
	}

	@Test
	public void losingFocusSendsTextSelectionAndLostFocus()
	{
		show("hello", InputType.TYPE_CLASS_TEXT);
		a.m_EditTextBox.setSelection(1, 3);
		ShadowLog.clear();
		a.HideSoftKeyboard();
		List<String> events = Device.Engine("OtherEvent");
		// Hiding sends the text, then the selection 1,3, then the loss of focus, in that order.
		assertEquals(Arrays.asList("OtherEvent(OnSofttext:hello)", "OtherEvent(onSelectionChanged:1,3)", "OtherEvent(OnSofttextLostFocus)"), events);
		assertFalse(a.m_bOurEditTextBoxHasFocus);
	}
}
