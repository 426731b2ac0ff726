/*
 * Registers the /g command tree and runs each subcommand in a static handler. Each handler reads
 * its Brigadier arguments and checks them against the shared SelectionManager and the
 * RegionManager from MewGuard. It then changes state and answers the player through Messages keys.
 * Selection handlers move the Y bounds of a player's pending selection and clamp them to the
 * world's build limits. Region handlers turn a complete selection into a Region, enforce ownership
 * and the configured limits, and edit member lists. Handlers mostly return 1 when they act and 0
 * when they refuse, and region handlers return 0 without a message while no region manager exists.
 */
package com.evterex.mewguard;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Auto-subscribes the static methods so onRegisterCommands runs whenever the server builds its
 * command tree.
 */
@EventBusSubscriber(modid = MewGuard.MODID)
public class CommandHandler {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // All subcommands hang off the single literal g, and nodes that take arguments only
        // execute once every argument is given, so /g up with no number is a syntax error. The
        // amount arguments use integer() with no bounds, so negative values reach the expand
        // handlers. The admin branch requires permission level 2, so its handlers make no
        // permission checks of their own.
        dispatcher.register(
            Commands.literal("g")
                // /g
                .executes(CommandHandler::giveTool)

                // /g help
                .then(Commands.literal("help")
                    .executes(CommandHandler::help))

                // /g up <blocks>
                .then(Commands.literal("up")
                    .then(Commands.argument("amount", IntegerArgumentType.integer())
                        .executes(CommandHandler::expandUp)))

                // /g down <blocks>
                .then(Commands.literal("down")
                    .then(Commands.argument("amount", IntegerArgumentType.integer())
                        .executes(CommandHandler::expandDown)))

                // /g vert
                .then(Commands.literal("vert")
                    .executes(CommandHandler::expandVert))

                // /g exit
                .then(Commands.literal("exit")
                    .executes(CommandHandler::exitSelection))

                // /g add <name>
                .then(Commands.literal("add")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(CommandHandler::addRegion)))

                // /g del <name>
                .then(Commands.literal("del")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(CommandHandler::delRegion)))

                // /g list
                .then(Commands.literal("list")
                    .executes(CommandHandler::listRegions))

                // /g addmember <name> <username>
                .then(Commands.literal("addmember")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .then(Commands.argument("username", EntityArgument.player())
                            .executes(CommandHandler::addMember))))

                // /g delmember <name> <username>
                .then(Commands.literal("delmember")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .then(Commands.argument("username", EntityArgument.player())
                            .executes(CommandHandler::delMember))))

                // /g listmember
                .then(Commands.literal("listmember")
                    .executes(CommandHandler::listMemberOf))

                // /g member <name>
                .then(Commands.literal("member")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(CommandHandler::memberInfo)))

                // /g admin list / del <name>
                .then(Commands.literal("admin")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.literal("list")
                        .executes(CommandHandler::adminList))
                    .then(Commands.literal("del")
                        .then(Commands.argument("name", StringArgumentType.word())
                            .executes(CommandHandler::adminDel)))
                )
        );
    }

    // --- Give tool ---

    private static int giveTool(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws a CommandSyntaxException for sources that are not players,
        // such as the console, so every command here is player-only.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ItemStack wand = new ItemStack(Items.GOLDEN_HOE);
        // Inventory.add returns false when the hoe could not be stored, and dropping it then keeps
        // the tool from being lost on a full inventory.
        if (!player.getInventory().add(wand)) {
            player.drop(wand, false);
        }
        Messages.sendChat(player, "tool.given");
        return 1;
    }

    // --- Exit selection ---

    private static int exitSelection(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // A selection can exist without being complete. The not-found message is sent only when
        // there is neither a complete selection nor any stored one, so a single picked corner is
        // still cleared.
        if (!SelectionManager.hasCompleteSelection(player.getUUID()) && SelectionManager.getSelection(player.getUUID()) == null) {
            Messages.sendChat(player, "region.no_selection");
        } else {
            SelectionManager.clearSelection(player.getUUID());
            Messages.sendChat(player, "selection.cleared");
        }
        return 1;
    }

    // --- Help ---

    private static int help(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Messages.sendChat(player, "help.header");
        // Only keys help.line1 through help.line14 are sent, in order, so adding a help line also
        // needs this bound raised.
        for (int i = 1; i <= 14; i++) {
            Messages.sendChat(player, "help.line" + i);
        }
        return 1;
    }

    // --- Selection ---

    private static int expandUp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        int amount = IntegerArgumentType.getInteger(ctx, "amount");

        // Expanding needs both corners, and without them the command is refused with 0.
        if (!SelectionManager.hasCompleteSelection(player.getUUID())) {
            Messages.sendChat(player, "region.no_selection");
            return 0;
        }

        SelectionManager.expandUp(player.getUUID(), amount);
        SelectionManager.Selection sel = SelectionManager.getSelection(player.getUUID());
        ServerLevel level = player.serverLevel();
        // getMaxBuildHeight is exclusive, so subtracting 1 gives the highest usable Y, for example
        // 320 becomes 319.
        int maxHeight = level.getMaxBuildHeight() - 1;
        // pos2 is treated as the top corner and pos1 as the bottom. On overshoot, expandVert keeps
        // the bottom and pins the top to the ceiling. Example: a selection at Y 60..300 raised by
        // 50 reaches 350, which is above 319, so it becomes 60..319.
        if (sel.getPos2().getY() > maxHeight) {
            SelectionManager.expandVert(player.getUUID(), sel.getPos1().getY(), maxHeight);
            // Re-read so the message shows the clamped bounds, not the overshooting ones.
            sel = SelectionManager.getSelection(player.getUUID());
        }
        // The message reports the requested amount, even when clamping gained fewer blocks.
        Messages.sendChat(player, "selection.expanded_up", amount, sel.getPos1().getY(), sel.getPos2().getY());
        return 1;
    }

    private static int expandDown(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        int amount = IntegerArgumentType.getInteger(ctx, "amount");

        if (!SelectionManager.hasCompleteSelection(player.getUUID())) {
            Messages.sendChat(player, "region.no_selection");
            return 0;
        }

        SelectionManager.expandDown(player.getUUID(), amount);
        SelectionManager.Selection sel = SelectionManager.getSelection(player.getUUID());
        ServerLevel level = player.serverLevel();
        // getMinBuildHeight is inclusive, so it is used without adjustment.
        int minHeight = level.getMinBuildHeight();
        // Example: with a floor of -64, a selection at Y -50..10 lowered by 30 reaches -80, so it
        // is reset to -64..10 with the top unchanged.
        if (sel.getPos1().getY() < minHeight) {
            SelectionManager.expandVert(player.getUUID(), minHeight, sel.getPos2().getY());
            sel = SelectionManager.getSelection(player.getUUID());
        }
        Messages.sendChat(player, "selection.expanded_down", amount, sel.getPos1().getY(), sel.getPos2().getY());
        return 1;
    }

    private static int expandVert(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (!SelectionManager.hasCompleteSelection(player.getUUID())) {
            Messages.sendChat(player, "region.no_selection");
            return 0;
        }

        // Limits come from the level the player is standing in now.
        ServerLevel level = player.serverLevel();
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        // Both Y bounds are replaced at once, whatever the selection held before.
        SelectionManager.expandVert(player.getUUID(), minY, maxY);
        Messages.sendChat(player, "selection.vert", minY, maxY);
        return 1;
    }

    // --- Region management ---

    private static int addRegion(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        RegionManager mgr = MewGuard.getRegionManager();
        // The manager is null before the server starts and after it stops.
        if (mgr == null) return 0;

        if (!SelectionManager.hasCompleteSelection(player.getUUID())) {
            Messages.sendChat(player, "region.no_selection");
            return 0;
        }

        // Region names must be unique, so an existing region under this name blocks creation for
        // everyone, operators included.
        if (mgr.getRegion(name) != null) {
            Messages.sendChat(player, "region.name_exists", name);
            return 0;
        }

        // Sources at permission level 2 skip both the count and the volume limit.
        if (!player.hasPermissions(2)) {
            List<Region> owned = mgr.getRegionsByOwner(player.getUUID());
            int maxRegions = MewGuardConfig.MAX_REGIONS_PER_PLAYER.get();
            // The test uses >= because the new region would add one. With a limit of 5, a player
            // who already owns 5 is refused.
            if (owned.size() >= maxRegions) {
                Messages.sendChat(player, "region.limit_reached", maxRegions);
                return 0;
            }

            long volume = SelectionManager.getVolume(player.getUUID());
            long maxVolume = MewGuardConfig.MAX_REGION_VOLUME.get();
            // The comparison is strict, so a selection exactly at the maximum volume is allowed.
            if (volume > maxVolume) {
                Messages.sendChat(player, "region.too_large", maxVolume, volume);
                return 0;
            }
        }

        SelectionManager.Selection sel = SelectionManager.getSelection(player.getUUID());
        ResourceKey<Level> dim = sel.getDimension();

        // The owner's current profile name is stored next to the UUID and is what later listings
        // display.
        Region region = new Region(name, player.getUUID(), player.getGameProfile().getName(),
                dim, sel.getPos1(), sel.getPos2());

        // checkOverlap gets the fully built Region and returns the name of a clashing region, or
        // null. This check also applies to operators.
        String overlapping = mgr.checkOverlap(region);
        if (overlapping != null) {
            Messages.sendChat(player, "region.overlap", overlapping);
            return 0;
        }

        mgr.addRegion(region);
        // The selection is cleared only after the region is stored, so on any refusal above the
        // player keeps it and can adjust and retry.
        SelectionManager.clearSelection(player.getUUID());
        Messages.sendChat(player, "region.created", name, region.getVolume());
        return 1;
    }

    private static int delRegion(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return 0;

        Region region = mgr.getRegion(name);
        if (region == null) {
            Messages.sendChat(player, "region.not_found", name);
            return 0;
        }

        // Only the owner or a level-2 source may delete the region.
        if (!region.isOwner(player.getUUID()) && !player.hasPermissions(2)) {
            Messages.sendChat(player, "region.not_owner", name);
            return 0;
        }

        mgr.removeRegion(name);
        Messages.sendChat(player, "region.deleted", name);
        return 1;
    }

    private static int listRegions(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return 0;

        // Only regions the caller owns are listed. An empty result is reported but still counts as
        // success.
        List<Region> regions = mgr.getRegionsByOwner(player.getUUID());
        if (regions.isEmpty()) {
            Messages.sendChat(player, "list.empty");
            return 1;
        }

        Messages.sendChat(player, "list.header");
        for (Region r : regions) {
            Messages.sendChat(player, "list.entry", r.getName(), r.getVolume(), r.getMemberCount());
        }
        return 1;
    }

    private static int addMember(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String regionName = StringArgumentType.getString(ctx, "name");
        // EntityArgument.player resolves exactly one online player and throws otherwise, so
        // members can only be added while they are connected.
        ServerPlayer target = EntityArgument.getPlayer(ctx, "username");
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return 0;

        Region region = mgr.getRegion(regionName);
        if (region == null) {
            Messages.sendChat(player, "region.not_found", regionName);
            return 0;
        }

        if (!region.isOwner(player.getUUID()) && !player.hasPermissions(2)) {
            Messages.sendChat(player, "region.not_owner", regionName);
            return 0;
        }

        // Adding a player who is already a member is refused instead of repeated.
        if (region.isMember(target.getUUID())) {
            Messages.sendChat(player, "member.already", target.getGameProfile().getName(), regionName);
            return 0;
        }

        region.addMember(target.getUUID(), target.getGameProfile().getName());
        // The Region is changed in place, so the manager is marked dirty to have the change
        // included when its saved data is written.
        mgr.setDirty();
        Messages.sendChat(player, "member.added", target.getGameProfile().getName(), regionName);
        return 1;
    }

    private static int delMember(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String regionName = StringArgumentType.getString(ctx, "name");
        ServerPlayer target = EntityArgument.getPlayer(ctx, "username");
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return 0;

        Region region = mgr.getRegion(regionName);
        if (region == null) {
            Messages.sendChat(player, "region.not_found", regionName);
            return 0;
        }

        if (!region.isOwner(player.getUUID()) && !player.hasPermissions(2)) {
            Messages.sendChat(player, "region.not_owner", regionName);
            return 0;
        }

        // Membership is tested on the member collection itself before removal.
        if (!region.getMembers().contains(target.getUUID())) {
            Messages.sendChat(player, "member.not_found", target.getGameProfile().getName(), regionName);
            return 0;
        }

        region.removeMember(target.getUUID());
        mgr.setDirty();
        Messages.sendChat(player, "member.removed", target.getGameProfile().getName(), regionName);
        return 1;
    }

    private static int listMemberOf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return 0;

        // Pairs are collected first so the empty case is known before any header is sent.
        List<String> entries = new ArrayList<>();
        for (Region region : mgr.getAllRegions()) {
            if (region.getMembers().contains(player.getUUID())) {
                // Names created through /g add come from a word() argument, which admits no "|",
                // so the first split part is always the whole region name.
                entries.add(region.getName() + "|" + region.getOwnerName());
            }
        }

        if (entries.isEmpty()) {
            Messages.sendChat(player, "listmember.empty");
        } else {
            Messages.sendChat(player, "listmember.header");
            for (String entry : entries) {
                // split takes a regular expression, so the pipe must be escaped to act as a
                // literal separator.
                String[] parts = entry.split("\\|");
                Messages.sendChat(player, "listmember.entry", parts[0], parts[1]);
            }
        }
        return 1;
    }

    private static int memberInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String regionName = StringArgumentType.getString(ctx, "name");
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return 0;

        Region region = mgr.getRegion(regionName);
        if (region == null) {
            Messages.sendChat(player, "region.not_found", regionName);
            return 0;
        }

        // The member list is shown only to the owner or a level-2 source.
        if (!region.isOwner(player.getUUID()) && !player.hasPermissions(2)) {
            Messages.sendChat(player, "region.not_owner", regionName);
            return 0;
        }

        Messages.sendChat(player, "member.list_header", regionName);
        Messages.sendChat(player, "member.list_owner", region.getOwnerName());
        // Names are sent in the iteration order of the member-name map's values, after the owner
        // line.
        for (String memberName : region.getMemberNames().values()) {
            Messages.sendChat(player, "member.list_entry", memberName);
        }
        return 1;
    }

    // --- Admin ---

    private static int adminList(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return 0;

        // This covers every stored region, whatever its owner.
        Collection<Region> allRegions = mgr.getAllRegions();
        // An empty store reuses the player list's empty message and still returns 1.
        if (allRegions.isEmpty()) {
            Messages.sendChat(player, "list.empty");
            return 1;
        }

        Messages.sendChat(player, "admin.list_header");
        for (Region r : allRegions) {
            Messages.sendChat(player, "admin.list_entry", r.getName(), r.getOwnerName(), r.getVolume(), r.getMemberCount());
        }
        return 1;
    }

    private static int adminDel(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "name");
        RegionManager mgr = MewGuard.getRegionManager();
        if (mgr == null) return 0;

        // There is no ownership check here because the admin node already requires permission
        // level 2.
        Region region = mgr.getRegion(name);
        if (region == null) {
            Messages.sendChat(player, "region.not_found", name);
            return 0;
        }

        // The owner name is read before removal so it is still available for the chat message and
        // the log line.
        String ownerName = region.getOwnerName();
        mgr.removeRegion(name);
        Messages.sendChat(player, "admin.deleted", name, ownerName);
        // The deletion is written to the server log as well as the chat, naming the admin, the
        // region and its owner.
        MewGuard.LOGGER.info("Admin {} deleted region '{}' (owner: {})",
            player.getGameProfile().getName(), name, ownerName);
        return 1;
    }
}
