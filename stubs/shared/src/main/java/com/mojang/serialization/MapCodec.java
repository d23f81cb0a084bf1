// Stand-in for Mojang DataFixerUpper com.mojang.serialization.MapCodec: converts values to and from the fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/**
 * Values are encoded into and decoded from a Gson JsonObject directly, with no DynamicOps
 * argument, and decode returns the value itself rather than a DataResult as in DataFixerUpper.
 */
public abstract class MapCodec<A> {
    public abstract void encode(A value, JsonObject json);

    public abstract A decode(JsonObject json);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void encode(B value, JsonObject json) {
                self.encode(from.apply(value), json);
            }

            @Override
            public B decode(JsonObject json) {
                return to.apply(self.decode(json));
            }
        };
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject json = new JsonObject();
            encode(value, json);
            return json;
        }, (JsonElement json) -> decode(json.getAsJsonObject()));
    }
}
