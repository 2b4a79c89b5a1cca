/*
 * Stand-in for the SMS gateway of the app's REST server: the server stand-in puts every SMS it
 * would send here, and the device stand-in reads the last one sent to its phone to deliver it.
 */
package server;

import java.util.ArrayList;
import java.util.List;

public final class Outbox {

    /**
     * One SMS: the phone it went to ("+" and digits), its text and when it was sent (epoch ms).
     */
    public record Sms(String phone, String text, long sentAt) {
    }

    private final List<Sms> mMessages = new ArrayList<>();

    synchronized void send(String phone, String text) {
        mMessages.add(new Sms(normalize(phone), text, System.currentTimeMillis()));
    }

    /**
     * The last SMS sent to the phone, or null when none was.
     */
    public synchronized Sms last(String phone) {
        String wanted = normalize(phone);
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            if (mMessages.get(i).phone().equals(wanted)) {
                return mMessages.get(i);
            }
        }
        return null;
    }

    /**
     * The text of the last SMS sent to the phone, or null when none was.
     */
    public String lastText(String phone) {
        Sms sms = last(phone);
        return sms == null ? null : sms.text();
    }

    public synchronized List<Sms> all() {
        return new ArrayList<>(mMessages);
    }

    static String normalize(String phone) {
        return phone == null ? "" : "+" + phone.replaceAll("\\D+", "");
    }
}
