// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.DamageType: a data-driven kind of damage.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public record DamageType(String msgId, float exhaustion) {
    public static final Codec<DamageType> CODEC = Codec.of(type -> {
        JsonObject json = new JsonObject();
        json.addProperty("message_id", type.msgId);
        json.addProperty("exhaustion", type.exhaustion);
        return json;
    }, json -> new DamageType(json.getAsJsonObject().get("message_id").getAsString(),
            json.getAsJsonObject().get("exhaustion").getAsFloat()));
}
