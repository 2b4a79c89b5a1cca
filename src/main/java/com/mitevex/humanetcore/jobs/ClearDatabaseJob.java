package com.mitevex.humanetcore.jobs;

import android.content.ContentResolver;
import android.net.Uri;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.db.ContentDescriptor;

/**
 * Deletes every row of the app's tables through the content provider, so open lists are notified
 * and empty themselves. The tables keep their schema. Run it with start(), off the main thread.
 */
public class ClearDatabaseJob extends Thread {

    /**
     * The tables DBHelper creates. The pets and skills URIs are left out: no table is created for
     * them.
     */
    private static Uri[] getUris() {
        return new Uri[]{
                ContentDescriptor.Videos.URI,
                ContentDescriptor.VideosUpload.URI,
                ContentDescriptor.Categories.URI,
                ContentDescriptor.Countries.URI,
                ContentDescriptor.Cities.URI,
                ContentDescriptor.Balances.URI,
                ContentDescriptor.Votes.URI,
                ContentDescriptor.VoteOptions.URI,
                ContentDescriptor.UserSearchResult.URI,
                ContentDescriptor.Feedback.URI,
                ContentDescriptor.FeedbackMessages.URI,
                ContentDescriptor.Question.URI,
                ContentDescriptor.QuestionMedia.URI,
                ContentDescriptor.Grimaces.URI,
                ContentDescriptor.GrimaceStatistic.URI
        };
    }

    @Override
    public void run() {
        ContentResolver resolver = App.getInstance().getContentResolver();
        for (Uri uri : getUris()) {
            // A null where clause deletes every row.
            resolver.delete(uri, null, null);
        }
    }
}
