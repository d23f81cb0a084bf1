// Stand-in for Minecraft 1.20.1 net.minecraft.network.FriendlyByteBuf (SRG names): a Netty byte buffer with game-type helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Extends DuplicatedByteBuf, so reads and writes here move this buffer's own reader and writer
 * indexes; Minecraft's FriendlyByteBuf delegates every call to the wrapped buffer, whose indexes
 * move instead.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            result |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((b & 128) != 0);
        return result;
    }

    public FriendlyByteBuf m_130077_(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /**
     * Writes strings of any length; Minecraft's writeUtf and readUtf enforce a maximum length and
     * throw when it is exceeded.
     */
    public FriendlyByteBuf m_130070_(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String m_130277_() {
        byte[] bytes = new byte[m_130242_()];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            writeByte(Tag.TAG_END);
        } else {
            writeByte(Tag.TAG_COMPOUND);
            writeTag(tag);
        }
        return this;
    }

    /**
     * Reads nested tags with no size limit, while Minecraft reads network NBT through an accounter
     * that fails past a fixed byte budget.
     */
    public CompoundTag m_130260_() {
        byte type = readByte();
        return type == Tag.TAG_END ? null : (CompoundTag) readTag(type);
    }

    public FriendlyByteBuf m_130055_(ItemStack stack) {
        writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) {
            m_130130_(BuiltInRegistries.f_257033_.m_7447_(stack.m_41720_()));
            writeByte(stack.m_41613_());
            m_130079_(stack.m_41783_());
        }
        return this;
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7942_(m_130242_()), readByte());
        stack.m_41751_(m_130260_());
        return stack;
    }

    /**
     * Uses its own layout: no name after the root type byte, and VarInt lengths with UTF-8
     * strings, where Minecraft's NBT format uses fixed int lengths and two-byte-prefixed modified
     * UTF-8.
     */
    private void writeTag(Tag tag) {
        switch (tag.m_7060_()) {
            case Tag.TAG_BYTE -> writeByte(((NumericTag) tag).m_7063_());
            case Tag.TAG_SHORT -> writeShort(((NumericTag) tag).m_7053_());
            case Tag.TAG_INT -> writeInt(((NumericTag) tag).m_7047_());
            case Tag.TAG_LONG -> writeLong(((NumericTag) tag).m_7046_());
            case Tag.TAG_FLOAT -> writeFloat(((NumericTag) tag).m_7057_());
            case Tag.TAG_DOUBLE -> writeDouble(((NumericTag) tag).m_7061_());
            case Tag.TAG_STRING -> m_130070_(tag.m_7916_());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = ((IntArrayTag) tag).m_128648_();
                m_130130_(values.length);
                for (int value : values) {
                    writeInt(value);
                }
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                writeByte(list.m_7264_());
                m_130130_(list.size());
                list.forEach(this::writeTag);
            }
            default -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.m_128431_()) {
                    writeByte(compound.m_128423_(key).m_7060_());
                    m_130070_(key);
                    writeTag(compound.m_128423_(key));
                }
                writeByte(Tag.TAG_END);
            }
        }
    }

    private Tag readTag(byte type) {
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.m_128266_(readByte());
            case Tag.TAG_SHORT:
                return ShortTag.m_129258_(readShort());
            case Tag.TAG_INT:
                return IntTag.m_128679_(readInt());
            case Tag.TAG_LONG:
                return LongTag.m_128882_(readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.m_128566_(readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.m_128500_(readDouble());
            case Tag.TAG_STRING:
                return StringTag.m_129297_(m_130277_());
            case Tag.TAG_INT_ARRAY:
                int[] values = new int[m_130242_()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = readInt();
                }
                return new IntArrayTag(values);
            case Tag.TAG_LIST:
                byte elementType = readByte();
                ListTag list = new ListTag();
                for (int i = m_130242_(); i > 0; i--) {
                    list.add(readTag(elementType));
                }
                return list;
            default:
                CompoundTag compound = new CompoundTag();
                for (byte entryType = readByte(); entryType != Tag.TAG_END; entryType = readByte()) {
                    String key = m_130277_();
                    compound.m_128365_(key, readTag(entryType));
                }
                return compound;
        }
    }
}
