// Stand-in for Minecraft: a saved-data value (the stand-in saves tags with Java serialization).
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
    int TAG_COMPOUND = 10;
}
