/*
 * Parses a template JSON object once, in the constructor, into flat fields: the title and return
 * flag from "info", the image and action of the first right-button entry, a remote data-source
 * command with its argument object, and the raw "data" array. The setters let callers replace any
 * field afterwards. When "info" is absent, its fields keep their defaults: null, false, or -1 for
 * the action type.
 */
package com.talmero.booktime.components.label.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateJson {
    private String title;
    private Boolean isReturn=false;
    private String img;
    private Integer actionType=-1;
    private String targetName;
    private JSONArray targetArg;
    private String remoteCmd;
    private JSONObject args;
    private JSONArray data;

    /**
     * A null argument leaves every field at its default. optString gives "" for a missing key, so
     * title is "" when info exists without a title.
     */
    public TemplateJson(JSONObject jo){
        if(jo!=null) {
            JSONObject info = jo.optJSONObject("info");
            JSONArray data = jo.optJSONArray("data");
            if (info != null) {
                this.title = info.optString("title");
                this.isReturn = info.optBoolean("return");
                if (info.optJSONArray("rightBT") != null) {
                    try {
                        // Only element 0 of rightBT is read. An empty array or a missing "action"
                        // throws JSONException, which is printed and keeps what was set so far,
                        // e.g. img set but actionType still -1.
                        JSONObject rightBT = info.getJSONArray("rightBT").getJSONObject(0);
                        this.img = rightBT.optString("img");
                        this.actionType = rightBT.getJSONObject("action").optInt("actionType", -1);
                        this.targetName = rightBT.getJSONObject("action").optString("targetName");
                        this.targetArg = rightBT.getJSONObject("action").optJSONArray("arg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (info.optJSONObject("dataSource") != null
                        && info.optJSONObject("dataSource").optJSONObject("remote") != null) {
                    JSONObject dataSource = info.optJSONObject("dataSource");
                    this.remoteCmd = dataSource.optJSONObject("remote").optString("cmd");
                    try {
                        // The remote "arg" is a string holding JSON text. If it is missing,
                        // optString gives "" and parsing fails, so args stays null while remoteCmd
                        // is already set.
                        args = new JSONObject(dataSource.optJSONObject("remote").optString("arg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Assigned even when "info" is absent, so a template with only "data" still keeps its
            // array.
            this.data = data;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getReturn() {
        return isReturn;
    }

    public void setReturn(Boolean aReturn) {
        isReturn = aReturn;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getRemoteCmd() {
        return remoteCmd;
    }

    public void setRemoteCmd(String remoteCmd) {
        this.remoteCmd = remoteCmd;
    }

    public JSONObject getArgs() {
        return args;
    }

    public void setArgs(JSONObject args) {
        this.args = args;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public JSONArray getTargetArg() {
        return targetArg;
    }

    public void setTargetArg(JSONArray targetArg) {
        this.targetArg = targetArg;
    }
}
