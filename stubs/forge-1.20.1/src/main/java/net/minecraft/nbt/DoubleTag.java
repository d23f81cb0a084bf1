// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.DoubleTag (SRG names): an NBT double.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    /**
     * This stub always makes a new tag, while Minecraft reuses one shared tag for zero.
     */
    public static DoubleTag m_128500_(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte m_7060_() {
        return TAG_DOUBLE;
    }

    @Override
    public Number m_8103_() {
        return data;
    }
}
