/*
 * Reads Gson elements as strings or dates, treating both a Java null and a JSON null as absent and
 * returning null for them.
 */
package com.alralor.people.celebwatch.logic.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonUtils {

    public static String getStringFromJsonElement(JsonElement aJsonElement) {
        return aJsonElement != null && !(aJsonElement instanceof JsonNull) ? aJsonElement.getAsString() : null;
    }

    public static Date getDateFromJsonElement(JsonElement aJsonElement) {
        Date date = null;

        if (aJsonElement != null && !(aJsonElement instanceof JsonNull)) {
            String dateString = aJsonElement.getAsString();

            // Try the format without milliseconds first, then with milliseconds
            DateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // New formatters on each call mean no SimpleDateFormat is shared between calls. A
            // value with a fractional-second part such as .123 before the Z fails the first
            // pattern at the dot and parses with the second.
            DateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            try{
                date = dateFormatter1.parse(dateString);
            } catch (ParseException ex) {
                try {
                    date = dateFormatter2.parse(dateString);

                } catch (ParseException exx) {
                    Log.e("BaseService.getDateFromJsonArray", String.format("Failed to parse: %s", dateString), ex);
                }
            }
        }
        // Null when the element is absent or neither pattern parses; a parse failure is logged.
        return date;
    }

}
