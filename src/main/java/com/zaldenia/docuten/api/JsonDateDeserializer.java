/*
 * Lets Gson build a Date from a JSON value holding epoch milliseconds; RestClient registers it for
 * every Date field its Gson reads.
 */
package com.zaldenia.docuten.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Class uses JsonDeserializer to parse Date object.
 */
public class JsonDateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context)
            throws JsonParseException {
        // Taking the string form accepts both a JSON number and a numeric string.
        long timeStamp = Long.parseLong(jsonElement.getAsJsonPrimitive().getAsString());
        return new Date(timeStamp);
    }
}
