/*
 * Shows help tips for the system language in a scrolling list, with a header that follows the tip
 * at the top. onCreateDialog loads an HTML asset, splits it into tips and their titles, and wires
 * the list and the close button. onScroll then copies the title of the first visible tip into the
 * header.
 */
package com.mitevex.humanetcore.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.views.adapters.TipsAdapter;

import org.apache.commons.io.IOUtils;

public class TipsDialog extends DialogFragment implements DialogInterface.OnClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * -1 never matches a list position, so the first onScroll call always sets the header.
     */
    private int mPrevVisibleItem = -1;

    private TextView mTitleView;

    private String[] mTitles;

    public static TipsDialog newInstance() {
        return new TipsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_tips, new LinearLayout(getActivity()));

        ListView lv = (ListView) v.findViewById(R.id.tips_list);

        View closeButton = v.findViewById(R.id.btn_close);

        String textLang = Language.getSystem().getRequestParam();
        String text;
        try {
            // Reads assets/texts/tips/<lang>.html, named by the system language's request
            // parameter; any failure falls back to an empty text.
            text = IOUtils.toString(getActivity().getAssets().open("texts/tips/" + textLang + ".html"));
        } catch (Exception ex) {
            ex.printStackTrace();
            text = "";
        }

        // Tips are separated by '&' and each title is the part before the first <br/>. For
        // example, "A<br/>one&B<br/>two" gives the titles A and B. An empty text still yields one
        // empty tip.
        String[] texts = text.split("&");

        TipsAdapter adapter = new TipsAdapter(getActivity(), texts);
        mTitles = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            String t = texts[i];
            String title = t.split("<br/>")[0];
            mTitles[i] = title;
        }


        lv.setAdapter(adapter);

        mTitleView = (TextView) v.findViewById(R.id.title);

        lv.setOnScrollListener(this);
        closeButton.setOnClickListener(this);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
        if (firstVisibleItem == mPrevVisibleItem) return;
        if (mTitles.length > 0) {
            // Titles come from the same array given to the adapter, so a list position indexes a
            // title directly.
            String title = mTitles[firstVisibleItem];
            mTitleView.setText(title);
            mPrevVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            dismiss();
        }
    }
}
