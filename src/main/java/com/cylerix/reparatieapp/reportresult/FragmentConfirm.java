/*
 * Builds a confirmation screen for a report result from three sources: preference values (problem
 * names, address, work-order date), the report object in the static DATA_BRIDGE holder, and the
 * activity's static REPORT_STATE, which picks how the thank-you header and result message are
 * filled. The corporation and address texts are computed but their views are hidden. Each resume
 * refreshes the activity's header bar with a color resource id read from preferences, stores a
 * reload flag, and calls the host back on every resume after the first. onAttach must have stored
 * the host as a FragmentMenuable before onResume uses it.
 */
package com.cylerix.reparatieapp.reportresult;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerix.reparatieapp.ActivityReportResult;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObjectReport;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.views.SubHeaderView;
import com.cylerix.reparatieapp.views.Util;

public class FragmentConfirm extends Fragment implements View.OnClickListener {
	private View _view;
	private ModelObjectReport _reportResult;
	private FragmentMenuable _callback;
	/**
	 * Stays true until the first onResume, so that resume skips the callback to the host.
	 */
	private boolean _startUp = true;
	/**
	 * Parsed from a preference string in updateTexts and passed to getColor, so the stored value
	 * must be a decimal int naming an existing color resource.
	 */
	private int _colorResourceId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.layout_fragment_report_result_confirm,
			container,
			false);

		// Must already be set when the view is created, because getSupplierName or getMessageText
		// is called on it when no corporation is set and in each report state branch.
		_reportResult = DATA_BRIDGE.REPORT_RESULT_OBJECT;

		String problemName1 = PrefsUtil.getPrefValue(
			getActivity().getBaseContext(),
			getResources().getString(R.string.problem_name_0));
		String problemName2 = PrefsUtil.getPrefValue(
			getActivity().getBaseContext(),
			getResources().getString(R.string.problem_name_1));
		String problemName3 = PrefsUtil.getPrefValue(
			getActivity().getBaseContext(),
			getResources().getString(R.string.problem_name_2));
		String problemName4 = PrefsUtil.getPrefValue(
			getActivity().getBaseContext(),
			getResources().getString(R.string.problem_name_3));

		String streetName = PrefsUtil.getPrefValue(
			getActivity().getBaseContext(),
			getResources().getString(R.string.field_streetname));
		String houseNumber = PrefsUtil.getPrefValue(
			getActivity().getBaseContext(),
			getResources().getString(R.string.field_housenumber));
		String letter = PrefsUtil.getPrefValue(getActivity().getBaseContext(),
			getResources().getString(R.string.field_letter));
		String addition = PrefsUtil.getPrefValue(
			getActivity().getBaseContext(),
			getResources().getString(R.string.field_addition));
		// Joins the two postal code parts with a space, e.g. "1234" and "AB" give "1234 AB".
		String postalCode = PrefsUtil.getPrefValue(getActivity()
			.getBaseContext(),
			getResources().getString(R.string.field_postalcodenumbers))
			+ " "
			+ PrefsUtil.getPrefValue(getActivity().getBaseContext(),
				getResources().getString(R.string.field_postalcodeletters));
		String city = PrefsUtil.getPrefValue(getActivity().getBaseContext(),
			getResources().getString(R.string.field_city));

		String corporationName;
		// A corporation held in DATA_BRIDGE takes precedence; otherwise the report's supplier name
		// is used.
		if (DATA_BRIDGE.HOME_MO_CORPORATION == null) {
			corporationName = _reportResult.getSupplierName();
		} else {
			corporationName = DATA_BRIDGE.HOME_MO_CORPORATION.getName();
		}

		TextView corporationHeaderText = (TextView) _view
			.findViewById(R.id.text_header_1);
		corporationHeaderText.setVisibility(View.GONE);

		TextView corporationBodyText = (TextView) _view
			.findViewById(R.id.text_body_1);
		corporationBodyText.setText(corporationName);
		corporationBodyText.setVisibility(View.GONE);

		TextView addressHeaderText = (TextView) _view
			.findViewById(R.id.text_header_2);
		addressHeaderText.setVisibility(View.GONE);

		TextView addressBodyText = (TextView) _view
			.findViewById(R.id.text_body_2);
		// The letter and the addition each get a leading space only when not empty; e.g. street
		// "Kerkstraat", number "12", letter "" and addition "A" give "Kerkstraat 12 A", then a
		// line break, the postal code and the city.
		addressBodyText.setText(streetName
			+ " "
			+ houseNumber
			+ (("".equals(letter)) ? "" : " " + letter)
			+ (("".equals(addition)) ? "" : " " + addition) + "\n" + postalCode
			+ " " + city);
		addressBodyText.setVisibility(View.GONE);

		TextView problemText = (TextView) _view.findViewById(R.id.text_body_3);
		// Joins all four names with " - ", e.g. "A", "B", "C", "D" give "A - B - C - D".
		problemText.setText(problemName1 + " - " + problemName2 + " - "
			+ problemName3 + " - " + problemName4);

		TextView messageResultText = (TextView) _view
			.findViewById(R.id.text_body_4);
		TextView messageSubText = (TextView) _view
			.findViewById(R.id.text_body_5);
		messageSubText.setVisibility(View.GONE);

		// Each state fills text_body_4 its own way; any value other than the three REPORT_STATE_*
		// constants leaves the layout's text.
		if (ActivityReportResult.REPORT_STATE == ActivityReportResult.REPORT_STATE_PLAN) {
			TextView bedanktBodyText = (TextView) _view
				.findViewById(R.id.text_body_0);
			bedanktBodyText.setText(getActivity().getResources().getString(
				R.string.report_result_plan_header));

			String supplierName = "<b>"
				+ Util.getCappitalizedWords(_reportResult.getSupplierName())
				+ "</b>";
			String part0 = getResources().getString(
				R.string.report_result_plan_part0);
			String part1 = getResources().getString(
				R.string.report_result_plan_part1);

			String workOrderDesc = PrefsUtil.getPrefValue(getActivity()
				.getBaseContext(),
				getResources().getString(R.string.work_order_time_description));

			String day = PrefsUtil.getPrefValue(getActivity().getBaseContext(),
				getResources().getString(R.string.work_order_day));
			String month = PrefsUtil.getPrefValue(getActivity()
				.getBaseContext(),
				getResources().getString(R.string.work_order_month));
			String year = PrefsUtil.getPrefValue(getActivity().getBaseContext(),
				getResources().getString(R.string.work_order_year));

			// Month is stored as a 1-based number string, so "3" picks MONTHS[2]; a non-numeric
			// month throws NumberFormatException, and one outside the array's range throws
			// ArrayIndexOutOfBoundsException.
			String date = day + " "
				+ FragmentPlanDay.MONTHS[Integer.parseInt(month) - 1] + " " + year;

			// Lines separated by <br>: bold capitalized supplier, part0, the date, then part1
			// followed by the work-order time description.
			messageResultText.setText(Html.fromHtml(supplierName + "<br>"
				+ part0 + "<br>" + date + "<br>" + part1 + " " + workOrderDesc));
			messageSubText.setText(Html.fromHtml(_reportResult.getMessageText()));
			messageSubText.setVisibility(View.VISIBLE);
		}

		if (ActivityReportResult.REPORT_STATE == ActivityReportResult.REPORT_STATE_CALL) {
			TextView bedanktBodyText = (TextView) _view
				.findViewById(R.id.text_body_0);
			bedanktBodyText.setText(getActivity().getResources().getString(
				R.string.report_result_call_header));

			String supplierText = "<b>"
				+ Util.getCappitalizedWords(_reportResult.getSupplierName())
				+ "</b>";
			// The call body string is a format with one placeholder that receives the bold
			// supplier HTML.
			messageResultText.setText(Html.fromHtml(String.format(getActivity()
				.getResources().getString(R.string.report_result_call_body),
				supplierText)));
		}

		// The no-service state keeps the layout's header text and shows only the report's message
		// as HTML.
		if (ActivityReportResult.REPORT_STATE == ActivityReportResult.REPORT_STATE_NOSERVICE) {
			messageResultText.setText(Html.fromHtml(_reportResult.getMessageText()));
		}

		return _view;

	}

	@Override
	public void onResume() {
		super.onResume();

		updateTexts();

		// Writes the string "true" under the reload key on every resume, the first included.
		PrefsUtil.setPrefValue(getActivity().getBaseContext(),
			getResources().getString(R.string.reload_after_change), "true");

		// the first resume is skipped; later resumes notify the activity
		if (!_startUp) {
			_callback.onFragmentStart(ActivityReportResult.REPORT_CONFIRM);
		} else {
			_startUp = false;
		}
	}

	// make sure callback is available....
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement FragmentMenuable fails here, with a message naming
			// the activity, before onResume can use the callback.
			_callback = (FragmentMenuable) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ " must implement OnFragmentStart");
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends the tracking call with a fixed screen label on every start, not only the first.
		NetworkUtil.sendTracker(getActivity(),
			"com.cylerix.reparatieapp.ActivityReportResult:FragmentConfirm");
	}

	/**
	 * Changes views in the activity's layout, not the fragment's, so the activity must contain
	 * header_text, header_sub_text and sub_header_report_result, or setText is called on null.
	 */
	private void updateTexts() {
		Resources resources = getResources();

		String colorId = PrefsUtil.getPrefValue(getActivity().getBaseContext(),
			resources.getString(R.string.problem_color));

		// Throws NumberFormatException if the stored color preference is missing or not numeric.
		_colorResourceId = Integer.parseInt(colorId);

		TextView textHeaderView = (TextView) getActivity().findViewById(
			R.id.header_text);
		textHeaderView.setText(resources
			.getString(R.string.report_result_header_confirm));

		TextView textSubHeaderView = (TextView) getActivity().findViewById(
			R.id.header_sub_text);
		textSubHeaderView.setText(resources
			.getString(R.string.report_result_sub_header_confirm));

		SubHeaderView subHeaderView = (SubHeaderView) getActivity()
			.findViewById(R.id.sub_header_report_result);
		subHeaderView.setTextColor(resources.getColor(R.color.white));
		// The bar's background comes from the stored problem color, while its text is always
		// white.
		subHeaderView.setBackgroundColor(resources.getColor(_colorResourceId));
		subHeaderView.setText(resources
			.getString(R.string.report_result_bar_header_confirm));
	}

}
