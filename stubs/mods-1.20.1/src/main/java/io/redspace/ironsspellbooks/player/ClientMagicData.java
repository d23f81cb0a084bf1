package io.redspace.ironsspellbooks.player;

public class ClientMagicData {
}
