// Stand-in for NeoForge's loader: the kinds of config file.
package net.neoforged.fml.config;

public class ModConfig {
    /** SERVER configs are read per world from <world>/serverconfig/<modid>-server.toml. */
    public enum Type {
        /**
         * NeoForge also has CLIENT and COMMON.
         */
        SERVER
    }
}
