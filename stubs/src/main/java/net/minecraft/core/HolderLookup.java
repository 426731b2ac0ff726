// Stand-in for Minecraft: registry lookups handed to saved data (unused by the stand-in).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
