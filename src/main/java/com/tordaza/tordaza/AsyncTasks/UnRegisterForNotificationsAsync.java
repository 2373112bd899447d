package com.tordaza.tordaza.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;
import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Constants.Constants;
import com.tordaza.tordaza.Models.AccessToken;

public class UnRegisterForNotificationsAsync extends AsyncTask<Void, Void, String> {

	/**
	 * Unregisters a registration key with the server and stores "DISABLE" in Prefs under the same
	 * key the register task uses, or an empty string when authentication fails.
	 */
	private static final String TAG = "UnRegisterForNotificati";
	private String _registrationKey;
	private Context _context;

	public UnRegisterForNotificationsAsync(String registrationKey, Context context)
	{
		_registrationKey = registrationKey;
		_context = context;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, "onPostExecute: " + result);
		// Overwrites the stored registration id, so after this runs the register task's id is no
		// longer kept.
		Prefs.putString(Constants.TordaZaNotificationsToken, result);
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(Void... voids)
	{
		// get token
		AccessToken token = Helpers.Authenticate();
		// use token to perform action
		if(token!=null) {
			// we got it!
			if (!Helpers.UnRegisterForNotifications(token, _registrationKey).IsError) {
				// good
				return "DISABLE";
			} else {
				return "DISABLE";
			}
		}
		// Reached only when Helpers.Authenticate() returns null; the empty string is then stored.
		return "";
	}
}
