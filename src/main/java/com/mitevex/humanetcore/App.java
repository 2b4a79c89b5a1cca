/*
 * Application base that sets up process-wide services at start-up and exposes them through
 * statics. onCreate stores instance first, since getSpiceManager and AppUser read it. It then sets
 * up leak watching, crash reporting outside debug, preferences, the database and the image loader,
 * and last the language suffix, which needs PrefHelper to be initialised. Subclasses supply
 * getServerEndpoint and may override the user and API set classes.
 */
package com.mitevex.humanetcore;

import android.app.Application;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.mitevex.humanetcore.db.DBHelper;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.utils.ImageDownloader;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.mitevex.humanetcore.views.utils.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.octo.android.robospice.SpiceManager;

import io.fabric.sdk.android.Fabric;

public abstract  class App extends Application {


    /**
     * Not final, so any class that copies it in a static initializer (Constants.ANSWER_DELAY,
     * LeakCannaryHelper.ENABLED) keeps the value seen when that class first loads.
     */
    public static boolean DEBUG = true;

    public static int WIDTH;
    public static int HEIGHT;
    public static int WIDTH_WITHOUT_MARGINS;
    public static int MARGIN;
    public static int IMAGE_SMALL_SIDE;
    public static int IMAGE_BORDER;

    public static String API_APP_NAME;

    public static String COINS_CODE = "GC";
    protected static int DATABASE_VERSION = 50;
    private static App instance;
    private static SpiceManager sSpiceManager;


    public static App getInstance() {
        return instance;
    }

    /**
     * Makes sure a language suffix preference exists. A missing or empty stored value is replaced
     * by the system language's suffix and saved, so later launches keep that first choice.
     */
    private void initLang() {
        String suff = PrefHelper.getStringPref(Constants.PREF.SUFFIX);

        if (TextUtils.isEmpty(suff)) {
            suff = Language.getSystem().getSuffix();
            PrefHelper.setStringPref(Constants.PREF.SUFFIX, suff);
        }

    }

    /**
     * Lazily creates a SpiceManager bound to the application and starts it. It is recreated
     * whenever the current one is null or no longer started, and it needs onCreate to have set
     * instance.
     */
    public static SpiceManager getSpiceManager() {
        if (sSpiceManager == null || !sSpiceManager.isStarted()) {
            sSpiceManager = new SpiceManager(NavigationManager.getSpiceServiceClass());
            sSpiceManager.start(instance);
        }
        return sSpiceManager;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LeakCannaryHelper.init(this);
        if (!DEBUG) Fabric.with(new Fabric.Builder(this).kits(new Crashlytics()).debuggable(true).build());
        PrefHelper.init(this);
        DBHelper.getInstance(this);
        initImageLoader();
        initLang();
    }

    private void initImageLoader() {
        // Every image defaults to circular display and is cached both in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer()).cacheOnDisk(true).cacheInMemory(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(2)
                .threadPriority(Thread.MIN_PRIORITY + 1)
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new ImageDownloader(this))
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Drops the in-memory image cache at every trim level; the disk cache is kept.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }

    public abstract String getServerEndpoint();

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Default user model; a subclass overrides this so AppUser deserialises its own UserInfo
     * subtype.
     */
    @SuppressWarnings("unchecked")
    public <T extends UserInfo> Class<T> getUserClass() {
        return (Class<T>) UserInfo.class;
    }

    @SuppressWarnings("unchecked")
    public <R> Class<R> getUserApiSetClass() {
        return (Class<R>) UserApiSet.class;
    }
}
