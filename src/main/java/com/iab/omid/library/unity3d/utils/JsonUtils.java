/*
 * Compares two JSON objects by structure: objects match by key set and values regardless of key
 * order, arrays match element by element in order, and all other values match by equals.
 * equalStates and equal call each other to descend into nested values.
 */
package com.iab.omid.library.unity3d.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Compares ad session states.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * True when both states hold the same names with equal values, in any order; a missing state
     * equals none.
     */
    public static boolean equalStates(JSONObject first, JSONObject second) {
        // Two nulls are equal; a null against a non-null object is not.
        if (first == null || second == null) {
            return first == second;
        }
        // Equal lengths, plus every key of first being found in second, means the key sets are
        // identical, so no reverse check is needed.
        if (first.length() != second.length()) {
            return false;
        }
        for (Iterator<String> names = first.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!second.has(name) || !equal(first.opt(name), second.opt(name))) {
                return false;
            }
        }
        return true;
    }

    private static boolean equal(Object first, Object second) {
        if (first instanceof JSONObject && second instanceof JSONObject) {
            return equalStates((JSONObject) first, (JSONObject) second);
        }
        if (first instanceof JSONArray && second instanceof JSONArray) {
            JSONArray firstArray = (JSONArray) first;
            JSONArray secondArray = (JSONArray) second;
            if (firstArray.length() != secondArray.length()) {
                return false;
            }
            for (int i = 0; i < firstArray.length(); i++) {
                if (!equal(firstArray.opt(i), secondArray.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        // Scalars compare with equals, so an Integer 1 and a Double 1.0 differ; an object paired
        // with an array also ends up here and differs.
        return first.equals(second);
    }
}
