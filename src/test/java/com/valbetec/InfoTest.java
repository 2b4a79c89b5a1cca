package com.valbetec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The info screen: agreement, privacy and tips texts in the phone's language, with working links.
 */
// a link is touched where it is drawn, so the text is laid out as on the phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoTest extends AppTest {

    @Test
    public void eachTabShowsItsTextInThePhonesLanguage() throws Exception {
        register("2015550123", "Anna");
        String terms = run("tap home", "tap menu_info");
        String privacy = run("item tabhost 1");
        String tips = run("item tabhost 2");

        assertTrue(terms, terms.contains("User agreement") && !terms.contains("We keep your phone number"));
        assertTrue(privacy, privacy.contains("We keep your phone number") && !privacy.contains("User agreement"));
        assertTrue(tips, tips.contains("\n  Recording\n  Hold the phone upright"));

        String russian = run("lang ru");
        assertTrue(russian, russian.contains("Съёмка") && !russian.contains("Recording"));

        String mail = run("item tabhost 1", "link privacy@example.com");
        assertTrue(mail, mail.contains("Конфиденциальность")
                && mail.contains("-- to another app: android.intent.action.VIEW mailto:privacy@example.com"));
    }
}
