/*
 * Converts between JSON text and SDK objects through one shared Jackson ObjectMapper. Each method
 * catches the failure, logs it and returns null, so callers must check for null rather than catch
 * exceptions.
 */
package com.calvofen.sdk.factories;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.logger.CalvofenLogger;

public class EventsFactory {

    private final static CalvofenLogger Logger = new CalvofenLogger("EventsFactory");

    /**
     * One mapper serves all three methods, and nothing in this class reconfigures it after
     * creation.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private EventsFactory() {

    }

    public static <T> T mapping(String string, Class<T> container) {
        try {
            return objectMapper.readValue(string, container);
        } catch (Throwable throwable) {
            Logger.e("failed to decode command := " + throwable.getMessage());
            return null;
        }
    }

    public static Event decode(String json) {
        try {
            // Event's type annotations pick the concrete subclass from the JSON "type" field. A
            // name with no matching entry makes Jackson throw, which ends here as null.
            Event event = objectMapper.readValue(json, Event.class);
            Logger.d("decode: event := " + event.getType());
            return event;
        } catch (Throwable throwable) {
            Logger.e("failed to decode command := " + throwable.getMessage());
            return null;
        }
    }

    public static String getJson(Object o) {
        try {
            return objectMapper.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            Logger.e("failed to send command", e);
            return null;
        }
    }
}
