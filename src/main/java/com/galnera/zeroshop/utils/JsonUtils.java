package com.galnera.zeroshop.utils;

import com.galnera.zeroshop.model.ProvinceEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {

    /**
     * Parses the area list (assets/area.json): an array of provinces
     * {name, cities: [{name, countries: [{name}]}]}. Null for null input.
     */
    public static List<ProvinceEntity> parserJson(String json) {
        if (json == null) return null;
        return new Gson().fromJson(json, new TypeToken<List<ProvinceEntity>>() {
        }.getType());
    }
}
