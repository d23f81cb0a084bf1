// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 PlayerRecasts: a player's open recast windows; ending one calls the spell's onRecastFinished.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerRecasts {
    private final ServerPlayer player;
    private final Map<String, RecastInstance> recasts = new LinkedHashMap<>();

    public PlayerRecasts(ServerPlayer player) {
        this.player = player;
    }

    public boolean addRecast(RecastInstance recast, MagicData magicData) {
        if (recast.remainingRecasts <= 0 || recast.remainingTicks <= 0 || hasRecastForSpell(recast.getSpellId())) {
            return false;
        }
        recasts.put(recast.getSpellId(), recast);
        return true;
    }

    public RecastInstance getRecastInstance(String spellId) {
        return recasts.get(spellId);
    }

    public boolean hasRecastForSpell(AbstractSpell spell) {
        return hasRecastForSpell(spell.getSpellId());
    }

    public boolean hasRecastForSpell(String spellId) {
        return isRecastActive(recasts.get(spellId));
    }

    public boolean isRecastActive(RecastInstance recast) {
        return recast != null && recast.remainingRecasts > 0 && recast.remainingTicks > 0;
    }

    public void decrementRecastCount(String spellId) {
        RecastInstance recast = recasts.get(spellId);
        if (recast != null && --recast.remainingRecasts <= 0) {
            removeRecast(recast, RecastResult.USED_ALL_RECASTS);
        }
    }

    public void removeRecast(RecastInstance recast, RecastResult result) {
        if (recasts.remove(recast.getSpellId(), recast) && player != null) {
            SpellRegistry.getSpell(new ResourceLocation(recast.getSpellId()))
                    .onRecastFinished(player, recast, result, recast.getCastData());
        }
    }

    public void removeAll(RecastResult result) {
        new ArrayList<>(recasts.values()).forEach(recast -> removeRecast(recast, result));
    }

    public void tick() {
        for (RecastInstance recast : new ArrayList<>(recasts.values())) {
            if (--recast.remainingTicks <= 0) {
                removeRecast(recast, RecastResult.TIMEOUT);
            }
        }
    }
}
