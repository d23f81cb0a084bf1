package net.minecraft.util;

public class LazyLoadedValue<T> {
}
