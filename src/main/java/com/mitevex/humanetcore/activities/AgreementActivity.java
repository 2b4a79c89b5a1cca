/*
 * Shows the agreement text in a ListView with no dividers, added at run time to the shared
 * container layout. An AsyncTask reads the asset for the system language off the main thread and
 * hands the rows to a TipsAdapter. The class is abstract, so a subclass is what gets started.
 */
package com.mitevex.humanetcore.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.utils.ToolbarHelper;
import com.mitevex.humanetcore.views.adapters.TipsAdapter;

import org.apache.commons.io.IOUtils;

/**
 * Shows the user agreement from the assets, texts/terms/<lang>.html, one paragraph a row, read
 * the same way as the info screen reads it.
 */
public abstract class AgreementActivity extends BaseActivity {

    private TipsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_container);
        toolbar = ToolbarHelper.createToolbar(this);
        getSupportActionBar().setTitle(R.string.info_tab_agreement);

        mAdapter = new TipsAdapter(this);
        // Built in code and added to the container, filling it, instead of coming from a dedicated
        // layout.
        ListView list = new ListView(this);
        list.setDivider(null);
        list.setAdapter(mAdapter);
        ((ViewGroup) findViewById(R.id.container)).addView(list,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The path comes from the system language's request param; a language with no asset fails
        // in the catch below.
        new TextLoader().execute(String.format("texts/terms/%s.html", Language.getSystem().getRequestParam()));
    }

    private class TextLoader extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            try {
                String data = IOUtils.toString(getAssets().open(params[0]));
                // As on the info screen: '&' is dropped and each "<br/>" starts a new row.
                data = data.replaceAll("&", "");
                // Java's split drops trailing empty strings, so a file ending in "<br/>" gets no
                // empty last row.
                return data.split("<br/>");
            } catch (Exception e) {
                Log.e(AgreementActivity.class.getSimpleName(), "can't read " + params[0], e);
                // On any read failure the adapter receives null in place of rows.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] strings) {
            // The task can end after the user has left; setData is skipped then, so a finishing
            // activity's adapter is not touched.
            if (!isFinishing()) {
                mAdapter.setData(strings);
            }
        }
    }
}
