// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 SchoolRegistry: the registry of schools of magic (filled by DeferredRegisters).
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SchoolRegistry {
    public static final ResourceKey<Registry<SchoolType>> SCHOOL_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "schools"));
    public static final Registry<SchoolType> REGISTRY = new MappedRegistry<>(SCHOOL_REGISTRY_KEY);

    public static SchoolType getSchool(ResourceLocation id) {
        return REGISTRY.m_7745_(id);
    }
}
