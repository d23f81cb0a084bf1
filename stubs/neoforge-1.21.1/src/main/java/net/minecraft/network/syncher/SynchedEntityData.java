// Stand-in for Minecraft 1.21.1 net.minecraft.network.syncher.SynchedEntityData: an entity's synced data; its builder is handed to defineSynchedData (nothing is synced here).
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
