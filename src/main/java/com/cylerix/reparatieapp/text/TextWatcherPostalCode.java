/*
 * Cleans up a postal-code field after each edit. It trims a seven-character text that lacks a
 * space at index 4, deletes every character that doesn't fit its slot in ALLOWED_CHARS, and
 * inserts the missing space into a six-character result. Each change to the Editable makes Android
 * call afterTextChanged again for the new text.
 */
package com.cylerix.reparatieapp.text;

import android.text.Editable;
import android.text.TextWatcher;

public class TextWatcherPostalCode implements TextWatcher
{		
	private static final int NUMBER = 0;
	private static final int LETTER = 1;
	/**
	 * Index 4 also accepts a letter, so a code typed without a space survives the loop until the
	 * space is inserted below.
	 */
	private static final int SPACE_OR_LETTER = 2;
	private static final int[] ALLOWED_CHARS = new int[] {
		NUMBER, NUMBER, NUMBER, NUMBER, SPACE_OR_LETTER, LETTER, LETTER
	};
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}
	
	@Override
	public void afterTextChanged(Editable editableStr)
	{
		String str = editableStr.toString();
		int charCount = str.length();
		
		if (charCount == ALLOWED_CHARS.length)
		{
			if (!Character.isSpaceChar(str.charAt(4)))
			{
				// Remove the last character when a full length text has no space at the fifth position
				editableStr.delete(charCount - 1, charCount);
				str = editableStr.toString();
				charCount = str.length();
			}
		}
		
		for (int i = 0; i < str.length(); i++)
		{
			char currentChar = str.charAt(i);
			switch (ALLOWED_CHARS[i])
			{
				case NUMBER:
					if (!Character.isDigit(currentChar))
					{
						editableStr.delete(i, i + 1);
						str = editableStr.toString();
						// Stepping back rechecks the character that slid into the deleted
						// position.
						i--;
					}
					break;
				case LETTER:
					if (!Character.isLetter(currentChar))
					{
						editableStr.delete(i, i + 1);
						str = editableStr.toString();
						i--;
					}
					break;
				case SPACE_OR_LETTER:
					if (!Character.isSpaceChar(currentChar) && !Character.isLetter(currentChar))
					{
						editableStr.delete(i, i + 1);
						str = editableStr.toString();
						i--;
					}
					break;
			}
		}
		
		// Example: "1234AB" becomes "1234 AB".
		if (str.length() == 6 && !Character.isSpaceChar(str.charAt(4)))
		{
			editableStr.insert(4, " ");
		}
	}
}
