package com.cylerix.reparatieapp.report;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cylerix.reparatieapp.ActivityReport;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectProblem;
import com.cylerix.reparatieapp.model.ModelObjectProblems;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.views.HeaderView;
import com.cylerix.reparatieapp.views.MultiButtonView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows problem types as buttons, two per row, plus an emergency button visible only when the
 * corporation is a customer. Picking a type stores it in prefs and moves to page 1.
 */
public class FragmentLocation
	extends Fragment
	implements View.OnClickListener {

	/**
	 * Private variables.
	 */
	private int			COLOR_RESOURCE_IDS[];
	private	boolean 		_startUp		= true;
	private	boolean		_corporationIsCustomer;
	private	View 			_view;
	private	LinearLayout	_container;
	private	MultiButtonView	_buttonStartEmergency;
	private DialogLoadProgress _dialog;
	private FragmentMenuable		_callback;
	private ArrayList<MultiButtonView> _buttons;
	private ArrayList<ModelObjectProblem> _list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate XML.
		_view = inflater.inflate(R.layout.layout_fragment_report_location, container, false);

		// Set progress dialog.
		_dialog = new DialogLoadProgress(getActivity());

		// Set container.
		_container = (LinearLayout)_view.findViewById(R.id.report_location_container);

		// Set buttons.
		_buttons = new ArrayList<MultiButtonView>();

		// Store color resource ids.
		COLOR_RESOURCE_IDS = new int[6];
		// Colors are looked up by name, group0 to group5; getIdentifier returns 0 when a name does
		// not exist. Button i takes color i % 6, so a seventh type starts again at group0.
		for (int i=0; i<6; i++) {
			COLOR_RESOURCE_IDS[i] = getResources().getIdentifier("group" + i, "color", getActivity().getPackageName());
		}

		// Return view.
		return _view;
	}

	@Override
	public void onResume() {

		super.onResume();

		// Check prefs if corporation is customer.
		String corporationIsCustomerStr = PrefsUtil.getPrefValue(
			getActivity().getBaseContext(),
			getResources().getString(R.string.corporation_is_customer)
		);
		// An empty stored string overrides the boolean below, so a missing pref always hides the
		// emergency button.
		_corporationIsCustomer = PrefsUtil.getPrefBooleanValue(
			getActivity().getBaseContext(),
			getResources().getString(R.string.corporation_is_customer)
		);
		if (corporationIsCustomerStr.equals("")) {
			_corporationIsCustomer = false;
		}

		// Set header.
		HeaderView textHeaderView = (HeaderView)getActivity().findViewById(R.id.header_view);
		// The header view is looked up in the host activity and may be absent, so it is null
		// checked.
		if (textHeaderView != null) {
			textHeaderView.setText(getString(R.string.textview_header_report_location));
		}

		// Test availability of network connection.
		if (!NetworkUtil.isConnected(getActivity().getBaseContext())) {
			NetworkUtil.showNetworkError(getActivity(), "onError");
		} else {

			// Get report problems.
			if (_list == null) {
				loadData();
			} else {
				createPage();
			}
		}
		
		// Set navigation before page call.
		if (!_startUp) {
			// Later resumes report page 0; the first one only clears the flag.
			_callback.onFragmentStart(ActivityReport.REPORT_LOCATION);
		} else {
			_startUp = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// Set callback activity.
		try {
			_callback = (FragmentMenuable)activity;
		} catch (ClassCastException exception) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}

	@Override
	public void onClick(View view) {

		// Test for button pressed and set page.
		if (!view.equals(_buttonStartEmergency)) {

			// Find button pressed.
			int pressedButtonNum = -1;
			// Matches by reference. The invisible placeholder is never added to _buttons, so it
			// cannot be selected.
			for (int i=0; i<_buttons.size(); i++) {
				if (view == _buttons.get(i)) {
					// The index into _buttons also indexes _list, because createPage adds the
					// buttons in list order.
					pressedButtonNum = i;
					break;
				}
			}

			// Set page.
			if (pressedButtonNum != -1) {

				// Store pressed button to prefs.
				PrefsUtil.setPrefValue(getActivity().getBaseContext(),
					getResources().getString(R.string.problem_choice_num_0), Integer.toString(pressedButtonNum));

				// Store button info to prefs.
				PrefsUtil.setPrefValue(getActivity().getBaseContext(),
					getResources().getString(R.string.problem_type_id_0), _list.get(pressedButtonNum).getId());
				PrefsUtil.setPrefValue(getActivity().getBaseContext(),
					getResources().getString(R.string.problem_name_0), _list.get(pressedButtonNum).getName());
				// Stores the color resource id, not the color value, as a string.
				PrefsUtil.setPrefValue(getActivity().getBaseContext(),
					getResources().getString(R.string.problem_color), Integer.toString(COLOR_RESOURCE_IDS[pressedButtonNum % COLOR_RESOURCE_IDS.length]));

				// Set next callback.
				_callback.onFragmentIntent(ActivityReport.REPORT_AREA);
			}

		} else {

			// Set emergency callback.
			_callback.onFragmentIntent(ActivityReport.REPORT_EMERGENCY);
		}
	}

	/**
	 * Load problem types.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadData() {

		// Context and resources needed by data task.
		Resources resources = getActivity().getApplicationContext().getResources();
		// The base context is used only to read prefs for the request.
		Context context = getActivity().getBaseContext();

		// Start loading progress.
		if (!_dialog.isOnScreen()) {
			// Skips showing a second dialog if one is already on screen.
			_dialog.showDialog();
		}

		// Create parameters for json request.
		String[] keys = {"problemTypeSchemeId"};
		String[] values = {
			PrefsUtil.getPrefValue(context, getResources().getString(R.string.problem_type_scheme_id))
		};
		JSONObject jsonObject = Report.getRequest("DAGWS-005", keys, values);

		// Select requested callback method.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new DataTask(this, resources, jsonObject, "onProblemsResult")
				.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {"", "TASK_PROBLEM_TYPE_1", "POSTFIX_REPORT"}
			);
          
		} else {
			new DataTask(this, resources, jsonObject, "onProblemsResult")
				.execute(new String[] {"", "TASK_PROBLEM_TYPE_1", "POSTFIX_REPORT"});
		}
	}		

	/**
	 * Problem types result handler.
	 */
	public void onProblemsResult(ModelObject modelObject) {

		// Hide loading progress.
		_dialog.hideDialog();

		// Test result.
		if (modelObject == null) {
			NetworkUtil.showNetworkError(getActivity(), "onError");
		} else {

			// Attributes to be shown and added to prefs.
			ModelObjectProblems moProblems = (ModelObjectProblems)modelObject;
			// Cached here so that createPage can rebuild from it on resume without a new request.
			_list = moProblems.getList();

			// Refresh page.
			createPage();
		}
	}

	/**
	 * (Re)create page.
	 */
	private void createPage() {

		// Reset buttons to be able to set page on resume.
		_buttons = new ArrayList<MultiButtonView>();

		// Remove all views from container.
		_container.removeAllViews();

		// To hold views.
		boolean leftSideOfPage;
		// This row is replaced at index 0 before anything is added to it, so with an empty list
		// nothing is shown.
		LinearLayout layout = createLayout();
		ModelObjectProblem problem;
		MultiButtonView multiButton;
		LinearLayout.LayoutParams layoutParams;

		// Create button list.
		for (int i=0; i<_list.size(); i++) {
			
			// Decide which side of page it is.
			leftSideOfPage = (i % 2) == 0;

			// Create linear layout for posing two buttons next to each other.
			if (leftSideOfPage) {
				// A new row starts at every even index. Five problems give rows {0,1}, {2,3} and
				// {4}.
				layout = createLayout();
				_container.addView(layout);
			}

			// Create button with arrow, and layout params.
			problem = _list.get(i);
			multiButton = createButton(i, problem);
			layoutParams = createButtonLayoutParams(leftSideOfPage);

			// Set parameters, listener and add to layout.
			multiButton.setLayoutParams(layoutParams);
			multiButton.setOnClickListener(this);
			layout.addView(multiButton);
			_buttons.add(multiButton);
		}

		// If the amount of buttons is uneven, add a hidden button as placeholder.
		if ((_list.size() % 2) == 1) {
			// Fills the last row so the single button keeps half the width. With 5 problems it
			// reuses problem 4's image and takes color index 5.
			problem = _list.get(_list.size()-1);
			multiButton = createButton(_list.size(), problem);
			layoutParams = createButtonLayoutParams(false);
			multiButton.setLayoutParams(layoutParams);
			multiButton.setVisibility(View.INVISIBLE);
			layout.addView(multiButton);
		}

		// Set emergency button.
		_buttonStartEmergency = (MultiButtonView)_view.findViewById(R.id.button_start_emergency);
		// Visibility follows the customer flag read in onResume, so the button updates on every
		// rebuild.
		_buttonStartEmergency.setVisibility(_corporationIsCustomer ? View.VISIBLE : View.GONE);
		_buttonStartEmergency.setOnClickListener(this);
		_buttonStartEmergency.setArrowColor(getResources().getColor(R.color.red));
	}

	/**
	 * Create button layout.
	 * 
	 * @return LinearLayout
	 */
	private LinearLayout createLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		LinearLayout layout = new LinearLayout(getActivity().getBaseContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Bottom padding spaces the rows apart.
		layout.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.padding_multi_button));
		layout.setLayoutParams(params);

		return layout;
	}

	/**
	 * Create button.
	 * 
	 * @param orderNum Position of the button, selects its color.
	 * @param moProblem Problem shown on the button.
	 * @return MultiButtonView
	 */
	private MultiButtonView createButton(int orderNum, ModelObjectProblem moProblem) {

		// Create button.
		Resources resources = getResources();
		// The drawable is found by the problem's reference name; a missing name yields 0, and the
		// button then shows no image.
		int imageResourceId = resources.getIdentifier(
			moProblem.getReference(),
			"drawable",
			getActivity().getPackageName()
		);
		MultiButtonView multiButton = new MultiButtonView(
			getActivity().getBaseContext(), 
			null
		);
		multiButton.setButtonHeight(MultiButtonView.BUTTON_HEIGHT_SPECIAL);
		multiButton.setArrowColor(resources.getColor(COLOR_RESOURCE_IDS[orderNum % COLOR_RESOURCE_IDS.length]));
		multiButton.setBackgroundColor(resources.getColor(COLOR_RESOURCE_IDS[orderNum % COLOR_RESOURCE_IDS.length]));
		multiButton.setBackgroundImage(imageResourceId != 0 ? resources.getDrawable(imageResourceId) : null);
		multiButton.setText(moProblem.getLineBreakedName());
		multiButton.setTextColor(resources.getColor(R.color.white));
		multiButton.setTextSize(MultiButtonView.TEXT_SIZE_SMALL);

		return multiButton;
	}

	/**
	 * Create button layout parameters.
	 * 
	 * @param leftSideOfPage Flag
	 * @return LinearLayout.LayoutParams
	 */
	private LinearLayout.LayoutParams createButtonLayoutParams(boolean leftSideOfPage) {

		// Needed for padding values.
		Resources resources = getResources();

		// Create layout parameters.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		// Equal weights split each row evenly between its two buttons.
		params.weight = 1;
		// The gap between the buttons is padding_multi_button on the right button's left plus
		// padding_multi_button_half on the left button's right.
		params.leftMargin = (leftSideOfPage ? 0 : (int)resources.getDimension(R.dimen.padding_multi_button));
		params.rightMargin = (leftSideOfPage ? (int)resources.getDimension(R.dimen.padding_multi_button_half) : 0);

		return params;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Screen name sent with each start of this fragment.
		NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityReport:FragmentLocation");
	}
}
