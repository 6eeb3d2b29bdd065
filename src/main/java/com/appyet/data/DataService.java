package com.appyet.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appyet.context.ApplicationContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules of the metadata, with the user's own added and tab choices (kept in the app's
 * shared preferences, by module id) where the user has made one.
 */
public class DataService {

    public ApplicationContext appContext;
    public SharedPreferences choices;

    public DataService(ApplicationContext appContext) {
        this.appContext = appContext;
        choices = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /* The modules in the metadata file's order */
    public List<Module> getModules() throws JSONException {
        List<Module> modules = new ArrayList<Module>();
        JSONArray rows = appContext.metadata.Modules;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            long id = row.getLong("ModuleId");
            modules.add(new Module(row, choices.getBoolean("IsAdded." + id, row.getBoolean("IsAdded")),
                    choices.getBoolean("IsTab." + id, row.getBoolean("IsTab"))));
        }
        return modules;
    }

    public void saveModule(Module module, boolean isAdded, boolean isTab) {
        choices.edit()
                .putBoolean("IsAdded." + module.getModuleId(), isAdded)
                .putBoolean("IsTab." + module.getModuleId(), isTab)
                .apply();
    }
}
