/*
 * Firebase messaging service taken unchanged from the shared AppFirebaseMessagingService base
 * class.
 */
package com.valbetec.fcm;

import com.mitevex.humanetcore.fcm.AppFirebaseMessagingService;

public class FCMMessaging extends AppFirebaseMessagingService{

}
