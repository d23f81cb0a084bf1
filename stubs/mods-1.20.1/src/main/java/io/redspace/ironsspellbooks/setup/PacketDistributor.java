package io.redspace.ironsspellbooks.setup;

public class PacketDistributor {
}
