package net.quabedex.irons_chronomancy.item;

import io.redspace.ironsspellbooks.item.UpgradeOrbItem;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Iron's upgrade orb of the irons_chronomancy:time_power type. */
public final class TimeUpgradeOrbItem extends UpgradeOrbItem {
    public TimeUpgradeOrbItem() {
        super(new Item.Properties().rarity(Rarity.UNCOMMON));
    }

    /** Gives a time orb that lacks it Iron's native orb type, so that Iron's arcane anvil accepts it. */
    public static void ensureNativeType(ItemStack stack) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null && stack.getItem() instanceof TimeUpgradeOrbItem && !stack.has(ComponentRegistry.UPGRADE_ORB_TYPE.get())) {
            UpgradeOrbTypeRegistry.upgradeTypeRegistry(server.registryAccess()).getHolder(TimeUpgradeHelper.TIME_POWER)
                    .ifPresent(type -> stack.set(ComponentRegistry.UPGRADE_ORB_TYPE, type));
        }
    }
}
