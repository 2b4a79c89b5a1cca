/*
 * Works out an upper-case region code for the device. It first parses the line number with
 * libphonenumber, then uses the network country reported by telephony, and finally the country of
 * the configured locale.
 */
package com.jaldalia;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhoneUtils {
    public static String getCountryRegionFromPhone(Context context) {
        TelephonyManager telephonyManager = null;
        // Without the permission, the telephony lookups are skipped.
        if (context.checkCallingOrSelfPermission(
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager = ((TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE));
        }
        String countryId = null;
        String phone;
        if (telephonyManager != null && !TextUtils.isEmpty(
                phone = telephonyManager.getLine1Number())) {
            // Numbers made only of zeros, such as "000", are skipped. Because parsing uses a null
            // default region, it succeeds only for numbers written in international form with a
            // leading plus.
            if (!phone.matches("^0*$"))
                countryId = parseNumber(phone);
        }
        if (countryId == null) {
            if (telephonyManager != null)
                countryId = telephonyManager.getNetworkCountryIso();
            // Falls back to the locale when telephony is unavailable or reports an empty country.
            // The locale's country may itself be empty.
            if (TextUtils.isEmpty(countryId)) {
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                countryId = configuration.locale.getCountry();
            }
        }
        // Upper-casing uses Locale.US so the result does not depend on the device language's case
        // rules.
        return countryId == null ? countryId : countryId.toUpperCase(
                Locale.US);
    }

    private static String parseNumber(String phone) {
        if(phone == null) return null;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String countryId = null;

        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phone, null);
            // May return null when no region matches, which sends the caller on to the telephony
            // and locale fallbacks.
            countryId = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);
        }catch (NumberParseException e){
            // an unparseable number yields no region
        }
        return countryId;
    }
}
