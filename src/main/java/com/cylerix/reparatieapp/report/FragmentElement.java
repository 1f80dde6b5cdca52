package com.cylerix.reparatieapp.report;

import android.annotation.TargetApi;
import android.app.Activity;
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
 * Second selection step of a report: loads the problem types under the type chosen in the first
 * step, shows them two per row, and stores the tapped choice as level 2.
 */
public class FragmentElement extends Fragment implements View.OnClickListener {

	private DialogLoadProgress			_dialog;
	private FragmentMenuable			_callback;
	private View						_view;
	private boolean						_startUp = true;
	private int							_problemTypeId;
	private int							_lastProblemTypeId = -1;
	private String          			_problemName;
	private int          				_colorResourceId;
	private ArrayList<ModelObjectProblem> 	_list;
	private LinearLayout				_container;
	private ArrayList<MultiButtonView> _buttons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.layout_fragment_report_element, container, false);
		// Create dialog
		_dialog = new DialogLoadProgress(getActivity());
		// Get button container
		_container = (LinearLayout) _view.findViewById(R.id.report_element_container);
		// Create array list
		_buttons = new ArrayList<MultiButtonView>();
		// Return view
        return _view;
    }

	/**
	 * Reads the level 1 type id and name and the color pref written earlier. parseInt throws if
	 * the type id or color is missing or not a number. The color pref holds a color resource id.
	 * Data is fetched when nothing is cached or the type id changed; otherwise the page is rebuilt
	 * from the cached list. The first resume is not reported to the callback; later ones report
	 * step 2.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Get problem type
		_problemTypeId = Integer.parseInt(PrefsUtil.getPrefValue(
			getActivity().getBaseContext(), 
			getResources().getString(R.string.problem_type_id_1))
		);
		// Get problem name
		_problemName = PrefsUtil.getPrefValue(
			getActivity().getBaseContext(), 
			getResources().getString(R.string.problem_name_1)		
		);
		// Get color
		_colorResourceId = Integer.parseInt(
			PrefsUtil.getPrefValue(
				getActivity().getBaseContext(), 
				getResources().getString(R.string.problem_color)		
			)
		);
		// Set header title
		HeaderView textHeaderView = (HeaderView) getActivity().findViewById(R.id.header_view);
		if (textHeaderView != null) textHeaderView.setText(_problemName);
		// If no connection
		if (!NetworkUtil.isConnected(getActivity().getBaseContext())) {
			// Show error
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		// If connection was established
		else {
			// If no data
			if (_list == null) {
				// Load data
				loadData();
			}
			// If problem type changed
			else if (_problemTypeId != _lastProblemTypeId) {
				// Load data
				loadData();
			}
			// If not
			else {
				// Create page 
				createPage();
			}
		}
		// If this fragment has been started by user
		if (!_startUp) _callback.onFragmentStart(ActivityReport.REPORT_ELEMENT);
		// If just started on app
		else _startUp = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Try main callback
		try {
			// Store callback
			_callback = (FragmentMenuable) activity;
		} 
		// Fail
		catch (ClassCastException e) {
			// The host activity must implement FragmentMenuable.
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}

	@Override
	public void onClick(View view) {
		// Loop through buttons
		int pressedButtonNum = -1;
		// The matched index equals the position in _list, because createPage adds buttons in list
		// order. The invisible filler is never in _buttons, so it cannot match.
		for (int i = 0; i < _buttons.size(); i++) {
			// Compare references
			if (view == _buttons.get(i)) {
				pressedButtonNum = i;
				break;
			}
		}
		// If valid button was selected
		if (pressedButtonNum != -1) {
			// Set to prefs
			PrefsUtil.setPrefValue(
				getActivity().getBaseContext(), 
				getResources().getString(R.string.problem_choice_num_2), 
				Integer.toString(pressedButtonNum)
			);
			// All three values are stored before switching, so the next step can read them when it
			// resumes.
			PrefsUtil.setPrefValue(
				getActivity().getBaseContext(), 
				getResources().getString(R.string.problem_type_id_2), 
				_list.get(pressedButtonNum).getId()
			);
			PrefsUtil.setPrefValue(
				getActivity().getBaseContext(), 
				getResources().getString(R.string.problem_name_2), 
				_list.get(pressedButtonNum).getName()
			);
			// Go to next fragment
			_callback.onFragmentIntent(ActivityReport.REPORT_DEFECT);
		}
	}

	/**
	 * From API 11, execute() runs tasks one at a time, so the thread pool is used there. TargetApi
	 * allows executeOnExecutor below the minimum SDK.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadData() {
		// Get resources
		Resources resources = getActivity().getApplicationContext().getResources();
		// Show loading dialog
		_dialog.showDialog();
		// Create JSON object
		String[] keys = { "parentProblemTypeId" };
		String[] values = { Integer.toString(_problemTypeId) };
		// Recorded before the request starts; the initial -1 forces a load on the first resume,
		// and a failed request sets it back to -1.
		_lastProblemTypeId = _problemTypeId;
		JSONObject jsonObject = Report.getRequest(
       		"DAGWS-006",
       		keys,
       		values
      	);
		// Fork task
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) new DataTask(this, resources, jsonObject, "onProblemsResult").executeOnExecutor(
    		AsyncTask.THREAD_POOL_EXECUTOR,
    		new String[] {
            "",
            "TASK_PROBLEM_TYPE_3",
            "POSTFIX_REPORT"
        });
		else new DataTask(this, resources, jsonObject, "onProblemsResult").execute(
    		new String[] {
            "",
            "TASK_PROBLEM_TYPE_3",
            "POSTFIX_REPORT"
        });
	}

	public void onProblemsResult(ModelObject modelObject) {
		// Hidden on both success and failure.
		_dialog.hideDialog();
		// If no data
		if (modelObject == null) {
			// Forget the requested type, so a later resume loads it again instead of showing the
			// list of the previous type
			_lastProblemTypeId = -1;
			// Show network error dialog
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		// If data is good
		else {
			ModelObjectProblems moProblems = (ModelObjectProblems) modelObject;
			// Store entire element
			_list = moProblems.getList();
			// Create page
			createPage();
		}
	}

	private void createPage() {
		// Create array list
		_buttons = new ArrayList<MultiButtonView>();
		// Clear layout
		_container.removeAllViews();
		// Replaced at index 0. It is only left over when the list is empty, and then it is never
		// added.
		LinearLayout layout = createLayout();
		// Create buttons, two per row
		for (int i = 0; i < _list.size(); i++) {
			// Even indexes open a new row and take the left slot; 5 items give rows of 2, 2 and 1.
			boolean isLeftSide = ((((i % 2) == 0)) ? true : false);
			// Start a new row
			if (isLeftSide) {
				layout = createLayout();
				_container.addView(layout);
			}
			MultiButtonView multiButton = createButton(i, _list.get(i));
			LinearLayout.LayoutParams params = createButtonLayoutParams(isLeftSide);
			multiButton.setLayoutParams(params);
			multiButton.setOnClickListener(this);
			layout.addView(multiButton);
			_buttons.add(multiButton);
		}

		// Create invisible button
		if ((_list.size() % 2) == 1) {
			// Create invisible button
			MultiButtonView multiButton = createButton(_list.size(), _list.get(_list.size() - 1));
			// A lone last button gets an invisible twin with the same weight, so it keeps half the
			// row width. The twin has no click listener.
			LinearLayout.LayoutParams params = createButtonLayoutParams(false);
			multiButton.setLayoutParams(params);
			multiButton.setVisibility(View.INVISIBLE);
			layout.addView(multiButton);
		}
	}

	private LinearLayout createLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);
		LinearLayout layout = new LinearLayout(getActivity().getBaseContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Bottom padding spaces the rows apart.
		layout.setPadding(
			0, 
			0, 
			0, 
			(int) getResources().getDimension(R.dimen.padding_multi_button)
		);
		layout.setLayoutParams(params);
		return layout;
	}

	private MultiButtonView createButton(int orderNum, ModelObjectProblem moProblem) {
		// Get resources
		Resources resources = getResources();
		// Find image by reference name
		int resourceId = resources.getIdentifier(
			moProblem.getReference(), 
			"drawable", 
			getActivity().getPackageName()
		);
		MultiButtonView multiButton = new MultiButtonView(getActivity().getBaseContext(), null);
		multiButton.setButtonHeight(MultiButtonView.BUTTON_HEIGHT_SPECIAL);
		multiButton.setArrowColor(resources.getColor(_colorResourceId));
		multiButton.setBackgroundColor(resources.getColor(_colorResourceId));
		// getIdentifier returns 0 when no drawable matches the reference; the button then shows no
		// image.
		multiButton.setBackgroundImage(resourceId != 0 ? resources.getDrawable(resourceId) : null);
		multiButton.setText(moProblem.getLineBreakedName());
		multiButton.setTextColor(resources.getColor(R.color.white));
		multiButton.setTextSize(MultiButtonView.TEXT_SIZE_SMALL);
		return multiButton;
	}
	
	private LinearLayout.LayoutParams createButtonLayoutParams(boolean onLeftSide) {
		// Get resources
		Resources resources = getResources();
		// Set layout params
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);
		params.weight = 1.0f;
		// Left button keeps a half gap on its right; right button a full gap on its left.
		params.leftMargin = ((onLeftSide) ? 0 : (int) resources.getDimension(R.dimen.padding_multi_button));
		params.rightMargin = ((onLeftSide) ? (int) resources.getDimension(R.dimen.padding_multi_button_half) : 0);	
		return params;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set tracker
		NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityReport:FragmentElement");
	}
}
