/*
 * Part of the stand-in for the app's REST server: the POST /{appName}/<group>.<method> calls.
 * Each call reads its ArgsMap body (ids arrive as strings), checks the caller's token and answers
 * from the server's own state in the envelope the app's response classes read:
 * {"response": {"success": bool, "status": int, "errors": [text], ...the call's fields}}.
 * An unknown token answers HTTP 401 with the same envelope.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends each named call to one handler, which reads and changes the shared State while holding
 * this object's lock, because call and the three readers below are synchronized. Sign-in calls and
 * the two location lookups are answered before any user is resolved. Every other name first needs
 * an auth_token that belongs to a user, so an unknown name gets null only once that check passes,
 * and 401 before it. Handlers build a payload that ok, fail or unauthorized wrap in the response
 * envelope. Arguments are read through str, num and dbl, so absent or unreadable values become
 * null or 0, and 0 mostly means "no filter".
 */
final class Api {

    /**
     * Page size of flow.get and user.coinsHistory; a shorter page is the last one.
     */
    static final int LIMIT = 25;
    /**
     * Invites a new user may send (user.token).
     */
    static final int NEW_USER_TOKENS = 3;
    /**
     * What one contribution to a crowd ask costs, whatever the video's goal.
     */
    static final int CROWD_SINGLE_AMOUNT = 10;
    /**
     * How many users user.rating lists in top_users; the position percent is still computed over
     * the whole pool.
     */
    static final int TOP_USERS = 10;

    /**
     * The HTTP status code and the JSON body to send; ok and fail both use 200, only unauthorized
     * uses 401.
     */
    record Reply(int code, JsonObject body) {
    }

    /**
     * Keys user.edit does not store as profile fields: the server computes or owns them.
     */
    private static final Set<String> RESERVED = Set.of("auth_token", "photo", "id", "phone", "rating",
            "relationship", "tokens", "balance", "ggc", "category_stat", "avatar", "avatar_small");
    /**
     * Profile fields that userJson sends as JSON numbers when their stored text is a whole number,
     * e.g. "42" becomes 42, while "4.5" or "abc" stay strings.
     */
    private static final Set<String> NUMERIC = Set.of("widget", "gender", "id_country", "id_city", "birth_date");
    /**
     * Search keys that matchesVideos tests against the user's videos; matchesProfile skips them,
     * so a video filter never needs a profile field of that name.
     */
    private static final Set<String> VIDEO_FILTERS = Set.of("video_created_at_from", "video_created_at_to",
            "video_id_country", "video_id_city", "video_type", "id_category", "tags");
    /**
     * Profile keys that search matches by case-insensitive substring; every other profile key must
     * equal the trimmed stored value, ignoring case.
     */
    private static final Set<String> TEXT_FILTERS = Set.of("first_name", "last_name", "patronymic", "craft");

    private final State mState;
    /**
     * Receives the login codes and invitation texts as phone messages.
     */
    private final Outbox mOutbox;
    /**
     * Prefix of every video's short_url.
     */
    private final String mBaseUrl;
    /**
     * Draws the four-digit login codes and the 32-hex-digit tokens.
     */
    private final SecureRandom mRandom = new SecureRandom();

    Api(State state, Outbox outbox, String baseUrl) {
        mState = state;
        mOutbox = outbox;
        mBaseUrl = baseUrl;
    }

    /**
     * The answer to a call, or null for a method the server does not have.
     */
    synchronized Reply call(String method, JsonObject args) {
        // These calls work before sign-in, while the caller holds only a session token or none, so
        // each checks its own token instead of needing a user.
        switch (method) {
            case "user.add":
                return userAdd(args);
            case "user.getCode":
                return userGetCode(args);
            case "user.verify":
                return userVerify(args);
            case "database.getCountries":
                return databaseGetCountries(args);
            case "database.getCities":
                return databaseGetCities(args);
            default:
                break;
        }

        // Every call below needs a signed-in user; the lookup runs before the method name is
        // checked.
        State.User me = mState.userByToken(str(args, "auth_token"));
        if (me == null) {
            return unauthorized();
        }
        switch (method) {
            case "user.get":
                return userGet(me, args);
            case "user.edit":
                return userEdit(me, args);
            case "user.rating":
                return userRating(me, args);
            case "user.follow":
                return userFollow(me, args, true);
            case "user.unfollow":
                return userFollow(me, args, false);
            case "user.logout":
                // Only the token is dropped, so later calls with it get 401 while the account and
                // its data stay; user.verify hands out a token again next time.
                me.token = null;
                return ok(new JsonObject());
            case "user.search":
                return userSearch(me, args);
            case "user.token":
                return userToken(me, args);
            case "user.coinsHistory":
                return userCoinsHistory(me, args);
            case "user.addCoins":
                return userAddCoins(me);
            case "flow.getCategories":
                return flowGetCategories(me, args);
            case "flow.get":
                return flowGet(me, args);
            case "video.add":
                return videoAdd(me, args);
            case "video.pay":
                return videoPay(me, args);
            case "video.mark":
                return videoMark(me, args);
            case "video.getComments":
                return videoGetComments(me, args);
            case "video.comment":
                return videoComment(me, args);
            case "video.complaint":
                return videoComplaint(me, args);
            case "video.share":
                return videoShare(me, args);
            case "vote.getList":
                return voteGetList(me, args);
            case "vote.my":
                return voteMy(me);
            case "vote.get":
                return voteGet(me, args);
            case "vote.vote":
                return voteVote(me, args);
            case "vote.add":
                return voteAdd(me, args);
            case "message.add":
                return messageAdd(me, args);
            case "message.getList":
                return messageGetList(me);
            case "message.get":
                return messageGet(me, args);
            default:
                return null;
        }
    }

    /**
     * The push token the user of the phone gave at verify, or null.
     */
    synchronized String fcmToken(String phone) {
        State.User user = mState.userByPhone(phone);
        return user == null ? null : user.fcmToken;
    }

    /**
     * Where the video was shared to (video.share "to"), oldest first.
     */
    synchronized List<String> shares(int videoId) {
        State.Video video = mState.videos.get(videoId);
        // A copy, so the caller can read it after the lock is released while later shares keep
        // being added to the video.
        return video == null ? List.of() : new ArrayList<>(video.shares);
    }

    /**
     * The media address of a video, for its short link; null for an unknown id.
     */
    synchronized String videoMedia(int id) {
        State.Video video = mState.videos.get(id);
        return video == null ? null : video.media;
    }

    //region user

    private Reply userAdd(JsonObject args) {
        // A token that already names a user or a session is returned unchanged, so repeating
        // user.add does not open a second session; otherwise a fresh random token gets an empty
        // session for getCode and verify.
        String token = str(args, "auth_token");
        if (mState.userByToken(token) == null && !mState.sessions.containsKey(token)) {
            token = newToken();
            mState.sessions.put(token, new State.Session());
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("auth_token", token);
        return ok(payload);
    }

    private Reply userGetCode(JsonObject args) {
        String token = str(args, "auth_token");
        State.Session session = mState.sessions.get(token);
        // A token that names a user but has no session gets a new session under that same token,
        // so user.verify can later find it.
        if (session == null) {
            if (mState.userByToken(token) == null) {
                return unauthorized();
            }
            session = new State.Session();
            mState.sessions.put(token, session);
        }
        String phone = str(args, "phone");
        // At least five digits once everything else is stripped, e.g. "+7 (12) 3" keeps 7123, only
        // four, and is refused.
        if (phone == null || phone.replaceAll("\\D+", "").length() < 5) {
            return fail("Enter your phone number");
        }
        // user.verify looks the user up by this normalized number.
        session.phone = Outbox.normalize(phone);
        // A new code replaces any earlier one of this session; %04d keeps leading zeros, so 7 is
        // sent as "0007".
        session.code = String.format("%04d", mRandom.nextInt(10000));
        mOutbox.send(session.phone, "Your code: " + session.code);
        return ok(new JsonObject());
    }

    private Reply userVerify(JsonObject args) {
        String token = str(args, "auth_token");
        State.Session session = mState.sessions.get(token);
        // An unknown token gets 401; a user's token without a session is an ordinary failure, as
        // no code was asked for.
        if (session == null && mState.userByToken(token) == null) {
            return unauthorized();
        }
        if (session == null || session.code == null) {
            return fail("Ask for a code first");
        }
        // The code must match the exact string, leading zeros included; the session is kept on a
        // wrong code, so the user can try again.
        if (!session.code.equals(str(args, "code"))) {
            return fail("Wrong code");
        }
        State.User user = mState.userByPhone(session.phone);
        // The first verification of a phone creates the account, and only then are the starting
        // invites granted.
        if (user == null) {
            user = mState.newUser(session.phone);
            user.tokens = NEW_USER_TOKENS;
        }
        // A user who already has a token keeps it and gets it back, so the session's token is then
        // dropped.
        if (user.token == null) {
            // the session's token becomes the user's, unless it is another user's token
            user.token = mState.userByToken(token) == null ? token : newToken();
        }
        // The session ends only after a successful check; its token survives only if it became the
        // user's.
        mState.sessions.remove(token);
        // The push token is replaced only when one is sent, so verifying without it keeps the
        // earlier one.
        String fcmToken = str(args, "fcm_token");
        if (fcmToken != null) {
            user.fcmToken = fcmToken;
            System.out.println("[server] " + user.phone + " pushes to " + fcmToken);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("auth_token", user.token);
        // status 1 when State.isFilled accepts the user's profile; ok keeps this value instead of
        // adding its default 0.
        payload.addProperty("status", mState.isFilled(user) ? 1 : 0);
        return ok(payload);
    }

    private Reply userGet(State.User me, JsonObject args) {
        State.User user = me;
        // An absent or 0 id_user means the caller; num rounds, so "3.6" would look up user 4.
        if (num(args, "id_user") != 0) {
            user = mState.users.get((int) num(args, "id_user"));
            if (user == null) {
                return fail("No such user");
            }
        }
        JsonObject payload = new JsonObject();
        // userJson gets the caller as well, so balances and invites appear only when users look at
        // themselves.
        payload.add("user", userJson(user, me));
        return ok(payload);
    }

    private Reply userEdit(State.User me, JsonObject args) {
        for (Map.Entry<String, JsonElement> entry : args.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // Primitives are stored as their text, arrays and objects as their JSON text, and a
            // JSON null deletes the field.
            String text = value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
            if (key.equals("photo")) {
                // photo is the one reserved key that is stored, as the avatar; an empty string
                // clears it.
                me.avatar = text == null || text.isEmpty() ? null : text;
            } else if (!RESERVED.contains(key)) {
                if (text == null) {
                    me.profile.remove(key);
                } else {
                    me.profile.put(key, text);
                }
            }
        }
        return ok(new JsonObject());
    }

    private Reply userRating(State.User me, JsonObject args) {
        // type "local" keeps only users whose id_country text equals the caller's; a caller with
        // no country of his own gets a pool of just himself.
        boolean local = "local".equals(str(args, "type"));
        String country = me.profile.get("id_country");
        List<State.User> pool = new ArrayList<>();
        for (State.User user : mState.users.values()) {
            // The caller is always in the pool, even with a profile isFilled rejects, so his
            // position can be computed.
            if (user == me || (mState.isFilled(user)
                    && (!local || (country != null && country.equals(user.profile.get("id_country")))))) {
                pool.add(user);
            }
        }
        // Highest rating first; List.sort is stable, so ties keep the order in which the users
        // were iterated.
        pool.sort(Comparator.comparingDouble((State.User u) -> mState.rating(u)).reversed());

        float mine = mState.rating(me);
        // Counts the pool users rated strictly below the caller; the caller himself and equal
        // ratings are not counted.
        int ahead = 0;
        for (State.User user : pool) {
            if (mState.rating(user) < mine) {
                ahead++;
            }
        }
        // The best rating scales my_percent; when it is 0 or less every my_percent is 0.
        float best = pool.isEmpty() ? 0 : mState.rating(pool.get(0));

        JsonArray top = new JsonArray();
        for (int i = 0; i < pool.size() && i < TOP_USERS; i++) {
            State.User user = pool.get(i);
            float rating = mState.rating(user);
            JsonObject o = new JsonObject();
            o.addProperty("id", user.id);
            o.addProperty("first_name", user.profile.getOrDefault("first_name", ""));
            o.addProperty("last_name", user.profile.getOrDefault("last_name", ""));
            o.addProperty("rating", rating);
            // Each top user's rating as a percent of the best, e.g. 30 against a best of 40 gives
            // 75.
            o.addProperty("my_percent", best > 0 ? Math.round(100 * rating / best) : 0);
            addAvatar(o, user);
            addLocation(o, user.profile.get("id_country"), user.profile.get("id_city"));
            top.add(o);
        }

        JsonObject payload = new JsonObject();
        payload.addProperty("rating", mine);
        // the share of the others in the list that the user is ahead of, in percent
        payload.addProperty("position", pool.size() > 1 ? Math.round(100f * ahead / (pool.size() - 1)) : 0);
        payload.add("top_users", top);
        return ok(payload);
    }

    private Reply userFollow(State.User me, JsonObject args, boolean follow) {
        // The target must exist for unfollow too, and following oneself is refused before the
        // followed ids change.
        State.User user = mState.users.get((int) num(args, "id_user"));
        if (user == null) {
            return fail("No such user");
        }
        if (user == me) {
            return fail("You cannot follow yourself");
        }
        if (follow) {
            me.follows.add(user.id);
        } else {
            me.follows.remove(user.id);
        }
        return ok(new JsonObject());
    }

    private Reply userSearch(State.User me, JsonObject args) {
        List<State.User> found = new ArrayList<>();
        for (State.User user : mState.users.values()) {
            // Leaves out the caller and users whose profile isFilled rejects; the profile filters
            // and the video filters must both pass.
            if (user != me && mState.isFilled(user) && matchesProfile(user, args) && matchesVideos(user, args)) {
                found.add(user);
            }
        }
        // Best rated first, as in user.rating.
        found.sort(Comparator.comparingDouble((State.User u) -> mState.rating(u)).reversed());

        JsonArray users = new JsonArray();
        for (State.User user : found) {
            JsonObject o = userJson(user, me);
            // The union of the tags of all the user's videos, without duplicates and in first-seen
            // order.
            Set<String> tags = new LinkedHashSet<>();
            for (State.Video video : mState.videos.values()) {
                if (video.authorId == user.id) {
                    tags.addAll(video.tags);
                }
            }
            o.add("tags", strings(tags));
            users.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("users", users);
        return ok(payload);
    }

    private boolean matchesProfile(State.User user, JsonObject args) {
        // Any other non-empty key is treated as a profile field that must be present and match, so
        // a key the profile lacks drops every user.
        for (String key : args.keySet()) {
            String wanted = str(args, key);
            if (key.equals("auth_token") || VIDEO_FILTERS.contains(key) || wanted == null || wanted.isEmpty()) {
                continue;
            }
            if (key.equals("age_from") || key.equals("age_to")) {
                int age = age(user);
                // Both bounds are inclusive, e.g. age_from 18 accepts 18 and age_to 30 accepts 30;
                // a user without a birth date fails any age bound.
                if (age < 0 || (key.equals("age_from") ? age < num(args, key) : age > num(args, key))) {
                    return false;
                }
                continue;
            }
            // the search sends the pet as "pet", the profile keeps it as "pets"
            String have = user.profile.get(key.equals("pet") ? "pets" : key);
            if (have == null) {
                return false;
            }
            // E.g. craft "wood" matches a stored "Woodcarving", while gender "1" must equal the
            // stored text after trimming.
            boolean matches = TEXT_FILTERS.contains(key)
                    ? have.toLowerCase().contains(wanted.toLowerCase())
                    : have.trim().equalsIgnoreCase(wanted.trim());
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    /**
     * Full years since the birth date the profile keeps (milliseconds), -1 without one.
     */
    private static int age(State.User user) {
        long birth = millis(State.parseLong(user.profile.get("birth_date")));
        if (birth <= 0) {
            return -1;
        }
        LocalDate born = Instant.ofEpochMilli(birth).atZone(ZoneOffset.UTC).toLocalDate();
        // Counts completed years only, so a birthday not yet reached this year is not counted.
        return Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears();
    }

    private boolean matchesVideos(State.User user, JsonObject args) {
        // A video filter counts as given when its key is present and not JSON null, even if empty
        // or 0; then all tests below pass, yet the user still needs at least one video.
        boolean filtered = false;
        for (String key : VIDEO_FILTERS) {
            if (str(args, key) != null) {
                filtered = true;
            }
        }
        if (!filtered) {
            return true;
        }
        // Bounds are compared in milliseconds, and createdAt is multiplied by 1000 because it is
        // kept in seconds.
        long from = millis(num(args, "video_created_at_from"));
        long to = millis(num(args, "video_created_at_to"));
        long country = num(args, "video_id_country");
        long city = num(args, "video_id_city");
        long type = num(args, "video_type");
        long category = num(args, "id_category");
        List<String> tags = State.splitTags(str(args, "tags"));
        // One video of the user that meets every given filter is enough.
        for (State.Video video : mState.videos.values()) {
            if (video.authorId != user.id
                    || (from != 0 && video.createdAt * 1000L < from)
                    || (to != 0 && video.createdAt * 1000L > to)
                    || (country != 0 && video.countryId != country)
                    || (city != 0 && video.cityId != city)
                    || (type != 0 && video.type != type)
                    || (category != 0 && video.categoryId != category)
                    || !hasAnyTag(video, tags)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Any one search tag equal to any video tag, ignoring case, is enough.
     */
    private static boolean hasAnyTag(State.Video video, List<String> tags) {
        if (tags.isEmpty()) {
            return true;
        }
        for (String tag : tags) {
            for (String have : video.tags) {
                if (have.equalsIgnoreCase(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The search sends dates in milliseconds; a value that small is taken as seconds.
     */
    private static long millis(long value) {
        // E.g. 1600000000 becomes 1600000000000, while 1600000000000 is already milliseconds and
        // stays; the threshold is 10^11.
        return value != 0 && Math.abs(value) < 100_000_000_000L ? value * 1000L : value;
    }

    private Reply userToken(State.User me, JsonObject args) {
        String phone = str(args, "phone");
        if (phone == null || phone.replaceAll("\\D+", "").length() < 5) {
            return fail("No phone number");
        }
        // An invite is spent before the text goes out; the name is optional in both the stored
        // invite and the text.
        if (me.tokens <= 0) {
            return fail("You have no invites left");
        }
        me.tokens--;
        String name = str(args, "name");
        // The stored invite keeps the normalized phone, but the text goes to the number as it was
        // sent.
        me.invites.add(new String[]{name, Outbox.normalize(phone)});
        mOutbox.send(phone, (name == null ? "" : name + ", ") + mState.userName(me) + " invites you to join");
        JsonObject payload = new JsonObject();
        payload.addProperty("tokens", me.tokens);
        return ok(payload);
    }

    private Reply userCoinsHistory(State.User me, JsonObject args) {
        long last = num(args, "last");
        List<State.BalanceEntry> entries = new ArrayList<>(me.history);
        // Highest id first; with last set only smaller ids are listed, e.g. last 40 gives entries
        // 39 and below, at most 25 of them.
        entries.sort(Comparator.comparingLong((State.BalanceEntry b) -> b.id).reversed());
        JsonArray history = new JsonArray();
        for (State.BalanceEntry entry : entries) {
            if (history.size() == LIMIT) {
                break;
            }
            if (last > 0 && entry.id >= last) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", entry.id);
            o.addProperty("type", entry.type);
            o.addProperty("change", entry.change);
            o.addProperty("id_video", entry.videoId);
            o.addProperty("img_object", entry.image);
            o.addProperty("created_at", entry.createdAt);
            history.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("balance", me.coins);
        payload.add("history", history);
        return ok(payload);
    }

    /**
     * No store purchase can be verified here, so buying coins is refused: the balance stays.
     */
    private Reply userAddCoins(State.User me) {
        // fail sets success false and status 1; the current balance is added to that failure
        // envelope.
        Reply reply = fail("The purchase could not be verified");
        reply.body().getAsJsonObject("response").addProperty("balance", me.coins);
        return reply;
    }

    //endregion

    //region database

    private Reply databaseGetCountries(JsonObject args) {
        // Accepts a session token as well as a user's, so the lists load before user.verify.
        if (!knownToken(args)) {
            return unauthorized();
        }
        JsonArray countries = new JsonArray();
        for (JsonObject country : mState.countries) {
            countries.add(country.deepCopy());
        }
        JsonObject payload = new JsonObject();
        payload.add("countries", countries);
        return ok(payload);
    }

    private Reply databaseGetCities(JsonObject args) {
        if (!knownToken(args)) {
            return unauthorized();
        }
        long countryId = num(args, "id_country");
        String typed = str(args, "q");
        // The typed text is matched against the city name in the language suffix State.suffix
        // picks for lang.
        String nameKey = "city_" + State.suffix(str(args, "lang"));
        JsonArray cities = new JsonArray();
        for (JsonObject city : mState.cities) {
            // Only cities of the requested country; an absent id_country is 0 and then only cities
            // stored with country 0 remain.
            if (city.get("id_country").getAsLong() != countryId) {
                continue;
            }
            // A case-insensitive prefix match, e.g. "mos" matches a name starting "Mos"; an absent
            // or empty q lists every city of the country.
            if (typed != null && !typed.isEmpty()
                    && !city.get(nameKey).getAsString().toLowerCase().startsWith(typed.toLowerCase())) {
                continue;
            }
            cities.add(city.deepCopy());
        }
        JsonObject payload = new JsonObject();
        payload.add("cities", cities);
        return ok(payload);
    }

    private boolean knownToken(JsonObject args) {
        String token = str(args, "auth_token");
        return mState.userByToken(token) != null || (token != null && mState.sessions.containsKey(token));
    }

    //endregion

    //region flow

    /**
     * The categories of a video type. Each category's params are the flow filter that lists its
     * videos; "count" is how many videos that filter finds now.
     */
    private Reply flowGetCategories(State.User me, JsonObject args) {
        // The all and favorites entries get ids -2 and -1 and carry only video_type (and
        // favorites); group categories add id_category and their stored params.
        int type = (int) num(args, "video_type");
        long userId = num(args, "id_user");
        JsonArray categories = new JsonArray();

        JsonObject allParams = new JsonObject();
        allParams.addProperty("video_type", String.valueOf(type));
        categories.add(category(mState.allCategory, -2, allParams, me, userId));

        JsonObject favoritesParams = allParams.deepCopy();
        favoritesParams.addProperty("favorites", "1");
        categories.add(category(mState.favoritesCategory, -1, favoritesParams, me, userId));

        State.CategoryGroup group = mState.categoryGroup(type);
        if (group != null) {
            for (JsonObject c : group.categories) {
                int id = c.get("id").getAsInt();
                JsonObject params = allParams.deepCopy();
                params.addProperty("id_category", String.valueOf(id));
                if (c.has("params")) {
                    for (Map.Entry<String, JsonElement> p : c.getAsJsonObject("params").entrySet()) {
                        // Stored params are copied as strings and replace any key of the same
                        // name, id_category and video_type included.
                        params.addProperty(p.getKey(), p.getValue().getAsString());
                    }
                }
                categories.add(category(c, id, params, me, userId));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("categories", categories);
        return ok(payload);
    }

    private JsonObject category(JsonObject data, int id, JsonObject params, State.User me, long userId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String suffix : State.SUFFIXES) {
            o.addProperty("category_" + suffix, data.get("category_" + suffix).getAsString());
        }
        if (data.has("thumb")) {
            o.addProperty("thumb", data.get("thumb").getAsString());
        }
        o.add("params", params);
        o.addProperty("main", data.has("main") ? data.get("main").getAsInt() : 0);
        o.addProperty("tech", data.has("tech") ? data.get("tech").getAsInt() : 0);
        JsonObject filter = params.deepCopy();
        // id_user narrows only the count to one author; the params returned to the app do not
        // contain it.
        if (userId != 0) {
            filter.addProperty("id_user", String.valueOf(userId));
        }
        // Runs the same filter flow.get uses, without paging, so the count covers all pages.
        o.addProperty("count", select(filter, me).size());
        return o;
    }

    /**
     * The videos a flow filter finds, newest first: id_user (author), id_pet, id_reply (answers
     * to a video), id_category, video_type, favorites (authors the user follows).
     */
    private List<State.Video> select(JsonObject filter, State.User me) {
        // A filter that is 0 or absent is ignored; favorites applies only for the exact text "1".
        long author = num(filter, "id_user");
        long pet = num(filter, "id_pet");
        long reply = num(filter, "id_reply");
        long category = num(filter, "id_category");
        long type = num(filter, "video_type");
        boolean favorites = "1".equals(str(filter, "favorites"));
        List<State.Video> videos = new ArrayList<>();
        for (State.Video video : mState.videos.values()) {
            if ((author != 0 && video.authorId != author)
                    || (pet != 0 && video.petId != pet)
                    || (reply != 0 && video.replyId != reply)
                    || (category != 0 && video.categoryId != category)
                    || (type != 0 && video.type != type)
                    || (favorites && !me.follows.contains(video.authorId))) {
                continue;
            }
            videos.add(video);
        }
        videos.sort(Comparator.comparingInt((State.Video v) -> v.id).reversed());
        return videos;
    }

    /**
     * One page of a flow: videos older than "last" (the id of the oldest video shown).
     */
    private Reply flowGet(State.User me, JsonObject args) {
        // Paging by id: the app sends the oldest id it holds, e.g. last 100 skips ids 100 and up,
        // and gets up to LIMIT older videos.
        long last = num(args, "last");
        JsonArray flow = new JsonArray();
        // select reads its filter keys straight from the call's arguments, so any flow filter can
        // be sent with flow.get.
        for (State.Video video : select(args, me)) {
            if (flow.size() == LIMIT) {
                break;
            }
            if (last > 0 && video.id >= last) {
                continue;
            }
            flow.add(videoJson(video, me));
        }
        JsonObject payload = new JsonObject();
        payload.add("flow", flow);
        return ok(payload);
    }

    //endregion

    //region video

    private Reply videoAdd(State.User me, JsonObject args) {
        String media = str(args, "media");
        if (media == null || media.isEmpty()) {
            return fail("No video file");
        }
        // media is the only field the call requires; every other field may be absent.
        State.Video video = mState.newVideo();
        video.authorId = me.id;
        video.media = media;
        video.thumb = str(args, "thumb");
        // Absent numbers become 0, which select treats as no category, no answer and no pet.
        video.type = (int) num(args, "type");
        video.categoryId = (int) num(args, "id_category");
        video.replyId = (int) num(args, "id_reply");
        video.petId = (int) num(args, "id_pet");
        video.smileId = (int) num(args, "id_smile");
        video.cost = (int) num(args, "cost");
        video.length = (float) dbl(args, "length");
        video.latitude = dbl(args, "location_x");
        video.longitude = dbl(args, "location_y");
        video.title = str(args, "title");
        // Tags come only from the title through State.splitTags, so tag search finds words of
        // titles.
        video.tags.addAll(State.splitTags(video.title));
        video.params = str(args, "params");
        video.createdAt = State.now();
        // Country and city come from the author's profile at upload time; location_x and
        // location_y only fill latitude and longitude.
        video.countryId = State.parseInt(me.profile.get("id_country"));
        video.cityId = State.parseInt(me.profile.get("id_city"));

        JsonObject payload = new JsonObject();
        payload.addProperty("id", video.id);
        payload.addProperty("short_url", shortUrl(video));
        return ok(payload);
    }

    /**
     * Moves the price (a fixed contribution for crowd asks) from the buyer to the author: game
     * coins for the game market, coins otherwise. Refused when the buyer has too little.
     */
    private Reply videoPay(State.User me, JsonObject args) {
        State.Video video = mState.videos.get((int) num(args, "id_video"));
        if (video == null) {
            return fail("No such video");
        }
        if (video.authorId == me.id) {
            return fail("This is your own video");
        }
        if (!State.isForSale(video.type)) {
            return fail("This video is not for sale");
        }
        if (video.paidBy.contains(me.id)) {
            return fail("You have already paid for this video");
        }
        // E.g. a crowd ask with cost 500 charges 10, while a sale with cost 0 charges nothing and
        // adds no history.
        int amount = State.isCrowdAsk(video.type) ? CROWD_SINGLE_AMOUNT : video.cost;
        State.User seller = mState.users.get(video.authorId);
        // Only TYPE_MARKET_SELL moves game coins, and game payments add no history entries.
        boolean game = video.type == State.TYPE_MARKET_SELL;
        if ((game ? me.ggc : me.coins) < amount) {
            Reply reply = fail("Not enough coins");
            // coins_change 0 is added to the refusal so the body still states the change.
            reply.body().getAsJsonObject("response").addProperty("coins_change", 0);
            return reply;
        }
        if (game) {
            me.ggc -= amount;
            seller.ggc += amount;
        } else {
            me.coins -= amount;
            seller.coins += amount;
            if (amount > 0) {
                mState.addHistory(me, State.BALANCE_VIDEO_PAID, -amount, video);
                mState.addHistory(seller, State.BALANCE_VIDEO_SOLD, amount, video);
            }
        }
        // earn grows by the amount in either currency; recording the buyer makes a second payment
        // fail.
        video.earn += amount;
        video.paidBy.add(me.id);

        JsonObject payload = new JsonObject();
        // Negative, e.g. -10 for a crowd contribution.
        payload.addProperty("coins_change", -amount);
        return ok(payload);
    }

    private Reply videoMark(State.User me, JsonObject args) {
        State.Video video = mState.videos.get((int) num(args, "id_video"));
        if (video == null) {
            return fail("No such video");
        }
        // Any mark above 0 stores a like worth 1 and 0 or below removes it, so repeating a like
        // does not add up.
        if (num(args, "mark") > 0) {
            video.marks.put(me.id, 1);
        } else {
            video.marks.remove(me.id);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("likes", mState.likes(video));
        return ok(payload);
    }

    private Reply videoGetComments(State.User me, JsonObject args) {
        State.Video video = mState.videos.get((int) num(args, "id_video"));
        if (video == null) {
            return fail("No such video");
        }
        JsonArray comments = new JsonArray();
        for (State.Comment comment : video.comments) {
            State.User author = mState.users.get(comment.authorId);
            JsonObject o = new JsonObject();
            o.addProperty("created_at", comment.createdAt);
            o.addProperty("comment", comment.text);
            // An author id missing from users shows an empty name and no photo.
            o.addProperty("author", author == null ? "" : mState.userName(author));
            o.addProperty("author_id", comment.authorId);
            o.addProperty("author_photo", author == null ? null : author.avatar);
            comments.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("comments", comments);
        return ok(payload);
    }

    private Reply videoComment(State.User me, JsonObject args) {
        State.Video video = mState.videos.get((int) num(args, "id_video"));
        if (video == null) {
            return fail("No such video");
        }
        String text = str(args, "comment");
        // Blank text is refused, but the stored comment keeps the text as sent, spacing included.
        if (text == null || text.trim().isEmpty()) {
            return fail("Write a comment");
        }
        State.Comment comment = new State.Comment();
        comment.authorId = me.id;
        comment.text = text;
        comment.createdAt = State.now();
        video.comments.add(comment);
        return ok(new JsonObject());
    }

    private Reply videoComplaint(State.User me, JsonObject args) {
        State.Video video = mState.videos.get((int) num(args, "id_video"));
        if (video == null) {
            return fail("No such video");
        }
        video.complaints.add(me.id);
        return ok(new JsonObject());
    }

    private Reply videoShare(State.User me, JsonObject args) {
        State.Video video = mState.videos.get((int) num(args, "id_video"));
        if (video == null) {
            return fail("No such video");
        }
        // to is stored as sent, null when absent; shares() returns this list.
        video.shares.add(str(args, "to"));
        System.out.println("[server] video " + video.id + " shared to " + str(args, "to"));
        return ok(new JsonObject());
    }

    //endregion

    //region vote

    /**
     * "now": approved polls still open; "past": approved polls whose end has come.
     */
    private Reply voteGetList(State.User me, JsonObject args) {
        // Any type other than "past" lists the open polls.
        boolean past = "past".equals(str(args, "type"));
        JsonArray votes = new JsonArray();
        for (State.Poll poll : pollsNewestFirst()) {
            // Only approved polls appear; isFinished decides which of the two lists each one
            // joins.
            if (poll.status == State.POLL_APPROVED && poll.isFinished() == past) {
                votes.add(pollJson(poll, me));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("votes", votes);
        return ok(payload);
    }

    private Reply voteMy(State.User me) {
        JsonArray votes = new JsonArray();
        // Authors see their own polls in every status, those waiting for moderation included.
        for (State.Poll poll : pollsNewestFirst()) {
            if (poll.authorId == me.id) {
                votes.add(pollJson(poll, me));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("votes", votes);
        return ok(payload);
    }

    private Reply voteGet(State.User me, JsonObject args) {
        State.Poll poll = mState.polls.get((int) num(args, "id_vote"));
        if (poll == null) {
            return fail("No such poll");
        }
        JsonArray options = new JsonArray();
        for (State.Option option : poll.options) {
            // The shown count is the option's base votes plus one for each user who chose it.
            int votes = option.baseVotes;
            for (int choice : poll.choices.values()) {
                if (choice == option.id) {
                    votes++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", option.id);
            o.addProperty("id_vote", poll.id);
            o.addProperty("votes", votes);
            for (Map.Entry<String, String> title : option.titles.entrySet()) {
                o.addProperty(title.getKey(), title.getValue());
            }
            options.add(o);
        }
        JsonObject details = new JsonObject();
        details.add("options", options);
        // 0 means the caller has not voted.
        details.addProperty("my_vote", poll.choices.getOrDefault(me.id, 0));
        JsonObject payload = new JsonObject();
        // The details sit in a second "response" object inside the envelope's own response.
        payload.add("response", details);
        return ok(payload);
    }

    private Reply voteVote(State.User me, JsonObject args) {
        State.Poll poll = mState.polls.get((int) num(args, "id_vote"));
        if (poll == null) {
            return fail("No such poll");
        }
        // Only an approved, unfinished poll takes votes; each user votes once and cannot change
        // the choice.
        if (poll.status != State.POLL_APPROVED || poll.isFinished()) {
            return fail("This poll is not open");
        }
        if (poll.choices.containsKey(me.id)) {
            return fail("You have already voted");
        }
        // The option must belong to this poll; an unknown id stores nothing and fails.
        int optionId = (int) num(args, "id_option");
        for (State.Option option : poll.options) {
            if (option.id == optionId) {
                poll.choices.put(me.id, optionId);
                return ok(new JsonObject());
            }
        }
        return fail("No such answer");
    }

    /**
     * A new poll waits for moderation; its texts are in the language it was written in.
     */
    private Reply voteAdd(State.User me, JsonObject args) {
        String title = str(args, "title");
        List<String> answers = new ArrayList<>();
        // Null and blank answers are dropped before counting, so ["a", "", "b"] counts as two.
        if (args.has("options") && args.get("options").isJsonArray()) {
            for (JsonElement e : args.getAsJsonArray("options")) {
                if (!e.isJsonNull() && !e.getAsString().trim().isEmpty()) {
                    answers.add(e.getAsString().trim());
                }
            }
        }
        if (title == null || title.trim().isEmpty()) {
            return fail("Enter the question");
        }
        if (answers.size() < 2) {
            return fail("Enter at least two answers");
        }
        // Texts are stored only under the writer's language suffix, and the question doubles as
        // the description.
        String suffix = State.suffix(str(args, "lang"));
        State.Poll poll = mState.newPoll();
        poll.authorId = me.id;
        // POLL_WAIT keeps the poll out of vote.getList until its status becomes POLL_APPROVED.
        poll.status = State.POLL_WAIT;
        poll.texts.put("title_" + suffix, title);
        poll.texts.put("description_" + suffix, title);
        for (String answer : answers) {
            mState.newOption(poll).titles.put("title_" + suffix, answer);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("id", poll.id);
        return ok(payload);
    }

    private List<State.Poll> pollsNewestFirst() {
        List<State.Poll> polls = new ArrayList<>(mState.polls.values());
        polls.sort(Comparator.comparingInt((State.Poll p) -> p.id).reversed());
        return polls;
    }

    private JsonObject pollJson(State.Poll poll, State.User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", poll.id);
        for (Map.Entry<String, String> text : poll.texts.entrySet()) {
            o.addProperty(text.getKey(), text.getValue());
        }
        o.addProperty("my_vote", poll.choices.getOrDefault(me.id, 0));
        o.addProperty("status", poll.status);
        return o;
    }

    //endregion

    //region message

    private Reply messageAdd(State.User me, JsonObject args) {
        String text = str(args, "message");
        if (text == null || text.trim().isEmpty()) {
            return fail("Write a message");
        }
        State.FeedbackThread thread;
        // An id_list above 0 continues a conversation the caller owns; otherwise a new thread
        // opens with the given type.
        long listId = num(args, "id_list");
        if (listId > 0) {
            thread = mState.threads.get((int) listId);
            if (thread == null || !owns(me, thread)) {
                return fail("No such conversation");
            }
        } else {
            thread = mState.newThread();
            thread.ownerId = me.id;
            thread.type = (int) num(args, "type");
        }
        State.Message message = new State.Message();
        message.text = text;
        // The user's own message counts as read; only replies can raise the unread count.
        message.read = true;
        message.createdAt = State.now();
        thread.messages.add(message);

        JsonObject payload = new JsonObject();
        payload.addProperty("id_list", thread.id);
        return ok(payload);
    }

    private Reply messageGetList(State.User me) {
        List<State.FeedbackThread> threads = new ArrayList<>();
        for (State.FeedbackThread thread : mState.threads.values()) {
            // Threads without messages are skipped, since lastMessage needs at least one.
            if (owns(me, thread) && !thread.messages.isEmpty()) {
                threads.add(thread);
            }
        }
        // Latest last message first, ties by higher thread id; reversed() flips both keys.
        threads.sort(Comparator.comparingLong((State.FeedbackThread t) -> lastMessage(t).createdAt)
                .thenComparingInt(t -> t.id).reversed());
        JsonArray lists = new JsonArray();
        for (State.FeedbackThread thread : threads) {
            int unread = 0;
            for (State.Message message : thread.messages) {
                if (message.reply && !message.read) {
                    unread++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", thread.id);
            o.addProperty("type", thread.type);
            o.addProperty("last_msg", lastMessage(thread).text);
            o.addProperty("new", unread);
            o.addProperty("created_at", lastMessage(thread).createdAt);
            lists.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("lists", lists);
        return ok(payload);
    }

    /**
     * The messages of a thread, oldest first; the support team's replies (author 0) count as read
     * from now on.
     */
    private Reply messageGet(State.User me, JsonObject args) {
        State.FeedbackThread thread = mState.threads.get((int) num(args, "id_list"));
        if (thread == null || !owns(me, thread)) {
            return fail("No such conversation");
        }
        JsonArray messages = new JsonArray();
        for (State.Message message : thread.messages) {
            JsonObject o = new JsonObject();
            // Replies show author 0 and every other message the caller's id.
            o.addProperty("author_id", message.reply ? 0 : me.id);
            o.addProperty("message", message.text);
            o.addProperty("created_at", message.createdAt);
            messages.add(o);
            // Reading marks every message read, which clears the thread's count in
            // message.getList.
            message.read = true;
        }
        JsonObject payload = new JsonObject();
        payload.add("messages", messages);
        return ok(payload);
    }

    private static boolean owns(State.User me, State.FeedbackThread thread) {
        // A thread belongs to its owner id or to a user whose phone equals the stored owner phone.
        return thread.ownerId == me.id || (thread.ownerPhone != null && thread.ownerPhone.equals(me.phone));
    }

    private static State.Message lastMessage(State.FeedbackThread thread) {
        return thread.messages.get(thread.messages.size() - 1);
    }

    //endregion

    //region JSON of the server's objects

    /**
     * A user as user.get and user.search describe it. The balances and the invites left are only
     * told to the user himself.
     */
    private JsonObject userJson(State.User user, State.User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        for (Map.Entry<String, String> field : user.profile.entrySet()) {
            String value = field.getValue();
            if (NUMERIC.contains(field.getKey()) && value.matches("-?\\d+")) {
                o.addProperty(field.getKey(), Long.parseLong(value));
            } else {
                o.addProperty(field.getKey(), value);
            }
        }
        o.addProperty("phone", user.phone);
        addAvatar(o, user);
        addLocation(o, user.profile.get("id_country"), user.profile.get("id_city"));
        // 1 when the caller follows this user.
        o.addProperty("relationship", me.follows.contains(user.id) ? 1 : 0);
        o.addProperty("rating", mState.rating(user));

        // per video type (index = type id - 1): the seconds of video the user made of that type
        float[] seconds = new float[State.TYPE_COUNT];
        for (State.Video video : mState.videos.values()) {
            if (video.authorId == user.id && video.type >= 1 && video.type <= State.TYPE_COUNT) {
                seconds[video.type - 1] += video.length;
            }
        }
        JsonArray stat = new JsonArray();
        for (float value : seconds) {
            stat.add(value);
        }
        o.add("category_stat", stat);

        if (user == me) {
            o.addProperty("tokens", user.tokens);
            o.addProperty("balance", user.coins);
            o.addProperty("ggc", user.ggc);
        }
        return o;
    }

    private JsonObject videoJson(State.Video video, State.User me) {
        State.User author = mState.users.get(video.authorId);
        // Counts every video whose id_reply points at this one.
        int replies = 0;
        for (State.Video other : mState.videos.values()) {
            if (other.replyId == video.id) {
                replies++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", video.id);
        o.addProperty("media", video.media);
        o.addProperty("short_url", shortUrl(video));
        o.addProperty("thumb", video.thumb);
        o.addProperty("created_at", video.createdAt);
        o.addProperty("author_id", video.authorId);
        o.addProperty("author_nickname", author == null ? "" : mState.userName(author));
        o.addProperty("author_photo", author == null ? null : author.avatar);
        o.addProperty("title", video.title);
        o.addProperty("views", video.views);
        o.addProperty("likes", mState.likes(video));
        o.addProperty("replays", replies);
        o.addProperty("comments", video.comments.size());
        o.addProperty("id_smile", video.smileId);
        // 1 when the caller liked it, else 0.
        o.addProperty("my_mark", video.marks.getOrDefault(me.id, 0));
        o.addProperty("params", video.params);
        o.addProperty("guess", false);
        o.add("tags", strings(video.tags));
        o.addProperty("length", video.length);
        o.addProperty("id_category", video.categoryId);
        o.addProperty("id_reply", video.replyId);
        o.addProperty("id_pet", video.petId);
        // True only for a video State.isForSale accepts, made by someone else and not yet paid for
        // by the caller.
        o.addProperty("available", State.isForSale(video.type) && video.authorId != me.id
                && !video.paidBy.contains(me.id));
        o.addProperty("earn", Math.round(video.earn));
        o.addProperty("cost", video.cost);
        o.addProperty("type", video.type);
        addLocation(o, String.valueOf(video.countryId), String.valueOf(video.cityId));
        return o;
    }

    private String shortUrl(State.Video video) {
        // E.g. video 12 gets the base URL followed by /v/12.
        return mBaseUrl + "/v/" + video.id;
    }

    private static void addAvatar(JsonObject o, State.User user) {
        if (user.avatar != null) {
            // One address serves as both sizes; without an avatar neither key is sent.
            o.addProperty("avatar", user.avatar);
            o.addProperty("avatar_small", user.avatar);
        }
    }

    /**
     * country_rus .. city_esp for the ids, when they name a known country and city.
     */
    private void addLocation(JsonObject o, String countryId, String cityId) {
        // Each name is added only when State finds the country or city for its id.
        JsonObject country = mState.country(State.parseInt(countryId));
        JsonObject city = mState.city(State.parseInt(cityId));
        for (String suffix : State.SUFFIXES) {
            if (country != null) {
                o.addProperty("country_" + suffix, country.get("country_" + suffix).getAsString());
            }
            if (city != null) {
                o.addProperty("city_" + suffix, city.get("city_" + suffix).getAsString());
            }
        }
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    //endregion

    //region envelope and arguments

    private static Reply ok(JsonObject payload) {
        // Writes into the handler's payload and keeps a status the handler already set, as
        // user.verify does.
        payload.addProperty("success", true);
        if (!payload.has("status")) {
            payload.addProperty("status", 0);
        }
        return wrap(200, payload);
    }

    private static Reply fail(String error) {
        // Failures still answer HTTP 200; the body carries success false and status 1.
        return wrap(200, error(1, error));
    }

    private static Reply unauthorized() {
        // Only this case answers 401, with 401 as the body's status too.
        return wrap(401, error(401, "Unknown user, please sign in again"));
    }

    private static JsonObject error(int status, String error) {
        JsonObject payload = new JsonObject();
        payload.addProperty("success", false);
        payload.addProperty("status", status);
        JsonArray errors = new JsonArray();
        errors.add(error);
        payload.add("errors", errors);
        return payload;
    }

    private static Reply wrap(int code, JsonObject payload) {
        JsonObject body = new JsonObject();
        body.add("response", payload);
        return new Reply(code, body);
    }

    /**
     * 16 random bytes as 32 lowercase hex digits; String.format prints a negative byte as its two
     * unsigned hex digits.
     */
    private String newToken() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    static String str(JsonObject args, String key) {
        JsonElement e = args.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        // Numbers and booleans come back as their text, e.g. 5 gives "5", and arrays or objects as
        // JSON text.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * A whole number sent as a string or a number; 0 when absent or not a number.
     */
    static long num(JsonObject args, String key) {
        // E.g. "12" or 12 gives 12, "2.5" gives 3 and "abc" gives 0.
        return Math.round(dbl(args, key));
    }

    static double dbl(JsonObject args, String key) {
        String value = str(args, key);
        // Empty text counts as absent.
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //endregion
}
