/*
 * Runs the defect step of a repair report: the user picks a defect subtype from a spinner, may
 * attach a photo from the gallery or camera, types remarks and sends. onResume reads the parent
 * problem type, name and colour from PrefsUtil, styles the headers and fills the spinner through
 * loadData, onProblemsResult and setSpinnerItems. Sending runs a strict chain of asynchronous
 * DataTask requests, each handed the name of the method that receives its result: report, contact,
 * person, optional image upload, report update, report fetch. Each step reads its inputs from
 * PrefsUtil, where earlier steps stored them, and any null result stops the chain with a network
 * error. The _selectingImage and _previewingImage flags keep a return from the picker or preview
 * from reloading the spinner.
 */
package com.cylerix.reparatieapp.report;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerix.reparatieapp.ActivityPreviewImage;
import com.cylerix.reparatieapp.ActivityReport;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectCustom;
import com.cylerix.reparatieapp.model.ModelObjectProblem;
import com.cylerix.reparatieapp.model.ModelObjectProblems;
import com.cylerix.reparatieapp.model.ModelObjectReport;
import com.cylerix.reparatieapp.model.ModelObjectReports;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.views.HeaderView;
import com.cylerix.reparatieapp.views.MultiButtonView;
import com.cylerix.reparatieapp.views.SubHeaderView;
import com.cylerix.reparatieapp.views.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class FragmentDefect extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Request code for the chooser started in selectImage; onActivityResult handles only results
	 * with this code.
	 */
	private static final int SELECT_PICTURE = 1;
	/**
	 * Authority used twice: to build the camera output uri in selectImage, and in onActivityResult
	 * to recognise an answer carrying that same uri.
	 */
	private static final String FILE_PROVIDER = "com.cylerix.reparatieapp.fileprovider";
	
	private final static int RESULT_OK = Activity.RESULT_OK;
	private final static int RESULT_CANCELLED = Activity.RESULT_CANCELED;
	
	/**
	 * Subtypes of the current problem type, or null until the first successful load. Spinner
	 * position p shows _list index p - 1, because position 0 holds the placeholder.
	 */
	private ArrayList<ModelObjectProblem> _list;
	
	private EditText _editTextReportRemarks;
	/**
	 * Label shown in place of the invisible spinner. Clicking it opens the spinner, and
	 * onItemSelected and setSpinnerItems keep its text in step with the selection.
	 */
	private TextView _selectionSpinner;
	private TextView _photoText;
	/**
	 * Remarks counter, rewritten by the text watcher on every change.
	 */
	private TextView _textReportMaxChars;
	
	/**
	 * Whole photo area; a click always opens the image chooser, whatever the photo state.
	 */
	private RelativeLayout _photoContainer;
	
	/**
	 * The left and right photo buttons change meaning with _photoIsAdded: view or add on the left,
	 * remove or add on the right.
	 */
	private ImageView _photoLeft;
	private ImageView _photoRight;
	
	private MultiButtonView _sendReportButton;
	
	/**
	 * The real selection holder; its position drives validation in onClick and the stored choice
	 * in onItemSelected.
	 */
	private Spinner _defectSpinner;
	
	private View _view;
	
	/**
	 * One progress dialog shared by every request. Each step shows it only if it is not already
	 * up, so it stays visible across the whole send chain until a failure or onGetReportResult
	 * hides it.
	 */
	private DialogLoadProgress _dialog;
	
	/**
	 * Host activity, set in onAttach; onResume and onGetReportResult call it.
	 */
	private FragmentMenuable _callback;
	
	/**
	 * The first onResume only clears this flag; every later full resume notifies the host with
	 * onFragmentStart(REPORT_DEFECT).
	 */
	private boolean _startUp = true;
	
	/**
	 * Type id of the list last requested, or -1 when none is loaded or the last load failed.
	 * onResume compares it with _problemTypeId to decide whether to reload.
	 */
	private int _lastProblemTypeId = -1;
	private int _problemTypeId;
	private int _colorResourceId;
	
	private String _problemName;
	/**
	 * Local path of the chosen photo. It is set only after the path and extension checks in
	 * onActivityResult pass, and it is read by previewImage and uploadImage.
	 */
	private String _selectedUrl = "";
	
	/**
	 * Set just before the chooser or preview activity starts. The onResume that follows the return
	 * sees them, clears them and skips the reload, so the chosen defect and photo survive.
	 */
	private boolean _selectingImage = false;
	private boolean _previewingImage = false;
	/**
	 * True once a photo passed the checks. Cleared by removeImage; uploadImage sends an image only
	 * while it is set.
	 */
	private boolean _photoIsAdded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		_view = inflater.inflate(R.layout.layout_fragment_report_defect, container, false);
		
		_dialog = new DialogLoadProgress(getActivity());
		
		_defectSpinner = (Spinner)_view.findViewById(R.id.spinner_defect);
		_selectionSpinner = (TextView)_view.findViewById(R.id.textview_spinner_selection);
		
		_photoContainer = (RelativeLayout)_view.findViewById(R.id.photo_layout);
		_photoLeft = (ImageView)_view.findViewById(R.id.photo_left_image);
		_photoRight = (ImageView)_view.findViewById(R.id.photo_right_image);
		_photoText = (TextView)_view.findViewById(R.id.photo_text);
		
		_editTextReportRemarks = (EditText)_view.findViewById(R.id.edittext_report_remarks);
		_textReportMaxChars = (TextView)_view.findViewById(R.id.text_report_maxchars);
		
		_sendReportButton = (MultiButtonView)_view.findViewById(R.id.button_send_report);
		
		_selectionSpinner.setOnClickListener(this);
		
		_photoContainer.setOnClickListener(this);
		_photoLeft.setOnClickListener(this);
		_photoRight.setOnClickListener(this);
		
		_sendReportButton.setOnClickListener(this);
		
		// The spinner stays in the layout so that performClick can open its dropdown, but the text
		// label is what the user sees.
		_defectSpinner.setVisibility(View.INVISIBLE);
		
		setTextWatcher();
		
		return _view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// A full resume reloads everything; a resume right after the picker or preview only clears
		// the flags.
		if(!_selectingImage && !_previewingImage)
		{
			// The type id and colour prefs must hold decimal integers here, or Integer.parseInt
			// throws NumberFormatException and the resume fails.
			_problemTypeId = Integer.parseInt(PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_type_id_2)));
			
			_problemName = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_name_2));
			
			// The colour is kept in prefs as the text form of a colour resource id, which getColor
			// resolves below.
			_colorResourceId = Integer.parseInt(PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_color)));
			
			HeaderView textHeaderView = (HeaderView)getActivity().findViewById(R.id.header_view);
			if(textHeaderView != null)
			{
				textHeaderView.setText(getResources().getString(R.string.textview_sub_header_defect));
			}
			SubHeaderView subHeader = (SubHeaderView)_view.findViewById(R.id.sub_header_report_defect);
			if(subHeader != null)
			{
				subHeader.setBackgroundColor(getResources().getColor(_colorResourceId));
				subHeader.setText(_problemName);
			}
			
			// The same button as in onCreateView, looked up again before the colour is applied.
			_sendReportButton = (MultiButtonView)_view.findViewById(R.id.button_send_report);
			if(_sendReportButton != null)
			{
				_sendReportButton.setBackgroundColor(getResources().getColor(_colorResourceId));
				_sendReportButton.setArrowColor(getResources().getColor(_colorResourceId));
			}
			
			// Without a connection only the error is shown; the spinner keeps whatever adapter it
			// had, or none on a first visit.
			if(!NetworkUtil.isConnected(getActivity().getBaseContext()))
			{
				NetworkUtil.showNetworkError(getActivity(), "onError");
			}
			else
			{
				// A missing list or a changed parent type triggers a server load. Otherwise the
				// cached list is rebound, which resets the spinner to the placeholder.
				if(_list == null)
				{
					loadData();
				}
				else
				{
					if(_problemTypeId != _lastProblemTypeId)
					{
						loadData();
					}
					else
					{
						setSpinnerItems();
					}
				}
			}
			
			if(!_startUp)
			{
				_callback.onFragmentStart(ActivityReport.REPORT_DEFECT);
			}
			else
			{
				_startUp = false;
			}
		}
		else
		{
			_selectingImage = false;
			_previewingImage = false;
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
		{
			// The host must implement FragmentMenuable. A failed cast is rethrown with the
			// activity named, so the error shows at attach time rather than at the first callback.
			_callback = (FragmentMenuable)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}
	
	@Override
	public void onClick(View view)
	{
		if(view == _selectionSpinner)
		{
			// Forwards the label click to the hidden spinner, which opens its dropdown.
			_defectSpinner.performClick();
		}
		else if(view == _photoContainer)
		{
			doPhotoContainerClick();
		}
		else if(view == _photoLeft)
		{
			doPhotoLeftClick();
		}
		else if(view == _photoRight)
		{
			doPhotoRightClick();
		}
		else if(view == _sendReportButton)
		{
			// Position 0 is the "choose defect" placeholder and -1 an empty spinner (no list
			// loaded), so nothing is sent until a real defect is picked.
			if(_defectSpinner.getSelectedItemPosition() <= 0)
			{
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.choose_defect_notification), Toast.LENGTH_LONG).show();
			}
			else
			{
				String reportRemarks = _editTextReportRemarks.getText().toString();
				// Text equal to the hint string counts as no remarks and is stored as empty.
				// updateReportData later sends this stored value as the description.
				if(!reportRemarks.equals(getResources().getString(R.string.hint_report_remarks)))
				{
					PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.report_remarks), reportRemarks);
				}
				else
				{
					PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.report_remarks), "");
				}
				
				// Starts the send chain; the remarks and subtype must already be in prefs, because
				// later steps read them from there.
				sendReportData();
			}
		}
	}
	
	/**
	 * Both branches pick an image: with a photo present this replaces it, otherwise it adds one.
	 */
	private void doPhotoContainerClick()
	{
		if(_photoIsAdded)
		{
			// Change photo
			selectImage();
		}
		else
		{
			selectImage();
		}
	}
	
	/**
	 * Right button: removes the photo after confirmation when one is set, otherwise opens the
	 * chooser.
	 */
	private void doPhotoRightClick()
	{
		if(_photoIsAdded)
		{
			// Remove photo
			removeImage();
		}
		else
		{
			// Add photo
			selectImage();
		}
	}
	
	/**
	 * Left button: opens the preview when a photo is set, otherwise opens the chooser.
	 */
	private void doPhotoLeftClick()
	{
		if(_photoIsAdded)
		{
			// View photo
			previewImage();
		}
		else
		{
			// Add photo
			selectImage();
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 is the placeholder, so nothing is stored and the label is reset.
		if(position == 0)
		{
			_selectionSpinner.setText(getResources().getString(R.string.choose_defect));
		}
		else
		{
			// A real choice is stored under the _3 keys as its list index, id and name. For
			// example, position 3 stores index "2" and the id and name of _list.get(2);
			// updateReportData later sends the stored id.
			PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_choice_num_3), Integer.toString(position - 1));
			PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_type_id_3), _list.get(position - 1).getId());
			PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_name_3), _list.get(position - 1).getName());
			
			_selectionSpinner.setText(_list.get(position - 1).getName());
		}
	}
	
	@Override
    public void onNothingSelected(AdapterView<?> parent)
	{
		
	}
	
	/**
	 * Asks the server for the subtypes of _problemTypeId; the answer arrives in onProblemsResult.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadData()
	{
        Resources resources = getActivity().getBaseContext().getResources();
        
        if(!_dialog.isOnScreen())
        {
        	_dialog.showDialog();
        }
        
        String keys[] = { "parentProblemTypeId" };
        String values[] = { Integer.toString(_problemTypeId) };
        
        // Recorded before the request is sent, so the same type id is not requested again on a
        // later resume; a failed request sets it back to -1.
        _lastProblemTypeId = _problemTypeId;
        
        JSONObject result = Report.getRequest("DAGWS-006", keys, values);
        
        // From Honeycomb on, plain execute runs AsyncTasks one after another, so the thread pool
        // executor is named explicitly; older releases only offer execute. Every request in this
        // class uses this same branch.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
	        new DataTask(this, resources, result, "onProblemsResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "", "TASK_PROBLEM_TYPE_4", "POSTFIX_REPORT" });
        }
        else
        {
        	new DataTask(this, resources, result, "onProblemsResult").execute(new String[] { "", "TASK_PROBLEM_TYPE_4", "POSTFIX_REPORT" });
        }
    }
	
	/**
	 * Receives the subtype list; a null result shows the network error and forgets the requested
	 * type id, so the next resume loads the list again instead of showing the old one.
	 */
	public void onProblemsResult(ModelObject modelObject)
	{
		// Hidden on both outcomes, because this request is not part of the send chain.
		_dialog.hideDialog();
		
		if(modelObject == null)
		{
			_lastProblemTypeId = -1;
			
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		else
		{
			// A successful answer to this request is expected to be a ModelObjectProblems; its
			// list replaces the cached one and the spinner is rebuilt from it.
			ModelObjectProblems moProblems = (ModelObjectProblems)modelObject;
			
			_list = moProblems.getList();
			
			setSpinnerItems();
		}
	}
	
	/**
	 * First link of the send chain: creates a Request object in the report category folder.
	 * onReportResult continues the chain.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendReportData()
	{
        Resources resources = getActivity().getBaseContext().getResources();
        
        if(!_dialog.isOnScreen())
        {
        	_dialog.showDialog();
        }
        
        String keys[] = { "categoryFolderId", "objectName" };
        String values[] = { resources.getString(R.string.CATEGORY_FOLDER_ID_REPORT), "Request" };
        
        JSONObject result = Report.getRequest("Request", keys, values);
        
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
	        // The folder id also goes to the task as its fourth argument.
	        new DataTask(this, resources, result, "onReportResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "", "TASK_CREATE_REPORT", "POSTFIX_CREATE_REPORT", values[0] });
        }
        else
        {
        	new DataTask(this, resources, result, "onReportResult").execute(new String[] { "", "TASK_CREATE_REPORT", "POSTFIX_CREATE_REPORT", values[0] });
        }
    }
	
	/**
	 * Success stores the returned custom string as request_id, which uploadImage, updateReportData
	 * and getReportData read, and then moves on to the contact update.
	 */
	public void onReportResult(ModelObject modelObject)
	{
		if(modelObject == null)
		{
			_dialog.hideDialog();
			
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		else
		{
			ModelObjectCustom moCustom = (ModelObjectCustom)modelObject;
			
			String requestId = moCustom.getCustom();
			
			PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.request_id), requestId);
			
			updateContactData();
		}
	}
	
	/**
	 * Second link: puts the stored contact id, email and phone to the Contact object;
	 * onContactResult continues.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateContactData()
	{
        Resources resources = getActivity().getApplicationContext().getResources();
        Context context = getActivity().getBaseContext();
        
        if(!_dialog.isOnScreen())
        {
        	_dialog.showDialog();
        }
        
        String keys[] = { "id", "email", "phone" };
        String values[] = { PrefsUtil.getPrefValue(context, resources.getString(R.string.contact_id)),
							PrefsUtil.getPrefValue(context, resources.getString(R.string.field_email)),
							PrefsUtil.getPrefValue(context, resources.getString(R.string.field_phone)) };
        
        JSONObject result = Report.getPutRequest("Contact", keys, values);
        
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
	        new DataTask(this, resources, result, "onContactResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "", "TASK_UPDATE_CONTACT", "POSTFIX_UPDATE" });
        }
        else
        {
        	new DataTask(this, resources, result, "onContactResult").execute(new String[] { "", "TASK_UPDATE_CONTACT", "POSTFIX_UPDATE" });
        }
    }
	
	/**
	 * Success moves on to the person update; failure hides the dialog and stops.
	 */
	public void onContactResult(ModelObject modelObject)
	{
		if(modelObject == null)
		{
			_dialog.hideDialog();
			
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		else
		{
			sendPersonData();
		}
	}
	
	/**
	 * Third link: puts the stored person fields to the Person object; onPersonResult continues
	 * with the image step.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendPersonData()
	{
        Resources resources = getActivity().getApplicationContext().getResources();
        Context context = getActivity().getBaseContext();
        
        if(!_dialog.isOnScreen())
        {
        	_dialog.showDialog();
        }
        
        String genderCode = PrefsUtil.getPrefValue(context, getResources().getString(R.string.field_gender));
        
        String keys[] = { "id", "firstName", "lastName", "prefix", "genderCode", "encDateBirthDate" };
        String values[] = { PrefsUtil.getPrefValue(context, resources.getString(R.string.person_id)),
        					PrefsUtil.getPrefValue(context, resources.getString(R.string.field_firstname)),
        					PrefsUtil.getPrefValue(context, resources.getString(R.string.field_lastname)),
        					PrefsUtil.getPrefValue(context, resources.getString(R.string.field_prefix)),
        					genderCode,
        					PrefsUtil.getPrefValue(context, resources.getString(R.string.field_birthdate)) };
        
        JSONObject result = Report.getPutRequest("Person", keys, values);
        
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
	        new DataTask(this, resources, result, "onPersonResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "", "TASK_UPDATE_PERSON", "POSTFIX_UPDATE" });
        }
        else
        {
        	new DataTask(this, resources, result, "onPersonResult").execute(new String[] { "", "TASK_UPDATE_PERSON", "POSTFIX_UPDATE" });
        }
    }
	
	/**
	 * Success moves on to uploadImage, which either uploads the photo or goes straight to the
	 * report update.
	 */
	public void onPersonResult(ModelObject modelObject)
	{
		if(modelObject == null)
		{
			_dialog.hideDialog();
			
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		else
		{
			uploadImage();
		}
	}
	
	/**
	 * Fills in the created Request with the property id, the subtype id stored by onItemSelected
	 * and the remarks stored by onClick, all taken from prefs.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateReportData()
	{
        Resources resources = getActivity().getApplicationContext().getResources();
        Context context = getActivity().getBaseContext();
        
        if(!_dialog.isOnScreen())
        {
        	_dialog.showDialog();
        }
        
        String keys[] = { "id", "instanceId", "problemTypeId", "description" };
        String values[] = { PrefsUtil.getPrefValue(context, getResources().getString(R.string.request_id)),
        		PrefsUtil.getPrefValue(context, getResources().getString(R.string.property_id)),
        		PrefsUtil.getPrefValue(context, getResources().getString(R.string.problem_type_id_3)), 
        		PrefsUtil.getPrefValue(context, getResources().getString(R.string.report_remarks)) };
        
        JSONObject result = Report.getPutRequest("Request", keys, values);
        
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
	        new DataTask(this, resources, result, "onUpdateReportResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "", "TASK_UPDATE_REPORT", "POSTFIX_UPDATE" });
        }
        else
        {
        	new DataTask(this, resources, result, "onUpdateReportResult").execute(new String[] { "", "TASK_UPDATE_REPORT", "POSTFIX_UPDATE" });
        }
    }
	
	/**
	 * Failure hides the dialog and shows the error; success depends on the returned custom value
	 * checked below.
	 */
	public void onUpdateReportResult(ModelObject modelObject)
	{
		if(modelObject == null)
		{
			_dialog.hideDialog();
			
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		else
		{
			ModelObjectCustom moCustom = (ModelObjectCustom)modelObject;
			
			// Only a result of "none" continues to the report fetch; any other value ends the
			// chain here with the error.
			if(moCustom.getCustom().equals("none"))
			{
				getReportData();
			}
			else
			{
				_dialog.hideDialog();
				
				NetworkUtil.showNetworkError(getActivity(), "onError");
			}
		}
	}
	
	/**
	 * Final fetch of the report by the stored request id; onGetReportResult handles the answer.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getReportData()
	{
        Resources resources = getActivity().getApplicationContext().getResources();
        Context context = getActivity().getBaseContext();
        
        if(!_dialog.isOnScreen())
        {
        	_dialog.showDialog();
        }
        
        String keys[] = { "requestId" };
        String values[] = { PrefsUtil.getPrefValue(context, getResources().getString(R.string.request_id)) };
        
        JSONObject result = Report.getRequest("DAGWS-007", keys, values);
        
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
	        new DataTask(this, resources, result, "onGetReportResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "", "TASK_GET_REPORT", "POSTFIX_REPORT" });
        }
        else
        {
        	new DataTask(this, resources, result, "onGetReportResult").execute(new String[] { "", "TASK_GET_REPORT", "POSTFIX_REPORT" });
        }
    }
	
	public void onGetReportResult(ModelObject modelObject)
	{
		// Hidden first, since this is the last link of the chain on every outcome.
		_dialog.hideDialog();
		
		if(modelObject == null)
		{
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		else
		{
			ModelObjectReports moReports = (ModelObjectReports)modelObject;

			ArrayList<ModelObjectReport> list = moReports.getList();
			
			// An empty list ends the chain with the dialog hidden and no navigation or message.
			if(list.size() > 0)
			{
				// The first report is published through DATA_BRIDGE's static fields, read-only
				// because edit mode is false, and its supplier id and name are kept in prefs.
				DATA_BRIDGE.REPORT_RESULT_OBJECT = list.get(0);
				DATA_BRIDGE.REPORT_EDIT_MODE = false;
				
				PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.supplier_id), DATA_BRIDGE.REPORT_RESULT_OBJECT.getSupplier());
				PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.supplier_name), DATA_BRIDGE.REPORT_RESULT_OBJECT.getSupplierName());
				
				// Tells the host that the report is done, using -1 rather than a fragment
				// constant.
				_callback.onFragmentStart(-1);
			}
		}
	}
	
	/**
	 * Rebinds the spinner from _list with the placeholder first. For example, two subtypes give
	 * three items: placeholder, first name, second name.
	 */
	private void setSpinnerItems()
	{
		ArrayList<String> items = new ArrayList<String>();
		
		items.add(getResources().getString(R.string.choose_defect));
		
		for(int i = 0; i < _list.size(); i++)
		{
			items.add(_list.get(i).getName());
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.spinner_defect_item, items);
		
		adapter.setDropDownViewResource(R.layout.spinner_defect_dropdown_item);
		
		// Replacing the adapter and selecting 0 discards any earlier choice; the listener is
		// attached only after the reset.
		_defectSpinner.setAdapter(adapter);
		_defectSpinner.setSelection(0);
		
		_selectionSpinner.setText(getResources().getString(R.string.choose_defect));
		
		_defectSpinner.setOnItemSelectedListener(this);
	}
	
	/**
	 * Opens a chooser for any image source; the answer comes back to onActivityResult under
	 * SELECT_PICTURE.
	 */
	private void selectImage()
	{
		// Set before leaving, so the resume after the chooser keeps the current state.
		_selectingImage = true;
		
		// SD Card and camera
		
		Intent galleryIntent = new Intent();
		
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Select or take a new Picture");
		
		// The camera writes through the file provider into the app's pictures folder on the
		// external storage; onActivityResult then takes that file as the photo. Where that
		// folder can't be had, or lies outside the provider's root, the chooser offers the
		// gallery alone.
		try
		{
			Uri tempUri = FileProvider.getUriForFile(getActivity(), FILE_PROVIDER, cameraFile());
			
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT , tempUri);
			
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
		}
		catch(IllegalArgumentException e)
		{
		}
		
		startActivityForResult(chooserIntent, SELECT_PICTURE);
	}
	
	/**
	 * Asks for confirmation. Yes clears the flag and resets the buttons; _selectedUrl keeps its
	 * old value, but previewImage and uploadImage check _photoIsAdded before using it.
	 */
	private void removeImage()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		        switch (which)
		        {
		        	case DialogInterface.BUTTON_POSITIVE:
		        		
		        		_photoIsAdded = false;
		        		
		        		setPhotoState(false);
		        		
		        		break;
	
		        	case DialogInterface.BUTTON_NEGATIVE:
		        		
		        		break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(getResources().getString(R.string.dialog_remove_image)).setPositiveButton(getResources().getString(R.string.dialog_yes), dialogClickListener).setNegativeButton(getResources().getString(R.string.dialog_no), dialogClickListener).show();
	}
	
	/**
	 * Opens the full-screen preview of the chosen photo, passing its path under DATA_FILENAME_KEY.
	 */
	private void previewImage()
	{
		if(_photoIsAdded && _selectedUrl != "")
		{
			// Set so that the resume after the preview closes does not reload the spinner.
			_previewingImage = true;
			
			Intent intent = new Intent(getActivity(), ActivityPreviewImage.class);
		    
			intent.putExtra("DATA_FILENAME_KEY", _selectedUrl);
			
			startActivity(intent);
		}
	}
	
	/** The file in the app's pictures folder on the external storage that the camera writes to. */
	private File cameraFile()
	{
		return new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), Util.TEMP_FILE_PATH);
	}
	
	/**
	 * Only swaps drawables and the caption; click behaviour follows _photoIsAdded. Callers set the
	 * flag and this state together.
	 */
	private void setPhotoState(boolean state)
	{
		if(state)
		{
			_photoLeft.setImageResource(R.drawable.btn_report_photo_view);
			_photoText.setText(getResources().getString(R.string.report_photo_edit));
			_photoRight.setImageResource(R.drawable.btn_report_photo_remove_normal);
		}
		else
		{
			_photoLeft.setImageResource(R.drawable.btn_report_photo_add);
			_photoText.setText(getResources().getString(R.string.report_photo_add));
			_photoRight.setImageResource(R.drawable.btn_report_photo_remove_disabled);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == SELECT_PICTURE)
		{
			if(resultCode == RESULT_OK)
            {
            	// The camera answers without a uri, or with the one selectImage handed it; the photo
            	// is then the file behind that uri.
            	if(data == null || data.getData() == null || FILE_PROVIDER.equals(data.getData().getAuthority()))
            	{
            		// Replaces the answer with a file uri for the camera's output file, so both
            		// sources go through the same path checks below.
            		data = new Intent().setData(Uri.fromFile(cameraFile()));
            	}
            	
            	if(data != null)
                {
                	if(data.getData() != null)
                    {
                    	Uri uri = data.getData();
                    	String newUrl = "";
                    	
                    	String strUri = uri.toString();
                    	
                    	if(strUri.length() >= 8 && strUri.substring(0, 8).toLowerCase(new Locale("nl")).equals("file:///") == true)
                    	{
                    		newUrl = Uri.parse(strUri.substring(7)).toString();
                    	}
                    	
                        if(newUrl.equals(""))
                        {
                        	// Any other uri is asked for its MediaStore DATA column, and the first
                        	// row gives the file path. No row or no cursor leaves the path empty.
                        	String[] filePath = { MediaStore.Images.Media.DATA };
                            Cursor cursor = getActivity().getContentResolver().query(uri, filePath, null, null, null);
                            if(cursor != null)
                            {
                                if(cursor.getCount() > 0)
                                {
                                    cursor.moveToFirst();
                                    newUrl = cursor.getString(0);
                                }
                                else
                                {
                                    Log.println(Log.ERROR, "FragmentDefect", "onActivityResult, result data error, getCount <= 0");
                                    
                                    Util.showSimpleDialog(getActivity(), getActivity().getResources().getString(R.string.invalid_url));
                                }
                                
                                cursor.close();
                            }
                            else
                            {
                                Log.println(Log.ERROR, "FragmentDefect", "onActivityResult, result data error, == null");
                                
                                Util.showSimpleDialog(getActivity(), getActivity().getResources().getString(R.string.invalid_url));
                            }
                        }
                        
                        if(newUrl.equals(""))
                        {
                        	Log.println(Log.ERROR, "FragmentDefect", "onActivityResult, _selectedUrl is empty");
                            
                            Util.showSimpleDialog(getActivity(), getActivity().getResources().getString(R.string.invalid_url));
                        }
                        else
                        {
                        	// The path must pass both checks; otherwise the old photo, if any,
                        	// stays in place and an invalid url message is shown.
                        	if(!pathAllowed(newUrl))
                        	{
                        		Util.showSimpleDialog(getActivity(), getActivity().getResources().getString(R.string.invalid_url));
                        	}
                        	else if(!extensionAllowed(newUrl))
                        	{
                        		Util.showSimpleDialog(getActivity(), getActivity().getResources().getString(R.string.invalid_url));
                        	}
                        	else
                        	{
                        		_selectedUrl = newUrl;
                        		
                        		_photoIsAdded = true;
                        		
                        		setPhotoState(true);
                        	}
                        }
                    }
                }
                else
                {
                    Log.println(Log.ERROR, "FragmentDefect", "onActivityResult, result data error");
                }
            }
            else if(resultCode == RESULT_CANCELLED)
            {
                
            }
            else
            {
            	Log.println(Log.ERROR, "FragmentDefect", "onActivityResult, result undefined error");
            }
        }
	}
	
	/**
	 * Compares only the last three characters with jpg or png, or the last four with jpeg,
	 * ignoring case. For example, "/storage/a/IMG.JPEG" passes on the four-character check.
	 */
	private boolean extensionAllowed(String url)
	{
		boolean allowed = false;
		
		String extension = url.substring(url.length() - 3).toLowerCase(new Locale("nl"));
		
		if(extension.equals("jpg") || extension.equals("png") || url.substring(url.length() - 4).toLowerCase(new Locale("nl")).equals("jpeg"))
		{
			allowed = true;
		}
		
		return allowed;
	}
	
	// Only paths on /mnt or /storage are accepted
	private boolean pathAllowed(String url)
	{
		boolean allowed = false;
		
		// A file uri is first cut to its path, so plain paths and file uris are tested the same
		// way.
		if(url.length() >= 8 && url.substring(0, 8).toLowerCase(new Locale("nl")).equals("file:///") == true)
    	{
    		url = url.substring(7);
    	}
		
		if(url.length() >= 4 && url.substring(0, 4).toLowerCase(new Locale("nl")).equals("/mnt") == true)
    	{
    		allowed = true;
    	}
    	if(url.length() >= 8 && url.substring(0, 8).toLowerCase(new Locale("nl")).equals("/storage") == true)
    	{
    		allowed = true;
    	}
    	
    	return allowed;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void uploadImage()
	{
		// The app-private file with the temp name, passed to the upload task as its fourth
		// argument.
		File tempFile = getActivity().getBaseContext().getFileStreamPath(Util.TEMP_FILE_PATH);
		String tempUrl = tempFile.getAbsolutePath();
		
		if(_photoIsAdded)
		{
			// Resize selected url and save image to internal storage...
			
			boolean success = Util.saveImageToInternalStorage(getActivity().getApplicationContext(), _selectedUrl, DisplayMetrics.DENSITY_DEFAULT);
			
			// If saving the resized copy fails, the upload is skipped and the report is still
			// updated without a photo.
			if(success)
			{
		        Resources resources = getActivity().getApplicationContext().getResources();
		        
		        if(!_dialog.isOnScreen())
		        {
		        	_dialog.showDialog();
		        }
				
				// The id stored by onReportResult selects which Request the image is attached to.
				String requestId = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.request_id));
				
				JSONObject result = Report.getUploadRequest("Request", requestId);
				
		        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		        {
			        new DataTask(this, resources, result, "onUploadImageResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { requestId, "TASK_UPLOAD_IMAGE", "POSTFIX_UPLOAD_IMAGE", tempUrl });
		        }
		        else
		        {
		        	new DataTask(this, resources, result, "onUploadImageResult").execute(new String[] { requestId, "TASK_UPLOAD_IMAGE", "POSTFIX_UPLOAD_IMAGE", tempUrl });
		        }
			}
			else
			{
				updateReportData();
			}
		}
		else
		{
			// Without a photo the chain goes straight to the report update.
			updateReportData();
		}
	}
	
	public void onUploadImageResult(ModelObject modelObject)
	{
		// A failed upload hides the dialog, shows the error and ends the chain, so the Request
		// update and report fetch do not run.
		if(modelObject == null)
		{
			_dialog.hideDialog();
			
			NetworkUtil.showNetworkError(getActivity(), "onError");
		}
		else
		{
			updateReportData();
		}
	}
	
	/**
	 * Keeps the counter under the remarks field in step with its text.
	 */
	private void setTextWatcher()
	{
		_editTextReportRemarks.addTextChangedListener(new TextWatcher()
	    {
			@Override
	        public void afterTextChanged(Editable s) {}
			
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        {
	        	String reportRemarks = _editTextReportRemarks.getText().toString();
				// Real text shows its length, for example 25 characters gives "25/140 " plus the
				// suffix string. Empty text or text equal to the hint shows the default label.
				if(!reportRemarks.equals(getResources().getString(R.string.hint_report_remarks)) && !reportRemarks.equals(""))
				{
					_textReportMaxChars.setText(reportRemarks.length() + "/140 " + getResources().getString(R.string.textview_report_maxchars_chars));
				}
				else
				{
					_textReportMaxChars.setText(getResources().getString(R.string.textview_report_maxchars));
				}
	        }
	    });
	}
	
	/**
	 * Runs on every start, including returns from the chooser and preview that onResume skips, so
	 * the tracker fires each time.
	 */
	@Override
    public void onStart()
    {
        super.onStart();
        
        // send tracking info ...
        
        NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityReport:FragmentDefect");
    }
}
