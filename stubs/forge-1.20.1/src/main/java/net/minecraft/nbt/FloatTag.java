// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.FloatTag (SRG names): an NBT float.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    /**
     * This stub always makes a new tag, while Minecraft reuses one shared tag for zero.
     */
    public static FloatTag m_128566_(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte m_7060_() {
        return TAG_FLOAT;
    }

    @Override
    public Number m_8103_() {
        return data;
    }
}
