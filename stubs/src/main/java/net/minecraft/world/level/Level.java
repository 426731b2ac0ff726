// Stand-in for Minecraft: a dimension with its build limits.
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int height;

    protected Level(ResourceKey<Level> dimension, int minBuildHeight, int height) {
        this.dimension = dimension;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    /**
     * Always false here, as only a server side exists; Minecraft's client levels return true.
     */
    public boolean isClientSide() { return false; }
    public int getMinBuildHeight() { return minBuildHeight; }
    /** Exclusive: the highest block sits one below. */
    public int getMaxBuildHeight() { return minBuildHeight + height; }
}
