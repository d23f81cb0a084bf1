// Stand-in for Iron's Spells 'n Spellbooks MagicData: one per living entity and side - mana, casting state, cast data, cooldowns, recasts; ticked on the server.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class MagicData {
    /**
     * Per-side maps, weakly keyed and never saved or synced, unlike Iron's Spells, which stores
     * this data on the entity and syncs it to the client.
     */
    private static final Map<LivingEntity, MagicData> SERVER = new WeakHashMap<>();
    private static final Map<LivingEntity, MagicData> CLIENT = new WeakHashMap<>();

    private final PlayerCooldowns playerCooldowns = new PlayerCooldowns();
    private final PlayerRecasts playerRecasts;
    private float mana;
    private ICastData additionalCastData;
    private SpellData castingSpell = SpellData.EMPTY;
    private CastSource castSource = CastSource.NONE;
    private int castDurationRemaining;
    private boolean triggerCooldown;
    private ItemStack playerCastingItem = ItemStack.EMPTY;
    private String selectedSlot = "";
    private int selectedIndex;

    private MagicData(LivingEntity entity) {
        this.playerRecasts = new PlayerRecasts(entity instanceof ServerPlayer player ? player : null);
        this.mana = (float) Utils.getAttributeValue(entity, AttributeRegistry.MAX_MANA);
    }

    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return (entity.level().isClientSide ? CLIENT : SERVER).computeIfAbsent(entity, MagicData::new);
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = Math.max(0, mana);
    }

    public PlayerCooldowns getPlayerCooldowns() {
        return playerCooldowns;
    }

    public PlayerRecasts getPlayerRecasts() {
        return playerRecasts;
    }

    public ICastData getAdditionalCastData() {
        return additionalCastData;
    }

    public void setAdditionalCastData(ICastData additionalCastData) {
        this.additionalCastData = additionalCastData;
    }

    public boolean isCasting() {
        return castingSpell != SpellData.EMPTY;
    }

    public SpellData getCastingSpell() {
        return castingSpell;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    public ItemStack getPlayerCastingItem() {
        return playerCastingItem;
    }

    public void setPlayerCastingItem(ItemStack playerCastingItem) {
        this.playerCastingItem = playerCastingItem;
    }

    public String getSelectedSlot() {
        return selectedSlot;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelection(String slot, int index) {
        this.selectedSlot = slot;
        this.selectedIndex = index;
    }

    public void initiateCast(AbstractSpell spell, int spellLevel, int castDuration, CastSource castSource,
            boolean triggerCooldown, ItemStack castingItem) {
        this.castingSpell = new SpellData(spell, spellLevel);
        this.castDurationRemaining = castDuration;
        this.castSource = castSource;
        this.triggerCooldown = triggerCooldown;
        this.playerCastingItem = castingItem;
    }

    public void finishCast(ServerPlayer player) {
        castingSpell.getSpell().castSpell(player.level(), castingSpell.getLevel(), player, castSource, triggerCooldown);
        if (castSource == CastSource.SCROLL && !playerCastingItem.isEmpty()) {
            playerCastingItem.shrink(1);
        }
        resetCastingState();
    }

    public void resetCastingState() {
        if (additionalCastData != null) {
            additionalCastData.reset();
        }
        additionalCastData = null;
        castingSpell = SpellData.EMPTY;
        castSource = CastSource.NONE;
        castDurationRemaining = 0;
        playerCastingItem = ItemStack.EMPTY;
    }

    private void tick(ServerPlayer player) {
        double maxMana = Utils.getAttributeValue(player, AttributeRegistry.MAX_MANA);
        double regen = maxMana * 0.01 / 20 * Utils.getAttributeValue(player, AttributeRegistry.MANA_REGEN);
        mana = (float) Math.max(0, Math.min(maxMana, mana + regen));
        playerCooldowns.tick();
        playerRecasts.tick();
        if (isCasting() && --castDurationRemaining <= 0) {
            finishCast(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only players whose data was already fetched through getPlayerMagicData are ticked, so
        // mana regeneration and cooldowns start at the first look-up.
        if (event.getEntity() instanceof ServerPlayer player && SERVER.containsKey(player)) {
            SERVER.get(player).tick(player);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && SERVER.containsKey(player)) {
            MagicData magicData = SERVER.get(player);
            magicData.resetCastingState();
            magicData.getPlayerRecasts().removeAll(RecastResult.DEATH);
        }
    }
}
