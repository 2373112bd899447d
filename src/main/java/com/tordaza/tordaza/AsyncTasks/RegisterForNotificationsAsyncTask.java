/*
 * Authenticates with Helpers, registers this device for push notifications using the given
 * request, and returns the registration id. onPostExecute stores that id in Prefs under
 * Constants.TordaZaNotificationsToken on the UI thread. Every failure path returns an empty
 * string, which overwrites any stored value.
 */
package com.tordaza.tordaza.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;
import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Constants.Constants;
import com.tordaza.tordaza.Models.AccessToken;
import com.tordaza.tordaza.Models.NotificationRegistrationRequest;
import com.tordaza.tordaza.Models.NotificationRegistrationResult;

public class RegisterForNotificationsAsyncTask extends AsyncTask<Void, Void, String>
{
	private static final String TAG = "RegisterForNotification";
	private NotificationRegistrationRequest _request;
	/**
	 * Stored but not read anywhere in this class.
	 */
	private Context _context;

	public RegisterForNotificationsAsyncTask(NotificationRegistrationRequest request, Context context)
	{
		_context = context;
		_request = request;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, "onPostExecute: " + result);
		Prefs.putString(Constants.TordaZaNotificationsToken, result);
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(Void... voids) {
		// Stays empty when authentication fails, when the device token is a duplicate or when any
		// other error occurs, so all of these store "".
		String registrationId = "";
		// get token
		AccessToken token = Helpers.Authenticate();
		// use token to perform action
		if(token!=null) {
			// we got it!
			Log.d(TAG, "Registering with Token == '" + _request.DeviceToken + "'");
			// The result is used without a null check, so it must be non-null whenever a token
			// exists.
			NotificationRegistrationResult result = Helpers.RegisterForNotifications(token, _request);
			if (!result.IsError) {
				// good
				registrationId = result.Id;
			} else if(result.Result.equals("Registration attempt with duplicate device token")) {
				// we tried to store the key more than once
				Log.d(TAG, "doInBackground: duplicate attempt");
				return registrationId;
			}else{
				Log.w(TAG, "something else went wrong in registration");
			}
		}
		return registrationId;
	}
}
