package net.neoforged.neoforge.entity;

public interface IEntityWithComplexSpawn {
}
