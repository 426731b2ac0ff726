/*
 * Holds one protected box: its name, owner, dimension, two inclusive corners and the members
 * allowed to build in it. contains and overlaps compare blocks and other regions against the
 * corners, and they rely on pos1 being the minimum on every axis. getChunks lists the chunks the
 * box covers, and toNbt and fromNbt write and read the same keys, so a region keeps its corners
 * and members across a save.
 */
package com.evterex.mewguard;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * 保护区 — 一个维度中的命名方块区域，含所有者与成员
 */
public class Region {
    private final String name;
    private final UUID ownerUuid;
    private final String ownerName;
    private final ResourceKey<Level> dimension;
    /** pos1 is the minimum and pos2 the maximum corner, both inclusive, as a normalised selection gives them. */
    private final BlockPos pos1;
    private final BlockPos pos2;
    /** Members only, the owner not among them: UUID to name. */
    private final Map<UUID, String> members = new LinkedHashMap<>();

    public Region(String name, UUID ownerUuid, String ownerName, ResourceKey<Level> dimension,
                  BlockPos pos1, BlockPos pos2) {
        this.name = name;
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.dimension = dimension;
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    public String getName() { return name; }
    public UUID getOwnerUuid() { return ownerUuid; }
    public String getOwnerName() { return ownerName; }
    public ResourceKey<Level> getDimension() { return dimension; }
    public int getMemberCount() { return members.size(); }
    public Set<UUID> getMembers() { return Collections.unmodifiableSet(members.keySet()); }
    public Map<UUID, String> getMemberNames() { return Collections.unmodifiableMap(members); }

    /**
     * Each side counts both of its end blocks, hence the +1, so (0,60,0)..(10,70,10) gives
     * 11*11*11 = 1331. The cast widens the first factor to long, so both multiplications are done
     * in long.
     */
    public long getVolume() {
        return (long)(pos2.getX() - pos1.getX() + 1)
             * (pos2.getY() - pos1.getY() + 1)
             * (pos2.getZ() - pos1.getZ() + 1);
    }

    public boolean isOwner(UUID uuid) {
        return ownerUuid.equals(uuid);
    }

    /** True for the owner too, so that the owner may build in the region. */
    public boolean isMember(UUID uuid) {
        return isOwner(uuid) || members.containsKey(uuid);
    }

    public void addMember(UUID uuid, String memberName) {
        members.put(uuid, memberName);
    }

    public void removeMember(UUID uuid) {
        members.remove(uuid);
    }

    /**
     * Only coordinates are compared, not the dimension. With corners (0,60,0)..(10,70,10), the
     * block (10,70,0) is inside and (11,70,10) is not.
     */
    public boolean contains(BlockPos pos) {
        return pos.getX() >= pos1.getX() && pos.getX() <= pos2.getX()
            && pos.getY() >= pos1.getY() && pos.getY() <= pos2.getY()
            && pos.getZ() >= pos1.getZ() && pos.getZ() <= pos2.getZ();
    }

    /** Same dimension, and the two boxes share at least one block. */
    public boolean overlaps(Region other) {
        // Both bounds are inclusive, so boxes that touch count as overlapping: one ending at x=10
        // and one starting at x=10 share that plane, while one starting at x=11 does not.
        return dimension.equals(other.dimension)
            && pos1.getX() <= other.pos2.getX() && other.pos1.getX() <= pos2.getX()
            && pos1.getY() <= other.pos2.getY() && other.pos1.getY() <= pos2.getY()
            && pos1.getZ() <= other.pos2.getZ() && other.pos1.getZ() <= pos2.getZ();
    }

    /** Every chunk the box's x/z range touches, for RegionManager's spatial index. */
    public Set<ChunkPos> getChunks() {
        Set<ChunkPos> chunks = new HashSet<>();
        // The arithmetic shift floors, so negative coordinates map to the right chunk: x=-1 gives
        // chunk -1 and x 0..15 give chunk 0. A box spanning x and z 0..10 yields only chunk (0,0).
        for (int x = pos1.getX() >> 4; x <= pos2.getX() >> 4; x++) {
            for (int z = pos1.getZ() >> 4; z <= pos2.getZ() >> 4; z++) {
                chunks.add(new ChunkPos(x, z));
            }
        }
        return chunks;
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", name);
        tag.putString("owner", ownerUuid.toString());
        tag.putString("ownerName", ownerName);
        tag.putString("dimension", dimension.location().toString());
        tag.putInt("x1", pos1.getX());
        tag.putInt("y1", pos1.getY());
        tag.putInt("z1", pos1.getZ());
        tag.putInt("x2", pos2.getX());
        tag.putInt("y2", pos2.getY());
        tag.putInt("z2", pos2.getZ());
        ListTag memberList = new ListTag();
        for (Map.Entry<UUID, String> member : members.entrySet()) {
            CompoundTag memberTag = new CompoundTag();
            memberTag.putString("uuid", member.getKey().toString());
            memberTag.putString("name", member.getValue());
            memberList.add(memberTag);
        }
        tag.put("members", memberList);
        return tag;
    }

    /**
     * Reads the keys that toNbt writes. An owner or member string that is not a valid UUID makes
     * UUID.fromString throw, and the region is not loaded.
     */
    public static Region fromNbt(CompoundTag tag) {
        Region region = new Region(tag.getString("name"), UUID.fromString(tag.getString("owner")),
                tag.getString("ownerName"),
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dimension"))),
                new BlockPos(tag.getInt("x1"), tag.getInt("y1"), tag.getInt("z1")),
                new BlockPos(tag.getInt("x2"), tag.getInt("y2"), tag.getInt("z2")));
        // A missing members key, or one of another type, gives an empty list in vanilla, so such a
        // tag loads as a region with no members.
        ListTag memberList = tag.getList("members", Tag.TAG_COMPOUND);
        for (int i = 0; i < memberList.size(); i++) {
            CompoundTag memberTag = memberList.getCompound(i);
            region.addMember(UUID.fromString(memberTag.getString("uuid")), memberTag.getString("name"));
        }
        return region;
    }
}
