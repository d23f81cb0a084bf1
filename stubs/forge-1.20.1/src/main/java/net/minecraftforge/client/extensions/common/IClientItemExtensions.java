package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
