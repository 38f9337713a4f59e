/*
 * Maps StatusUsuario to and from its integer code in Gson. serialize writes src.value() as a JSON
 * number, and deserialize passes the number back through StatusUsuario.fromInt.
 */
package br.linx.dmscore.util.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import linx.lib.model.StatusUsuario;

/**
 * A user status travels as its numeric code, e.g. "StatusConsultor": 1.
 */
public class StatusUsuarioSerializer implements JsonSerializer<StatusUsuario>, JsonDeserializer<StatusUsuario> {

    @Override
    public JsonElement serialize(StatusUsuario src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.value());
    }

    @Override
    public StatusUsuario deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Checked first because getAsInt on a JSON null element throws, so an absent status is
        // read as null.
        if (json.isJsonNull()) {
            return null;
        }
        return StatusUsuario.fromInt(json.getAsInt());
    }
}
