package com.sydedex.retrofit;

import java.util.HashMap;

/** A request's parameters, sent as form fields. Values are taken as text when added. */
public class CommonParams {

    private final HashMap<String, String> map;

    private CommonParams(Builder builder) {
        map = builder.map;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public static class Builder {
        private final HashMap<String, String> map = new HashMap<>();

        public Builder add(String key, Object value) {
            map.put(key, String.valueOf(value));
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
