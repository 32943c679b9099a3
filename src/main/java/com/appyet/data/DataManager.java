/*
 * Parses assets/app.json once, in the constructor. It keeps the theme and settings objects for
 * ThemeManager and Settings, and turns each entry of the modules array into a Module; lookups then
 * search that list.
 */
package com.appyet.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the app's data file (assets/app.json): the modules, the theme and the settings.
 */
public class DataManager {
    public final JSONObject theme;
    public final JSONObject settings;
    private final List<Module> modules = new ArrayList<>();

    public DataManager(Context context) {
        try (InputStream in = context.getAssets().open("app.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            theme = data.getJSONObject("theme");
            settings = data.getJSONObject("settings");
            JSONArray list = data.getJSONArray("modules");
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                Module module = new Module();
                module.id = entry.getLong("id");
                module.type = entry.getString("type");
                module.title = entry.getString("title");
                module.group = entry.getString("group");
                // forumUrl is optional, and entries without it get null instead of failing.
                module.forumUrl = entry.optString("forumUrl", null);
                modules.add(module);
            }
        } catch (Exception e) {
            throw new IllegalStateException("The app's data file can't be read", e);
        }
    }

    public List<Module> getModules() {
        // Returns the live list, not a copy, so changes to it or to its modules are seen by every
        // caller.
        return modules;
    }

    /** The module with that id, or null. */
    public Module getModule(long id) {
        // Linear search; with duplicate ids the first listed module wins.
        for (Module module : modules) {
            if (module.id == id) return module;
        }
        return null;
    }
}
