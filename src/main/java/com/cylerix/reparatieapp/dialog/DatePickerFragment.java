package com.cylerix.reparatieapp.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cylerix.reparatieapp.model.ModelObject;

import java.util.Calendar;

/**
 * Shows the platform's date picker and writes the picked date into the linked text view as
 * day-month-year, joined by ModelObject.DATE_DELIMETER.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private TextView _textView;

	public void linkTextView(TextView textView) {
		_textView = textView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar calendar = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The picker's month counts from 0.
		_textView.setText(day + ModelObject.DATE_DELIMETER + (month + 1) + ModelObject.DATE_DELIMETER + year);
	}
}
