/*
 * Parses the bundled metadata.json asset at construction into the plus-button setting and the raw
 * module rows.
 */
package com.appyet.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * The app's configuration, read from the metadata file in the assets.
 */
public class Metadata {

    public Setting MetadataSetting = new Setting();
    public JSONArray Modules;

    public static class Setting {
        public boolean IsShowPlusOnHomeTabbar;
    }

    public Metadata(Context context) throws Exception {
        Scanner scanner = new Scanner(context.getAssets().open("metadata.json"), "UTF-8");
        // The \A delimiter matches only the start of input, so next() returns the whole file as
        // one token.
        JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
        scanner.close();
        // A missing key throws JSONException out of the constructor.
        MetadataSetting.IsShowPlusOnHomeTabbar = json.getJSONObject("MetadataSetting").getBoolean("IsShowPlusOnHomeTabbar");
        Modules = json.getJSONArray("Modules");
    }
}
