/*
 * Drives the building step of a registration flow: the user types a postal code and house number,
 * the fragment asks a backend report for matching buildings, and then it resolves the corporation
 * for that building. An int _state field records the current step, and onResume, onClick and
 * processData branch on it. Picking from a list happens in ActivityListSelect, and the choice
 * comes back through static DATA_BRIDGE fields when this fragment resumes. Each backend call runs
 * in a DataTask that is given this fragment and a string equal to the name of one of its public
 * result methods. Results are stored as temp_ preferences, which saveSessionData later copies to
 * their lasting keys.
 */
package com.cylerix.reparatieapp.registration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerix.reparatieapp.ActivityListSelect;
import com.cylerix.reparatieapp.ActivityRegistration;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectBuilding;
import com.cylerix.reparatieapp.model.ModelObjectBuildings;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.model.ModelObjectCorporations;
import com.cylerix.reparatieapp.model.ModelObjectCustom;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.text.TextCheckUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every network request is asynchronous, so the fragment's progress is split between a request
 * method and a public result method that picks up where it left off. Any shared progress, such as
 * the typed fields, the stored temp_ preferences and _state, must therefore stay valid between the
 * two calls.
 */
public class FragmentRegistrationBuilding extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach from the hosting activity. Used to report that this step started or finished
     * (onFragmentStart) and to move on to the user step (onFragmentIntent).
     */
    private FragmentMenuable _callback;
    
    private View _view;

    /**
     * The first three fields (postal code numbers, postal code letters, house number) form the
     * "top" group that the user fills in to search. The remaining four form the "bottom" group,
     * which is either filled from a found building or typed in by hand.
     */
    private EditText _editTextPostalCodeNumbers;
    private EditText _editTextPostalCodeLetters;
    private EditText _editTextHouseNumber;
    private EditText _editTextLetter;
    private EditText _editTextAddition;
    private EditText _editTextStreetname;
    private EditText _editTextCity;
    /**
     * Indexes 0 to 6 line up with FIELD_IDS, so _fields[i] is saved and restored under the
     * preference key FIELD_IDS[i]. The order also sets the forward focus chain built in
     * onCreateView.
     */
    private EditText[] _fields;
    
    private Button _buttonRetry;
    private Button _buttonNext;
    private TextView _corporationTextView;
    private TextView _corporationResultTextView;
    
    /**
     * Preference keys read from string resources in onCreateView. The array stays null until then,
     * so the session methods that loop over it only work after the view exists.
     */
    private String[] FIELD_IDS;
    
    /**
     * Steps of the flow held in _state. INIT is used before the first resume. START is the top
     * input. SELECT_BUILDING and SELECT_CORPORATION mean a list screen is open. GET_CORPORATION
     * means a corporation request is running. ENTER_BUILDING is manual bottom input. DONE means
     * the address is accepted.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_START = 1;
    private static final int STATE_SELECT_BUILDING = 2;
    private static final int STATE_SELECT_CORPORATION = 3;
    private static final int STATE_GET_CORPORATION = 4;
    private static final int STATE_ENTER_BUILDING = 5;
    private static final int STATE_DONE = 6;

    /**
     * Starts at STATE_INIT so that only the first onResume loads the saved session fields and
     * clears the temp_ ids.
     */
    private int _state = STATE_INIT;
    
    /**
     * Set to true when a building from the customer list was chosen (updateBuildingData). Set to
     * false when the user goes the manual corporation route (getCorporationsData). sendData uses
     * it to decide between finishing at once and running the address and property chain.
     */
    private boolean _corporationCooperates = false;
    
    /**
     * One progress dialog is shared by every request. Each request method shows it only when
     * isOnScreen is false, so chained requests keep the same dialog up until a result method hides
     * it.
     */
    private DialogLoadProgress _dialog;
    
    private ViewGroup _containerBottom;
    
    private AlphaAnimation _alphaInAnimationButtonRetry;
    private AlphaAnimation _alphaOutAnimationButtonRetry;
    /**
     * Tracks the last state passed to setButtonState, so the fade animation only runs when the
     * enabled state actually changes.
     */
    private boolean _buttonRetryIsOn = false;
    
    private AlphaAnimation _alphaInAnimationButtonNext;
    private AlphaAnimation _alphaOutAnimationButtonNext;
    private boolean _buttonNextIsOn = false;
    
    private AlphaAnimation _alphaInAnimationBottom;
    private AlphaAnimation _alphaOutAnimationBottom;
    /**
     * Starts true, so the first setBottomVisible(false) from onResume fades the bottom container
     * out to DISABLED_ALPHA.
     */
    private boolean _bottomIsOn = true;
     
    /**
     * Alpha that disabled buttons and the bottom container fade down to. Fade-ins start from this
     * value too, so a hidden part is dimmed to 30 percent rather than fully transparent.
     */
    private static final float DISABLED_ALPHA = 0.3f;
    /**
     * Durations are given in milliseconds to AlphaAnimation.setDuration: a fade-in takes 1.2 s and
     * a fade-out takes 0.6 s.
     */
    private static final int TIME_FADE_IN = 1200;
    private static final int TIME_FADE_OUT = 600;
    
    /*
     * -----------------------------
     * ON CREATE VIEW
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _view = inflater.inflate(R.layout.layout_fragment_registration_building, container, false);

        _editTextPostalCodeNumbers = (EditText) _view.findViewById(R.id.edittext_postalcodenumbers);
        _editTextPostalCodeLetters = (EditText) _view.findViewById(R.id.edittext_postalcodeletters);
        _editTextHouseNumber = (EditText) _view.findViewById(R.id.edittext_housenumber);
        _editTextLetter = (EditText) _view.findViewById(R.id.edittext_letter);
        _editTextAddition = (EditText) _view.findViewById(R.id.edittext_addition);
        _editTextStreetname = (EditText) _view.findViewById(R.id.edittext_streetname);
        _editTextCity = (EditText) _view.findViewById(R.id.edittext_city);
        
        // The array must be filled before the focus loop below, which reads the neighbour field's
        // id through it.
        _fields = new EditText[7];
        _fields[0] = _editTextPostalCodeNumbers;
        _fields[1] = _editTextPostalCodeLetters;
        _fields[2] = _editTextHouseNumber;
        _fields[3] = _editTextLetter;
        _fields[4] = _editTextAddition;
        _fields[5] = _editTextStreetname;
        _fields[6] = _editTextCity;
        
        Resources resources = getResources();
        
        // Each key comes from a string resource, so the stored session values depend on those
        // resource texts staying the same.
        FIELD_IDS = new String[7];
        FIELD_IDS[0] = resources.getString(R.string.field_postalcodenumbers);
        FIELD_IDS[1] = resources.getString(R.string.field_postalcodeletters);
        FIELD_IDS[2] = resources.getString(R.string.field_housenumber);
        FIELD_IDS[3] = resources.getString(R.string.field_letter);
        FIELD_IDS[4] = resources.getString(R.string.field_addition);
        FIELD_IDS[5] = resources.getString(R.string.field_streetname);
        FIELD_IDS[6] = resources.getString(R.string.field_city);
        
        // A single listener instance, built with the activity and the text onSendBuildingClicked,
        // is shared by all seven fields.
        EditorActionListenerRegistration actionListener = new EditorActionListenerRegistration(getActivity(), "onSendBuildingClicked");

        for(int i = 0; i < _fields.length; i++)
        {
            _fields[i].setOnEditorActionListener(actionListener);
            
            // setNextFocusForwardId exists from Honeycomb onward, so older devices keep the
            // layout's default focus order.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // The chain wraps around: for i = 6, the city field, the check i < 6 fails and
                // focus goes to _fields[0], the postal code numbers field.
                int id = 0;
                if(i < _fields.length -1) {
                    id = _fields[i+1].getId();
                }
                else id = _fields[0].getId();
                
                _fields[i].setNextFocusForwardId(id);
            }
        }
        
        _buttonRetry = (Button) _view.findViewById(R.id.button_retry);
        _buttonRetry.setOnClickListener(this);
        
        _buttonNext = (Button) _view.findViewById(R.id.button_next);
        _buttonNext.setOnClickListener(this);

        _corporationTextView = (TextView) _view.findViewById(R.id.textview_label_corporation);
        _corporationResultTextView = (TextView) _view.findViewById(R.id.textview_selected_corporation);
        
        // Created once per view and reused by every request method below.
        _dialog = new DialogLoadProgress(getActivity());

        _containerBottom = (ViewGroup) _view.findViewById(R.id.container_bottom);
        
        prepAnimations();
        
        // Both "is on" flags start false. So Next fades in from 0.3 to 1 over 1200 ms, while Retry
        // gets no animation and simply stays disabled.
        setButtonState(false, true);
        
        return _view;
    }
    
    /*
     * -----------------------------
     * ON SAVE INSTANCE STATE
     * ----------------------------- 
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Only the base class state goes into the bundle; the field text is kept through the
        // preference-based session methods instead.
        super.onSaveInstanceState(savedInstanceState);
    }
    
    /*
     * -----------------------------
     * ON RESUME
     * ----------------------------- 
     */
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Routes by the step that was running when the fragment went into the background. A return
        // from ActivityListSelect arrives here with _state still set to the SELECT value that
        // gotoSelect or onCorporationsResult stored. STATE_GET_CORPORATION and
        // STATE_ENTER_BUILDING have no case, so resuming in those steps leaves the screen as it
        // is.
        switch(_state)
        {
            case STATE_INIT:
                setTopEnabled(true);
                setTopVisible(true);
                setBottomEnabled(false);
                setBottomVisible(false);
                
                // Runs only on the first resume. It refills all seven fields from preferences and
                // blanks the temp_ ids, so no id from an earlier attempt leaks into this one.
                loadSessionData();
                
                _state = STATE_START; 
                break;
            
            case STATE_START:
                setTopEnabled(true);
                setTopVisible(true);
                setBottomEnabled(false);
                setBottomVisible(false);
                break;
            
            // The list screen has closed. updateBuildingData reads DATA_BRIDGE.RESULT_OBJECT, and
            // resets when nothing was picked.
            case STATE_SELECT_BUILDING:
                updateBuildingData();
                break;
                
            case STATE_SELECT_CORPORATION:
                updateCorporationData();
                break;
            
            // Coming back after the step finished restarts at the top input, with the bottom
            // fields and the corporation label cleared.
            case STATE_DONE:
                reset();
                break;
        }

        // Runs on every resume after the switch, so the host is told this step is showing even
        // when the state did not change.
        _callback.onFragmentStart(ActivityRegistration.REGISTRATION_BUILDING);
    }

    /*
     * -----------------------------
     * ON ATTACH
     * ----------------------------- 
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FragmentMenuable fails here, at attach time, with a
            // rethrown ClassCastException, not later on the first callback.
            _callback = (FragmentMenuable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
        }
    }

    /*
     * -----------------------------
     * ON CLICK
     * ----------------------------- 
     */
    @Override
    public void onClick(View view)
    {
        // What Next does depends on the step. In START it validates and searches. In
        // ENTER_BUILDING it validates the manual fields. In DONE it moves on to the user step. In
        // other states the click does nothing.
        if(view.equals(_buttonNext))
        {
            if(_state == STATE_START) processTopData();
            else if(_state == STATE_ENTER_BUILDING) processBottomData();
            else if(_state == STATE_DONE) _callback.onFragmentIntent(ActivityRegistration.REGISTRATION_USER);
        }
        // Retry does not check _state. It always returns to the top input through reset.
        if(view.equals(_buttonRetry)) reset();
    }
    
    /*
     * -----------------------------
     * GOTO MANUAL
     * ----------------------------- 
     */
    private void gotoManual()
    {
        // Shown when the building search returns no buildings. The user can either start over or
        // choose a corporation by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_message_building_not_found);
        builder.setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   reset();
               }
        });
        // The negative button carries the "yes" label and starts the manual corporation route,
        // which loads the corporation list.
        builder.setNegativeButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getCorporationsData();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /*
     * -----------------------------
     * GOTO SELECT
     * ----------------------------- 
     */
    private void gotoSelect(ArrayList<ModelObjectBuilding> buildings)
    {
        // DATA_BRIDGE is static state read by ActivityListSelect. The header, the list type and
        // the one list in use are set here, and the other list is nulled so the screen cannot show
        // stale corporations.
        DATA_BRIDGE.HEADER_TEXT = getResources().getString(R.string.textview_header_list_building);
        DATA_BRIDGE.HEADER_SUB_TEXT = "";
        
        DATA_BRIDGE.LIST_SELECT_TYPE = DATA_BRIDGE.LIST_SELECT_TYPE_BUILDINGS;
        DATA_BRIDGE.LIST_BUILDINGS = buildings;
        DATA_BRIDGE.LIST_CORPORATIONS = null;
        
        // Cleared before opening the list. If the user leaves without picking, onResume then sees
        // null and updateBuildingData resets.
        DATA_BRIDGE.RESULT_OBJECT = null;
        
        // Must be set before startActivity, because onResume uses it to route the picked building
        // to updateBuildingData.
        _state = STATE_SELECT_BUILDING;
        
        Intent intent = new Intent(getActivity(), ActivityListSelect.class);
        startActivity(intent);
    }
    
    /*
     * -----------------------------
     * GOTO SUCCESS
     * ----------------------------- 
     */
    private void gotoSuccess(ModelObjectBuilding building)
    {
        // A single match skips the list screen. The building is put where the list screen would
        // have left its choice, so the same updateBuildingData path handles both cases and then
        // clears RESULT_OBJECT.
        DATA_BRIDGE.RESULT_OBJECT = building;
        
        _state = STATE_SELECT_BUILDING;

        updateBuildingData();
    }
    
    /*
     * -----------------------------
     * PROCESS DATA
     * ----------------------------- 
     */
    public void processData()
    {
        // Entry point for callers outside onClick. It validates and submits the bottom group
        // during manual entry, and the top group in every other state.
        if(_state == STATE_ENTER_BUILDING) processBottomData();
        else processTopData();
    }
    
    /*
     * -----------------------------
     * PROCESS TOP DATA
     * ----------------------------- 
     */
    public void processTopData()
    {
        // check top fields
        if(checkTopData())      
        {
            // The search only runs when all three top fields pass validation. Otherwise
            // checkTopData has already shown the errors.
            getBuildingsData();
        }
    }
    
    /*
     * -----------------------------
     * CHECK TOP DATA
     * ----------------------------- 
     */
    private boolean checkTopData()
    {       
        // Validates the three top fields, collects one message per failing field, and shows them
        // together in a single Toast. A non-empty result from a TextCheckUtil call is treated as
        // an error message.
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        boolean dataIsOk = true;
        
        ArrayList<String> msgList = new ArrayList<String>();
        String errorMsg;
        
        // The length check only runs when the field is not empty, so an empty field gives only the
        // "empty" message and never two messages.
        errorMsg = TextCheckUtil.checkEmpty(resources, _editTextPostalCodeNumbers.getText().toString(), resources.getString(R.string.hint_invalidpostalnumbers));
        if(errorMsg.equals("")) 
        {
            errorMsg = TextCheckUtil.checkExactCount(resources, _editTextPostalCodeNumbers.getText().toString(), resources.getString(R.string.hint_invalidpostalnumbers), 4);
            if(!errorMsg.equals("")) msgList.add(errorMsg);
        }
        else msgList.add(errorMsg);
        
        // Same two-stage check for the letters part, but with an exact count of 2.
        errorMsg = TextCheckUtil.checkEmpty(resources, _editTextPostalCodeLetters.getText().toString(), resources.getString(R.string.hint_invalidpostalletters));
        if(errorMsg.equals("")) 
        {
            errorMsg = TextCheckUtil.checkExactCount(resources, _editTextPostalCodeLetters.getText().toString(), resources.getString(R.string.hint_invalidpostalletters), 2);
            if(!errorMsg.equals("")) msgList.add(errorMsg);
        }
        else msgList.add(errorMsg);
        
        // The house number gets only an empty check. Its result is always added, and a blank
        // result is dropped by the join loop below.
        msgList.add(TextCheckUtil.checkEmpty(resources, _editTextHouseNumber.getText().toString(), resources.getString(R.string.hint_housenumber)));
        
        // make message
        String message = "";
        // Joins every message that differs from the empty literal, one per line, and any such
        // message clears dataIsOk. Example: numbers "123", letters "AB", no house number gives a
        // list of [count error, empty error]. The Toast then shows two lines and the method
        // returns false.
        for(int i = 0; i < msgList.size(); i++) 
        {
            if(msgList.get(i) != "") 
            {
                if(message != "") message = message + "\n";
                message = message + msgList.get(i);
                dataIsOk = false;
            }
        }

        // No Toast is shown when every check passed.
        if (message != "") {
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        
        return dataIsOk;
    }
    
    /*
     * -----------------------------
     * GET BUILDINGS DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getBuildingsData()
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        // The dialog stays up until onBuildingsResult hides it.
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        String[] keys = { "postalcode", "number" };
        // The postal code is sent as numbers, one space, then letters. For example, "1234" and
        // "AB" become "1234 AB". The house number is sent as typed.
        String[] values = { _editTextPostalCodeNumbers.getText().toString() + " "
                + _editTextPostalCodeLetters.getText().toString(), _editTextHouseNumber.getText().toString() };

        JSONObject report = Report.getRequest("DAGWS-001", keys, values);
        
        // Honeycomb and later run AsyncTasks one at a time by default, so the pool executor is
        // chosen there to let tasks run in parallel. Older devices use plain execute. The same
        // pattern is used by every request method below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onBuildingsResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_BUILDINGS", "POSTFIX_REPORT");
        }
        else {
            new DataTask(this, resources, report, "onBuildingsResult").execute("", "TASK_BUILDINGS", "POSTFIX_REPORT");
        }
    }

    /*
     * -----------------------------
     * ON BUILDINGS RESULT
     * ----------------------------- 
     */
    public void onBuildingsResult(ModelObject data)
    {
        // reset dialog
        _dialog.hideDialog();
        
        // check result
        if (data == null) {
            // A null result is handled as a network failure. The screen goes back to the top input
            // before the error is shown.
            reset();
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
        else {
            // The handler string onBuildingsResult pairs with the task's request, so the result is
            // cast to ModelObjectBuildings. Only the customer list is looked at here.
            ModelObjectBuildings buildings = (ModelObjectBuildings) data;
            ArrayList<ModelObjectBuilding> buildingList = buildings.getCustomerList();
            
            int buildingCount = buildingList.size();
            
            // Exactly one of the three checks matches a given count: 0 asks about manual entry,
            // more than 1 opens the picker, and 1 is taken directly.
            if (buildingCount == 0) {
                // show dialog with option to continue
                gotoManual();
            }
            if (buildingCount > 1) {
                // goto select screen
                gotoSelect(buildingList);
            }
            if (buildingCount == 1) {
                // goto success screen
                gotoSuccess(buildingList.get(0));
            }
        }
    }

    /*
     * -----------------------------
     * PROCESS BOTTOM DATA
     * ----------------------------- 
     */
    public void processBottomData()
    {
        // On valid manual street and city the step finishes: _state becomes DONE so a later resume
        // resets, and the host is sent to the user step.
        if(checkBottomData()) {
            _state = STATE_DONE;
            _callback.onFragmentIntent(ActivityRegistration.REGISTRATION_USER);
        }
    }
    
    /*
     * -----------------------------
     * CHECK BOTTOM DATA
     * ----------------------------- 
     */
    private boolean checkBottomData()
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        
        boolean dataIsOk = true;
        
        String message = "";
        
        ArrayList<String> msgList = new ArrayList<String>();
        
        // Only street and city are required in manual entry. Letter and addition may stay empty.
        msgList.add(TextCheckUtil.checkEmpty(resources, _editTextStreetname.getText().toString(), resources.getString(R.string.hint_streetname)));
        msgList.add(TextCheckUtil.checkEmpty(resources, _editTextCity.getText().toString(), resources.getString(R.string.hint_city)));
        
        // Same join rule as checkTopData. Example: both fields empty gives two lines in the Toast
        // and a return of false.
        for(int i = 0; i < msgList.size(); i++) 
        {
            if(msgList.get(i) != "") 
            {
                if(message != "") message = message + "\n";
                message = message + msgList.get(i);
                dataIsOk = false;
            }
        }

        if(message != "")
        {
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        
        return dataIsOk;
    }

    
    /*
     * -----------------------------
     * GET CORPORATION DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getCorporationData(String corporationId)
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        // Looks up one corporation by its contact id after the user picked it from the corporation
        // list. The result goes to onCorporationResult.
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        String[] keys = { "contactId" };
        String[] values = { corporationId };
        
        JSONObject report = Report.getRequest("DAGWS-004", keys, values);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onCorporationResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_CORPORATION", "POSTFIX_REPORT");
        }
        else {
            new DataTask(this, resources, report, "onCorporationResult").execute("", "TASK_CORPORATION", "POSTFIX_REPORT");
        }
    }
    
    /*
     * -----------------------------
     * GET CORPORATION BY REGION DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getCorporationByRegionData(String regionId)
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        // Used on the customer-building path, where the building carries a region id instead of a
        // corporation id.
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        String[] keys = { "regionId" };
        String[] values = { regionId };
        
        // Same report and the same onCorporationResult handler as getCorporationData; only the key
        // differs, regionId instead of contactId.
        JSONObject report = Report.getRequest("DAGWS-004", keys, values);
 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onCorporationResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_CORPORATION", "POSTFIX_REPORT");
        }
        else {
            new DataTask(this, resources, report, "onCorporationResult").execute("", "TASK_CORPORATION", "POSTFIX_REPORT");
        }
    }
    
    /*
     * -----------------------------
     * ON CORPORATION RESULT
     * ----------------------------- 
     */
    public void onCorporationResult(ModelObject data)
    {
        // reset dialog
        _dialog.hideDialog();
        
        // check result
        if(data == null) {
            reset();
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
        else {
            // Shows the corporation name and stores its id and region id in temp_ preferences,
            // where saveSessionData and updatePropertyData read them later.
            ModelObjectCorporation corporation = (ModelObjectCorporation) data;
            updateCorporationName(corporation.getName());
            
            PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_corporation_id), corporation.getId());
            PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_region_id), corporation.getRegionId());
            
            // From here on Retry is on, so the user can discard the found corporation and search
            // again.
            setButtonState(true, true);
             
            _editTextPostalCodeNumbers.setTextColor(getResources().getColor(R.color.blue_header));
            _editTextPostalCodeLetters.setTextColor(getResources().getColor(R.color.blue_header));
            _editTextHouseNumber.setTextColor(getResources().getColor(R.color.blue_header));
            
            // True only when the building came from the customer list. In that case every field
            // was filled from the server, so all fields are colored and locked, and the step is
            // complete.
            if(_corporationCooperates)
            {
                _editTextLetter.setTextColor(getResources().getColor(R.color.blue_header));
                _editTextAddition.setTextColor(getResources().getColor(R.color.blue_header));
                _editTextStreetname.setTextColor(getResources().getColor(R.color.blue_header));
                _editTextCity.setTextColor(getResources().getColor(R.color.blue_header));
                
                setTopEnabled(false);
                setTopVisible(true);
                setBottomEnabled(false);
                setBottomVisible(true);
                
                // In STATE_DONE the next button calls onFragmentIntent(REGISTRATION_USER), and a
                // resume resets.
                _state = STATE_DONE;
            }
            else
            {
                // Corporation picked by hand: the top stays locked, and the bottom opens for
                // manual street and city entry.
                setTopEnabled(false);
                setTopVisible(true);
                setBottomEnabled(true);
                setBottomVisible(true);
                
                // Clears the bottom fields so the user types a fresh address rather than the one
                // restored from the saved session.
                _editTextLetter.setText("");
                _editTextAddition.setText("");
                _editTextStreetname.setText("");
                _editTextCity.setText("");
                
                _state = STATE_ENTER_BUILDING;
            }
        }
    }
    
    /*
     * -----------------------------
     * GET CORPORATIONS DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getCorporationsData()
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        // The manual route marks the building as not belonging to a customer corporation. This
        // decides which branch sendData takes later.
        _corporationCooperates = false;
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_corporation_is_customer), "false");
        
        
        JSONObject report = Report.getRequest("DAGWS-003", null, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onCorporationsResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_CORPORATIONS", "POSTFIX_REPORT");
        }
        else {
            new DataTask(this, resources, report, "onCorporationsResult").execute("", "TASK_CORPORATIONS", "POSTFIX_REPORT");
        }
    }

    
    /*
     * -----------------------------
     * ON CORPORATIONS RESULT
     * ----------------------------- 
     */
    public void onCorporationsResult(ModelObject data)
    {
        // reset dialog
        _dialog.hideDialog();
        
        // check result
        if(data == null)
        {
            reset();
            
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
        else
        {
            ModelObjectCorporations corporations = (ModelObjectCorporations) data;
            // Only corporations from the non-customer list are offered to the user.
            ArrayList<ModelObjectCorporation> corporationList = corporations.getNonCustomerList();

            // goto select screen
            DATA_BRIDGE.HEADER_TEXT = getResources().getString(R.string.textview_header_list_corporation);
            DATA_BRIDGE.HEADER_SUB_TEXT = getResources().getString(R.string.textview_header_list_corporation_sub);
            
            DATA_BRIDGE.LIST_SELECT_TYPE = DATA_BRIDGE.LIST_SELECT_TYPE_CORPORATIONS;
            DATA_BRIDGE.LIST_BUILDINGS = null;
            DATA_BRIDGE.LIST_CORPORATIONS = corporationList;
            
            DATA_BRIDGE.RESULT_OBJECT = null;
            
            // Makes the next onResume call updateCorporationData with the corporation the list
            // screen returned.
            _state = STATE_SELECT_CORPORATION;
            
            Intent intent = new Intent(getActivity(), ActivityListSelect.class);
            startActivity(intent);
        }
    }
    
    
    /*
     * -----------------------------
     * UPDATE BUILDING DATA
     * ----------------------------- 
     */
    private void updateBuildingData()
    {
        // Fills the form from the chosen building and starts the corporation lookup by region. It
        // resets when nothing was chosen or when the building has no region id.
        if(DATA_BRIDGE.RESULT_OBJECT != null)
        {
            ModelObjectBuilding building = (ModelObjectBuilding) DATA_BRIDGE.RESULT_OBJECT;

            // check if building has a regionId
            if (!"".equals(building.getRegionId()))
            {
                String postalCode = building.getPostalCode();
                
                // The postal code may come in two forms. Example: "1234AB" (6 characters) splits
                // at index 4 into "1234" and "AB". "1234 AB" (7 characters) splits on the space.
                // Any other length, or a 7-character code without exactly one space split, leaves
                // both postal fields empty.
                if(postalCode.length() == 6)
                {
                    _editTextPostalCodeNumbers.setText(postalCode.substring(0, 4));
                    _editTextPostalCodeLetters.setText(postalCode.substring(4, 6));
                }
                else if(postalCode.length() == 7)
                {
                    String[] split = postalCode.split(" ");
                    
                    if(split.length == 2)
                    {
                        _editTextPostalCodeNumbers.setText(split[0]);
                        _editTextPostalCodeLetters.setText(split[1]);
                    }
                    else
                    {
                        _editTextPostalCodeNumbers.setText("");
                        _editTextPostalCodeLetters.setText("");
                    }
                }
                else
                {
                    _editTextPostalCodeNumbers.setText("");
                    _editTextPostalCodeLetters.setText("");
                }
                
                // Overwrites every field, including the bottom ones, with the server's values for
                // this building.
                _editTextHouseNumber.setText(building.getNumber());
                _editTextLetter.setText(building.getLetter());
                _editTextAddition.setText(building.getAddition());
                _editTextStreetname.setText(building.getStreet());
                _editTextCity.setText(building.getCity());

                // Set before the request goes out, so a resume while it is running finds no
                // matching case and does not reopen the list.
                _state = STATE_GET_CORPORATION;
                
                _corporationCooperates = true;
                
                // The temp_ preferences hold the building's ids until saveSessionData copies them.
                // loadSessionData blanks them at the start of each new flow.
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_corporation_is_customer), "true");
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_problem_type_scheme_id), building.getProblemTypeSchemeId());
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_region_id), building.getRegionId());
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_address_id), building.getAddressId());
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_property_id), building.getPropertyId());
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_contact_id), building.getTenantContactId());
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_person_id), building.getTenantPersonId());
                
                // The flow continues in onCorporationResult. Because _corporationCooperates is now
                // true, that method finishes the step.
                getCorporationByRegionData(building.getRegionId());
            }
            else
            {
                // A building without a region id cannot drive the corporation lookup, so the
                // choice is dropped and the form returns to the top input.
                Log.println(Log.ERROR, "FragmentRegistrationBuilding", "updateBuildingData ERROR> no regionId found!");
                reset();
            }
        }
        else reset();
        
        // Cleared in every branch, so the same choice is not processed again on a later resume.
        DATA_BRIDGE.RESULT_OBJECT = null;
    }
    
    /*
     * -----------------------------
     * UPDATE CORPORATION DATA
     * ----------------------------- 
     */
    private void updateCorporationData()
    {
        // Takes the corporation picked in ActivityListSelect and loads its full record. When
        // nothing was picked, it falls back to the top input.
        if(DATA_BRIDGE.RESULT_OBJECT != null)
        {
            ModelObjectCorporation corporation = (ModelObjectCorporation) DATA_BRIDGE.RESULT_OBJECT;
            _state = STATE_GET_CORPORATION;
            
            getCorporationData(corporation.getId());
        }
        else reset();
        
        // Cleared for the same reason as in updateBuildingData.
        DATA_BRIDGE.RESULT_OBJECT = null;
    }

    /*
     * -----------------------------
     * UPDATE CORPORATION NAME
     * -----------------------------
     */
    private void updateCorporationName(String name)
    {
        // reset hides both labels with GONE, so they take no layout space until a corporation is
        // found.
        _corporationTextView.setVisibility(View.VISIBLE);
        _corporationResultTextView.setVisibility(View.VISIBLE);
        _corporationResultTextView.setText(name);
    }
    
    /*
     * -----------------------------
     * RESET
     * ----------------------------- 
     */
    private void reset()
    {
        // Returns the form to the START step. Retry is turned off, Next stays on, and every field
        // goes back to gray. The top fields keep their text so the user can correct it and search
        // again.
        setButtonState(false, true);
        
        _editTextPostalCodeNumbers.setTextColor(getResources().getColor(R.color.gray));
        _editTextPostalCodeLetters.setTextColor(getResources().getColor(R.color.gray));
        _editTextHouseNumber.setTextColor(getResources().getColor(R.color.gray));
        _editTextLetter.setTextColor(getResources().getColor(R.color.gray));
        _editTextAddition.setTextColor(getResources().getColor(R.color.gray));
        _editTextStreetname.setTextColor(getResources().getColor(R.color.gray));
        _editTextCity.setTextColor(getResources().getColor(R.color.gray));
        
        // Only the bottom fields are cleared. The top fields keep what the user typed.
        _editTextLetter.setText("");
        _editTextAddition.setText("");
        _editTextStreetname.setText("");
        _editTextCity.setText("");
        
        _corporationTextView.setVisibility(View.GONE);
        _corporationResultTextView.setVisibility(View.GONE);
        
        setTopEnabled(true);
        setTopVisible(true);
        setBottomEnabled(false);
        setBottomVisible(false);

        // Any request still running will later call its result method, which reads _state and the
        // fields as they are then.
        _state = STATE_START;
    }
    
    /*
     * -----------------------------
     * PREP ANIMATIONS
     * ----------------------------- 
     */
    private void prepAnimations()
    {
        // button retry
        _alphaInAnimationButtonRetry = new AlphaAnimation(DISABLED_ALPHA, 1.f);
        // setFillAfter keeps the final alpha once each animation ends. Without it, a faded-out
        // button would jump back to full opacity.
        _alphaInAnimationButtonRetry.setDuration(TIME_FADE_IN);
        _alphaInAnimationButtonRetry.setFillAfter(true);
        
        _alphaOutAnimationButtonRetry = new AlphaAnimation(1.f, DISABLED_ALPHA);
        _alphaOutAnimationButtonRetry.setDuration(TIME_FADE_OUT);
        _alphaOutAnimationButtonRetry.setFillAfter(true);
        
        // button next
        _alphaInAnimationButtonNext = new AlphaAnimation(DISABLED_ALPHA, 1.f);
        _alphaInAnimationButtonNext.setDuration(TIME_FADE_IN);
        _alphaInAnimationButtonNext.setFillAfter(true);
        
        _alphaOutAnimationButtonNext = new AlphaAnimation(1.f, DISABLED_ALPHA);
        _alphaOutAnimationButtonNext.setDuration(TIME_FADE_OUT);
        _alphaOutAnimationButtonNext.setFillAfter(true);
        
        // container bottom
        _alphaInAnimationBottom = new AlphaAnimation(DISABLED_ALPHA, 1.f);
        _alphaInAnimationBottom.setDuration(TIME_FADE_IN);
        _alphaInAnimationBottom.setFillAfter(true);
        
        _alphaOutAnimationBottom = new AlphaAnimation(1.f, DISABLED_ALPHA);
        _alphaOutAnimationBottom.setDuration(TIME_FADE_OUT);
        _alphaOutAnimationBottom.setFillAfter(true);
    }
    
    /*
     * -----------------------------
     * SET BUTTON STATE
     * -----------------------------
     */
    private void setButtonState(boolean retry, boolean next)
    {
        // button retry
        _buttonRetry.setEnabled(retry);
        // Enabled and clickable are set directly. The animation only changes how the button looks.
        _buttonRetry.setClickable(retry);
        
        if(retry)
        {
            // A fade-in only starts when the button was off. The opposite fade is cancelled and
            // this one is reset, so it starts again from DISABLED_ALPHA even if it ran before.
            if(!_buttonRetryIsOn) 
            {
                _alphaOutAnimationButtonRetry.cancel();
                _alphaInAnimationButtonRetry.reset();
                _buttonRetry.startAnimation(_alphaInAnimationButtonRetry);
            }
        }
        else
        {
            if(_buttonRetryIsOn) 
            {
                _alphaInAnimationButtonRetry.cancel();
                _alphaOutAnimationButtonRetry.reset();
                _buttonRetry.startAnimation(_alphaOutAnimationButtonRetry);
            }
        }
        // The flag is updated after the check, so calling the method twice with the same value
        // animates once.
        _buttonRetryIsOn = retry;
        
        // button next
        _buttonNext.setEnabled(next);
        _buttonNext.setClickable(next);
        
        if(next)
        {
            if(!_buttonNextIsOn) 
            {
                _alphaOutAnimationButtonNext.cancel();
                _alphaInAnimationButtonNext.reset();
                _buttonNext.startAnimation(_alphaInAnimationButtonNext);
            }
        }
        else
        {
            if(_buttonNextIsOn) 
            {
                _alphaInAnimationButtonNext.cancel();
                _alphaOutAnimationButtonNext.reset();
                _buttonNext.startAnimation(_alphaOutAnimationButtonNext);
            }
        }
        _buttonNextIsOn = next;
    }
    
    /*
     * -----------------------------
     * SET CONTAINER BOTTOM STATE
     * -----------------------------
     */
    private void setBottomState(boolean bottom)
    {
        // Works like setButtonState, but only changes alpha. The bottom container stays visible
        // and laid out, and becomes dimmed or full.
        if(bottom)
        {
            if(!_bottomIsOn) 
            {
                _alphaOutAnimationBottom.cancel();
                _alphaInAnimationBottom.reset();
                _containerBottom.startAnimation(_alphaInAnimationBottom);
            }
        }
        else
        {
            if(_bottomIsOn) 
            {
                _alphaInAnimationBottom.cancel();
                _alphaOutAnimationBottom.reset();
                _containerBottom.startAnimation(_alphaOutAnimationBottom);
            }
        }
        _bottomIsOn = bottom;
    }
    
    /*
     * -----------------------------
     * SET TOP ENABLED
     * ----------------------------- 
     */
    private void setTopEnabled(boolean enabled)
    {
        // All four of clickable, focusable, focusable-in-touch-mode and enabled are switched, so a
        // locked field cannot take focus by touch, by keyboard, or through the forward focus
        // chain.
        _editTextPostalCodeNumbers.setClickable(enabled);
        _editTextPostalCodeLetters.setClickable(enabled);
        _editTextHouseNumber.setClickable(enabled);
        
        _editTextPostalCodeNumbers.setFocusable(enabled);
        _editTextPostalCodeLetters.setFocusable(enabled);
        _editTextHouseNumber.setFocusable(enabled);
        
        _editTextPostalCodeNumbers.setFocusableInTouchMode(enabled);
        _editTextPostalCodeLetters.setFocusableInTouchMode(enabled);
        _editTextHouseNumber.setFocusableInTouchMode(enabled);
        
        _editTextPostalCodeNumbers.setEnabled(enabled);
        _editTextPostalCodeLetters.setEnabled(enabled);
        _editTextHouseNumber.setEnabled(enabled);
    }

    /*
     * -----------------------------
     * SET TOP VISIBLE
     * ----------------------------- 
     */
    private void setTopVisible(boolean visible)
    {
        // INVISIBLE keeps the space the fields take in the layout, so hiding them does not move
        // the rest of the form.
        _editTextPostalCodeNumbers.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        _editTextPostalCodeLetters.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        _editTextHouseNumber.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    /*
     * -----------------------------
     * SET BOTTOM ENABLED
     * ----------------------------- 
     */
    private void setBottomEnabled(boolean enabled)
    {
        // Same four switches as setTopEnabled, applied to the four bottom fields.
        _editTextLetter.setClickable(enabled);
        _editTextAddition.setClickable(enabled);
        _editTextStreetname.setClickable(enabled);
        _editTextCity.setClickable(enabled);
        
        _editTextLetter.setFocusable(enabled);
        _editTextAddition.setFocusable(enabled);
        _editTextStreetname.setFocusable(enabled);
        _editTextCity.setFocusable(enabled);
        
        _editTextLetter.setFocusableInTouchMode(enabled);
        _editTextAddition.setFocusableInTouchMode(enabled);
        _editTextStreetname.setFocusableInTouchMode(enabled);
        _editTextCity.setFocusableInTouchMode(enabled);
        
        _editTextLetter.setEnabled(enabled);
        _editTextAddition.setEnabled(enabled);
        _editTextStreetname.setEnabled(enabled);
        _editTextCity.setEnabled(enabled);
    }
    
    /*
     * -----------------------------
     * SET BOTTOM VISIBLE
     * ----------------------------- 
     */
    private void setBottomVisible(boolean visible)
    {
        // "Visible" for the bottom group means full alpha rather than a change in View visibility.
        setBottomState(visible);
    }

    /*
     * -----------------------------
     * SEND DATA
     * ----------------------------- 
     */
    public void sendData() {
        
        // A customer building already has all its ids stored, so the host can go straight to the
        // user step. Otherwise the address and property records have to be found or created first.
        if (_corporationCooperates) {
            _callback.onFragmentStart(ActivityRegistration.START_REGISTRATION_USER);
        }
        else {
            getNonCorpBuildingsData();
        }   
    }

    /*
     * -----------------------------
     * GET NON CORP BUILDINGS DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getNonCorpBuildingsData()
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        // Same search as getBuildingsData, but its result goes to a handler that looks in the
        // non-customer list.
        String[] keys = { "postalcode", "number" };
        String[] values = { _editTextPostalCodeNumbers.getText().toString() + " "
                + _editTextPostalCodeLetters.getText().toString(), _editTextHouseNumber.getText().toString() };

        JSONObject report = Report.getRequest("DAGWS-001", keys, values);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onNonCorpBuildingsResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_BUILDINGS", "POSTFIX_REPORT");
        }
        else {
            new DataTask(this, resources, report, "onNonCorpBuildingsResult").execute("", "TASK_BUILDINGS", "POSTFIX_REPORT");
        }
    }
    
    /*
     * -----------------------------
     * ON NON CORP BUILDINGS RESULT
     * ----------------------------- 
     */
    public void onNonCorpBuildingsResult(ModelObject data)
    {
        // reset dialog
        _dialog.hideDialog();
        
        // check result
        if (data != null)
        {
            // The current field values are compared against each non-customer building for the
            // same postal code and number.
            ModelObjectBuildings buildings = (ModelObjectBuildings) data;
            ArrayList<ModelObjectBuilding> buildingList = buildings.getNonCustomerList();
            
            String postalCode = _editTextPostalCodeNumbers.getText().toString() + " " + _editTextPostalCodeLetters.getText().toString();
            String houseNumber = _editTextHouseNumber.getText().toString();
            String letter = _editTextLetter.getText().toString();
            String addition = _editTextAddition.getText().toString();
            
            boolean buildingFound = false;
            ModelObjectBuilding moBuilding = new ModelObjectBuilding();
            // The loop stops at the first building where postal code, house number, letter and
            // addition all match. When there is no match, moBuilding is left at the last element
            // checked and buildingFound stays false.
            for(int i = 0; i < buildingList.size(); i++)
            {
                moBuilding  = buildingList.get(i);
                
                if(moBuilding.equals(postalCode, houseNumber, letter, addition))
                {
                    buildingFound = true;
                    break;
                }
            }
            
            if(buildingFound)
            {
                // set region and building data
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_problem_type_scheme_id), moBuilding.getProblemTypeSchemeId());
                // A known building supplies all ids, so only its address and property records need
                // updating with the values typed in.
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_region_id), moBuilding.getRegionId());
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_address_id), moBuilding.getAddressId());
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_property_id), moBuilding.getPropertyId());
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_contact_id), moBuilding.getTenantContactId());
                PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_person_id), moBuilding.getTenantPersonId());

                // The dialog is not hidden here. The update shows it again only if it was closed,
                // and its result method closes it.
                updateNonCooperatingAddressData();
            }
            else
            {
                // No match: new address and property records are created and filled in before the
                // building is searched for again.
                createAddressData();
            }
        }
        else
        {
            reset();
            
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
    }
    
    
    
    /*
     * -----------------------------
     * CREATE ADDRESS DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void createAddressData()
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        // A request without keys. The record kind and endpoint are chosen by the task and postfix
        // names below.
        JSONObject report = Report.getRequest("", null, null);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onCreateAddressResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_CREATE_ADDRESS", "POSTFIX_CREATE_ADDRESS");
        }
        else {
            new DataTask(this, resources, report, "onCreateAddressResult").execute("", "TASK_CREATE_ADDRESS", "POSTFIX_CREATE_ADDRESS");
        }
    }

    /*
     * -----------------------------
     * ON CREATE ADDRESS RESULT
     * ----------------------------- 
     */
    public void onCreateAddressResult(ModelObject data)
    {
        // On success the dialog is left up and the chain goes on to updateAddressData. It is
        // hidden only on failure, and this failure branch does not reset the form.
        if(data != null)
        {
            ModelObjectCustom custom = (ModelObjectCustom) data;
            
            String id = custom.getCustom();
            
            // The new address id is stored in temp_ preferences before use, because
            // updatePropertyData reads it back from there.
            PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_address_id), id);
            
            updateAddressData(id);
        }
        else
        {
            _dialog.hideDialog();
            
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
    }
    
    /*
     * -----------------------------
     * UPDATE ADDRESS DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateAddressData(String id)
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        // Keys and values are paired by index, so both arrays must keep the same order: id, postal
        // code, number, letter, addition, street, city.
        String[] keys = { "id", "postalReference", "nr", "addressLetter", "addressAddition", "address", "city" };
        
        String[] values = {
                id,
                _editTextPostalCodeNumbers.getText().toString() + " " + _editTextPostalCodeLetters.getText().toString(),
                _editTextHouseNumber.getText().toString(), 
                _editTextLetter.getText().toString(), 
                _editTextAddition.getText().toString(), 
                _editTextStreetname.getText().toString(), 
                _editTextCity.getText().toString()
            };
        
        // A put request for the Address record, sent with the id returned by the create step.
        JSONObject report = Report.getPutRequest("Address", keys, values);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onUpdateAddressResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_UPDATE_ADDRESS", "POSTFIX_UPDATE");
        }
        else {
            new DataTask(this, resources, report, "onUpdateAddressResult").execute("", "TASK_UPDATE_ADDRESS", "POSTFIX_UPDATE");
        }
    }
    
    /*
     * -----------------------------
     * ON UPDATE ADDRESS RESULT
     * ----------------------------- 
     */
    public void onUpdateAddressResult(ModelObject data)
    {
        if(data != null)
        {
            ModelObjectCustom custom = (ModelObjectCustom) data;
            
            // A reply of "none" is the only one treated as success. Any other text, like a null
            // result, resets the form and shows the network error.
            if(custom.getCustom().equals("none"))
            {
                // The dialog stays up while the property record is created.
                createPropertyData();
            }
            else
            {
                _dialog.hideDialog();
                reset();
                
                NetworkUtil.showNetworkError(getActivity(), "onError");
            }
        }
        else
        {
            _dialog.hideDialog();
            reset();
            
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
    }
    
    
    /*
     * -----------------------------
     * CREATE PROPERTY DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void createPropertyData()
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        // Built the same way as in createAddressData. The task and postfix names select property
        // creation.
        JSONObject report = Report.getRequest("", null, null);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onCreatePropertyResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_CREATE_PROPERTY", "POSTFIX_CREATE_PROPERTY");
        }
        else {
            new DataTask(this, resources, report, "onCreatePropertyResult").execute("", "TASK_CREATE_PROPERTY", "POSTFIX_CREATE_PROPERTY");
        }
    }
    
    /*
     * -----------------------------
     * ON CREATE PROPERTY RESULT
     * ----------------------------- 
     */
    public void onCreatePropertyResult(ModelObject data)
    {
        if(data != null)
        {
            ModelObjectCustom custom = (ModelObjectCustom) data;
            
            // The new property id is kept in temp_ preferences for saveSessionData. It is also
            // passed on as the id of the update.
            String id = custom.getCustom();
            
            PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_property_id), id);
 
            updatePropertyData(id);
        }
        else
        {
            _dialog.hideDialog();
 
            reset();
            
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
    }
    
    
    /*
     * -----------------------------
     * UPDATE PROPERTY DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updatePropertyData(String id)
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        Context baseContext = getActivity().getBaseContext();
        
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        String[] keys = { 
                "id", 
                "regionId", 
                "addressId" };
        
        // Links the new property to the region and address ids stored earlier in this flow. The
        // region comes from the chosen corporation in onCorporationResult, the address from
        // onCreateAddressResult.
        String[] values = { 
                id,
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_region_id)),
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_address_id))
            };
        
        JSONObject report = Report.getPutRequest("Property", keys, values);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onUpdatePropertyResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_UPDATE_PROPERTY", "POSTFIX_UPDATE");
        }
        else {
            new DataTask(this, resources, report, "onUpdatePropertyResult").execute("", "TASK_UPDATE_PROPERTY", "POSTFIX_UPDATE");
        }
    }
    
    /*
     * -----------------------------
     * ON UPDATE PROPERTY RESULT
     * ----------------------------- 
     */
    public void onUpdatePropertyResult(ModelObject data)
    {
        // reset dialog
        _dialog.hideDialog();

        // The dialog was hidden above. The follow-up search shows it again.
        if(data != null)
        {
            ModelObjectCustom custom = (ModelObjectCustom) data;
            
            if(custom.getCustom().equals("none"))
            {
                // After creating the records, the building is searched for again so that its full
                // set of ids comes from the server.
                getNonCooperatingBuildingsData();
            }
            else
            {
                reset();
                
                NetworkUtil.showNetworkError(getActivity(), "onError");
            }
        }
        else
        {
            reset();
            
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
    }
    
    
    /*
     * -----------------------------
     * GET NON COOPERATING BUILDINGS DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getNonCooperatingBuildingsData()
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        String[] keys = { "postalcode", "number" };
        String[] values = { _editTextPostalCodeNumbers.getText().toString() + " "
                + _editTextPostalCodeLetters.getText().toString(), _editTextHouseNumber.getText().toString() };

        // Same search as getNonCorpBuildingsData, but its result goes to
        // onNonCooperatingBuildingsResult, which expects a match.
        JSONObject report = Report.getRequest("DAGWS-001", keys, values);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onNonCooperatingBuildingsResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_BUILDINGS", "POSTFIX_REPORT");
        }
        else {
            new DataTask(this, resources, report, "onNonCooperatingBuildingsResult").execute("", "TASK_BUILDINGS", "POSTFIX_REPORT");
        }
    }

    /*
     * -----------------------------
     * ON NON COOPERATING BUILDINGS RESULT
     * ----------------------------- 
     */
    public void onNonCooperatingBuildingsResult(ModelObject data)
    {
        // reset dialog
        _dialog.hideDialog();
        
        // check result
        if (data != null)
        {            
            // The match key is built from the same fields as in onNonCorpBuildingsResult, so both
            // searches look for the same building.
            String postalCode = _editTextPostalCodeNumbers.getText().toString() + " " + _editTextPostalCodeLetters.getText().toString();
            String houseNumber = _editTextHouseNumber.getText().toString();
            String letter = _editTextLetter.getText().toString();
            String addition = _editTextAddition.getText().toString();
            
            ModelObjectBuildings buildings = (ModelObjectBuildings) data;
            ArrayList<ModelObjectBuilding> buildingList = buildings.getNonCustomerList();
            
            boolean buildingFound = false;
            ModelObjectBuilding moBuilding = new ModelObjectBuilding();
            for(int i = 0; i < buildingList.size(); i++)
            {
                moBuilding  = buildingList.get(i);
                
                // Same first-match rule as the earlier loop.
                if(moBuilding.equals(postalCode, houseNumber, letter, addition))
                {
                    buildingFound = true;
                    break;
                }
            }
            
            // A match is the end of the create path. Its ids are stored and the host moves to the
            // user step.
            if(buildingFound)
            {
                updateNonCooperatingBuildingData(moBuilding);
            }
            else
            {
                // The records were just written but no match came back. This is logged and handled
                // like a network error.
                Log.println(Log.ERROR, "FragmentRegsitrationBuilding", "onNonCooperatingBuildingsResult WTF");
                reset();
                NetworkUtil.showNetworkError(getActivity(), "onError");
            }
        }
        else
        {
            reset();
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
    }
    
    /*
     * -----------------------------
     * UPDATE NON COOPERATING BUILDING DATA
     * ----------------------------- 
     */
    private void updateNonCooperatingBuildingData(ModelObjectBuilding moBuilding)
    {
        // set region and building data
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_problem_type_scheme_id), moBuilding.getProblemTypeSchemeId());
        // Region, address, property and tenant ids are taken from the server's building record,
        // replacing the values stored while creating the records.
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_region_id), moBuilding.getRegionId());
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_address_id), moBuilding.getAddressId());
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_property_id), moBuilding.getPropertyId());
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_contact_id), moBuilding.getTenantContactId());
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_person_id), moBuilding.getTenantPersonId());

        // The registration moves on to the user step. No local state is reset, so the stored temp_
        // ids stay available for saveSessionData.
        _callback.onFragmentStart(ActivityRegistration.START_REGISTRATION_USER);
    }
    
    /*
     * -----------------------------
     * UPDATE NON COOPERATING ADDRESS DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateNonCooperatingAddressData()
    {
        // Updates the existing address of a matched non-customer building. Its id comes from the
        // temp_ preference set in onNonCorpBuildingsResult.
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        String[] keys = { "id", "postalReference", "nr", "addressLetter", "addressAddition", "address", "city" };
        
        // Same key order as updateAddressData. Only the id comes from preferences instead of a
        // create reply.
        String[] values = {
                PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_address_id)),
                _editTextPostalCodeNumbers.getText().toString() + " " + _editTextPostalCodeLetters.getText().toString(),
                _editTextHouseNumber.getText().toString(), 
                _editTextLetter.getText().toString(), 
                _editTextAddition.getText().toString(), 
                _editTextStreetname.getText().toString(), 
                _editTextCity.getText().toString()
            };
        
        JSONObject report = Report.getPutRequest("Address", keys, values);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onUpdateNonCooperatingAddressResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_UPDATE_ADDRESS", "POSTFIX_UPDATE");
        }
        else {
            new DataTask(this, resources, report, "onUpdateNonCooperatingAddressResult").execute("", "TASK_UPDATE_ADDRESS", "POSTFIX_UPDATE");
        }
    }
    
    /*
     * -----------------------------
     * ON UPDATE NON COOPERATING ADDRESS RESULT
     * ----------------------------- 
     */
    public void onUpdateNonCooperatingAddressResult(ModelObject data)
    {
        if (data != null)
        {
            ModelObjectCustom custom = (ModelObjectCustom) data;
            
            // Success is again the "none" reply. On either failure the dialog is hidden and the
            // error is shown, but the form is not reset, so the user can try sending again.
            if(custom.getCustom().equals("none"))
            {
                updateNonCooperatingPropertyData();
            }
            else
            {
                // reset dialog
                _dialog.hideDialog();
                
                // Shown with the dialog already hidden, while the fields keep their values.
                NetworkUtil.showNetworkError(getActivity(), "onError");
            }
        }
        else
        {
            // reset dialog
            _dialog.hideDialog();
            
            NetworkUtil.showNetworkError(getActivity(), "onError");
        }
    }
    
    
    /*
     * -----------------------------
     * UPDATE NON COOPERATING PROPERTY DATA
     * ----------------------------- 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateNonCooperatingPropertyData()
    {
        Context context = getActivity().getApplicationContext();
        Resources resources = context.getResources();
        Context baseContext = getActivity().getBaseContext();
        
        if (!_dialog.isOnScreen()) _dialog.showDialog();
        
        String[] keys = { 
                "id", 
                "regionId", 
                "addressId" };
        
        // All three values come from preferences stored in onNonCorpBuildingsResult, or, for the
        // region, set by onCorporationResult when it ran later.
        String[] values = { 
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_property_id)),
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_region_id)),
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_address_id))
            };
        
        JSONObject report = Report.getPutRequest("Property", keys, values);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataTask(this, resources, report, "onUpdateNonCooperatingPropertyResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_UPDATE_PROPERTY", "POSTFIX_UPDATE");
        }
        else {
            new DataTask(this, resources, report, "onUpdateNonCooperatingPropertyResult").execute("", "TASK_UPDATE_PROPERTY", "POSTFIX_UPDATE");
        }
    }
    
    /*
     * -----------------------------
     * ON UPDATE NON COOPERATING PROPERTY RESULT
     * ----------------------------- 
     */
    public void onUpdateNonCooperatingPropertyResult(ModelObject data)
    {
        // reset dialog
        _dialog.hideDialog();

        if(data != null)
        {
            ModelObjectCustom custom = (ModelObjectCustom) data;
            
            // Only a "none" reply moves the registration to the user step. Any other outcome shows
            // the network error and leaves the form as it is.
            if(custom.getCustom().equals("none"))
            {
                _callback.onFragmentStart(ActivityRegistration.START_REGISTRATION_USER);
            }
            else NetworkUtil.showNetworkError(getActivity(), "onError");
        }
        else NetworkUtil.showNetworkError(getActivity(), "onError");
    }
    
    
    /*
     * -----------------------------
     * SAVE SESSION DATA
     * ----------------------------- 
     */
    public void saveSessionData()
    {
        // Saves the seven field texts under their FIELD_IDS keys. It also copies each temp_
        // preference to the matching lasting key, so values from an abandoned attempt stay out of
        // the lasting keys until this runs.
        Context context = getActivity().getBaseContext();
        
        // fields
        for(int i = 0; i < FIELD_IDS.length; i++)
        {
            PrefsUtil.setPrefValue(context, FIELD_IDS[i], _fields[i].getText().toString());
        }
        
        // Each copy reads the temp_ key and writes the key without the prefix. A temp_ value
        // blanked by loadSessionData and never set is copied over as it is.
        Context baseContext = getActivity().getBaseContext();
        
        // ids
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.corporation_is_customer), 
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_corporation_is_customer)));
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.problem_type_scheme_id), 
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_problem_type_scheme_id)));
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.region_id), 
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_region_id)));
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.corporation_id), 
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_corporation_id)));
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.property_id), 
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_property_id)));
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.address_id), 
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_address_id)));
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.contact_id), 
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_contact_id)));
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.person_id), 
                PrefsUtil.getPrefValue(baseContext, getResources().getString(R.string.temp_person_id)));
    }
    
    
    /*
     * -----------------------------
     * LOAD SESSION DATA
     * ----------------------------- 
     */
    private void loadSessionData()
    {
        // Called only for the first resume. FIELD_IDS and _fields must already exist, which
        // onCreateView ensures because it runs before onResume.
        Context context = getActivity().getBaseContext();
        
        for(int i = 0; i < FIELD_IDS.length; i++)
        {
            _fields[i].setText(PrefsUtil.getPrefValue(context, FIELD_IDS[i]));
        }
        
        // Every temp_ id is blanked at the start of a flow. Each path then has to store its own
        // ids before saveSessionData copies them.
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_corporation_is_customer), "");
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_problem_type_scheme_id), "");
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_region_id), "");
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_corporation_id), "");
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_property_id), "");
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_address_id), "");
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_contact_id), "");
        PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.temp_person_id), "");
    }
    
    /*
     * -----------------------------
     * ON START
     * ----------------------------- 
     */
    @Override
    public void onStart()
    {
        super.onStart();
        
        // Called each time the fragment starts, with a fixed screen name that combines the hosting
        // activity and this fragment.
        NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityRegistration:FragmentRegistrationBuilding");
    }
}
