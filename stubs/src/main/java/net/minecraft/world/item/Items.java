// Stand-in for Minecraft: the items the mod and the stand-in server name.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item("air");
    public static final Item GOLDEN_HOE = new Item("golden_hoe");
    public static final Item STICK = new Item("stick");
}
