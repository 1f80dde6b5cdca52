/*
 * Callback contract through which a fragment reports its start type and an intent index.
 */
package com.cylerix.reparatieapp.interfaces;

public interface FragmentMenuable {
	void onFragmentStart(int fragmentType);
	void onFragmentIntent(int callBackIndex);
}
