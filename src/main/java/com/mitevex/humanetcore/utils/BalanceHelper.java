/*
 * Keeps one static BalanceTypeArray that turns integer ids into BalanceChangeType values. The Gson
 * Deserializer reads a JSON number and resolves it through that same implementation, so setImpl
 * must run before any lookup or any parsing of a balance type.
 */
package com.mitevex.humanetcore.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mitevex.humanetcore.model.enums.BalanceChangeType;

import java.lang.reflect.Type;

/**
 * Ищет тип изменения баланса по идентификатору
 * через установленную реализацию BalanceTypeArray.
 */
public class BalanceHelper {

    private static BalanceTypeArray sImpl;

    public static void setImpl(BalanceTypeArray impl) {
        sImpl = impl;
    }

    public static BalanceChangeType getById(int value) {
        // Before setImpl runs, sImpl is null and this throws NullPointerException. An unknown id
        // yields whatever the implementation returns.
        return sImpl.getById(value);
    }

    public interface BalanceTypeArray {
        BalanceChangeType getById(int value);
    }

    public static class Deserializer implements JsonDeserializer<BalanceChangeType> {

        @Override
        public BalanceChangeType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsInt throws for a non-numeric element, and Gson surfaces that failure during
            // parsing.
            return getById(json.getAsInt());
        }
    }
}
