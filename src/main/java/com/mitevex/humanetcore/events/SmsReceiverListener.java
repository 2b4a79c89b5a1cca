/*
 * Callback that hands a received verification code to its listener as a CharSequence.
 */
package com.mitevex.humanetcore.events;

public interface SmsReceiverListener {
    void sendVerificationCode(CharSequence code);
}
