package net.minecraftforge.network;

public class NetworkEvent {
}
