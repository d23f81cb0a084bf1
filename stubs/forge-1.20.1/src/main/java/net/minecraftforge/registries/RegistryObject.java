package net.minecraftforge.registries;

public abstract class RegistryObject<T> implements java.util.function.Supplier<T> {
}
