/*
 * Turns a golden hoe into a selection tool and a stick into a region lookup, and tells players
 * about the hoe and about having no region. It also draws each online player's finished selection
 * as moving particles. Left-clicking a block with the hoe sets the first point and right-clicking
 * sets the second, both through SelectionManager, and the events are cancelled so the clicks do
 * nothing else. A server-tick counter shared by all players paces the particle drawing, and
 * logging out discards the player's selection.
 */
package com.evterex.mewguard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 工具交互处理器 — 金锄选区、棍子调试查询、玩家登录提示、选区粒子显示
 */
@EventBusSubscriber(modid = MewGuard.MODID)
public class ToolHandler {

    /**
     * Counts server ticks for both pacing and the particle phase; it only increases.
     */
    private static int tickCounter = 0;
    private static final int PARTICLE_INTERVAL = 4; // 每4tick刷新

    // ===== 金锄装备检测 =====

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a change in the main-hand slot triggers the hint, so moving a hoe into the off hand
        // says nothing.
        if (event.getSlot() != EquipmentSlot.MAINHAND) return;

        // getTo is the stack now in the slot, so the hint shows each time a hoe is taken up, not
        // while it is held.
        if (event.getTo().is(Items.GOLDEN_HOE)) {
            Messages.sendChat(player, "tool.select_info");
        }
    }

    // ===== 左键选点1 =====

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The hoe must be in the main hand; an off-hand hoe leaves left-clicks alone.
        if (!player.getMainHandItem().is(Items.GOLDEN_HOE)) return;

        // Cancelling keeps the click from starting to break the block, so marking a point does not
        // damage it.
        event.setCanceled(true);
        BlockPos pos = event.getPos();
        ResourceKey<Level> dim = event.getLevel().dimension();
        SelectionManager.setPos1(player.getUUID(), pos, dim);
        Messages.sendChat(player, "tool.pos1_set", pos.getX(), pos.getY(), pos.getZ());
    }

    // ===== 右键选点2 + 区域信息查询 =====

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // 只响应主手右键，避免左右手各触发一次
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // 棍子 — 区域信息查询
        if (player.getMainHandItem().is(Items.STICK)) {
            // The stick click is cancelled before the manager check, so it is used up even when no
            // region data is loaded.
            event.setCanceled(true);
            RegionManager mgr = MewGuard.getRegionManager();
            if (mgr == null) return;
            BlockPos pos = event.getPos();
            ResourceKey<Level> dim = event.getLevel().dimension();
            // Reports the first region covering the clicked block, with its name, owner name and
            // member count.
            Region region = mgr.getRegionAtPos(pos, dim);
            if (region != null) {
                Messages.sendChat(player, "tool.stick_region",
                        region.getName(), region.getOwnerName(), region.getMemberCount());
            } else {
                Messages.sendChat(player, "tool.stick_no_region");
            }
            return;
        }

        // 金锄 — 选点2（仅主手）
        if (!player.getMainHandItem().is(Items.GOLDEN_HOE)) return;

        // Cancelling here also keeps the hoe from tilling the clicked block.
        event.setCanceled(true);
        BlockPos pos = event.getPos();
        ResourceKey<Level> dim = event.getLevel().dimension();
        SelectionManager.setPos2(player.getUUID(), pos, dim);
        // Volume is read after setPos2 has normalized, so a right-click made before any pos1
        // reports 0.
        long volume = SelectionManager.getVolume(player.getUUID());
        Messages.sendChat(player, "tool.pos2_set", pos.getX(), pos.getY(), pos.getZ(), volume);
    }

    // ===== 玩家登录检查 — no_region提示 =====

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return;

        // Membership in someone else's region counts too, so only players who neither own nor
        // belong to a region get the reminder.
        if (!mgr.hasAnyRegion(player.getUUID())) {
            Messages.sendChat(player, "login.no_region");
        }
    }

    // ===== 玩家登出清除选区 =====

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Selections live only in memory, so dropping them here keeps the map from holding players
        // who have left.
        SelectionManager.clearSelection(event.getEntity().getUUID());
    }

    // ===== 全服粒子渲染 =====

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        // Draws on every 4th tick: ticks 4, 8, 12 and so on.
        if (tickCounter % PARTICLE_INTERVAL != 0) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Phase steps through 0, 0.5 … 9.5 and repeats every 20 draws, or 80 ticks. tickCounter 44
        // gives draw 11 and phase 5.5.
        double phase = ((tickCounter / PARTICLE_INTERVAL) % 20) * 0.5;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Half-made selections are skipped; once this check passes, getSelection cannot return
            // null.
            if (!SelectionManager.hasCompleteSelection(player.getUUID())) continue;
            SelectionManager.Selection sel = SelectionManager.getSelection(player.getUUID());
            // Only players standing in the selection's dimension see it, because the particles go
            // to their current level.
            if (!player.level().dimension().equals(sel.getDimension())) continue;
            showRotatingParticles(player, sel.getPos1(), sel.getPos2(), phase);
        }
    }

    /**
     * 滚动的粒子边框效果
     */
    private static void showRotatingParticles(ServerPlayer player, BlockPos pos1, BlockPos pos2, double phase) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        double minX = pos1.getX();
        double minY = pos1.getY();
        double minZ = pos1.getZ();
        // Adding 1 to the maximum corner moves the frame to the outer faces of the end blocks, so
        // a one-block selection draws a 1×1×1 cube.
        double maxX = pos2.getX() + 1;
        double maxY = pos2.getY() + 1;
        double maxZ = pos2.getZ() + 1;

        // Sum of the twelve edges: a 10×5×20 block box gives 4 × 35 = 140.
        int totalEdgeLength = (int)(4 * ((maxX - minX) + (maxY - minY) + (maxZ - minZ)));
        // Aims for about 100 dots around the frame, never closer than one block apart: 140 gives a
        // step of 1.4.
        double step = Math.max(1.0, totalEdgeLength / 100.0);

        // Shifts each edge's first dot with the phase so the dots appear to crawl. Phase 5.5 with
        // step 1.4 starts them 1.3 past the corner.
        double offset = phase % step;

        // Each of the three loops draws the four edges parallel to one axis.
        for (double x = minX + offset; x <= maxX; x += step) {
            sendParticle(serverLevel, player, x, minY, minZ);
            sendParticle(serverLevel, player, x, minY, maxZ);
            sendParticle(serverLevel, player, x, maxY, minZ);
            sendParticle(serverLevel, player, x, maxY, maxZ);
        }
        for (double y = minY + offset; y <= maxY; y += step) {
            sendParticle(serverLevel, player, minX, y, minZ);
            sendParticle(serverLevel, player, minX, y, maxZ);
            sendParticle(serverLevel, player, maxX, y, minZ);
            sendParticle(serverLevel, player, maxX, y, maxZ);
        }
        for (double z = minZ + offset; z <= maxZ; z += step) {
            sendParticle(serverLevel, player, minX, minY, z);
            sendParticle(serverLevel, player, minX, maxY, z);
            sendParticle(serverLevel, player, maxX, minY, z);
            sendParticle(serverLevel, player, maxX, maxY, z);
        }
    }

    private static void sendParticle(ServerLevel level, ServerPlayer player,
                                     double x, double y, double z) {
        // Sends one particle with no spread or speed to this player alone, with the long-distance
        // flag set, so other players never see someone else's selection.
        level.sendParticles(player, ParticleTypes.HAPPY_VILLAGER,
                true, x, y, z, 1, 0, 0, 0, 0);
    }
}
