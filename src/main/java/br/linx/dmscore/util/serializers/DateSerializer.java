package br.linx.dmscore.util.serializers;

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

/**
 * Dates of the LinxDms services. They are written as "yyyy-MM-dd'T'HH:mm:ss" (local time). When
 * read, a number is taken as epoch milliseconds and a text may be in that form (any fraction or
 * zone after the seconds is ignored) or "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy",
 * "HH:mm:ss" or "HH:mm"; the time-only forms give that time on 01/01/1970.
 */
public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final String FORMATO_ESCRITA = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String[] FORMATOS_LEITURA = {
            FORMATO_ESCRITA,
            "yyyy-MM-dd",
            "dd/MM/yyyy HH:mm:ss",
            "dd/MM/yyyy",
            "HH:mm:ss",
            "HH:mm"
    };

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(new SimpleDateFormat(FORMATO_ESCRITA, Locale.US).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return new Date(primitive.getAsLong());
        }
        String texto = primitive.getAsString().trim();
        if (texto.isEmpty()) {
            return null;
        }
        for (String formato : FORMATOS_LEITURA) {
            SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.US);
            sdf.setLenient(false);
            try {
                return sdf.parse(texto);
            } catch (ParseException ignored) {
                // next format
            }
        }
        throw new JsonParseException("Data em formato desconhecido: " + texto);
    }
}
