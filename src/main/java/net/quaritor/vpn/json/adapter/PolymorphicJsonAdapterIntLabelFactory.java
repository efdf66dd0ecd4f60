package net.quaritor.vpn.json.adapter;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

/**
 * Moshi adapter factory for a base type whose concrete subtype is picked by an integer label
 * stored under labelKey in the same JSON object. With labelKey "type" and withSubtype(Foo.class,
 * 1), {"type":1,"x":2} decodes through Foo's adapter, and a Foo encodes as {"type":1, ...Foo's
 * fields}.
 */
public final class PolymorphicJsonAdapterIntLabelFactory<T> implements JsonAdapter.Factory {
    final Class<T> baseType;
    final String labelKey;
    final HashMap<Integer, Type> subtypes;
    final HashMap<Type, Integer> subtypeKeys;
    @Nullable final JsonAdapter<Object> fallbackJsonAdapter;

    PolymorphicJsonAdapterIntLabelFactory(Class<T> baseType,
                                      String labelKey,
                                      HashMap<Integer, Type> subtypes,
                                      HashMap<Type, Integer> subtypeKeys,
                                      @Nullable JsonAdapter<Object> fallbackJsonAdapter) {
        this.baseType = baseType;
        this.labelKey = labelKey;
        this.subtypes = subtypes;
        this.subtypeKeys = subtypeKeys;
        this.fallbackJsonAdapter = fallbackJsonAdapter;
    }

    /**
     * @param baseType   The base type for which this factory will create adapters. Cannot be null.
     * @param labelKey   The key that identifies the label of each subtype. Cannot be null.
     */
    @CheckReturnValue public static <T> PolymorphicJsonAdapterIntLabelFactory<T> of(Class<T> baseType,
                                                                        String labelKey) {
        if (baseType == null) throw new NullPointerException("baseType == null");
        if (labelKey == null) throw new NullPointerException("labelKey == null");
        return new PolymorphicJsonAdapterIntLabelFactory<>(
                baseType, labelKey, new HashMap<>(), new HashMap<>(), null);
    }

    /**
     * @param label   The unique label with the given type. Cannot be null.
     * @param subtype The subtype to recognize. Cannot be null.
     */
    public PolymorphicJsonAdapterIntLabelFactory<T> withSubtype(Class<? extends T> subtype, Integer label) {
        if (subtype == null) throw new NullPointerException("subtype == null");
        if (label == null) throw new NullPointerException("label == null");
        if (subtypes.containsKey(label)) {
            throw new IllegalArgumentException("Labels must be unique.");
        }
        var labelToSubtypeMap = new HashMap<>(subtypes);
        labelToSubtypeMap.put(label, subtype);
        var subtypeKeysMap = new HashMap<>(subtypeKeys);
        subtypeKeysMap.put(subtype, label);
        return new PolymorphicJsonAdapterIntLabelFactory<>(
                baseType, labelKey, labelToSubtypeMap, subtypeKeysMap, fallbackJsonAdapter);
    }

    /**
     * Configures the factory to use {@code jsonAdapter} when decoding JSON with an unknown label or
     * encoding an unregistered subtype. When an unknown label is decoded the {@code jsonAdapter} will
     * receive the whole JSON object in its {@code fromJson(JsonReader reader)} method.
     *
     * <p>Use this when you would otherwise call {@link #withDefaultValue(T)}, but rather than getting
     * a static default value you want a custom implementation.
     */
    public PolymorphicJsonAdapterIntLabelFactory<T> withFallbackJsonAdapter(
            @Nullable JsonAdapter<Object> jsonAdapter) {
        // The label maps are shared rather than copied, which holds only because no method mutates
        // them after construction.
        return new PolymorphicJsonAdapterIntLabelFactory<>(
                baseType, labelKey, subtypes, subtypeKeys, jsonAdapter);
    }

    /**
     * Configures the factory to use {@code defaultValue} when attempting to decode JSON that has
     * no known subtype label.
     *
     * <p>Use this option if you want unknown JSON to be mapped to a {@code null} pointer (or another
     * default value) rather than generating errors.
     */
    public PolymorphicJsonAdapterIntLabelFactory<T> withDefaultValue(@Nullable T defaultValue) {
        JsonAdapter<Object> fallbackAdapter = buildFallbackJsonAdapter(defaultValue);
        return withFallbackJsonAdapter(fallbackAdapter);
    }

    /**
     * The returned adapter can only decode. Encoding an unregistered subtype through it always
     * throws, so withDefaultValue does not make toJson lenient.
     */
    private JsonAdapter<Object> buildFallbackJsonAdapter(T defaultValue) {
        return new JsonAdapter<>() {
            @Override @Nullable public Object fromJson(JsonReader reader) throws IOException {
                // Consuming the whole value keeps the reader positioned after this object, so
                // whatever follows can still be read.
                reader.skipValue(); // Parse the entire JSON value (potentially a deeply nested object).

                return defaultValue;
            }

            @Override public void toJson(JsonWriter writer, Object value) throws IOException {
                // Don't write anything out if we found an unknown type
                throw new IllegalArgumentException("Expected one of " + subtypes + " but found " + value
                                + ", a " + value.getClass() + ". Register this subtype.");
            }
        };
    }

    /**
     * Returning null lets Moshi try other factories. Only the exact raw base type with no
     * qualifiers matches, so moshi.adapter(subtype) below resolves to the subtype's own adapter
     * instead of recursing back here.
     */
    @Override public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        if (Types.getRawType(type) != baseType || !annotations.isEmpty()) {
            return null;
        }

        // Delegate adapters are resolved once per create call, not once per value.
        var jsonAdapters = new HashMap<Integer, JsonAdapter<Object>>(subtypes.size());
        for (Integer label : subtypes.keySet()) {
            jsonAdapters.put(label, moshi.adapter(subtypes.get(label)));
        }
        // nullSafe maps JSON null to null and writes null for a null value; without it toJson
        // would throw on value.getClass().
        return new PolymorphicJsonAdapter(labelKey, subtypes, subtypeKeys, jsonAdapters, fallbackJsonAdapter)
                .nullSafe();
    }

    static final class PolymorphicJsonAdapter extends JsonAdapter<Object> {
        final String labelKey;
        final HashMap<Integer, Type> subtypes;
        final HashMap<Type, Integer> subtypeKeys;
        final HashMap<Integer, JsonAdapter<Object>> jsonAdapters;
        @Nullable final JsonAdapter<Object> fallbackJsonAdapter;
        final JsonReader.Options labelKeyOptions;

        PolymorphicJsonAdapter(String labelKey,
                               HashMap<Integer, Type> subtypes,
                               HashMap<Type, Integer> subtypeKeys,
                               HashMap<Integer, JsonAdapter<Object>> jsonAdapters,
                               @Nullable JsonAdapter<Object> fallbackJsonAdapter) {
            this.labelKey = labelKey;
            this.subtypes = subtypes;
            this.subtypeKeys = subtypeKeys;
            this.jsonAdapters = jsonAdapters;
            this.fallbackJsonAdapter = fallbackJsonAdapter;
            this.labelKeyOptions = JsonReader.Options.of(labelKey);
        }

        @Override public Object fromJson(JsonReader reader) throws IOException {
            // Reading the label from a peeked copy leaves the real reader at the start of the
            // object, so the chosen adapter sees the whole object, label included.
            JsonReader peeked = reader.peekJson();
            // The peeked copy skips unrelated names, which must not throw even when the caller's
            // reader fails on unknown names.
            peeked.setFailOnUnknown(false);
            int labelKey;
            try {
                labelKey = labelKey(peeked);
            } finally {
                peeked.close();
            }
            if (!jsonAdapters.containsKey(labelKey)) {
                if (fallbackJsonAdapter == null) {
                    throw new JsonDataException("Expected one of " + subtypes.keySet() + " for key '"
                            + this.labelKey + "' but found '" + labelKey + "'. Register a subtype for this label.");
                }
                return fallbackJsonAdapter.fromJson(reader);
            }

            return jsonAdapters.get(labelKey).fromJson(reader);
        }

        /**
         * Peeks the value of the type label in {@code reader}. Throws a {@link JsonDataException}
         * if the label is missing in the object.
         */
        private int labelKey(JsonReader reader) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                if (reader.selectName(labelKeyOptions) != -1) {
                    return reader.nextInt();
                }
                reader.skipName();
                reader.skipValue();
            }

            throw new JsonDataException("Missing label for " + labelKey);
        }

        @Override public void toJson(JsonWriter writer, Object value) throws IOException {
            Class<?> type = value.getClass();
            // The lookup uses the exact runtime class, so a subclass of a registered subtype is
            // not matched and goes to the fallback.
            Integer labelKey = subtypeKeys.get(type);
            JsonAdapter<Object> adapter;
            if (labelKey == null) {
                adapter = fallbackJsonAdapter;
                if (adapter == null) {
                    throw new IllegalArgumentException("Expected one of "
                            + subtypes + " but found " + value + ", a "
                            + value.getClass() + ". Register this subtype.");
                }
            } else {
                adapter = jsonAdapters.get(labelKey);
            }

            writer.beginObject();
            // Fallback output gets no label, so it may not decode back to the same subtype.
            if (adapter != fallbackJsonAdapter) {
                writer.name(this.labelKey).value(labelKey);
            }
            // Flattening merges the delegate's own beginObject/endObject into this object, putting
            // the label and the subtype's fields in one JSON object instead of nesting them.
            int flattenToken = writer.beginFlatten();
            adapter.toJson(writer, value);
            writer.endFlatten(flattenToken);
            writer.endObject();
        }

        @Override public String toString() {
            return "PolymorphicJsonAdapter(" + labelKey + ")";
        }
    }
}
