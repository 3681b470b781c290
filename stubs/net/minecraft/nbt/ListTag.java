// Stand-in for Minecraft's ListTag: an ordered list of tags that all have one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Set and remove fall to AbstractList and throw UnsupportedOperationException; Minecraft's ListTag
 * supports both.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public byte getId() { return TAG_LIST; }

    public int getElementType() { return type; }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public void add(int index, Tag tag) {
        if (!list.isEmpty() && tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        type = tag.getId();
        list.add(index, tag);
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }

    @Override
    public String toString() { return list.toString(); }
}
