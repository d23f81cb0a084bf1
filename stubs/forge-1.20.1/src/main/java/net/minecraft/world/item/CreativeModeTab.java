// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.CreativeModeTab (SRG names): a creative inventory tab, built through its builder.
package net.minecraft.world.item;

public class CreativeModeTab {
    public static Builder m_257815_() {
        return new Builder();
    }

    public static class Builder {
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab();
        }
    }
}
