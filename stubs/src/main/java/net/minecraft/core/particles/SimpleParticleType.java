// Stand-in for Minecraft: a particle with no options.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) {
}
