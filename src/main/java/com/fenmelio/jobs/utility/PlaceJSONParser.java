/*
 * Turns a place autocomplete reply into a list of maps, in reply order, each holding one
 * prediction's text under "description".
 */
package com.fenmelio.jobs.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The autocomplete reply's predictions, one map with "description" each.
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) {
        List<HashMap<String, String>> places = new ArrayList<>();
        try {
            JSONArray jPlaces = jObject.getJSONArray("predictions");
            for (int i = 0; i < jPlaces.length(); i++) {
                HashMap<String, String> place = new HashMap<>();
                place.put("description", jPlaces.getJSONObject(i).getString("description"));
                places.add(place);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }
}
