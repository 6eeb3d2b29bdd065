/*
 * Holds one module row copied from the metadata JSON, with the added and tab flags supplied by the
 * caller rather than read from the row.
 */
package com.appyet.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One module row of the metadata.
 */
public class Module {

    private Long ModuleId;
    private String Guid;
    private String Name;
    private String Type;
    private String Icon;
    private String StatusLabel;
    private boolean IsAdded;
    private boolean IsTab;

    /**
     * ModuleId, Name and Type are required and throw JSONException when absent. Guid, Icon and
     * StatusLabel fall back to null.
     */
    public Module(JSONObject row, boolean isAdded, boolean isTab) throws JSONException {
        ModuleId = row.getLong("ModuleId");
        Guid = row.optString("Guid", null);
        Name = row.getString("Name");
        Type = row.getString("Type");
        Icon = row.optString("Icon", null);
        StatusLabel = row.optString("StatusLabel", null);
        IsAdded = isAdded;
        IsTab = isTab;
    }

    public Long getModuleId() {
        return ModuleId;
    }

    public String getGuid() {
        return Guid;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }

    public String getIcon() {
        return Icon;
    }

    /**
     * The only setter, so callers can replace the icon after construction.
     */
    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getStatusLabel() {
        return StatusLabel;
    }

    public boolean getIsAdded() {
        return IsAdded;
    }

    public boolean getIsTab() {
        return IsTab;
    }
}
