// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayerGameMode (SRG names): the server side of a player's
// item use (ForgeHooks.onItemRightClick posts PlayerInteractEvent.RightClickItem, then ItemStack.use).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    /**
     * Unlike Minecraft, skips spectator and cooldown checks and never puts the returned stack into
     * the hand.
     */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return stack.m_41682_(level, player, hand).m_19089_();
    }
}
