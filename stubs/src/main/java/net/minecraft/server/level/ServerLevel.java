// Stand-in for Minecraft: a dimension on the server, with its saved data and particles.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, int height, Path dataFolder) {
        super(dimension, minBuildHeight, height);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Sends count particles to one player; the stand-in records the particle with that player. */
    public boolean sendParticles(ServerPlayer player, SimpleParticleType type, boolean force,
                                 double x, double y, double z, int count,
                                 double xDist, double yDist, double zDist, double speed) {
        // Always true and no distance check, unlike Minecraft; count, spread and speed are unused.
        player.receive("[" + player.getGameProfile().getName() + " particle] " + type.name() + " " + x + " " + y + " " + z);
        return true;
    }
}
