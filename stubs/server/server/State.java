/*
 * Part of the stand-in for the app's REST server: everything the server knows, held in memory.
 * The plain data (countries, cities, categories) comes from the JSON files in
 * stubs/server/resources/server; other users' content can come from a seed file.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {

    static final String[] SUFFIXES = {"rus", "eng", "esp"};

    // video types the server treats specially (the app's VideoType ids)
    static final int TYPE_MARKET_SELL = 8;
    static final int TYPE_MARKET_SHARE = 9;
    static final int TYPE_CROWD_ASK = 10;
    static final int TYPE_CROWD_GIVE = 11;
    static final int TYPE_CROWD_PET_ASK = 12;
    static final int TYPE_CROWD_PET_GIVE = 13;
    /**
     * category_stat has one entry per video type, at index type id - 1.
     */
    static final int TYPE_COUNT = 20;

    // coin history entry types (the app's BalanceTypeArrayImpl ids)
    static final int BALANCE_VIDEO_PAID = 1;
    static final int BALANCE_VIDEO_SOLD = 2;
    static final int BALANCE_BONUS = 3;

    // poll statuses: open for voting, waiting for moderation, declined
    static final int POLL_APPROVED = 1;
    static final int POLL_WAIT = 3;
    static final int POLL_DECLINED = 4;

    static final class User {
        int id;
        String phone;
        String token;
        String fcmToken;
        float coins;
        float ggc;
        int tokens;
        float baseRating;
        String avatar;
        final Map<String, String> profile = new LinkedHashMap<>();
        final Set<Integer> follows = new LinkedHashSet<>();
        final List<BalanceEntry> history = new ArrayList<>();
        final List<String[]> invites = new ArrayList<>();
    }

    /**
     * A sign-in in progress: the token user.add handed out, the phone a code went to and the code.
     */
    static final class Session {
        String phone;
        String code;
    }

    static final class Video {
        int id;
        int authorId;
        int type;
        int categoryId;
        int replyId;
        int petId;
        int smileId;
        int cost;
        int views;
        int baseLikes;
        float earn;
        float length;
        long createdAt;
        String media;
        String thumb;
        String title;
        String params;
        int countryId;
        int cityId;
        double latitude;
        double longitude;
        final List<String> tags = new ArrayList<>();
        final Map<Integer, Integer> marks = new HashMap<>();
        final Set<Integer> paidBy = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final List<Integer> complaints = new ArrayList<>();
        final List<String> shares = new ArrayList<>();
    }

    static final class Comment {
        int authorId;
        String text;
        long createdAt;
    }

    static final class BalanceEntry {
        long id;
        int type;
        float change;
        int videoId;
        String image;
        long createdAt;
    }

    static final class Poll {
        int id;
        int authorId;
        int status;
        /**
         * When voting ends (epoch seconds), 0 for never; "finished" in the seed ends it at once.
         */
        long end;
        /**
         * title_rus .. description_esp
         */
        final Map<String, String> texts = new LinkedHashMap<>();
        final List<Option> options = new ArrayList<>();
        final Map<Integer, Integer> choices = new HashMap<>();

        boolean isFinished() {
            return end > 0 && end <= now();
        }
    }

    static final class Option {
        int id;
        int baseVotes;
        final Map<String, String> titles = new LinkedHashMap<>();
    }

    static final class FeedbackThread {
        int id;
        int type;
        int ownerId;
        /**
         * Threads from the seed name their owner by phone, since the owner may register later.
         */
        String ownerPhone;
        final List<Message> messages = new ArrayList<>();
    }

    static final class Message {
        boolean reply;
        boolean read;
        String text;
        long createdAt;
    }

    /**
     * The categories of one or more video types.
     */
    static final class CategoryGroup {
        final Set<Integer> types = new LinkedHashSet<>();
        final List<JsonObject> categories = new ArrayList<>();
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Integer, Video> videos = new LinkedHashMap<>();
    final Map<Integer, Poll> polls = new LinkedHashMap<>();
    final Map<Integer, FeedbackThread> threads = new LinkedHashMap<>();

    final List<JsonObject> countries = new ArrayList<>();
    final List<JsonObject> cities = new ArrayList<>();
    final List<CategoryGroup> categoryGroups = new ArrayList<>();
    JsonObject allCategory;
    JsonObject favoritesCategory;

    private int mNextUserId = 1;
    private int mNextVideoId = 1;
    private int mNextPollId = 1;
    private int mNextOptionId = 1;
    private int mNextThreadId = 1;
    private long mNextBalanceId = 1;

    State() {
        for (JsonElement e : readResource("countries.json").getAsJsonArray()) {
            countries.add(e.getAsJsonObject());
        }
        for (JsonElement e : readResource("cities.json").getAsJsonArray()) {
            cities.add(e.getAsJsonObject());
        }
        JsonObject categories = readResource("categories.json").getAsJsonObject();
        allCategory = categories.getAsJsonObject("all");
        favoritesCategory = categories.getAsJsonObject("favorites");
        for (JsonElement e : categories.getAsJsonArray("groups")) {
            CategoryGroup group = new CategoryGroup();
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("video_types")) {
                group.types.add(t.getAsInt());
            }
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("categories")) {
                group.categories.add(c.getAsJsonObject());
            }
            categoryGroups.add(group);
        }
    }

    private static JsonElement readResource(String name) {
        InputStream in = State.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            throw new IllegalStateException("data file server/" + name
                    + " is not on the classpath (stubs/server/resources)");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    //region lookups and factories

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    User newUser(String phone) {
        User user = new User();
        user.id = mNextUserId++;
        user.phone = Outbox.normalize(phone);
        users.put(user.id, user);
        return user;
    }

    Video newVideo() {
        Video video = new Video();
        video.id = mNextVideoId++;
        videos.put(video.id, video);
        return video;
    }

    Poll newPoll() {
        Poll poll = new Poll();
        poll.id = mNextPollId++;
        polls.put(poll.id, poll);
        return poll;
    }

    Option newOption(Poll poll) {
        Option option = new Option();
        option.id = mNextOptionId++;
        poll.options.add(option);
        return option;
    }

    FeedbackThread newThread() {
        FeedbackThread thread = new FeedbackThread();
        thread.id = mNextThreadId++;
        threads.put(thread.id, thread);
        return thread;
    }

    BalanceEntry addHistory(User user, int type, float change, Video video) {
        BalanceEntry entry = new BalanceEntry();
        entry.id = mNextBalanceId++;
        entry.type = type;
        entry.change = change;
        entry.videoId = video == null ? 0 : video.id;
        entry.image = video == null ? null : video.thumb;
        entry.createdAt = now();
        user.history.add(entry);
        return entry;
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    User userByPhone(String phone) {
        String wanted = Outbox.normalize(phone);
        for (User user : users.values()) {
            if (wanted.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    JsonObject country(int id) {
        for (JsonObject c : countries) {
            if (c.get("id").getAsInt() == id) {
                return c;
            }
        }
        return null;
    }

    JsonObject city(int id) {
        for (JsonObject c : cities) {
            if (c.get("id").getAsInt() == id) {
                return c;
            }
        }
        return null;
    }

    CategoryGroup categoryGroup(int videoType) {
        for (CategoryGroup group : categoryGroups) {
            if (group.types.contains(videoType)) {
                return group;
            }
        }
        return null;
    }

    boolean isFilled(User user) {
        String name = user.profile.get("first_name");
        return name != null && !name.trim().isEmpty();
    }

    String userName(User user) {
        String first = user.profile.getOrDefault("first_name", "");
        String last = user.profile.getOrDefault("last_name", "");
        return (first + " " + last).trim();
    }

    int likes(Video video) {
        int likes = video.baseLikes;
        for (int mark : video.marks.values()) {
            if (mark > 0) {
                likes++;
            }
        }
        return likes;
    }

    /**
     * A user's rating: the seeded base plus the likes the user's videos got.
     */
    float rating(User user) {
        float rating = user.baseRating;
        for (Video video : videos.values()) {
            if (video.authorId == user.id) {
                rating += likes(video);
            }
        }
        return rating;
    }

    static boolean isForSale(int type) {
        return type == TYPE_MARKET_SELL || type == TYPE_MARKET_SHARE || type == TYPE_CROWD_ASK
                || type == TYPE_CROWD_GIVE || type == TYPE_CROWD_PET_ASK || type == TYPE_CROWD_PET_GIVE;
    }

    static boolean isCrowdAsk(int type) {
        return type == TYPE_CROWD_ASK || type == TYPE_CROWD_PET_ASK;
    }

    /**
     * "rus", "eng" or "esp" for a language as the app sends it ("ru", "rus", ...); English for
     * anything else.
     */
    static String suffix(String lang) {
        if (lang != null) {
            String l = lang.toLowerCase();
            if (l.startsWith("ru")) {
                return "rus";
            }
            if (l.startsWith("es")) {
                return "esp";
            }
        }
        return "eng";
    }

    //endregion

    //region seed

    /**
     * Loads other users' content. Media paths in the seed are relative to the seed file.
     */
    void loadSeed(Path file, Media media) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        Path dir = file.toAbsolutePath().getParent();

        Map<User, JsonArray> follows = new LinkedHashMap<>();
        for (JsonElement e : array(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User user = newUser(o.get("phone").getAsString());
            JsonArray history = null;
            for (Map.Entry<String, JsonElement> field : o.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (key) {
                    case "phone":
                        break;
                    case "token":
                        user.token = value.getAsString();
                        break;
                    case "coins":
                        user.coins = value.getAsFloat();
                        break;
                    case "ggc":
                        user.ggc = value.getAsFloat();
                        break;
                    case "tokens":
                        user.tokens = value.getAsInt();
                        break;
                    case "rating":
                        user.baseRating = value.getAsFloat();
                        break;
                    case "avatar":
                        user.avatar = media.importFile(dir, value.getAsString());
                        break;
                    case "follows":
                        follows.put(user, value.getAsJsonArray());
                        break;
                    case "history":
                        history = value.getAsJsonArray();
                        break;
                    default:
                        user.profile.put(key, value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
            if (history != null) {
                // the coin changes that led to the seeded balance, oldest first
                for (JsonElement he : history) {
                    JsonObject ho = he.getAsJsonObject();
                    BalanceEntry entry = addHistory(user, ho.get("type").getAsInt(), ho.get("change").getAsFloat(), null);
                    if (ho.has("created_at")) {
                        entry.createdAt = ho.get("created_at").getAsLong();
                    }
                }
            } else if (user.coins > 0) {
                addHistory(user, BALANCE_BONUS, user.coins, null);
            }
        }
        for (Map.Entry<User, JsonArray> entry : follows.entrySet()) {
            for (JsonElement phone : entry.getValue()) {
                User followed = userByPhone(phone.getAsString());
                if (followed != null) {
                    entry.getKey().follows.add(followed.id);
                }
            }
        }

        for (JsonElement e : array(seed, "videos")) {
            seedVideo(e.getAsJsonObject(), 0, dir, media);
        }

        for (JsonElement e : array(seed, "polls")) {
            JsonObject o = e.getAsJsonObject();
            Poll poll = newPoll();
            User author = o.has("author") ? userByPhone(o.get("author").getAsString()) : null;
            poll.authorId = author == null ? 0 : author.id;
            poll.status = o.has("status") ? o.get("status").getAsInt() : POLL_APPROVED;
            poll.end = o.has("end") ? o.get("end").getAsLong()
                    : o.has("finished") && o.get("finished").getAsBoolean() ? 1 : 0;
            for (String suffix : SUFFIXES) {
                copyText(o, poll.texts, "title_" + suffix);
                copyText(o, poll.texts, "description_" + suffix);
            }
            for (JsonElement oe : array(o, "options")) {
                Option option = newOption(poll);
                if (oe.isJsonPrimitive()) {
                    for (String suffix : SUFFIXES) {
                        option.titles.put("title_" + suffix, oe.getAsString());
                    }
                } else {
                    JsonObject oo = oe.getAsJsonObject();
                    for (String suffix : SUFFIXES) {
                        copyText(oo, option.titles, "title_" + suffix);
                    }
                    option.baseVotes = oo.has("votes") ? oo.get("votes").getAsInt() : 0;
                }
            }
        }

        for (JsonElement e : array(seed, "feedback")) {
            JsonObject o = e.getAsJsonObject();
            FeedbackThread thread = newThread();
            thread.ownerPhone = Outbox.normalize(o.get("phone").getAsString());
            thread.type = o.has("type") ? o.get("type").getAsInt() : 0;
            for (JsonElement me : array(o, "messages")) {
                JsonObject mo = me.getAsJsonObject();
                Message message = new Message();
                message.text = mo.get("message").getAsString();
                message.reply = mo.has("reply") && mo.get("reply").getAsBoolean();
                message.createdAt = mo.has("created_at") ? mo.get("created_at").getAsLong() : now();
                thread.messages.add(message);
            }
        }
    }

    private void seedVideo(JsonObject o, int replyId, Path dir, Media media) throws IOException {
        Video video = newVideo();
        User author = userByPhone(o.get("author").getAsString());
        if (author == null) {
            throw new IllegalArgumentException("seed video author " + o.get("author") + " is not a seed user");
        }
        video.authorId = author.id;
        video.replyId = replyId;
        video.type = o.has("type") ? o.get("type").getAsInt() : 0;
        video.categoryId = o.has("id_category") ? o.get("id_category").getAsInt() : 0;
        video.cost = o.has("cost") ? o.get("cost").getAsInt() : 0;
        video.views = o.has("views") ? o.get("views").getAsInt() : 0;
        video.baseLikes = o.has("likes") ? o.get("likes").getAsInt() : 0;
        video.length = o.has("length") ? o.get("length").getAsFloat() : 0;
        video.createdAt = o.has("created_at") ? o.get("created_at").getAsLong() : now();
        video.title = o.has("title") ? o.get("title").getAsString() : null;
        video.params = o.has("params") ? o.get("params").toString() : null;
        video.media = media.importFile(dir, o.get("media").getAsString());
        video.thumb = o.has("thumb") ? media.importFile(dir, o.get("thumb").getAsString()) : null;
        video.countryId = parseInt(author.profile.get("id_country"));
        video.cityId = parseInt(author.profile.get("id_city"));
        video.tags.addAll(splitTags(video.title));
        for (JsonElement r : array(o, "replies")) {
            seedVideo(r.getAsJsonObject(), video.id, dir, media);
        }
    }

    private static void copyText(JsonObject from, Map<String, String> to, String key) {
        if (from.has(key) && !from.get(key).isJsonNull()) {
            to.put(key, from.get(key).getAsString());
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    //endregion

    static int parseInt(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return (int) Math.round(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long parseLong(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Math.round(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Tags are the words of a video's title, without a leading "#".
     */
    static List<String> splitTags(String title) {
        List<String> tags = new ArrayList<>();
        if (title != null) {
            for (String word : title.split("[\\s,;]+")) {
                String tag = word.startsWith("#") ? word.substring(1) : word;
                if (!tag.isEmpty()) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }
}
