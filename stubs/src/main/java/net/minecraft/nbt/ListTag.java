// Stand-in for Minecraft: a list of saved-data values.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    public CompoundTag getCompound(int index) {
        // Throws on a bad index or non-compound; Minecraft returns an empty compound.
        return (CompoundTag) get(index);
    }
}
