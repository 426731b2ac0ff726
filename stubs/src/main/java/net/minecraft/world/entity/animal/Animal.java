// Stand-in for Minecraft: a farm animal.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Animal extends LivingEntity {
    public Animal(Level level, BlockPos pos) {
        super(level, pos, UUID.randomUUID());
    }
}
