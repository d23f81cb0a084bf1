package net.minecraft.core;

public class SectionPos {
}
