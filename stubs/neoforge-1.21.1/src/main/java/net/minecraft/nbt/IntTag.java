// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.IntTag: an NBT int.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        // Allocates a new tag on every call. The game reuses cached instances for small values.
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
