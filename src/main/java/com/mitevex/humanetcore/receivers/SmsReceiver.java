/*
 * Watches incoming SMS for a verification code and passes it to the listener given at
 * construction. onReceive rebuilds the full message text from its parts, lowercases it, checks it
 * for one of two fixed markers, and only then takes the first all-digit word as the code.
 */
package com.mitevex.humanetcore.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.mitevex.humanetcore.events.SmsReceiverListener;

import java.util.Locale;

public class SmsReceiver extends WakefulBroadcastReceiver {
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private SmsReceiverListener mBaseRegistrationActivity;

    public SmsReceiver(SmsReceiverListener baseRegistrationActivity) {
        mBaseRegistrationActivity = baseRegistrationActivity;
    }

    /**
     * Returns the first whitespace-separated word made only of digits, or null: in "your code 4821
     * is ready" it returns 4821.
     */
    private String getCodeFromSms(String message) {
        String[] words = message.split("\\s+");
        if (words.length > 0) {
            for (String word : words) {
                if (TextUtils.isDigitsOnly(word)) {
                    return word;
                }
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores every broadcast except the SMS received action.
        if (intent.getAction().equals(SMS_RECEIVED)) {
            SmsMessage[] msgs = null;
            // From KitKat the platform parses the messages; older versions need the raw PDUs from
            // the extras decoded one by one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            } else {
                Bundle bundle = intent.getExtras();        //---get the SMS message passed in---
                if (bundle == null) {
                    return;
                }
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null) {
                    msgs = new SmsMessage[pdus.length];
                    for(int i=0; i<msgs.length; i++){
                        msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                    }
                }
            }

            if (msgs != null) {
                // the parts of a long SMS together make its text
                StringBuilder body = new StringBuilder();
                for (SmsMessage msg : msgs) {
                    body.append(msg.getMessageBody());
                }
                // Lowercasing lets the marker check match however the sender capitalised it.
                String smsBody = body.toString().toLowerCase(Locale.getDefault());
                boolean isGoodSmsSender = smsBody.contains("thehumanet")
                        || smsBody.contains("1clickgain");

                if (isGoodSmsSender) {
                    String code = getCodeFromSms(smsBody);
                    // Skips the callback when no digit word was found or the word found is empty.
                    if (!TextUtils.isEmpty(code)) {
                        mBaseRegistrationActivity.sendVerificationCode(code);
                    }
                }
            }
        }
    }
}
