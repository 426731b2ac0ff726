/*
 * Stores every protected region in world saved data and answers which region, if any, covers a
 * block. regionsByName is the primary store. regionsByOwner and spatialIndex are derived lookups
 * that addRegion and removeRegion update along with it, and load rebuilds them from the saved
 * list. Persistence is a single regions list of compound tags: save writes it, load reads it
 * through the Factory, and each change calls setDirty so it reaches disk on the next world save.
 * Position queries go from the block's chunk to the regions indexed there, then filter by
 * dimension and Region.contains.
 */
package com.evterex.mewguard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 区域管理器 — SavedData子类
 * 维护所有保护区的CRUD操作和空间索引
 */
public class RegionManager extends SavedData {

    /**
     * Primary store keyed by region name. Names stay unique because addRegion rejects a name
     * already present.
     */
    private final Map<String, Region> regionsByName = new HashMap<>();
    // 空间索引: ChunkPos → 与该区块相交的区域列表
    private final Map<ChunkPos, List<Region>> spatialIndex = new HashMap<>();
    // 所有者→区域名列表加速查询
    private final Map<UUID, List<String>> regionsByOwner = new HashMap<>();

    /**
     * Private constructor: instances come only from create or load, the two functions handed to
     * the Factory.
     */
    private RegionManager() {}

    public static SavedData.Factory<RegionManager> factory() {
        // create supplies an empty manager when the world has no saved data yet; load rebuilds one
        // from the saved tag.
        return new SavedData.Factory<>(RegionManager::create, RegionManager::load);
    }

    public static RegionManager create() {
        return new RegionManager();
    }

    /**
     * 从NBT加载数据（静态工厂方法，供factory使用）
     */
    public static RegionManager load(CompoundTag tag, HolderLookup.Provider provider) {
        RegionManager manager = new RegionManager();
        // CompoundTag.getList(name, elementType) — 10 = TAG_COMPOUND
        ListTag regionsList = tag.getList("regions", Tag.TAG_COMPOUND);

        // A missing regions key yields an empty list, so a tag without it loads an empty manager.
        for (int i = 0; i < regionsList.size(); i++) {
            CompoundTag regionTag = regionsList.getCompound(i);
            // A region that fails to parse is logged and skipped, so one bad entry does not stop
            // the rest from loading.
            try {
                Region region = Region.fromNbt(regionTag);
                manager.regionsByName.put(region.getName(), region);
                manager.regionsByOwner
                        .computeIfAbsent(region.getOwnerUuid(), k -> new ArrayList<>())
                        .add(region.getName());
            } catch (Exception e) {
                MewGuard.LOGGER.error("Failed to load region from NBT", e);
            }
        }

        // The chunk index is built once, after all regions are in the name map, rather than per
        // region.
        manager.rebuildSpatialIndex();
        return manager;
    }

    /**
     * 保存到NBT（覆写SavedData的save方法）
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag regionsList = new ListTag();
        // Order follows HashMap iteration, so the saved order can differ between saves.
        for (Region region : regionsByName.values()) {
            regionsList.add(region.toNbt());
        }
        tag.put("regions", regionsList);
        return tag;
    }

    // ===== 区域CRUD =====

    public boolean addRegion(Region region) {
        // A duplicate name or any overlap returns false before any map is touched, leaving the
        // manager unchanged.
        if (regionsByName.containsKey(region.getName())) {
            return false;
        }
        // 检查与已有区域重叠
        if (checkOverlap(region) != null) {
            return false;
        }

        regionsByName.put(region.getName(), region);
        regionsByOwner
                .computeIfAbsent(region.getOwnerUuid(), k -> new ArrayList<>())
                .add(region.getName());
        // The region is listed under every chunk its getChunks set reports.
        addToSpatialIndex(region);
        // Marks the data dirty so the next world save writes the new region.
        setDirty();
        return true;
    }

    public boolean removeRegion(String name) {
        // Removing from the primary map first both finds the region and turns an unknown name into
        // false.
        Region region = regionsByName.remove(name);
        if (region == null) {
            return false;
        }

        List<String> ownerRegions = regionsByOwner.get(region.getOwnerUuid());
        if (ownerRegions != null) {
            ownerRegions.remove(name);
            // An owner left with no regions loses the key entirely. This keeps hasAnyRegion's
            // owner test and getRegionsByOwner's empty check accurate.
            if (ownerRegions.isEmpty()) {
                regionsByOwner.remove(region.getOwnerUuid());
            }
        }

        // Relies on getChunks returning the chunks the region was indexed under.
        removeFromSpatialIndex(region);
        setDirty();
        return true;
    }

    public Region getRegion(String name) {
        return regionsByName.get(name);
    }

    /**
     * 获取所有者拥有的区域列表
     */
    public List<Region> getRegionsByOwner(UUID owner) {
        List<String> names = regionsByOwner.get(owner);
        if (names == null || names.isEmpty()) return Collections.emptyList();
        // Builds a new list on each call. Names with no matching region are skipped rather than
        // returned as null.
        List<Region> result = new ArrayList<>();
        for (String name : names) {
            Region r = regionsByName.get(name);
            if (r != null) result.add(r);
        }
        return result;
    }

    /**
     * 获取指定位置的所有区域
     */
    public List<Region> getRegionsAtPos(BlockPos pos, ResourceKey<Level> dimension) {
        // ChunkPos takes x >> 4 and z >> 4, so block (-1, 64, 17) falls in chunk (-1, 1). Only
        // regions indexed under that chunk are tested.
        ChunkPos chunk = new ChunkPos(pos);
        List<Region> candidates = spatialIndex.get(chunk);
        if (candidates == null || candidates.isEmpty()) return Collections.emptyList();
        List<Region> result = new ArrayList<>();
        for (Region r : candidates) {
            // Index keys carry no dimension, so one chunk list can mix dimensions. Each candidate
            // is filtered by dimension before Region.contains.
            if (r.getDimension().equals(dimension) && r.contains(pos)) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * 获取指定位置的区域（取第一个匹配的）
     */
    public Region getRegionAtPos(BlockPos pos, ResourceKey<Level> dimension) {
        ChunkPos chunk = new ChunkPos(pos);
        List<Region> candidates = spatialIndex.get(chunk);
        if (candidates == null || candidates.isEmpty()) return null;
        for (Region r : candidates) {
            if (r.getDimension().equals(dimension) && r.contains(pos)) {
                // Returns the first match in the chunk list's order. addRegion turns away
                // overlapping regions, so normally only one can match.
                return r;
            }
        }
        return null;
    }

    public boolean isProtected(BlockPos pos, ResourceKey<Level> dimension) {
        // A block counts as protected when any region covers it, whoever owns that region.
        return getRegionAtPos(pos, dimension) != null;
    }

    /**
     * 判断玩家是否允许在此位置进行交互
     */
    public boolean canInteract(UUID playerUuid, BlockPos pos, ResourceKey<Level> dimension) {
        Region region = getRegionAtPos(pos, dimension);
        // Blocks outside every region are open to everyone. Inside one, the matching region's
        // isMember alone decides.
        if (region == null) return true;
        return region.isMember(playerUuid);
    }

    /**
     * 检查玩家是否拥有或属于任何区域
     */
    public boolean hasAnyRegion(UUID playerUuid) {
        List<String> owned = regionsByOwner.get(playerUuid);
        // Owners are answered from the owner index. Anyone else falls through to a scan of every
        // region's membership.
        if (owned != null && !owned.isEmpty()) return true;
        for (Region r : regionsByName.values()) {
            if (r.isMember(playerUuid)) return true;
        }
        return false;
    }

    public Collection<Region> getAllRegions() {
        // A read-only view backed by the map, so later adds and removes show through it.
        return Collections.unmodifiableCollection(regionsByName.values());
    }

    /**
     * 检查候选区域是否与任何已有区域空间重叠，返回第一个重叠区域名
     */
    public String checkOverlap(Region candidate) {
        Set<ChunkPos> candidateChunks = candidate.getChunks();
        // 已检查过的区域名（去重）
        Set<String> checked = new HashSet<>();
        for (ChunkPos chunk : candidateChunks) {
            List<Region> candidates = spatialIndex.get(chunk);
            if (candidates == null) continue;
            for (Region existing : candidates) {
                // A region spanning several chunks sits in each of their lists, so the checked set
                // makes sure it is tested once.
                if (checked.contains(existing.getName())) continue;
                checked.add(existing.getName());
                if (existing.overlaps(candidate)) {
                    // Stops at the first overlap found; which region that is depends on chunk set
                    // and list order.
                    return existing.getName();
                }
            }
        }
        return null; // 无重叠
    }

    // ===== 空间索引管理 =====

    private void rebuildSpatialIndex() {
        // Only load calls this; addRegion and removeRegion keep the index current one region at a
        // time.
        spatialIndex.clear();
        for (Region region : regionsByName.values()) {
            addToSpatialIndex(region);
        }
    }

    private void addToSpatialIndex(Region region) {
        // The region is appended to the list of every chunk getChunks reports, and lists are
        // created as needed.
        for (ChunkPos chunk : region.getChunks()) {
            spatialIndex
                    .computeIfAbsent(chunk, k -> new ArrayList<>())
                    .add(region);
        }
    }

    private void removeFromSpatialIndex(Region region) {
        for (ChunkPos chunk : region.getChunks()) {
            List<Region> list = spatialIndex.get(chunk);
            if (list != null) {
                list.remove(region);
                // Empty lists are dropped, so removed regions leave no keys behind in the map.
                if (list.isEmpty()) {
                    spatialIndex.remove(chunk);
                }
            }
        }
    }
}
