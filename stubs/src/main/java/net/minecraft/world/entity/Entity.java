// Stand-in for Minecraft: something in a level at a block position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Entity {
    private final UUID uuid;
    private Level level;
    /**
     * Whole-block position only; Minecraft entities hold double coordinates.
     */
    private BlockPos pos;

    public Entity(Level level, BlockPos pos, UUID uuid) {
        this.level = level;
        this.pos = pos;
        this.uuid = uuid;
    }

    public Level level() { return level; }
    public BlockPos blockPosition() { return pos; }
    public UUID getUUID() { return uuid; }

    public void teleportTo(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }
}
