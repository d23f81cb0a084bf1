// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ByteTag (SRG names): an NBT byte.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    /**
     * This stub always makes a new tag, while Minecraft returns a cached one for every byte, so
     * compare with equals, not ==.
     */
    public static ByteTag m_128266_(byte data) {
        return new ByteTag(data);
    }

    @Override
    public byte m_7060_() {
        return TAG_BYTE;
    }

    @Override
    public Number m_8103_() {
        return data;
    }
}
