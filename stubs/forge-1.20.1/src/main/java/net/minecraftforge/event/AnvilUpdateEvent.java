package net.minecraftforge.event;

public class AnvilUpdateEvent {
}
