// Stand-in for Minecraft: a player on the server; what reaches the player is printed and recorded.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    private final int permissionLevel;
    /** Every line the player received, as printed. */
    public final List<String> received = new ArrayList<>();

    public ServerPlayer(ServerLevel level, BlockPos pos, GameProfile profile, int permissionLevel) {
        super(level, pos, profile);
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * Fixed at join, while Minecraft checks the current op list each time.
     */
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        receive("[" + getGameProfile().getName() + "] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receive("[" + getGameProfile().getName() + (actionBar ? " actionbar] " : "] ") + message.getString());
    }

    /**
     * Only records the drop; Minecraft spawns an item entity in the world.
     */
    public void drop(ItemStack stack, boolean throwRandomly) {
        receive("[" + getGameProfile().getName() + " drop] " + stack.getItem() + " at " + blockPosition());
    }

    public void receive(String line) {
        received.add(line);
        System.out.println(line);
    }
}
