package net.minecraft.core;

public abstract class NonNullList<E> extends java.util.AbstractList<E> {
}
