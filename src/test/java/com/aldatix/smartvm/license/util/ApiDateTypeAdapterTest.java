package com.aldatix.smartvm.license.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.aldatix.smartvm.license.model.MessageListApiDataModel;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * API dates (AppConst.API_DATE_FORMAT, UTC) read from responses and written to the message cache, with the Gson
 * configuration of AdapterUtil.
 */
public class ApiDateTypeAdapterTest {

    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new ApiDateTypeAdapter()).create();

    @Test
    public void readsAndWritesApiDates() {
        MessageListApiDataModel message = gson.fromJson(
                "{\"id\":7,\"receive_time\":\"2024-05-01T10:15:30.250Z\"}", MessageListApiDataModel.class);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2024, Calendar.MAY, 1, 10, 15, 30);
        utc.set(Calendar.MILLISECOND, 250);
        assertEquals(utc.getTime(), message.receiveTime);

        String json = gson.toJson(message);
        assertEquals(true, json.contains("\"receive_time\":\"2024-05-01T10:15:30.250Z\""));
        assertEquals(message.receiveTime, gson.fromJson(json, MessageListApiDataModel.class).receiveTime);
    }

    @Test(expected = JsonParseException.class)
    public void rejectsAnotherDateFormat() {
        gson.fromJson("{\"receive_time\":\"2024/05/01 10:15\"}", MessageListApiDataModel.class);
    }
}
