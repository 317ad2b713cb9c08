/*
 * Wraps an org.json JSONObject so that reads never throw. Each getter catches failures and returns
 * a default: an empty string, 0, false, null, or an empty object or array. The put overloads
 * swallow errors and return this for chaining, and add merges another wrapper's keys into this
 * one. JSONObject is not Serializable, so custom writeObject and readObject carry it as its JSON
 * text.
 */
package net.garderio.bean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import net.garderio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LJJson implements Serializable {

    private String TAG = LJJson.class.getName();
    private transient JSONObject jsonObject; // JSONObject is not Serializable: written as its text

    /**
     * Writes the default fields first and the JSON text after them; readObject must read them back
     * in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jsonObject.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reparses through the String constructor, so text it rejects restores an empty object
        // instead of failing deserialization.
        this.jsonObject = new LJJson((String) in.readObject()).jsonObject;
    }

    public LJJson() {
        this.jsonObject = new JSONObject();
    }

    public LJJson(String json) {

        try {
            // Input that CommonUtil.isEmpty accepts is sent to the catch below, giving an empty
            // object just as unparsable text does.
            if (CommonUtil.isEmpty(json))
                throw new Exception("LJJson");

            this.jsonObject = new JSONObject(json);
        } catch (Exception e) {
            this.jsonObject = new JSONObject();
        }
    }

    public LJJson(JSONObject json) {
        if (json != null) {
            this.jsonObject = json;
        } else {
            this.jsonObject = new JSONObject();
        }
    }

    public JSONArray getArray(String key) {
        try {
            return jsonObject.getJSONArray(key);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public String get(String key) {
        try {
            // org.json coerces non-string values here, so a stored 5 comes back as "5"; a missing
            // key yields the empty string.
            return jsonObject.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public Object getObj(String key) {
        try {
            return jsonObject.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public int getInt(String key) {
        try {
            // Numeric strings such as "12" are converted. A missing or non-numeric value gives 0,
            // which callers cannot tell apart from a real 0.
            return jsonObject.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public Long getLong(String key) {
        try {
            return jsonObject.getLong(key);
        } catch (Exception e) {
            return Long.valueOf(0l);
        }
    }

    public boolean getBoolean(String key) {
        try {
            return jsonObject.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    public double getDouble(String key) {
        try {
            return jsonObject.getDouble(key);
        } catch (Exception e) {
            return 0.0;
        }
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public LJJson getLJJson(String key) {
        try {
            // Only JSONException is caught; a missing key or a non-object value gives an empty
            // wrapper.
            return new LJJson(jsonObject.getJSONObject(key));
        } catch (JSONException e) {
            return new LJJson();
        }
    }

    public LJJson put(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }

        return this;
    }

    public LJJson put(String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }

        return this;
    }

    public LJJson put(String key, double value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }

        return this;
    }

    public LJJson put(String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }

        return this;
    }

    public LJJson add(LJJson json) {
        if (json != null) {
            Iterator<String> it = json.getJsonObject().keys();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                // Values are copied through get, that is as strings, so merging {"n":1} stores "n"
                // as "1". Keys already present here are overwritten.
                put(key, json.get(key));
            }
        }

        return this;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
