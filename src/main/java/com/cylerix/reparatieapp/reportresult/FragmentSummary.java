/*
 * Shows the summary step of the report result flow. onCreateView reads the report from
 * DATA_BRIDGE.REPORT_RESULT_OBJECT and the address, problem names and colour from preferences,
 * then picks the message and visible blocks from ActivityReportResult.REPORT_STATE. The plan and
 * call buttons appear only when the report allows them. Plan hands control back to the host
 * through FragmentMenuable.onFragmentIntent, while calling opens the dialer from here. onResume
 * uses _userHasBeenCalling to turn a return from the dialer into the REPORT_CONFIRM step;
 * otherwise it refreshes the activity's header texts. onAttach must run first so _callback is set
 * before any resume or click.
 */
package com.cylerix.reparatieapp.reportresult;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import com.cylerix.reparatieapp.views.MultiButtonView;
import com.cylerix.reparatieapp.views.SubHeaderView;
import com.cylerix.reparatieapp.views.Util;

public class FragmentSummary extends Fragment implements View.OnClickListener{
	
	/**
	 * Colour resource id parsed from the problem_color preference; it colours both buttons and the
	 * activity's sub-header.
	 */
	private int _colorResourceId;
	private View _view;
	private ModelObjectReport _reportResult;
	private FragmentMenuable _callback; 
	private MultiButtonView _buttonStartPlanDay, _buttonStartCallSupplier;
	private TextView _messageResultText;
	/**
	 * _userHasBeenCalling marks that the dialer was opened from here. _startUp lets the first
	 * onResume after creation skip onFragmentStart(REPORT_SUMMARY).
	 */
	private boolean _userHasBeenCalling = false, _startUp = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		_view = inflater.inflate(R.layout.layout_fragment_report_result_summary, container, false);
		
		// Taken from the static bridge, so the previous screen must have set it before this view
		// is created; onClick later reads the phone number from it.
		_reportResult = DATA_BRIDGE.REPORT_RESULT_OBJECT;
		// The preference holds the resource id as a decimal string, the form ActivityStatusDetail
		// writes with Integer.toString; a value that is not a decimal integer makes parseInt
		// throw.
		_colorResourceId = Integer.parseInt(PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_color)));
		
		String problemName1 = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_name_0));
		String problemName2 = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_name_1));
		String problemName3 = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_name_2));
		String problemName4 = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_name_3));
		
		String streetName = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.field_streetname));
		String houseNumber = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.field_housenumber));
		String letter = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.field_letter));
		String addition = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.field_addition));
		String postalCode = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.field_postalcodenumbers));
		// Digits and letters are joined by one space, e.g. "1234" and "AB" give "1234 AB".
		postalCode += " " + PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.field_postalcodeletters));
		
		String city = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.field_city));
		
		String corporationName;
		// Falls back to the report's supplier name when no home corporation is set.
		if(DATA_BRIDGE.HOME_MO_CORPORATION == null){
			corporationName = _reportResult.getSupplierName();
		} else {
			corporationName = DATA_BRIDGE.HOME_MO_CORPORATION.getName();
		}
		
		TextView corporationHeaderText = (TextView)_view.findViewById(R.id.text_header_1);
		TextView corporationBodyText = (TextView)_view.findViewById(R.id.text_body_1);
		corporationBodyText.setText(corporationName);
		
		TextView addressHeaderText = (TextView)_view.findViewById(R.id.text_header_2);
		TextView addressBodyText = (TextView)_view.findViewById(R.id.text_body_2);
		// Letter and addition get a leading space only when non-empty, e.g. street "Main", number
		// "12", letter "a", empty addition, postal "1234 AB", city "Town" give "Main 12 a" then a
		// new line and "1234 AB Town".
		addressBodyText.setText(streetName + " " + houseNumber + ("".equals(letter) ? "" : " " + letter) + ("".equals(addition) ? "" : " " + addition) + "\n" + postalCode + " " + city);
		
		TextView problemText = (TextView)_view.findViewById(R.id.text_body_3);
		// All four names are joined with " - " even when some are empty.
		problemText.setText(problemName1 + " - " + problemName2 + " - " + problemName3 + " - "+ problemName4);
		
		TextView headerResultText = (TextView)_view.findViewById(R.id.text_header_4);
		headerResultText.setVisibility(_reportResult.canCallSupplier() ? View.VISIBLE : View.GONE);
		
		_messageResultText = (TextView)_view.findViewById(R.id.text_body_4);
		// The plan state shows the plan summary with the supplier name in bold. The call state
		// shows a tappable phone message. Any other state shows only the message and hides the
		// corporation and address blocks.
		if(ActivityReportResult.REPORT_STATE == ActivityReportResult.REPORT_STATE_PLAN){
			// The capitalised supplier name is wrapped in bold tags, passed as the format argument
			// of report_result_plan_summary, and Html.fromHtml renders the bold.
			String supplierText = "<b>" + Util.getCappitalizedWords(_reportResult.getSupplierName()) + "</b>";
			_messageResultText.setText(Html.fromHtml(String.format(getActivity().getResources().getString(R.string.report_result_plan_summary), supplierText)));
			// Clearing the listener keeps the message from dialing in this state.
			_messageResultText.setOnClickListener(null);
		} else if(ActivityReportResult.REPORT_STATE == ActivityReportResult.REPORT_STATE_CALL){
			_messageResultText.setText(Html.fromHtml(_reportResult.getUnderlinedPhoneMessageText()));
			// In the call state a tap on the message reaches the _messageResultText branch of
			// onClick and opens the dialer.
			_messageResultText.setOnClickListener(this);
		} else {
			_messageResultText.setText(Html.fromHtml(_reportResult.getMessageText()));
			_messageResultText.setOnClickListener(null);
			corporationHeaderText.setVisibility(View.GONE);
			corporationBodyText.setVisibility(View.GONE);
			addressHeaderText.setVisibility(View.GONE);
			addressBodyText.setVisibility(View.GONE);
		}
		
		_buttonStartPlanDay = (MultiButtonView)_view.findViewById(R.id.button_start_plan_day);
		_buttonStartPlanDay.setBackgroundColor(getResources().getColor(_colorResourceId));
		_buttonStartPlanDay.setArrowColor(getResources().getColor(_colorResourceId));
		_buttonStartPlanDay.setVisibility(_reportResult.canPlanWorkOrder() ? View.VISIBLE : View.GONE);
		// The listener follows the same check as the visibility, so a hidden button never routes
		// to onClick.
		_buttonStartPlanDay.setOnClickListener(_reportResult.canPlanWorkOrder() ? this : null);
		
		_buttonStartCallSupplier = (MultiButtonView)_view.findViewById(R.id.button_start_call_supplier);
		_buttonStartCallSupplier.setBackgroundColor(getResources().getColor(_colorResourceId));
		_buttonStartCallSupplier.setArrowColor(getResources().getColor(_colorResourceId));
		_buttonStartCallSupplier.setVisibility(_reportResult.canCallSupplier() ? View.VISIBLE : View.GONE);
		_buttonStartCallSupplier.setOnClickListener(_reportResult.canCallSupplier() ? this : null);
		
		return _view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Returning from the dialer consumes the flag once and asks the host for the confirm step,
		// skipping the header refresh.
		if(_userHasBeenCalling){
			_userHasBeenCalling = false;
			_callback.onFragmentIntent(ActivityReportResult.REPORT_CONFIRM);
		} else {
			updateTexts();
			if(!_startUp){
				_callback.onFragmentStart(ActivityReportResult.REPORT_SUMMARY);
			} else {
				_startUp = false;
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
        try {
            // The host activity must implement FragmentMenuable; otherwise the cast fails and is
            // rethrown with the activity named in the message.
            _callback = (FragmentMenuable)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
        }
	}

	@Override
	public void onClick(View view) {
		
		// Views are matched by identity against the references stored in onCreateView.
		if(view == _buttonStartPlanDay){
			_callback.onFragmentIntent(ActivityReportResult.REPORT_PLAN_DAY);
		} else if (view == _buttonStartCallSupplier){
			// Set before leaving for the dialer so the next onResume takes the REPORT_CONFIRM
			// branch.
			_userHasBeenCalling = true;
			
			// ACTION_DIAL opens the dialer with the number after "tel:" filled in, without placing
			// the call.
			String phoneUri = "tel:" + _reportResult.getPhoneNumber();
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData( Uri.parse( phoneUri ));
			startActivity(intent);
		}else if (view == _messageResultText){
			// Same dial path as the call button, reached by tapping the underlined phone message.
			_userHasBeenCalling = true;
			
			String phoneUri = "tel:" + _reportResult.getPhoneNumber();
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData( Uri.parse( phoneUri ));
			startActivity(intent);
		}
	}
	
	/**
	 * Writes into views in the host activity's layout, so it needs the fragment attached and those
	 * ids present; onResume calls it so the shared header shows the summary texts whenever this
	 * fragment comes back.
	 */
	private void updateTexts(){
		
		Resources resource = getResources();
		
		TextView textHeaderView = (TextView)getActivity().findViewById(R.id.header_text);
		textHeaderView.setText(resource.getString(R.string.report_result_header_summary));
		
		TextView textSubHeaderView = (TextView)getActivity().findViewById(R.id.header_sub_text);
		textSubHeaderView.setText(resource.getString(R.string.report_result_sub_header_summary));
				
		SubHeaderView subHeader = (SubHeaderView)getActivity().findViewById(R.id.sub_header_report_result);
		subHeader.setTextColor(resource.getColor(R.color.white));
		// Uses the same problem colour as the buttons.
		subHeader.setBackgroundColor(resource.getColor(_colorResourceId));
		subHeader.setText(resource.getString(R.string.report_result_bar_header_summary));
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Sends a tracking hit under a fixed name that combines the activity and this fragment, on
        // every start.
        NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityReportResult:FragmentSummary");
    }
}
