/*
 * Drives a two-step phone verification screen. The user enters a phone number and the fragment
 * asks the server for an SMS code. It then shows a four-digit PIN field and submits the code with
 * the stored FCM token. Only one of the two holder views is visible at a time, and that decides
 * what the Next button, onResume focus and showResend do. requestCode shows a loader and starts a
 * background wait; sendVerificationCode sets mIsSmsReceived, which the wait reads when it ends.
 * The host activity must implement both OnVerifyListener and VerificationContainer.
 */
package com.mitevex.humanetcore.fragments.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldalia.PhoneView;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.user.GetSmsCodeRequest;
import com.mitevex.humanetcore.api.requests.user.VerifyCodeRequest;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.response.user.VerifyCodeResponse;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.mitevex.humanetcore.views.behaviour.SimpleTextListener;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.mitevex.humanetcore.views.widgets.PinEntryView;
import com.octo.android.robospice.persistence.exception.SpiceException;

public abstract class BaseVerificationFragment extends BaseTitledFragment implements
        TextView.OnEditorActionListener, View.OnClickListener, PhoneView.EnterPhoneListener {

    private static final int SMS_NOT_RECEIVED = 1;

    /**
     * Milliseconds the loader stays up waiting for the SMS. The static block below lowers it from
     * 20 s to 10 s when App.DEBUG is set, once, when the class loads.
     */
    private static int SMS_TIMEOUT = 20 * 1000;

    static {
        if (App.DEBUG) {
            SMS_TIMEOUT = 10 * 1000;
        }
    }

    private Activity mActivity;
    private PinEntryView mPinEntryView;

    private PhoneView mPhoneView;
    private View mPhoneNumberHolder, mPinNumberHolder, mNextButton;

    private OnVerifyListener mOnVerifyListener;

    /**
     * Set false when a code is requested and true when one is sent; waitForSms reads it after its
     * sleep.
     */
    private boolean mIsSmsReceived = false;

    public interface VerificationContainer {
        void setVerificationFragment(BaseVerificationFragment fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();

        mPhoneNumberHolder = view.findViewById(R.id.phoneNumberHolder);
        mPhoneNumberHolder.findViewById(R.id.agreement).setOnClickListener(this);
        mPhoneView = (PhoneView) mPhoneNumberHolder.findViewById(R.id.phoneNumber);
        mPhoneView.setOnEnterPhoneListener(this);

        mPinNumberHolder = view.findViewById(R.id.pinNumberHolder);
        // The PIN step starts hidden, so the phone step is shown first.
        mPinNumberHolder.setVisibility(View.GONE);

        mPinEntryView = (PinEntryView) mPinNumberHolder.findViewById(R.id.pin);
        mPinEntryView.addTextChangedListener(new SimpleTextListener() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                Log.i("mPinEntryView", "mPinEntryView");
                // Next is enabled only at exactly four characters, and typing the fourth character
                // submits the code without a tap.
                mNextButton.setEnabled(mPinEntryView.getText().length() == 4);
                if (mPinEntryView.getText().length() == 4)
                    sendVerificationCode(mPinEntryView.getText());
            }
        });

        mPinNumberHolder.findViewById(R.id.btn_resend).setOnClickListener(this);

        mNextButton = view.findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VerificationContainer) getActivity()).setVerificationFragment(this);
        // Focus goes to whichever step is currently shown, so returning to the screen keeps the
        // user on the same input.
        if (mPhoneNumberHolder.getVisibility() == View.VISIBLE) {
            mPhoneView.focus();
        } else {
            mPinEntryView.focus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        ((VerificationContainer) getActivity()).setVerificationFragment(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnVerifyListener, or this cast throws ClassCastException on
        // attach; the same holds for VerificationContainer in onResume and onStop.
        mOnVerifyListener = (OnVerifyListener) activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_resend) {
            showResend();
        } else if (id == R.id.btn_next) {
            // The same button advances the phone step and submits the PIN, chosen by which holder
            // is visible.
            if (mPhoneNumberHolder.getVisibility() == View.VISIBLE) {
                onSend(mPhoneView.getPhoneNumber());
            } else {
                sendVerificationCode(mPinEntryView.getText());
            }
        } else if (id == R.id.agreement) {
            this.startActivity(new Intent(this.getActivity(), NavigationManager.getAgreementActivityClass()));
        }

    }

    /**
     * Returns to the phone step, both from the resend button and when the code request fails. Next
     * is re-enabled only if the number already entered passes validation.
     */
    private void showResend() {
        if (!getLoader().isDismissed())
            getLoader().dismiss();
        mNextButton.setEnabled(mPhoneView.validate());
        mPinNumberHolder.setVisibility(View.GONE);
        mPhoneNumberHolder.setVisibility(View.VISIBLE);
        mPhoneView.focus();
    }

    @Override
    public void onSend(String number) {
        // Keeps only digits and prefixes a plus, so "+1 (555) 010-0000" becomes "+15550100000"
        // before it is sent.
        number = "+" + number.replaceAll("\\D+", "");
        requestCode(number);
        mPhoneNumberHolder.setVisibility(View.GONE);
        mPinNumberHolder.setVisibility(View.VISIBLE);
        mPinEntryView.focus();
        // A PIN left in the field from an earlier attempt decides at once whether Next is enabled.
        mNextButton.setEnabled(mPinEntryView.getText().length() == 4);
    }

    @Override
    public void onNumberIsValid(boolean isValid) {
        mNextButton.setEnabled(isValid);
    }

    public interface OnVerifyListener {
        /**
         * Called when the server accepted the verification request.
         *
         * @param isVerified is successfully verified.
         * @param countryId  id of the selected country.
         */
        void onVerify(boolean isVerified, int countryId);
    }

    /**
     * The request runs asynchronously: the loader is shown and the SMS wait started right after
     * execute.
     */
    public void requestCode(String phoneNumber) {
        AnalyticsHelper.trackEvent(getActivity(), "Запрос кода");
        getSpiceManager().execute(new GetSmsCodeRequest(phoneNumber),
                new SimpleRequestListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        // A null or unsuccessful response goes through the failure path, which
                        // dismisses the loader and returns to the phone step via showResend.
                        if (response == null || !response.isSuccess()) {
                            onRequestFailure(null);
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        showResend();
                        getLoader().dismiss();
                    }
                });
        // Reset before the wait starts, so the wait only sees a code sent after this request.
        mIsSmsReceived = false;
        getLoader().setTitle(getString(R.string.verification_code_get));
        getLoader().show();
        waitForSms();
    }

    public void sendVerificationCode(CharSequence code, String fcmToken) {
        AnalyticsHelper.trackEvent(getActivity(), "Подтверждение номера");
        // Set before sending, which stops a running waitForSms from moving focus to the PIN.
        mIsSmsReceived = true;
        getSpiceManager().execute(new VerifyCodeRequest(code.toString(), fcmToken),
                new SimpleRequestListener<VerifyCodeResponse>() {
                    @Override
                    public void onRequestSuccess(VerifyCodeResponse response) {
                        if (response.isSuccess()) {
                            // The number and country code are stored before the listener runs.
                            PrefHelper.setStringPref("phone_number", mPhoneView.getPhoneNumber());
                            PrefHelper.setStringPref("country_code", mPhoneView.getSelectedCountryCode());
                            // A success reply still reports isVerified as false unless its status
                            // is 0.
                            mOnVerifyListener.onVerify(response.getStatus() == 0,
                                    mPhoneView.getCountryId());
                            // The screen goes back to the phone step with Next enabled.
                            mPhoneNumberHolder.setVisibility(View.VISIBLE);
                            mPinNumberHolder.setVisibility(View.GONE);
                            mNextButton.setEnabled(true);

                        } else {
                            // A rejected code keeps the PIN step shown and displays the server's
                            // error text.
                            Toast.makeText(mActivity, response.getErrorsMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        getLoader().dismiss();
                    }
                });
        getLoader().setTitle(getString(R.string.verification_code_send));
        getLoader().show();
    }

    public void sendVerificationCode(CharSequence code) {
        sendVerificationCode(code, PrefHelper.getStringPref("fcm_token"));
    }

    /**
     * Sleeps off the main thread for SMS_TIMEOUT, then dismisses the loader on the main thread. If
     * no code was sent meanwhile and the fragment is still visible, the PIN field gets focus so
     * the user can type the code by hand.
     */
    private void waitForSms() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    Thread.sleep(SMS_TIMEOUT);
                } catch (InterruptedException ignored) {
                }
                // Returns -1 when a code was sent during the sleep and 1 otherwise; only a
                // positive result moves focus.
                return mIsSmsReceived ? -1 : SMS_NOT_RECEIVED;
            }

            @Override
            protected void onPostExecute(Integer result) {
                getLoader().dismiss();
                if (result > 0 && isVisible())
                    mPinEntryView.focus();
            }
        }.execute();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Send and Done are consumed even when the PIN is shorter than four characters, in which
        // case nothing is submitted.
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            if (mPinEntryView.getText().length() == 4)
                sendVerificationCode(mPinEntryView.getText());
            handled = true;
        }
        return handled;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
