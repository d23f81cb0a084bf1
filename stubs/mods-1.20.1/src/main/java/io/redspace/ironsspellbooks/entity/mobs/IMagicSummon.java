package io.redspace.ironsspellbooks.entity.mobs;

public interface IMagicSummon {
}
