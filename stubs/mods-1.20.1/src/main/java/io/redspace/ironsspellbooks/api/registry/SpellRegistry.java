// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SpellRegistry: the registry of spells (filled by DeferredRegisters) and look-up by id.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "spells"));
    public static final Registry<AbstractSpell> REGISTRY = new MappedRegistry<>(SPELL_REGISTRY_KEY);

    public static AbstractSpell getSpell(ResourceLocation id) {
        // An unknown id gives null in this stub, unlike the mod, which returns its empty "none"
        // spell.
        return REGISTRY.m_7745_(id);
    }
}
