/*
 * Shows how many invite tokens the current user has left, taken from AppUser's cached info, with a
 * share button that opens the contacts screen in token mode and then closes the current activity.
 */
package com.mitevex.humanetcore.fragments.profile;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.ContactsActivity;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;

public class TokenFragment extends BaseTitledFragment implements View.OnClickListener {

    @Override
    public String getTitle() {
        return getString(R.string.invite_token);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_token, container, false);

        // Negative counts are clamped to 0 so plural selection and the hidden button see a valid
        // number; -2 shows the zero form.
        int count = Math.max(AppUser.getInstance().get().getTokens(), 0);
        String text = getResources().getQuantityString(R.plurals.invite_token_lefts, count, count);
        ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(text));

        view.findViewById(R.id.btn_share).setOnClickListener(this);

        // The share button stays visible with no tokens left only in debug builds.
        if (count == 0 && !App.DEBUG) {
            view.findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:

                startActivity(ContactsActivity.newTokenInstance(getActivity()));
                // Finishing the host means returning from contacts does not come back to this
                // screen.
                getActivity().finish();
                break;
        }
    }
}
