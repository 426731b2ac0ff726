// Stand-in for Minecraft: a living entity, such as a zombie.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level, BlockPos pos, UUID uuid) {
        super(level, pos, uuid);
    }
}
