package com.cylerix.reparatieapp.text;

import android.content.res.Resources;

import com.cylerix.reparatieapp.R;

/**
 * Each check returns "" when the field passes, otherwise a formatted message naming feedbackStr.
 * Callers test the result for emptiness.
 */
public class TextCheckUtil
{
	//---------------------------------------------------------------------------------------------------------------
	// PUBLIC STATIC METHODS
	
	public static String checkEmpty(Resources resources, String sourceStr, String feedbackStr)
	{
		//Check if sourceStr is empty
		String status = "";
		if (sourceStr.length() <= 0)
		{
			//String is empty; returns a notification that a field is necessary
			status = String.format(resources.getString(R.string.format_missing_field), feedbackStr);
		}
		return status;
	}
	
	public static String checkExactCount(Resources resources, String sourceStr, String feedbackStr, int exactCount)
	{
		//Checks if the amount of characters in sourceStr equals exactCount
		String status = "";
		// Both shorter and longer input produce the "incomplete" message.
		if (sourceStr.length() != exactCount)
		{
			//String isn't as long as required; returns a notification that a field must be completed
			status = String.format(resources.getString(R.string.format_incomplete_field), feedbackStr);
		}
		return status;
	}
}
