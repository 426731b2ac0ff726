/*
 * Keeps each player's two selection points, and the box they span, in a static map that lives only
 * in memory. setPos1 and setPos2 record the raw clicked point. Once both points exist, normalize
 * turns them into pos1 as the minimum corner and pos2 as the maximum corner. The expand methods
 * change only the Y of pos1 and pos2, then copy the new heights back into the raw points, so a
 * later click that re-normalizes keeps the expansion. Players are keyed by UUID, and a selection
 * counts as complete only when both corners are set.
 */
package com.evterex.mewguard;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * 选区管理 — 纯内存Map，不持久化
 */
public class SelectionManager {

    /**
     * pos1 and pos2 are the box corners that callers read, point1 and point2 are the clicked
     * points, and dimension is that of the most recent click.
     */
    public static class Selection {
        /**
         * While only one point exists, that corner holds the raw click unchanged, because
         * normalize waits for both points.
         */
        private BlockPos pos1;
        private BlockPos pos2;
        private ResourceKey<Level> dimension;
        // The points as the player set them; normalize fills pos1 and pos2 from these.
        private BlockPos point1;
        private BlockPos point2;

        public BlockPos getPos1() { return pos1; }
        public BlockPos getPos2() { return pos2; }
        public ResourceKey<Level> getDimension() { return dimension; }
    }

    /**
     * An entry appears on a player's first click and goes away only through clearSelection.
     */
    private static final Map<UUID, Selection> selections = new HashMap<>();

    /**
     * 设置第一个选区点（规范化 min/max）。
     * 若新的 pos1 所在维度与已有 pos2 的维度不同，自动清除 pos2 重新选择。
     */
    public static void setPos1(UUID playerUuid, BlockPos pos, ResourceKey<Level> dim) {
        Selection sel = selections.computeIfAbsent(playerUuid, k -> new Selection());
        // 维度不一致时清除已有的 pos2
        if (sel.pos2 != null && sel.dimension != null && !sel.dimension.equals(dim)) {
            // A click in another dimension drops the other point. With pos2 set in the Nether,
            // setting pos1 in the overworld leaves only pos1.
            sel.pos2 = null;
            sel.point2 = null;
        }
        sel.pos1 = pos;
        sel.point1 = pos;
        sel.dimension = dim;
        // With point2 absent this does nothing, leaving pos1 as the raw click.
        normalize(sel);
    }

    /**
     * 设置第二个选区点（规范化 min/max）。
     * 若新的 pos2 所在维度与已有 pos1 的维度不同，自动清除 pos1 重新选择。
     */
    public static void setPos2(UUID playerUuid, BlockPos pos, ResourceKey<Level> dim) {
        Selection sel = selections.computeIfAbsent(playerUuid, k -> new Selection());
        // 维度不一致时清除已有的 pos1
        if (sel.pos1 != null && sel.dimension != null && !sel.dimension.equals(dim)) {
            sel.pos1 = null;
            sel.point1 = null;
        }
        sel.pos2 = pos;
        sel.point2 = pos;
        sel.dimension = dim;
        normalize(sel);
    }

    public static Selection getSelection(UUID playerUuid) {
        return selections.get(playerUuid);
    }

    public static void clearSelection(UUID playerUuid) {
        selections.remove(playerUuid);
    }

    public static boolean hasCompleteSelection(UUID playerUuid) {
        Selection sel = selections.get(playerUuid);
        return sel != null && sel.pos1 != null && sel.pos2 != null;
    }

    /**
     * 获取选区体积（长×宽×高）
     */
    public static long getVolume(UUID playerUuid) {
        Selection sel = selections.get(playerUuid);
        // Returns 0 for a missing or half-made selection.
        if (sel == null || sel.pos1 == null || sel.pos2 == null) return 0;
        // Counts blocks inclusively: corners (0,0,0) and (9,4,19) give 10 × 5 × 20 = 1000. The
        // cast makes the products long, so large boxes do not overflow int.
        return (long)(sel.pos2.getX() - sel.pos1.getX() + 1)
             * (sel.pos2.getY() - sel.pos1.getY() + 1)
             * (sel.pos2.getZ() - sel.pos1.getZ() + 1);
    }

    /**
     * 向上扩展选区 amount 格（pos2.y += amount）
     */
    public static void expandUp(UUID playerUuid, int amount) {
        Selection sel = selections.get(playerUuid);
        if (sel == null || sel.pos1 == null || sel.pos2 == null) return;
        int newY = sel.pos2.getY() + amount;
        // Keeping the top at or above pos1's Y lets a negative amount shrink the box but not
        // invert it. With pos1.y 60, pos2.y 70 and amount -20, newY is 50 and the top becomes 60.
        int maxY = Math.max(newY, sel.pos1.getY());
        sel.pos2 = new BlockPos(sel.pos2.getX(), maxY, sel.pos2.getZ());
        keepYInPoints(sel);
    }

    /**
     * 向下扩展选区 amount 格（pos1.y -= amount）
     */
    public static void expandDown(UUID playerUuid, int amount) {
        Selection sel = selections.get(playerUuid);
        if (sel == null || sel.pos1 == null || sel.pos2 == null) return;
        int newY = sel.pos1.getY() - amount;
        // Mirror of expandUp: the bottom never rises above pos2's Y.
        int minY = Math.min(newY, sel.pos2.getY());
        sel.pos1 = new BlockPos(sel.pos1.getX(), minY, sel.pos1.getZ());
        keepYInPoints(sel);
    }

    /**
     * 扩展选区垂直范围：pos1.y = minY, pos2.y = maxY
     */
    public static void expandVert(UUID playerUuid, int minY, int maxY) {
        Selection sel = selections.get(playerUuid);
        if (sel == null || sel.pos1 == null || sel.pos2 == null) return;
        // Both heights are taken as given and replace the old Ys outright.
        sel.pos1 = new BlockPos(sel.pos1.getX(), minY, sel.pos1.getZ());
        sel.pos2 = new BlockPos(sel.pos2.getX(), maxY, sel.pos2.getZ());
        keepYInPoints(sel);
    }

    /**
     * 规范化选区（确保 pos1 是 min，pos2 是 max）
     */
    private static void normalize(Selection sel) {
        // Needs both points; otherwise pos1 and pos2 keep whatever the setters wrote.
        if (sel.point1 == null || sel.point2 == null) return;
        BlockPos p1 = sel.point1, p2 = sel.point2;
        // Corners are taken per axis: points (5,70,-3) and (1,64,8) give pos1 (1,64,-3) and pos2
        // (5,70,8).
        sel.pos1 = new BlockPos(
                Math.min(p1.getX(), p2.getX()),
                Math.min(p1.getY(), p2.getY()),
                Math.min(p1.getZ(), p2.getZ())
        );
        sel.pos2 = new BlockPos(
                Math.max(p1.getX(), p2.getX()),
                Math.max(p1.getY(), p2.getY()),
                Math.max(p1.getZ(), p2.getZ())
        );
    }

    /**
     * Writes the grown Y range back into the points the player set, so setting a point again keeps
     * the expansion.
     */
    private static void keepYInPoints(Selection sel) {
        // Both points are non-null here, because pos1 and pos2 are only set together with or after
        // their points and the callers checked both corners. The higher point takes the top Y and
        // the other the bottom: point1.y 70 and point2.y 64, with the top raised to 80, become 80
        // and 64. Equal heights give point1 the bottom.
        boolean point1Higher = sel.point1.getY() > sel.point2.getY();
        sel.point1 = new BlockPos(sel.point1.getX(), point1Higher ? sel.pos2.getY() : sel.pos1.getY(), sel.point1.getZ());
        sel.point2 = new BlockPos(sel.point2.getX(), point1Higher ? sel.pos1.getY() : sel.pos2.getY(), sel.point2.getZ());
    }
}
