package com.aldatix.smartvm.license.util;

import com.aldatix.smartvm.license.constant.AppConst;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * APIの日時文字列(AppConst.API_DATE_FORMAT, UTC)とDateを相互変換する型アダプタ.
 */
public class ApiDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private SimpleDateFormat createFormat() {
        SimpleDateFormat format = new SimpleDateFormat(AppConst.API_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(createFormat().format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            return createFormat().parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
