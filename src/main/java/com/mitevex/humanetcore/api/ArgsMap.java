/*
 * HashMap of request parameters that by default starts with the stored auth token, stores int and
 * long values as strings, and prints itself as JSON.
 */
package com.mitevex.humanetcore.api;

import com.google.gson.Gson;
import com.mitevex.humanetcore.utils.PrefHelper;

import java.util.HashMap;

public class ArgsMap extends HashMap<String,Object> {
		public ArgsMap() {
			this(true);
		}
		
		public ArgsMap(boolean addAuthToken) {
			if(addAuthToken) put("auth_token", PrefHelper.getStringPref("auth_token"));
		}
		
		/**
		 * Numbers are stored as their decimal string, so 5 is sent as "5".
		 */
		public String put(String key, int value) {
			return (String) super.put(key, String.valueOf(value));
		}

		public String put(String key, long value) {
			return (String) super.put(key, String.valueOf(value));
		}

		@Override
		public String toString() {
			return new Gson().toJson(this);
		}
	}
