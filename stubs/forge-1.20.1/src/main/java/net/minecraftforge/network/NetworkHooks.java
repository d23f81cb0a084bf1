package net.minecraftforge.network;

public class NetworkHooks {
}
