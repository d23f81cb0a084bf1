// Stand-in for Mojang DataFixerUpper com.mojang.serialization.DynamicOps: a data format, converted to and from JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/**
 * Unlike DataFixerUpper's DynamicOps, this only converts to and from Gson JSON.
 */
public interface DynamicOps<T> {
    JsonElement toJson(T value);

    T fromJson(JsonElement json);
}
