package com.amazon.myhabit.entities;

import org.json.JSONObject;

/** Interface for entities which can be serialized / de-serialized from JSON */
interface JSONSerializable {

    /**
     * Implementations may return null when they do not support serialization.
     */
    public abstract JSONObject serializeJSON() throws Exception;

    public abstract void deserializeJSON(JSONObject jsonObject) throws Exception;

}
