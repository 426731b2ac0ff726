// Stand-in for Minecraft: an item in a slot.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    /**
     * Stacks here carry no count, unlike Minecraft.
     */
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() { return item; }
    public boolean is(Item other) { return item.equals(other); }
    public boolean isEmpty() { return item.equals(Items.AIR); }
}
