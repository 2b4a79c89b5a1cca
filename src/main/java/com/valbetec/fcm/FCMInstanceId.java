/*
 * Firebase instance-ID service taken unchanged from the shared AppFirebaseInstanceIdService base.
 */
package com.valbetec.fcm;

import com.mitevex.humanetcore.fcm.AppFirebaseInstanceIdService;

public class FCMInstanceId extends AppFirebaseInstanceIdService {
}
