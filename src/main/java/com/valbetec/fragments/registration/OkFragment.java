/*
 * Congratulations screen configured by an action code passed in its arguments. onCreateView reads
 * the action, and for the verification-success code it swaps in the verification message and
 * blanks the title. Pressing next hands the same action code back to the host activity through
 * OnCongratulationListener, so the activity decides what follows. The host must implement that
 * interface, since onAttach casts it.
 */
package com.valbetec.fragments.registration;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbetec.R;
import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;

public class OkFragment extends BaseTitledFragment implements View.OnClickListener {

    private OnCongratulationListener mOnCongratulationListener;

    private int mAction;

    /**
     * Also stores a share URL and a video id in the arguments; this class itself reads only the
     * action.
     */
    public static OkFragment newInstance(int action, String shareUrl, int videoId) {
        final OkFragment okFragment = new OkFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putString("shareUrl", shareUrl);
        bundle.putInt("videoId", videoId);
        okFragment.setArguments(bundle);
        return okFragment;
    }

    public static OkFragment newInstance(int action) {
        final OkFragment okFragment = new OkFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        okFragment.setArguments(bundle);
        return okFragment;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ok, container, false);
        // mAction is set here, so onClick depends on the view having been created first.
        mAction = getArguments().getInt("action");
        // action 3: successful verification
        if (mAction == Constants.CongratulationsType.VERIFY_OK) {
            ((TextView) view.findViewById(R.id.congratulationTextView)).setText(R.string.ok_verification);
            ((TextView) view.findViewById(R.id.title)).setText("");
        }

        view.findViewById(R.id.btn_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            nextScreen();
        }
    }

    private void nextScreen() {
        // Passes the stored action back unchanged, so the host can tell which congratulation was
        // dismissed.
        mOnCongratulationListener.onCongratulationViewed(mAction);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the hosting activity does not implement
        // OnCongratulationListener.
        mOnCongratulationListener = (OnCongratulationListener) activity;
    }

    public interface OnCongratulationListener {
        void onCongratulationViewed(int action);
    }
}
