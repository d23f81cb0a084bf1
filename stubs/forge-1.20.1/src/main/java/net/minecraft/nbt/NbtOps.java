// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtOps (SRG names): NBT as a codec data format (converted through JSON).
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DynamicOps;
import java.util.Map;

/**
 * Converts only through toJson and fromJson; Minecraft's NbtOps instead builds and reads tags
 * through the DynamicOps create and get methods.
 */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps f_128958_ = new NbtOps();

    @Override
    public JsonElement toJson(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            JsonObject json = new JsonObject();
            compound.m_128431_().forEach(key -> json.add(key, toJson(compound.m_128423_(key))));
            return json;
        }
        if (tag instanceof ListTag list) {
            JsonArray json = new JsonArray();
            list.forEach(element -> json.add(toJson(element)));
            return json;
        }
        if (tag instanceof IntArrayTag array) {
            JsonArray json = new JsonArray();
            for (int value : array.m_128648_()) {
                json.add(value);
            }
            return json;
        }
        if (tag instanceof NumericTag number) {
            return new JsonPrimitive(number.m_8103_());
        }
        return new JsonPrimitive(tag.m_7916_());
    }

    @Override
    public Tag fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                compound.m_128365_(entry.getKey(), fromJson(entry.getValue()));
            }
            return compound;
        }
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            json.getAsJsonArray().forEach(element -> list.add(fromJson(element)));
            return list;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return ByteTag.m_128266_((byte) (primitive.getAsBoolean() ? 1 : 0));
        }
        if (primitive.isString()) {
            return StringTag.m_129297_(primitive.getAsString());
        }
        Number number = primitive.getAsNumber();
        if (number instanceof Byte b) {
            return ByteTag.m_128266_(b);
        }
        if (number instanceof Short s) {
            return ShortTag.m_129258_(s);
        }
        if (number instanceof Long l) {
            return LongTag.m_128882_(l);
        }
        if (number instanceof Float f) {
            return FloatTag.m_128566_(f);
        }
        if (number instanceof Double d) {
            return DoubleTag.m_128500_(d);
        }
        double value = number.doubleValue();
        return value == Math.rint(value) && Math.abs(value) <= Integer.MAX_VALUE ? IntTag.m_128679_((int) value) : DoubleTag.m_128500_(value);
    }
}
