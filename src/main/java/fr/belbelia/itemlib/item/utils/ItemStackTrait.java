package fr.belbelia.itemlib.item.utils;

import fr.belbelia.itemlib.nmsversion.VersionResolver;

import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Function;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * One feature two item stacks can share; see {@link ItemStackUtils#compare(ItemStack, ItemStack, ItemStackTrait...)}.
 * Both stacks given to {@link #compare(ItemStack, ItemStack)} must be non-null.
 */
public enum ItemStackTrait {
    /**
     * Same material.
     */
    TYPE((first, second) -> first.getType() == second.getType()),
    /**
     * Same stack size.
     */
    AMOUNT((first, second) -> first.getAmount() == second.getAmount()),
    /**
     * Same damage.
     */
    @SuppressWarnings("deprecation")
    DURABILITY((first, second) -> first.getDurability() == second.getDurability()),
    /**
     * Same display name, or neither has one.
     */
    NAME(sameMeta(meta -> meta.hasDisplayName() ? meta.getDisplayName() : null)),
    /**
     * Same lore lines in the same order, or neither has lore.
     */
    LORE(sameMeta(meta -> meta.hasLore() ? meta.getLore() : null)),
    /**
     * Same enchantments at the same levels.
     */
    ENCHANTMENTS((first, second) -> first.getEnchantments().equals(second.getEnchantments())),
    /**
     * Same item flags.
     */
    ITEM_FLAGS(sameMeta(ItemMeta::getItemFlags)),
    /**
     * Both unbreakable or both breakable.
     */
    UNBREAKABLE(sameMeta(ItemMeta::isUnbreakable)),
    /**
     * Same ItemLib technical name, or neither is an ItemLib item.
     */
    ITEM_LIB_TECHNICAL_NAME((first, second) -> Objects.equals(ItemStackUtils.getItemLibTechnicalName(first), ItemStackUtils.getItemLibTechnicalName(second))),
    /**
     * Same head texture; items that are not heads have none, so two of them are equal here.
     */
    SKULL_TEXTURE(sameMeta(meta -> meta instanceof SkullMeta ? VersionResolver.getNms().getSkullMetaStr(meta) : ""));

    private final BiPredicate<ItemStack, ItemStack> comparison;

    ItemStackTrait(BiPredicate<ItemStack, ItemStack> comparison) {
        this.comparison = comparison;
    }

    /**
     * Tells whether both items share this trait.
     *
     * @param first  the first item
     * @param second the second item
     * @return whether both items have the same value for this trait
     */
    public boolean compare(ItemStack first, ItemStack second) {
        // Both items must be non-null, since the comparisons dereference them unchecked. Every
        // comparison here is symmetric, so swapping the arguments gives the same result.
        return comparison.test(first, second);
    }

    /**
     * Compares one value read from the meta of each item; an item without meta (air) gives null.
     */
    private static BiPredicate<ItemStack, ItemStack> sameMeta(Function<ItemMeta, Object> reader) {
        // Objects.equals treats two nulls as equal. So two air stacks, or two items that both lack
        // a name or lore, share NAME and LORE.
        return (first, second) -> Objects.equals(readMeta(first, reader), readMeta(second, reader));
    }

    private static Object readMeta(ItemStack item, Function<ItemMeta, Object> reader) {
        // The reader is applied only to a non-null meta, so readers never need to handle null
        // themselves.
        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : reader.apply(meta);
    }
}
