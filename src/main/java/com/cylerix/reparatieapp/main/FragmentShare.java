/*
 * Shows the share tab with two buttons. Share sends a plain-text subject and body through a system
 * chooser. Rate opens this app's store listing through a market URI and shows a notice dialog when
 * no app can handle that URI. As in the other tabs, the host is cast to FragmentMenuable, and
 * resumes after the first report MENU_SHARE.
 */
package com.cylerix.reparatieapp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.reparatieapp.ActivityMain;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.views.MultiButtonView;

public class FragmentShare extends Fragment implements View.OnClickListener {

	private MultiButtonView _startShareButton;
	private MultiButtonView _startRateButton;
	private View _view;
	private boolean _startUp = true;
	private FragmentMenuable _callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.layout_fragment_share, container, false);
		_startShareButton = (MultiButtonView) _view.findViewById(R.id.button_start_share);
		_startRateButton = (MultiButtonView) _view.findViewById(R.id.button_start_rate);
		_startShareButton.setOnClickListener(this);
		_startRateButton.setOnClickListener(this);
		return _view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume after creation stays silent; later ones report MENU_SHARE to the callback.
		if (!_startUp)
			_callback.onFragmentStart(ActivityMain.MENU_SHARE);
		else
			_startUp = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			_callback = (FragmentMenuable) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentStart");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(_startShareButton)) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject_text));
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body_text));
			sendIntent.setType("text/plain");
			// createChooser makes the system show the picker every time, even when the user has
			// set a default app for sending text.
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_question)));
		}
		if (v.equals(_startRateButton)) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The package name of the running app makes the URI point to this app's own
				// listing.
				i.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				// The listener does nothing; the dialog's positive button closes the dialog on its
				// own.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getResources().getString(R.string.dialog_notification_rate_fail));
				builder.setPositiveButton("ok", dialogClickListener);
				builder.show();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen to the tracker on every start.
		NetworkUtil.sendTracker(getActivity(), "com.cylerix.reparatieapp.ActivityMain:FragmentShare");
	}
}
