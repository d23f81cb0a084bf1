/*
 * Manages the time-power upgrade stored in the spell library's native upgrade ledger, and migrates
 * three older formats into it: a private numeric counter, a compound ledger and a list ledger, all
 * kept in custom data. migrateLegacy decodes and checks every legacy form against a registry
 * access, then writes one merged ledger and strips the old keys, or leaves the stack untouched on
 * any inconsistency. getLevel reads native plus unmigrated counter without writing. canUpgrade and
 * the anvil handler both migrate first, so new orbs are always added to the native ledger, and the
 * tooltip falls back to the counter only when migration fails.
 */
package net.quabedex.irons_chronomancy.item;

import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;
import io.redspace.ironsspellbooks.util.UpgradeUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.quabedex.irons_chronomancy.IronsChronomancy;
import net.quabedex.irons_chronomancy.registry.ModItems;

/**
 * Centralizes the chronomancer's Time Upgrade Orb.
 *
 * <p>Time power is stored in Iron's own upgrade ledger ({@link UpgradeData}). A compatibility
 * layer migrates the older private {@value #LEVEL_TAG} counter and the old custom-data upgrade
 * ledgers into that component.
 *
 * <p>Tooltips and foil read the level through {@link #getLevel(ItemStack)}.
 */
@EventBusSubscriber(modid = "irons_chronomancy")
public final class TimeUpgradeHelper {
    /** Pre-migration private counter. Kept only so the compat layer can drain it. */
    public static final String LEVEL_TAG = "irons_chronomancy:time_upgrade_level";
    /**
     * Custom-data keys of the two older ledger formats: a compound form and a list form.
     */
    private static final String OLD_NATIVE = "irons_spellbooks:upgrade_data";
    private static final String OLD_LEGACY = "ISBUpgrades";
    /** Upper bound for the legacy private counter. */
    public static final int MAX_LEVEL = 3;
    public static final double POWER_PER_LEVEL = 0.05;
    /**
     * Key matched against ledger entries to find the time-power count.
     */
    public static final ResourceKey<UpgradeOrbType> TIME_POWER = ResourceKey.create(
            UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY, IronsChronomancy.id("time_power")
    );

    private TimeUpgradeHelper() {
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        // Returns a copy, so edits to the result never reach the stack until written back; a stack
        // with no custom data gives an empty tag.
        return custom == null ? new CompoundTag() : custom.copyTag();
    }

    /** The old private counter, clamped to 0..MAX_LEVEL. */
    private static int legacyLevel(ItemStack stack) {
        CompoundTag tag = data(stack);
        // Non-numeric or absent values count as 0; for example a stored 7 reads as 3 and a stored
        // -2 reads as 0.
        return tag.contains(LEVEL_TAG, Tag.TAG_ANY_NUMERIC)
                ? Math.max(0, Math.min(MAX_LEVEL, tag.getInt(LEVEL_TAG)))
                : 0;
    }

    /**
     * Current time-power level: Irons' native ledger, plus any not-yet-migrated legacy counter.
     * Read-only.
     */
    public static int getLevel(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }

        int paidNative = 0;
        UpgradeData data = UpgradeData.getUpgradeData(stack);
        // Entries whose holder has no key are skipped; a negative count is treated as 0.
        for (Map.Entry<Holder<UpgradeOrbType>, Integer> entry : data.upgrades().entrySet()) {
            Optional<ResourceKey<UpgradeOrbType>> key = entry.getKey().unwrapKey();
            if (key.isPresent() && key.get().equals(TIME_POWER)) {
                paidNative = Math.max(0, entry.getValue());
            }
        }
        // Widened to long so native plus counter cannot overflow; for example native 2 plus
        // counter 1 gives 3.
        return (int) Math.min(Integer.MAX_VALUE, (long) paidNative + legacyLevel(stack));
    }

    /**
     * Looks up an upgrade type; returns null when there is no registry access or the type
     * registry is unavailable.
     */
    private static Holder<UpgradeOrbType> resolve(RegistryAccess access, ResourceKey<UpgradeOrbType> key) {
        if (access == null) {
            return null;
        }
        try {
            // A missing registry throws rather than returning empty, so the exception becomes null
            // like an unknown key.
            return UpgradeOrbTypeRegistry.upgradeTypeRegistry(access).getHolder(key).orElse(null);
        } catch (RuntimeException missingRegistry) {
            return null;
        }
    }

    private static RegistryAccess currentAccess() {
        // No server is running on a remote client, so access is null there and migration reports
        // failure.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.registryAccess();
    }

    /**
     * Record equality compares both the map and the slot, which is how the two legacy forms are
     * checked for agreement.
     */
    private record LegacyLedger(Map<Holder<UpgradeOrbType>, Integer> upgrades, String slot) {
    }

    private static Holder<UpgradeOrbType> resolveLegacyId(String id, RegistryAccess access) {
        // Blank, unparseable or unregistered ids all give null, which makes the decoders reject
        // the whole ledger.
        if (id == null || id.isBlank()) {
            return null;
        }
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null) {
            return null;
        }
        return resolve(access, ResourceKey.create(UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY, location));
    }

    private static LegacyLedger decodeNative(CompoundTag source, RegistryAccess access) {
        // Expects a slot string and an upgrades compound mapping type ids to counts.
        if (!source.contains("slot", Tag.TAG_STRING) || !source.contains("upgrades", Tag.TAG_COMPOUND)) {
            return null;
        }
        String slot = source.getString("slot");
        if (slot.isBlank()) {
            return null;
        }
        Map<Holder<UpgradeOrbType>, Integer> upgrades = new LinkedHashMap<>();
        CompoundTag map = source.getCompound("upgrades");
        for (String id : map.getAllKeys()) {
            if (!map.contains(id, Tag.TAG_ANY_NUMERIC)) {
                return null;
            }
            int count = map.getInt(id);
            Holder<UpgradeOrbType> holder = resolveLegacyId(id, access);
            // Any negative count, unknown id or second id resolving to an already seen holder
            // rejects the whole ledger rather than dropping the entry.
            if (count < 0 || holder == null || upgrades.putIfAbsent(holder, count) != null) {
                return null;
            }
        }
        return new LegacyLedger(Map.copyOf(upgrades), slot);
    }

    private static LegacyLedger decodeLegacyList(ListTag entries, RegistryAccess access) {
        // An empty list is rejected, so a stack with an empty list ledger never migrates.
        if (entries.isEmpty()) {
            return null;
        }
        Map<Holder<UpgradeOrbType>, Integer> upgrades = new LinkedHashMap<>();
        String slot = null;
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            if (!entry.contains("id", Tag.TAG_STRING)
                    || !entry.contains("slot", Tag.TAG_STRING)
                    || !entry.contains("upgrades", Tag.TAG_ANY_NUMERIC)) {
                return null;
            }
            String entrySlot = entry.getString("slot");
            int count = entry.getInt("upgrades");
            Holder<UpgradeOrbType> holder = resolveLegacyId(entry.getString("id"), access);
            // Every entry must name the same non-blank slot; the first entry's slot sets it for
            // the rest.
            if (entrySlot.isBlank() || count < 0 || holder == null
                    || (slot != null && !slot.equals(entrySlot))
                    || upgrades.putIfAbsent(holder, count) != null) {
                return null;
            }
            slot = entrySlot;
        }
        return new LegacyLedger(Map.copyOf(upgrades), slot);
    }

    /**
     * Moves a stack's private counter and any legacy upgrade ledgers into the native upgrade
     * component in one replacement. Returns whether the stack has no unmigrated legacy data left.
     */
    public static boolean migrateLegacy(ItemStack stack) {
        return migrateLegacy(stack, currentAccess());
    }

    /** Validates against the given registry access, then publishes all supported legacy forms together. */
    public static boolean migrateLegacy(ItemStack stack, RegistryAccess access) {
        // Stacks that cannot hold time upgrades count as having nothing left to migrate.
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof TimeUpgradable)) {
            return true;
        }
        CompoundTag tag = data(stack);
        boolean hasTime = tag.contains(LEVEL_TAG, Tag.TAG_ANY_NUMERIC);
        boolean oldNative = tag.contains(OLD_NATIVE);
        boolean oldLegacy = tag.contains(OLD_LEGACY);
        if (!hasTime && !oldNative && !oldLegacy) {
            return true;
        }

        // Without a resolvable time-power type the legacy payload is left untouched.
        Holder<UpgradeOrbType> timeType = resolve(access, TIME_POWER);
        if (timeType == null) {
            return false;
        }
        try {
            LegacyLedger nativeOld = null;
            LegacyLedger listOld = null;
            if (oldNative) {
                // A key present with the wrong tag type is treated as malformed, not ignored.
                if (!tag.contains(OLD_NATIVE, Tag.TAG_COMPOUND)) {
                    return false;
                }
                nativeOld = decodeNative(tag.getCompound(OLD_NATIVE), access);
                if (nativeOld == null) {
                    return false;
                }
            }
            if (oldLegacy) {
                if (!tag.contains(OLD_LEGACY, Tag.TAG_LIST)) {
                    return false;
                }
                listOld = decodeLegacyList(tag.getList(OLD_LEGACY, Tag.TAG_COMPOUND), access);
                if (listOld == null) {
                    return false;
                }
            }
            // When both old ledgers exist they must describe identical upgrades and slot.
            if (nativeOld != null && listOld != null && !nativeOld.equals(listOld)) {
                return false;
            }
            LegacyLedger old = nativeOld != null ? nativeOld : listOld;
            UpgradeData current = stack.get(ComponentRegistry.UPGRADE_DATA);
            if (current == null) {
                current = UpgradeData.NONE;
            }

            Map<Holder<UpgradeOrbType>, Integer> merged = new LinkedHashMap<>(current.upgrades());
            if (old != null) {
                // An old ledger fills an empty native ledger; a non-empty native ledger must
                // already equal it exactly, so the same upgrades are never counted twice.
                if (merged.isEmpty()) {
                    merged.putAll(old.upgrades());
                } else if (!current.upgradedSlot().equals(old.slot()) || !merged.equals(old.upgrades())) {
                    return false;
                }
            }
            // Folds the clamped counter into the time-power count; for example native 2 plus
            // counter 1 stores 3.
            long combined = (long) merged.getOrDefault(timeType, 0) + legacyLevel(stack);
            if (combined > Integer.MAX_VALUE) {
                return false;
            }
            // A zero total adds no entry.
            if (combined > 0) {
                merged.put(timeType, (int) combined);
            }

            // Slot preference: the old ledger's slot when it supplied the upgrades, then the
            // current ledger's slot, then the slot the library derives from the item.
            String slot;
            if (old != null && current.upgrades().isEmpty()) {
                slot = old.slot();
            } else if (current != UpgradeData.NONE && !current.upgradedSlot().isBlank()) {
                slot = current.upgradedSlot();
            } else {
                slot = UpgradeUtils.getRelevantEquipmentSlot(stack);
            }
            if (slot == null || slot.isBlank()) {
                return false;
            }

            UpgradeData migrated = new UpgradeData(Map.copyOf(merged), slot);
            CompoundTag remainder = tag.copy();
            remainder.remove(LEVEL_TAG);
            remainder.remove(OLD_NATIVE);
            remainder.remove(OLD_LEGACY);
            // The native ledger is written before the old keys are stripped; an emptied
            // custom-data tag is removed entirely.
            UpgradeData.set(stack, migrated);
            if (remainder.isEmpty()) {
                stack.remove(DataComponents.CUSTOM_DATA);
            } else {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(remainder));
            }
            return true;
        } catch (RuntimeException malformedLedger) {
            // Any exception while decoding or writing reports failure, leaving unmigrated data in
            // place.
            return false;
        }
    }

    /**
     * Whether the item accepts another time-power step. Headroom is judged against Iron's total
     * upgrade count and the configured maximum.
     */
    public static boolean canUpgrade(ItemStack stack) {
        return canUpgrade(stack, currentAccess());
    }

    /** Same check using an explicitly supplied registry access. */
    public static boolean canUpgrade(ItemStack stack, RegistryAccess access) {
        // Migration runs first and writes to the stack, so a successful check leaves it in native
        // form.
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof TimeUpgradable)
                || !migrateLegacy(stack, access)) {
            return false;
        }
        if (!Utils.canBeUpgraded(stack)) {
            return false;
        }
        UpgradeData data = UpgradeData.getUpgradeData(stack);
        if (data == null) {
            return false;
        }
        // For example, with a configured maximum of 3, a total of 2 still allows one more upgrade.
        return data.getTotalUpgrades() < ServerConfigs.MAX_UPGRADES.get();
    }

    public static void appendTooltip(ItemStack stack, List<Component> tooltip) {
        // Migrate before displaying; only a stack that could not be migrated still shows its
        // private counter.
        if (migrateLegacy(stack)) {
            // After a successful migration the level is in the native ledger, so nothing extra is
            // added here.
            return;
        }
        int oldLevel = legacyLevel(stack);
        if (oldLevel > 0) {
            // Arguments are the level, the cap and level times five; for example level 2 passes 2,
            // 3 and 10.
            tooltip.add(Component.translatable(
                    "tooltip.irons_chronomancy.time_upgrade",
                    oldLevel,
                    MAX_LEVEL,
                    oldLevel * 5
            ));
        }
    }

    /**
     * Vanilla anvil: applying a Time Upgrade Orb adds one time-power upgrade to Iron's ledger.
     */
    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        // Runs only when no other handler has set an output, the right slot holds a Time Upgrade
        // Orb and the left stack has headroom.
        if (!event.getOutput().isEmpty()
                || !event.getRight().is(ModItems.TIME_UPGRADE_ORB.get())
                || !canUpgrade(event.getLeft())) {
            return;
        }
        Holder<UpgradeOrbType> timeType = resolve(event.getPlayer().level().registryAccess(), TIME_POWER);
        if (timeType == null) {
            return;
        }
        // Works on a one-item copy so the input stack keeps its data until the player takes the
        // result.
        ItemStack output = event.getLeft().copyWithCount(1);
        if (!migrateLegacy(output)) { // converts the old counter/ledgers into the native ledger in the copy
            return; // unresolvable/malformed legacy data: never bump it
        }
        UpgradeData nativeData = UpgradeData.getUpgradeData(output);
        // canUpgrade requires the total to be below the configured maximum, so this upgrade may
        // fill the last slot but never exceeds it.
        int oldTotal = nativeData.getTotalUpgrades();
        // Writes the added upgrade into the copy.
        nativeData.addUpgrade(output, timeType, UpgradeUtils.getRelevantEquipmentSlot(output));

        String name = event.getName();
        // A null name leaves any existing name; a blank one clears it.
        if (name != null) {
            if (name.isBlank()) {
                output.remove(DataComponents.CUSTOM_NAME);
            } else {
                output.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            }
        }

        event.setOutput(output);
        // Consumes one orb; the cost is 6 plus 6 per prior upgrade, so a stack with 2 upgrades
        // costs 18.
        event.setMaterialCost(1);
        // Cost rises by six for each upgrade already applied.
        event.setCost(6L + oldTotal * 6L);
    }
}
