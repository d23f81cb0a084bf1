// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.LongTag (SRG names): an NBT long.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * This stub always makes a new tag, while Minecraft reuses cached tags from -128 to 1024.
     */
    public static LongTag m_128882_(long data) {
        return new LongTag(data);
    }

    @Override
    public byte m_7060_() {
        return TAG_LONG;
    }

    @Override
    public Number m_8103_() {
        return data;
    }
}
