package net.neoforged.bus.api;

public class Event {
}
