/*
 * Declares com.valbetec's InternetReceiver, which adds nothing to its parent class.
 */
package com.valbetec.receivers;

public class InternetReceiver extends com.mitevex.humanetcore.receivers.InternetReceiver {
}
