/*
 * Builds one Gson, on first use, that the rest of the program shares, with this program's own
 * readers for booleans, categories, videos and rating users, and two-way adapters for balance
 * change types, dates, languages and questionnaire items. Balance change types and BaseItem are
 * registered by hierarchy, so their adapters also match subtypes of the declared class. Dates are
 * written and read as whole seconds since the epoch, and languages and items as their request
 * params.
 */
package com.mitevex.humanetcore.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.RatingUser;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.enums.BalanceChangeType;
import com.mitevex.humanetcore.model.enums.Language;
import com.mitevex.humanetcore.model.enums.selectable.BaseItem;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * The Gson of the REST service and of the stored user. It knows the model classes' own
 * deserializers and writes every type it reads back the way it reads it, so a parsed object
 * survives being stored as JSON and parsed again.
 */
public class GsonHelper {

    /**
     * Created once by getGson and reused; a built Gson holds no per-call state, so sharing it
     * across threads is fine.
     */
    private static Gson sGson;

    /**
     * Synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized Gson getGson() {
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .registerTypeAdapter(Boolean.class, new BooleanDeserializer())
                    .registerTypeAdapter(Category.class, new Category.Deserializer())
                    .registerTypeAdapter(Video.class, new Video.Deserializer())
                    .registerTypeAdapter(RatingUser.class, new RatingUser.Deserializer())
                    .registerTypeHierarchyAdapter(BalanceChangeType.class, new BalanceChangeTypeAdapter())
                    .registerTypeAdapter(Date.class, new DateAdapter())
                    .registerTypeAdapter(Language.class, new LanguageAdapter())
                    .registerTypeHierarchyAdapter(BaseItem.class, new BaseItemAdapter())
                    .create();
        }
        return sGson;
    }

    /**
     * Reads true/false, numbers (non-zero is true) and the strings "true"/"1".
     */
    public static class BooleanDeserializer implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Null input gives a null Boolean rather than false.
            if (json == null || json.isJsonNull()) {
                return null;
            }
            // Throws IllegalStateException when the element is an array or an object.
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                // getAsInt truncates, so 2 gives true but 0.5 becomes 0 and gives false.
                return primitive.getAsInt() != 0;
            }
            String value = primitive.getAsString();
            // "TRUE" gives true; "yes", "0" and "" give false.
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }
    }

    /**
     * Balance change types travel as their ids, read through BalanceHelper.
     */
    private static class BalanceChangeTypeAdapter implements JsonSerializer<BalanceChangeType>, JsonDeserializer<BalanceChangeType> {
        private final BalanceHelper.Deserializer mDeserializer = new BalanceHelper.Deserializer();

        @Override
        public JsonElement serialize(BalanceChangeType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getId());
        }

        @Override
        public BalanceChangeType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return mDeserializer.deserialize(json, typeOfT, context);
        }
    }

    /**
     * Dates travel as seconds since the epoch.
     */
    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Integer division drops the milliseconds: 1500 ms is written as 1 and reads back as
            // 1000 ms.
            return new JsonPrimitive(src.getTime() / 1000L);
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A value that is not a number throws NumberFormatException.
            return new Date(json.getAsLong() * 1000L);
        }
    }

    /**
     * Languages travel as their request params.
     */
    private static class LanguageAdapter implements JsonSerializer<Language>, JsonDeserializer<Language> {
        @Override
        public JsonElement serialize(Language src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getRequestParam());
        }

        @Override
        public Language deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String value = json.getAsString();
            // An empty string gives null without calling getFromString.
            return value.isEmpty() ? null : Language.getFromString(value);
        }
    }

    /**
     * Questionnaire answers travel as their request params (an id, or the text of an own answer)
     * and are read back through the static getById(String) of their class.
     */
    private static class BaseItemAdapter implements JsonSerializer<BaseItem>, JsonDeserializer<BaseItem> {
        @Override
        public JsonElement serialize(BaseItem src, Type typeOfSrc, JsonSerializationContext context) {
            String param = src.getRequestParam();
            // An item with no request param is written as JSON null.
            return param == null ? JsonNull.INSTANCE : new JsonPrimitive(param);
        }

        @Override
        public BaseItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // The raw class of the declared target type, so getById is looked up on the
                // concrete class being read.
                Class<?> clazz = TypeToken.get(typeOfT).getRawType();
                // The receiver is null because getById is static.
                return (BaseItem) clazz.getMethod("getById", String.class).invoke(null, json.getAsString());
            } catch (Exception e) {
                // A missing getById, a failed call or an exception thrown inside getById all reach
                // the caller as one JsonParseException.
                throw new JsonParseException(e);
            }
        }
    }
}
