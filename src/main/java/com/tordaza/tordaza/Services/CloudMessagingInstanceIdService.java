/*
 * Re-registers the device for push notifications whenever Firebase issues a new instance token.
 * onTokenRefresh reads the current token, builds a registration request from it through Helpers
 * and sends it on a RegisterForNotificationsAsyncTask, using this service as its context.
 */
package com.tordaza.tordaza.Services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tordaza.tordaza.AsyncTasks.RegisterForNotificationsAsyncTask;
import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Models.NotificationRegistrationRequest;

public class CloudMessagingInstanceIdService extends FirebaseInstanceIdService
{
    private static final String TAG = "InstanceIdService";
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        RegisterForPushNotifications(FirebaseInstanceId.getInstance().getToken());
    }

    private void RegisterForPushNotifications(String token) {
        NotificationRegistrationRequest request = Helpers.CreateNotificationRegistrationRequestWithToken(token);
        new RegisterForNotificationsAsyncTask(request,this).execute();
    }
}
