package net.neoforged.bus.api;

public enum EventPriority {
}
