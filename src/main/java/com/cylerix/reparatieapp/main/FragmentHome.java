/*
 * Shows the home screen: a corporation logo, plus a button that opens the report screen. On each
 * resume it reads two preference flags. One says whether the corporation is a customer, which
 * makes the logo clickable and shows the logo button. The other asks for the logo to be reloaded.
 * The bitmap comes from one of three places: a hand-off in DATA_BRIDGE, the bitmap this fragment
 * already holds, or a fresh fetch. In a fresh fetch, loadData starts DataTask, onCorporationResult
 * takes the corporation and starts ImageTask, and onImageResult stores and shows the bitmap. Both
 * tasks get their callback method as a string name.
 */
package com.cylerix.reparatieapp.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cylerix.reparatieapp.ActivityMain;
import com.cylerix.reparatieapp.ActivityReport;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.corpinfo.ActivityCorpMenu;
import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.data.task.ImageTask;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.views.MultiButtonView;

import org.json.JSONObject;

public class FragmentHome extends Fragment implements View.OnClickListener {

	/**
	 * Last bitmap received, kept so a later resume can show it again without fetching.
	 */
	private Bitmap _homeImage;
	private ImageView _homeLogo;
	private ImageView _buttonHomeLogo;
	private RelativeLayout _view;
	private MultiButtonView _multiButton;
	/**
	 * True until the first onResume, which clears it instead of notifying the callback.
	 */
	private boolean _startUp = true;
	/**
	 * Set only by onImageResult; while true and no reload is asked for, onResume reuses _homeImage
	 * instead of calling loadData.
	 */
	private boolean _imageLoaded = false;
	private FragmentMenuable _callback;
	private boolean _corporationIsCustomer = false;
	private ModelObjectCorporation _corporation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = (RelativeLayout) inflater.inflate(R.layout.layout_fragment_home, container, false);
		_homeLogo = (ImageView) _view.findViewById(R.id.home_logo);
		_buttonHomeLogo = (ImageView) _view.findViewById(R.id.button_home_logo);
		_multiButton = (MultiButtonView) _view.findViewById(R.id.button_start_report);
		_multiButton.setOnClickListener(this);
		return _view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both the raw string and the boolean are read so that a missing value, stored as an empty
		// string, forces the flag to false.
		String st = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.corporation_is_customer));
		_corporationIsCustomer = PrefsUtil.getPrefBooleanValue(getActivity().getBaseContext(), getResources().getString(R.string.corporation_is_customer));
		if (st.equals(""))
			_corporationIsCustomer = false;
		// The logo gets a click listener only for customers; otherwise it is cleared, so onClick
		// never sees the logo for non-customers.
		_homeLogo.setOnClickListener(((_corporationIsCustomer) ? this : null));
		_buttonHomeLogo.setVisibility((_corporationIsCustomer) ? View.VISIBLE : View.INVISIBLE);
		st = PrefsUtil.getPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.reload_image_after_change));
		boolean reloadImage = PrefsUtil.getPrefBooleanValue(getActivity().getBaseContext(), getResources().getString(R.string.reload_image_after_change));
		if (st.equals(""))
			reloadImage = false;
		// The reload flag is reset as soon as it is read, so one change of the setting causes one
		// reload, not one on every resume.
		PrefsUtil.setPrefValue(getActivity().getBaseContext(), getResources().getString(R.string.reload_image_after_change), "false");
		// A bitmap handed over through DATA_BRIDGE wins over everything else; it is nulled after
		// use so the next resume falls through to the cached or fetched image.
		if (DATA_BRIDGE.HOME_BITMAP != null) {
			_corporation = DATA_BRIDGE.HOME_MO_CORPORATION;
			onImageResult(DATA_BRIDGE.HOME_BITMAP);
			DATA_BRIDGE.HOME_BITMAP = null;
		} else if (_imageLoaded && !reloadImage) {
			// _imageLoaded can be true with a null bitmap if the image task returned null, so
			// nothing is drawn then.
			if (_homeImage != null)
				setHomeImage(_homeImage);
		} else
			loadData();
		// The first resume after creation stays silent; later ones report MENU_HOME to the callback.
		if (!_startUp)
			_callback.onFragmentStart(ActivityMain.MENU_HOME);
		else
			_startUp = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that is not a FragmentMenuable fails here, rethrown with a message naming the
			// activity.
			_callback = (FragmentMenuable) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(_multiButton)) {
			Intent i = new Intent(getActivity(), ActivityReport.class);
			startActivity(i);
		} else if (v.equals(_homeLogo)) {
			Intent i = new Intent(getActivity(), ActivityCorpMenu.class);
			// Passes whatever corporation is held now, either from the DATA_BRIDGE hand-off or
			// from the last corporation result.
			i.putExtra("data", _corporation);
			startActivity(i);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadData() {
		Resources r = getActivity().getApplicationContext().getResources();
		Context ctx = getActivity().getBaseContext();
		String[] keys = new String[1];
		String[] values = new String[1];
		keys[0] = "contactId";
		values[0] = PrefsUtil.getPrefValue(ctx, getResources().getString(R.string.corporation_id));
		JSONObject request = Report.getRequest("DAGWS-004", keys, values);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new DataTask(this, r, request, "onCorporationResult").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "TASK_CORPORATION", "POSTFIX_REPORT");
		else
			new DataTask(this, r, request, "onCorporationResult").execute("", "TASK_CORPORATION", "POSTFIX_REPORT");
	}

	/**
	 * Receives the corporation from DataTask, stores it in DATA_BRIDGE for later use, and fetches
	 * its home logo URL with ImageTask.
	 */
	public void onCorporationResult(ModelObject object) {
		Resources r = getActivity().getApplicationContext().getResources();
		_corporation = (ModelObjectCorporation) object;
		String url = _corporation.getHomeLogo();
		DATA_BRIDGE.HOME_MO_CORPORATION = _corporation;
		new ImageTask(this, r, "onImageResult").execute(url);
	}

	public void onImageResult(Bitmap bitmap) {
		_homeImage = bitmap;
		_imageLoaded = true;
		setHomeImage(_homeImage);
	}

	/**
	 * Reapplies the customer visibility rule each time a bitmap is set.
	 */
	private void setHomeImage(Bitmap bitmap) {
		_homeLogo.setImageBitmap(bitmap);
		if (_corporationIsCustomer)
			_buttonHomeLogo.setVisibility(View.VISIBLE);
		else
			_buttonHomeLogo.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends a tracker hit with a fixed screen name every time the fragment starts.
		NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityMain:FragmentHome");
	}
}
