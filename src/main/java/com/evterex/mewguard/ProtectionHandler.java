/*
 * Stops players from breaking, placing or right-clicking blocks, hurting players or animals,
 * interacting with entities and trampling farmland where RegionManager.canInteract refuses them.
 * It also keeps explosions and non-player trampling away from any block inside a region. Every
 * player-driven handler ignores the client side, lets through players with permission level 2 or
 * higher, and does nothing while MewGuard.getRegionManager returns null. A denial cancels the
 * event and, when the actor is a ServerPlayer, shows the protection.denied action-bar message.
 * Only the position being acted on is looked up, never the actor's own position.
 */
package com.evterex.mewguard;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * 建筑保护事件处理器
 * 方块破坏/放置/交互 + 实体攻击/交互 + 爆炸 + 耕地踩踏
 */
@EventBusSubscriber(modid = MewGuard.MODID)
public class ProtectionHandler {

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) return;
        Player player = event.getPlayer();
        if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) return;

        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return;
        BlockPos pos = event.getPos();
        // getLevel is cast to Level only to read the dimension key, which RegionManager lookups
        // need together with the position.
        ResourceKey<Level> dim = ((Level) event.getLevel()).dimension();

        // Outside every region canInteract returns true, so this cancels only a non-member
        // breaking a block inside a region.
        if (!mgr.canInteract(player.getUUID(), pos, dim)) {
            event.setCanceled(true);
            // The ServerPlayer test guards only the message; the cancel above applies to any
            // player.
            if (player instanceof ServerPlayer sp) {
                Messages.sendActionBar(sp, "protection.denied");
            }
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().isClientSide()) return;
        // Placements by non-player entities are ignored here and never cancelled.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) return;

        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return;
        BlockPos pos = event.getPos();
        ResourceKey<Level> dim = ((Level) event.getLevel()).dimension();

        if (!mgr.canInteract(player.getUUID(), pos, dim)) {
            event.setCanceled(true);
            if (player instanceof ServerPlayer sp) {
                Messages.sendActionBar(sp, "protection.denied");
            }
        }
    }

    /**
     * LOW priority runs this after default-priority listeners on the same event, such as
     * ToolHandler.onRightClickBlock.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 金锄是选区工具，跳过保护检查让其选点
        if (event.getHand() == InteractionHand.MAIN_HAND && player.getMainHandItem().is(Items.GOLDEN_HOE)) return;
        // The golden hoe test comes before the permission test, so any player with the hoe in the
        // main hand gets past this handler. The off-hand event for the same click is still
        // checked.
        if (player.hasPermissions(2)) return;

        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return;
        BlockPos pos = event.getPos();
        ResourceKey<Level> dim = event.getLevel().dimension();

        if (!mgr.canInteract(player.getUUID(), pos, dim)) {
            event.setCanceled(true);
            Messages.sendActionBar(player, "protection.denied");
        }
    }

    // ===== 实体保护 =====

    @SubscribeEvent
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        // 只处理玩家攻击实体的情况
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        if (attacker.hasPermissions(2)) return;

        // 只保护 Player 和 Animal
        boolean protectedType = event.getEntity() instanceof Player || event.getEntity() instanceof Animal;
        // Any other living entity, a monster for instance, is left unprotected here.
        if (!protectedType) return;

        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return;

        // The target's block decides. A non-member standing outside a region still cannot hurt an
        // animal inside it, and damage to a target outside every region is allowed.
        BlockPos targetPos = event.getEntity().blockPosition();
        ResourceKey<Level> dim = event.getEntity().level().dimension();

        if (!mgr.canInteract(attacker.getUUID(), targetPos, dim)) {
            event.setCanceled(true);
            Messages.sendActionBar(attacker, "protection.denied");
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.hasPermissions(2)) return;

        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return;

        // The target entity's current block decides, so an animal led out of a region loses its
        // protection.
        BlockPos pos = event.getTarget().blockPosition();
        ResourceKey<Level> dim = event.getLevel().dimension();

        if (!mgr.canInteract(player.getUUID(), pos, dim)) {
            event.setCanceled(true);
            Messages.sendActionBar(player, "protection.denied");
        }
    }

    // ===== 爆炸/耕地保护 =====

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // There is no side, actor or permission test here. Every explosion loses the protected
        // blocks and entities, including one set off by a member.
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return;
        ResourceKey<Level> dim = event.getLevel().dimension();

        // 从受爆炸影响的方块列表中移除保护区域内方块
        event.getAffectedBlocks().removeIf(pos -> mgr.isProtected(pos, dim));

        // 从受影响的实体列表中移除保护区域内实体
        event.getAffectedEntities().removeIf(entity -> mgr.isProtected(entity.blockPosition(), dim));
    }

    @SubscribeEvent
    public static void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (event.getLevel().isClientSide()) return;
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return;
        BlockPos pos = event.getPos();
        ResourceKey<Level> dim = ((Level) event.getLevel()).dimension();

        // A trampling player is judged by membership and gets the denial message. A mob or other
        // entity is stopped anywhere inside a region, silently.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.hasPermissions(2)) return;
            if (!mgr.canInteract(player.getUUID(), pos, dim)) {
                event.setCanceled(true);
                Messages.sendActionBar(player, "protection.denied");
            }
        } else {
            // 非玩家实体踩踏，在保护区内禁止
            if (mgr.isProtected(pos, dim)) {
                event.setCanceled(true);
            }
        }
    }
}
