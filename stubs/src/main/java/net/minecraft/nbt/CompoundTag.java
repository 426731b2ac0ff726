// Stand-in for Minecraft: named saved-data values, kept on disk with Java serialization instead of NBT.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Serializable> tags = new HashMap<>();

    public void put(String key, Tag value) { tags.put(key, value); }
    public void putString(String key, String value) { tags.put(key, value); }
    public void putInt(String key, int value) { tags.put(key, value); }

    public String getString(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    public int getInt(String key) {
        return tags.get(key) instanceof Integer i ? i : 0;
    }

    /** elementType Tag.TAG_COMPOUND asks for a list of compounds; an absent list is empty. */
    public ListTag getList(String key, int elementType) {
        // elementType is ignored here, while Minecraft gives an empty list when the stored list
        // holds another tag type.
        return tags.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public static CompoundTag read(Path file) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            return (CompoundTag) in.readObject();
        }
    }

    public void write(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
            out.writeObject(this);
        }
    }
}
