/*
 * Limits an edit field to four digits, a space and two letters as the user types, and adds the
 * space itself after the fourth digit. filter builds the text an edit would produce, then accepts
 * it (null), blocks it (empty string) or returns a replacement, using checkAllowedChars to test
 * each character against its slot in ALLOWED_CHARS.
 */
package com.cylerix.reparatieapp.text;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterPostalCode implements InputFilter
{		
	private static final int NUMBER = 0;
	private static final int LETTER = 1;
	private static final int SPACE = 2;
	private static final int[] ALLOWED_CHARS = new int[] {
		NUMBER, NUMBER, NUMBER, NUMBER, SPACE, LETTER, LETTER
	};
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{	
		String sourceTxt = source.toString();
		String destTxt = dest.toString();

		CharSequence result;
		
		if (end > start)
		{
			// Example: typing "4" after "123" returns "4 ", giving "1234 "; any single character
			// typed after "1234" becomes the space.
			String resultingTxt = destTxt.substring(0, dstart)
					+ source.subSequence(start, end)
					+ destTxt.substring(dend);
			
			if (resultingTxt.length() > ALLOWED_CHARS.length)
			{
				// Prevent entering more text than allowed
				result = "";
			}
			else if (resultingTxt.length() == 5 && dstart == 4 && sourceTxt.length() == 1)
			{
				// Replace the fifth character by a space
				result = " ";
			}
			else if (resultingTxt.length() == 4 && checkAllowedChars(resultingTxt) == null && dstart == 3 && sourceTxt.length() == 1)
			{
				// Append a space after the fourth digit
				result = sourceTxt + " ";
			}
			else
			{
				result = checkAllowedChars(resultingTxt);
			}
		}
		else
		{
			// A one-character deletion is accepted only at the end of the text; anywhere else the
			// removed character is returned, which puts it back. Longer selections are deleted.
			if (dend - dstart == 1)
			{
				if (dend == destTxt.length())
				{
					result = null;
				}
				else
				{
					result = destTxt.substring(dstart, dend);
				}
			}
			else
			{
				result = "";	
			}
		}
		
		return result;
	}
	
	private CharSequence checkAllowedChars(String source)
	{
		for (int i = 0; i < source.length(); i++)
		{
			char currentChar = source.charAt(i);
			switch (ALLOWED_CHARS[i])
			{
				case NUMBER:
					if (!Character.isDigit(currentChar))
					{
						return "";
					}
					break;
				case LETTER:
					if (!Character.isLetter(currentChar))
					{
						return "";
					}
					break;
				case SPACE:
					if (!Character.isSpaceChar(currentChar))
					{
						return "";
					}
					break;
			}
		}
		return null;
	}
}
