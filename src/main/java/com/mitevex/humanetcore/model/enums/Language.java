package com.mitevex.humanetcore.model.enums;

import java.util.Locale;

/**
 * The three languages the server keeps texts in. The lower-case name is the suffix of the
 * server's per-language keys ("country_rus", "title_eng"); the request param is the language
 * code sent as "lang" and used in asset paths such as texts/tips/en.html.
 */
public enum Language {
    RUS("ru", "Русский"),
    ENG("en", "English"),
    ESP("es", "Español");

    private final String mRequestParam;
    private final String mTitle;

    Language(String requestParam, String title) {
        mRequestParam = requestParam;
        mTitle = title;
    }

    /**
     * "rus", "eng" or "esp".
     */
    public String getSuffix() {
        return name().toLowerCase(Locale.US);
    }

    public String getRequestParam() {
        return mRequestParam;
    }

    /**
     * The language's own name for itself.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * The language of the device: Russian and Spanish as such, English for any other.
     */
    public static Language getSystem() {
        String language = Locale.getDefault().getLanguage();
        for (Language l : values()) {
            if (l.mRequestParam.equals(language)) {
                return l;
            }
        }
        return ENG;
    }

    /**
     * Accepts a request param, a suffix or a name in any case; anything else gives the system
     * language.
     */
    public static Language getFromString(String value) {
        if (value != null) {
            for (Language l : values()) {
                if (l.mRequestParam.equalsIgnoreCase(value) || l.name().equalsIgnoreCase(value)) {
                    return l;
                }
            }
        }
        return getSystem();
    }
}
