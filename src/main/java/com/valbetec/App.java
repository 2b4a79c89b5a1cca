package com.valbetec;

import android.util.DisplayMetrics;

import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.fragments.balance.CurrencyFragment;
import com.mitevex.humanetcore.fragments.balance.RatingsTabFragment;
import com.mitevex.humanetcore.model.VideoStatistic;
import com.mitevex.humanetcore.modules.BalanceUtil;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.utils.BalanceHelper;
import com.valbetec.impls.AnalyticsImpl;
import com.valbetec.impls.BalanceTypeArrayImpl;
import com.valbetec.impls.CurrencyTabViewImpl;
import com.valbetec.impls.RatingImpl;
import com.valbetec.impls.VideoStatisticsImpl;

/**
 * The application: names the server, measures the screen for the core's layouts and installs the
 * app's implementations of the core's pluggable parts.
 */
public class App extends com.mitevex.humanetcore.App {

    /**
     * The system property that points the app at another server than Constants.API.
     */
    public static final String ENDPOINT_PROPERTY = "endpoint";

    @Override
    public void onCreate() {
        API_APP_NAME = "imon";
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
        MARGIN = getResources().getDimensionPixelSize(R.dimen.margin);
        WIDTH_WITHOUT_MARGINS = WIDTH - 2 * MARGIN;
        IMAGE_SMALL_SIDE = WIDTH_WITHOUT_MARGINS / 4;
        IMAGE_BORDER = getResources().getDimensionPixelSize(R.dimen.image_border_size);
        super.onCreate();

        AnalyticsHelper.setAnalytics(new AnalyticsImpl());
        CurrencyFragment.setImpl(new CurrencyTabViewImpl(this));
        RatingsTabFragment.setImpl(new RatingImpl(this));
        VideoStatistic.setVideoStatisticDelegator(new VideoStatisticsImpl());
        BalanceHelper.setImpl(new BalanceTypeArrayImpl());
        // a payment the user's balance does not cover is refused before it is sent
        BalanceUtil.checkBalance = true;
    }

    @Override
    public String getServerEndpoint() {
        return System.getProperty(ENDPOINT_PROPERTY, Constants.API);
    }
}
