/*
 * A phone-number entry widget with a country-code field, which autocompletes from a list of
 * countries read from an asset file, and a national-number field that is reformatted as digits are
 * typed. The country list is loaded off the main thread, and that load may preselect a country for
 * the device's region. The adapter is filled and the focus listeners are attached only after the
 * load ends. The selected country drives the field hints and the flag icon, and moves focus
 * between the two fields. Validation uses libphonenumber, and the result goes to an optional
 * listener each time text changes.
 */
package com.jaldalia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.behaviour.SimpleTextListener;
import com.mitevex.humanetcore.views.utils.ConverterUtil;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class PhoneView extends LinearLayout {

    protected PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
    protected EditText mPhoneNumberView;
    protected AutoCompleteTextView mPhoneCodeView;
    protected CountryAdapter mAdapter;

    /**
     * Groups every parsed country by numeric calling code, so several countries can share one
     * code; filled by the background load.
     */
    protected SparseArray<ArrayList<Country>> mCountriesMap = new SparseArray<>();

    private RequestFocusRunnable mRequestFocusRunnable;

    /**
     * Volatile because the background load may assign it while the UI thread reads it.
     */
    private volatile Country mSelectedCountry;

    /**
     * Picking a dropdown entry selects that country, writes its code, hint and flag into the code
     * field, then moves focus to the number field.
     */
    protected AdapterView.OnItemClickListener mOnItemSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Country country = (Country) mPhoneCodeView.getAdapter().getItem(position);
            setSelectedCountry(country);
            phoneCodeSetData(country);
            focus();
        }
    };
    private EnterPhoneListener mEnterPhoneListener;
    /**
     * Attached only once the country list has loaded; both fields share this one listener and it
     * tells them apart by identity.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view.equals(mPhoneCodeView)) {
                if (hasFocus) {
                    try {
                        mPhoneCodeView.showDropDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Leaving the code field without a selected country calls focus(), which then
                // targets the code field again.
                if (!hasFocus) {
                    if (getSelectedCountry() == null) {
                        focus();
                    }
                }
            } else if (view.equals(mPhoneNumberView)) {
                if (hasFocus) {
                    // Entering the number field while the code text matches no adapter entry
                    // clears the selection, so focus() sends the user back to the code field.
                    if (!validateCode(mPhoneCodeView.getText().toString())) {
                        setSelectedCountry(null);
                        focus();
                    }
                }
            }
        }
    };
    private View mRequireFocusView;
    /**
     * Shared by both fields; the second argument is the IME action id, not a key code.
     */
    private TextView.OnEditorActionListener mCodeOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (v.equals(mPhoneCodeView) && keyCode == EditorInfo.IME_ACTION_NEXT) {
                String editText = mPhoneCodeView.getText().toString();
                // If the typed code already matches the selection, just advance; otherwise look
                // for an adapter entry whose code string equals the text exactly.
                if (getSelectedCountry() != null && getSelectedCountry().getCountryCodeStr().equals(editText)) {
                    focus();
                    result = true;
                } else {
                    Country country = null;
                    for (int i = 0, count = mPhoneCodeView.getAdapter().getCount(); i < count; i++) {
                        country = (Country) mPhoneCodeView.getAdapter().getItem(i);
                        if (editText.equals(country.getCountryCodeStr())) {
                            break;
                        }
                        // Reset each round so that, when the loop finishes without a match,
                        // country is null rather than the last entry.
                        country = null;
                    }
                    if (country != null) {
                        setSelectedCountry(country);
                        phoneCodeSetData(country);
                        focus();
                        result = true;
                    } else {
                        // No match returns false, so the IME's default Next handling still runs.
                        setCountryIcon(null);
                        setSelectedCountry(null);
                    }
                }

            }
            if (v.equals(mPhoneNumberView) && keyCode == EditorInfo.IME_ACTION_DONE) {
                // The keyboard is hidden only when the number validates, but the Done action is
                // always consumed.
                if (send()) {
                    UiUtil.hideKeyboard(mPhoneNumberView);
                }
                result = true;
            }
            return result;
        }
    };

    public PhoneView(Context context) {
        this(context, null);
    }

    public PhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_phone, this);
        // In the layout editor only the inflated layout is shown, with no listeners, adapter or
        // asset loading.
        if (isInEditMode()) {
            return;
        }

        mPhoneCodeView = (AutoCompleteTextView) findViewById(R.id.phone_code);
        mPhoneCodeView.setOnItemClickListener(mOnItemSelectedListener);
        mPhoneCodeView.addTextChangedListener(phoneCodeWatcher);
        mPhoneCodeView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mPhoneCodeView.setOnEditorActionListener(mCodeOnEditorActionListener);
        mAdapter = new CountryAdapter(context);
        mPhoneCodeView.setAdapter(mAdapter);
        mPhoneNumberView = (EditText) findViewById(R.id.phone_number);
        mPhoneNumberView.addTextChangedListener(phoneNumberWatcher);
        mPhoneNumberView.setOnEditorActionListener(mCodeOnEditorActionListener);
        initCodes(context);
        // -1 selects the built-in default hint pattern.
        setHints(-1);
    }

    /**
     * Picks the target from the current selection: the code field if none is chosen, else the
     * number field. Returns early while the adapter is still empty, which is the case before the
     * background load finishes. Any pending request is cancelled so only the latest target wins.
     */
    public synchronized void focus() {
        if (mPhoneCodeView.getAdapter() == null || mPhoneCodeView.getAdapter().getCount() == 0) {
            return;
        }
        mRequireFocusView = getSelectedCountry() == null ? mPhoneCodeView : mPhoneNumberView;
        if (mRequestFocusRunnable != null) {
            mRequestFocusRunnable.canceled = true;
        }
        mRequestFocusRunnable = new RequestFocusRunnable();
        postDelayed(mRequestFocusRunnable, 100);
    }

    private void phoneCodeSetData(Country country) {
        if (country != null) {
            setHints(country.getCountryCode());
            mPhoneCodeView.setText(country.getCountryCodeStr());
            setCountryIcon(country.getFlagUri());
        } else {
            setHints(-1);
            setCountryIcon(null);
        }
    }


    /**
     * A null URI clears the flag. Otherwise the image loads asynchronously and is set as the
     * right-hand drawable. It is scaled to 41dp wide and 0.6 of that high, so at a density of 2 it
     * becomes 82 by 49 pixels.
     */
    private void setCountryIcon(String countryIcon) {
        if (countryIcon == null) {
            mPhoneCodeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {

            final ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap resultBitmap) {
                    float width = ConverterUtil.dpToPix(getContext(), 41f);
                    resultBitmap = Bitmap.createScaledBitmap(resultBitmap, (int) (width),
                            (int) (width * 0.6f), true);
                    Drawable icon = new BitmapDrawable(getResources(), resultBitmap);
                    mPhoneCodeView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                }
            };
            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().build();

            ImageLoader.getInstance().loadImage(countryIcon, imageOptions, imageLoadingListener);
        }
    }


    /**
     * Joins the code text and the number text, then strips every character except digits and dots.
     * For example, "+7" and "(301)12" become "730112".
     */
    public String getPhoneNumber() {
        String s = ("" + getPhoneCode() + mPhoneNumberView.getText());
        s = s.replaceAll("[^0-9.]", "");
        return s;
    }

    public String getPhoneCode() {
        return mPhoneCodeView.getText().toString();
    }

    /**
     * Integer.parseInt accepts a leading plus, so "+7" gives 7; empty or non-numeric text gives 0.
     */
    public int getCountryId() {
        int result = 0;
        try {
            result = Integer.parseInt(mPhoneCodeView.getText().toString());
        } catch (Exception ignore) {

        }
        return result;
    }

    private TextWatcher phoneCodeWatcher = new SimpleTextListener() {
        // Set around the code watcher's own edit, so the nested callback that the edit triggers
        // returns at once.
        private boolean mItselfChange;

        @Override
        public void afterTextChanged(Editable s) {
            if (mItselfChange) {
                return;
            }
            String editText = mPhoneCodeView.getEditableText().toString();
            if (mPhoneCodeView.getEditableText() instanceof Country) {
                validate();
                return;
            }
            int code = -1;
            try {
                // With the code text empty or without digits, parsing fails and code stays -1,
                // which matches no selected country.
                code = Integer
                        .parseInt(editText.replaceAll("[^0-9.]", ""));
            } catch (Exception ignore) {
            }
            if (!editText.startsWith("+")) {
                // Inserting the plus sign fires this watcher again; the flag makes that inner call
                // exit early.
                mItselfChange = true;
                s.insert(0, "+");
            }
            // Any code that differs from the selection clears it, reopens the dropdown and resets
            // the hints and icon.
            if (getSelectedCountry() == null || code != getSelectedCountry().getCountryCode()) {
                setSelectedCountry(null);
                try {
                    mPhoneCodeView.showDropDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                phoneCodeSetData(null);
            }
            mItselfChange = false;
            validate();
        }
    };

    private TextWatcher phoneNumberWatcher = new SimpleTextListener() {
        private boolean mItselfChange;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A count of 0 means characters were only removed, so deletions are not reformatted.
            // The flag also stops the setText calls below from reformatting again.
            if (mItselfChange || count == 0) {
                return;
            }
            mItselfChange = true;

            int code = 1;
            try {
                code = Integer.parseInt(mPhoneCodeView.getText().toString().replaceAll("[^0-9.]", ""));
            } catch (Exception ignore) {
            }
            // Lay the entered digits over the hint pattern of the current code
            String hint = getHint(code);
            StringBuilder formatted = new StringBuilder();
            // Walks the hint one character at a time, taking the next entered digit for each digit
            // position and copying each literal character. With code "+7", typed "301" and hint
            // "+7 (301)123-4567", the digits are "7301" and the result is "+7 (301". The walk
            // stops once the digits run out, so trailing literals are not added.
            String number = getPhoneNumber();
            while (hint.length() > 0 && number.length() > 0) {
                char hintChar = hint.charAt(0);
                if (Character.isDigit(hintChar)) {
                    formatted.append(number.charAt(0));
                    number = number.substring(1);
                } else {
                    formatted.append(hintChar);
                }
                hint = hint.substring(1);
            }
            // The part after the first space is the national part. If only the code digits were
            // consumed, there is no second part and the field is emptied.
            String[] result = formatted.toString().split(" ");
            if (result.length > 1) {
                int selectionStart = mPhoneNumberView.getSelectionStart();
                String digit = null;

                // Remembers the character just before the cursor, then puts the cursor after its
                // first occurrence in the new text, searching from the old position.
                if (selectionStart > 0) {
                    String text = mPhoneNumberView.getText().toString();
                    int i = Math.min(selectionStart - 1, text.length() - 1);
                    digit = text.substring(i, i + 1);
                }
                mPhoneNumberView.setText(result[1]);
                if (digit != null) {
                    if (mPhoneNumberView.hasFocus()) {
                        int digitPos = result[1].indexOf(digit, selectionStart - 1);
                        mPhoneNumberView.setSelection(digitPos + 1);
                    }
                }
            } else {
                mPhoneNumberView.setText("");
            }

            mItselfChange = false;
            validate();
        }
    };

    public boolean validate() {
        // Any code text containing "507" is reported invalid without parsing, and the listener is
        // not notified in that case.
        if (getPhoneCode().contains("507"))
            return false;
        // libphonenumber is given a null region, so the number must carry the leading plus to be
        // parsed as international.
        String number = "+" + getPhoneNumber();
        boolean valid = false;
        try {
            if (number.length() > 1) {
                Phonenumber.PhoneNumber phoneUtilParsedNumber = mPhoneNumberUtil.parse(number, null);
                valid = mPhoneNumberUtil.isValidNumber(phoneUtilParsedNumber);

            }
        } catch (NumberParseException ignore) {

        }
        if (mEnterPhoneListener != null) {
            mEnterPhoneListener.onNumberIsValid(valid);
        }
        return valid;
    }


    private boolean validateCode(String editText) {
        boolean find = false;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).getCountryCodeStr().equals(editText)) {
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * Every hint from getHint has a space after the country code, so strings[1] exists; the code
     * goes to the code field's hint and the rest to the number field's hint.
     */
    private void setHints(int countryCode) {
        String hint = getHint(countryCode);
        String[] strings = hint.split(" ");
        mPhoneCodeView.setHint(strings[0]);
        mPhoneNumberView.setHint(strings[1]);
    }

    /**
     * Runs at most five times: once, then up to four reposts 100 ms apart. It stops early when
     * cancelled or when the target view already holds focus.
     */
    private class RequestFocusRunnable implements Runnable {

        private int mFocusRequestCount = 0;

        public boolean canceled;

        @Override
        public void run() {
            if (canceled)
                return;
            // The view's context must be an Activity here, or this cast fails.
            View current = ((Activity) getContext()).getCurrentFocus();
            if (current != null && current.equals(mRequireFocusView)) {
                return;
            }
            mRequireFocusView.requestFocus();
            mRequireFocusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mRequireFocusView, 0);

            if (mFocusRequestCount++ < 4) {
                postDelayed(this, 100);
            }
        }
    }

    /**
     * Builds the hint from the region's example mobile number. The national part is padded with
     * zeros to nine digits, a dash goes four from the end, an opening parenthesis goes at the
     * front, and the closing one goes eight from the end but at index 3 or later. For example,
     * "123456789" becomes "(12)345-6789" and "1234567890" becomes "(123)456-7890". If there is no
     * example number, the built-in default is kept.
     */
    private String getHint(int countryCode) {
        String hint = "+7 (301)123-4567";
        if (countryCode != -1) {
            String region = mPhoneNumberUtil.getRegionCodeForCountryCode(countryCode);
            Phonenumber.PhoneNumber number = mPhoneNumberUtil.getExampleNumberForType(region, PhoneNumberUtil.PhoneNumberType.MOBILE);
            if (number != null) {
                String prefix = "+" + number.getCountryCode() + " ";
                // Pad the national number to at least 9 digits
                String national = String.valueOf(number.getNationalNumber());
                while (national.length() < 9) {
                    national = national + "0";
                }
                StringBuilder stringBuilder = new StringBuilder(national);
                stringBuilder.insert(stringBuilder.length() - 4, "-");
                stringBuilder.insert(0, "(");
                stringBuilder.insert(Math.max(3, stringBuilder.length() - 8), ")");
                hint = prefix + stringBuilder.toString();
            }
        }
        return hint;
    }

    /**
     * On success the listener receives the digits-only number without a plus; on failure a toast
     * is shown.
     */
    private boolean send() {
        boolean result = false;
        if (validate()) {
            if (mEnterPhoneListener != null) {
                mEnterPhoneListener.onSend(getPhoneNumber());
            }
            result = true;
        } else {
            Toast.makeText(getContext(), R.string.verification_error_invalid_phone_number, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public void setOnEnterPhoneListener(EnterPhoneListener enterPhoneListener) {
        mEnterPhoneListener = enterPhoneListener;
    }

    protected void initCodes(Context context) {
        new AsyncPhoneInitTask(context, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public Country getSelectedCountry() {
        return mSelectedCountry;
    }

    public String getSelectedCountryCode() {
        if (mSelectedCountry != null) {
            return mSelectedCountry.getCountryISO();
        }
        // With no country selected, falls back to the default locale's three-letter ISO country
        // code.
        return Locale.getDefault().getISO3Country();
    }

    private void setSelectedCountry(Country selectedCountry) {
        mSelectedCountry = selectedCountry;
    }


    /**
     * The phone number argument is null from initCodes, so the default-selection step after
     * loading always runs on that path.
     */
    private class AsyncPhoneInitTask extends AsyncTask<Void, Void, ArrayList<Country>> {
        private Context mContext;
        private String mPhoneNumber;

        public AsyncPhoneInitTask(Context context, String phoneNumber) {
            mContext = context;
            mPhoneNumber = phoneNumber;
        }

        @Override
        protected ArrayList<Country> doInBackground(Void... params) {
            ArrayList<Country> countriesList = new ArrayList<>(233);
            BufferedReader reader = null;
            try {
                // Each asset line becomes a Country whose id is its line index.
                reader = new BufferedReader(new InputStreamReader(mContext.getApplicationContext().getAssets().open
                        ("countries.dat"), "UTF-8"));
                int id = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    Country country = new Country(mContext, line, id);
                    int countryCode = country.getCountryCode();
                    // Entries with code 507 are kept out of the adapter list but are still added
                    // to the code map.
                    if (countryCode != 507) {
                        countriesList.add(country);
                    }
                    ArrayList<Country> countries = mCountriesMap.get(countryCode);
                    if (countries == null) {
                        countries = new ArrayList<>();
                        mCountriesMap.put(countryCode, countries);
                    }
                    countries.add(country);
                    id++;
                }
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            if (!TextUtils.isEmpty(mPhoneNumber)) {
                return countriesList;
            }
            // If the region lookup throws, code 7 is used; the first country in that code's group
            // with priority 0 becomes the selection.
            int countryCode = 7;
            String code = PhoneUtils.getCountryRegionFromPhone(mContext);

            try {
                countryCode = mPhoneNumberUtil.getCountryCodeForRegion(code);
            } catch (Exception ignore) {
            }
            ArrayList<Country> countries = mCountriesMap.get(countryCode);
            if (countries != null) {
                for (Country country : countries) {
                    if (country.getPriority() == 0) {
                        mSelectedCountry = country;
                        break;
                    }
                }
            }
            return countriesList;
        }


        @Override
        protected void onPostExecute(ArrayList<Country> countries) {
            // Runs on the UI thread: fills the adapter, shows any preselected country, requests
            // focus, and only then attaches the focus listeners, so they never run against an
            // empty list.
            mAdapter.addAll(countries);
            if (getSelectedCountry() != null) {
                phoneCodeSetData(getSelectedCountry());
            }
            focus();
            mPhoneCodeView.setOnFocusChangeListener(onFocusChangeListener);
            mPhoneNumberView.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    /**
     * onNumberIsValid is called on every validation, including those triggered by typing; onSend
     * is called only after a successful Done action.
     */
    public interface EnterPhoneListener {
        void onSend(String phoneNumber);

        void onNumberIsValid(boolean valid);
    }
}
