/*
 * Forwards analytics calls to one pluggable Analytics implementation held in a static field and
 * installed through setAnalytics. Each forwarding method does nothing while App.DEBUG is true or
 * before an implementation is set. Such calls are dropped, not queued, so setAnalytics must run
 * before init, identifyUser and trackEvent for them to reach the implementation. Event titles are
 * checked only at compile time through the TrackEventTitle annotation, and the string constant
 * itself is what reaches the implementation.
 */
package com.mitevex.humanetcore.utils;

import android.content.Context;
import android.support.annotation.StringDef;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.model.UserInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class AnalyticsHelper {

    /**
     * Each title is passed as-is to Analytics.trackEvent, so changing a value changes the event
     * name that the implementation receives, even if the constant name stays the same.
     */
    public static final String CODE_REQUEST = "Запрос кода";
    public static final String NUMBER_VERIFICATION = "Подтверждение номера";
    public static final String FILL_PROFILE_BASE = "Заполнение базовой анкеты";
    public static final String FILL_PROFILE_EXTENDED = "Заполнение расширенной анкеты";
    public static final String TOKEN_SEND = "Отправка токена";
    public static final String ENTER_IN_APP = "Вход в приложение";
    public static final String CROWD_CREATE = "Создание крауд видео";
    public static final String CROWD_DONATE = "Пожертвование на крауд видео";
    public static final String POLL_CREATE = "Создание голосования";
    public static final String POLL_PARTICIPATE = "Участие в голосовании";
    public static final String MARKET_ADD_ITEM = "Добавление товара в маркет";
    public static final String MARKET_BUY_ITEM = "Покупка в маркете";
    public static final String GAME_ELSE = "Игра ELSE";
    public static final String GAME_ASTRA = "Игра Astra";
    public static final String GAME_CREDO = "Игра Credo";
    public static final String GAME_GENERAL_GAME = "Игра Classic";
    public static final String GAME_PROMO = "Promo игра";
    public static final String BUY_WIDGET = "Покупка виджета";
    public static final String FEEDBACK_SEND = "Отправка сообщения в обратной связи";
    public static final String SHARE = "Шер видео/гримасы";
    public static final String VIDEO_RECORDING = "Съемка видео";

    public static final String EMOTICON_CREATE = "Creation an emoticon";

    private final static String TAG = "AnalyticsHelper";

    /**
     * This is the single implementation that every static method below forwards to. A later
     * setAnalytics call replaces it for all later calls.
     */
    private static Analytics sAnalytics;

    public static void setAnalytics(Analytics analytics) {
        AnalyticsHelper.sAnalytics = analytics;
    }

    public static void init(Context context) {
        // This guard is repeated in all three forwarding methods, so a debug build or an unset
        // implementation turns the call into a no-op.
        if (!App.DEBUG && sAnalytics != null) {
            sAnalytics.init(context);
        }
    }

    public static void identifyUser(UserInfo userInfo) {
        if (!App.DEBUG && sAnalytics != null) {
            sAnalytics.identifyUser(userInfo);
        }
    }

    /**
     * Any string compiles here, because the annotation only lets lint flag a title that is not one
     * of the listed constants.
     */
    public static void trackEvent(Context context, @TrackEventTitle String eventTitle) {
        if (!App.DEBUG && sAnalytics != null) {
            sAnalytics.trackEvent(context, eventTitle);
        }
    }

    /**
     * Every event constant declared above appears in this list, and a new constant must be added
     * here too or lint will reject it at call sites. SOURCE retention means the annotation is gone
     * at runtime.
     */
    @StringDef({CODE_REQUEST, NUMBER_VERIFICATION, FILL_PROFILE_BASE, EMOTICON_CREATE,
            FILL_PROFILE_EXTENDED, TOKEN_SEND, ENTER_IN_APP, CROWD_CREATE, CROWD_DONATE, POLL_CREATE,
            POLL_PARTICIPATE, MARKET_ADD_ITEM, MARKET_BUY_ITEM, GAME_ELSE, GAME_ASTRA, GAME_CREDO,
            GAME_GENERAL_GAME, BUY_WIDGET, FEEDBACK_SEND, SHARE, VIDEO_RECORDING, GAME_PROMO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackEventTitle {
    }

    /**
     * This is the contract a concrete analytics backend fulfils. The helper calls it only outside
     * debug builds and only after setAnalytics.
     */
    public interface Analytics {
        void init(Context context);

        void identifyUser(UserInfo userInfo);

        void trackEvent(Context context, @TrackEventTitle String eventTitle);
    }
}
