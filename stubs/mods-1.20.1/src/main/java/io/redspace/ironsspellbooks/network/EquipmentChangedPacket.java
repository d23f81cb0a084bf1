package io.redspace.ironsspellbooks.network;

public class EquipmentChangedPacket {
}
