// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ShortTag (SRG names): an NBT short.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    /**
     * This stub always makes a new tag, while Minecraft reuses cached tags from -128 to 1024.
     */
    public static ShortTag m_129258_(short data) {
        return new ShortTag(data);
    }

    @Override
    public byte m_7060_() {
        return TAG_SHORT;
    }

    @Override
    public Number m_8103_() {
        return data;
    }
}
