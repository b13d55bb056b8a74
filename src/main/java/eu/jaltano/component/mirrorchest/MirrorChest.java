package eu.jaltano.component.mirrorchest;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.AComponent;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.laser.LaserParticle;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A chest the players of a run take mirrors from (1 to 99 of each colour, as set by the editor)
 * and, if enabled, the portal gun. It stands as a chest block turned toward its face.
 */
public final class MirrorChest extends AComponent {

    /** Most mirrors of one colour a chest holds. */
    public static final int MAX_QUANTITY = 99;

    private final ComponentFace face;
    /** Mirrors per colour, as the editor set them (only colours with at least one mirror). */
    private final Map<LasersColor, Integer> content = new EnumMap<>(LasersColor.class);
    private boolean portalGunEnabled;
    /** Mirrors left in the chest during the run; filled again from {@link #content} on activation. */
    private final Map<LasersColor, Integer> stock = new EnumMap<>(LasersColor.class);

    /**
     * Loads a chest stored with its content per colour.
     */
    public MirrorChest(Area area, int componentId, Location location, Map<LasersColor, Integer> content,
                       ComponentFace face, boolean portalGunEnabled) {
        super(area, componentId, location, ComponentType.MIRROR_CHEST);
        this.face = face;
        // Stored quantities go through putQuantity: 0 or less drops the colour and anything above
        // 99 is capped. For example, {RED: 0, BLUE: 150} loads as {BLUE: 99}.
        content.forEach(this::putQuantity);
        this.portalGunEnabled = portalGunEnabled;
        // A loaded chest starts with its full content in stock.
        refillStock();
    }

    /**
     * Loads a chest stored in the older layout: a number of mirrors of a single colour (white when
     * none is stored).
     */
    public MirrorChest(Area area, int componentId, Location location, int quantity, LasersColor color, ComponentFace face) {
        super(area, componentId, location, ComponentType.MIRROR_CHEST);
        this.face = face;
        // At least one mirror is kept, so a stored quantity of 0 or less loads as 1 and the older
        // layout never gives an empty chest.
        putQuantity(color == null ? LasersColor.WHITE : color, Math.max(1, quantity));
        this.portalGunEnabled = false;
        refillStock();
    }

    /**
     * Creates a chest holding one white mirror on a block face and stores it.
     */
    public MirrorChest(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.MIRROR_CHEST);
        this.face = face;
        // One white mirror, with the portal gun off, keeps a new chest from being empty.
        putQuantity(LasersColor.WHITE, 1);
        this.portalGunEnabled = false;
        refillStock();
        // The chest is stored only after its content and portal gun setting are set, so those go
        // into the stored record.
        dbCreate();
    }

    // ─── Content ────────────────────────────────────────────────────────

    /**
     * @return the face of the block the chest was put on
     */
    public ComponentFace getFace() {
        return face;
    }

    /**
     * @return the number of mirrors per colour (read-only view, only colours present)
     */
    public Map<LasersColor, Integer> getContent() {
        // The view follows later changes to content, but callers cannot write through it.
        return Collections.unmodifiableMap(content);
    }

    /**
     * @param color a colour
     * @return the number of mirrors of that colour, 0 if none
     */
    public int getQuantity(LasersColor color) {
        return content.getOrDefault(color, 0);
    }

    /**
     * @return the number of mirrors of all colours
     */
    public int getTotalMirrorCount() {
        return content.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * A chest must always hold something: this tells whether taking every mirror of a colour
     * would leave it with no mirror and no portal gun.
     *
     * @param color the colour to leave out
     * @return true if nothing would be left
     */
    public boolean wouldBeEmptyWithoutColor(LasersColor color) {
        // allMatch is true on an empty key set, so an empty content counts as empty here too. With
        // {RED: 3}, leaving out RED gives true, but with {RED: 3, BLUE: 1} it gives false. An
        // enabled portal gun always makes it false.
        return !portalGunEnabled && content.keySet().stream().allMatch(c -> c == color);
    }

    /**
     * Sets the number of mirrors of a colour and stores the chest. The chest never ends up empty:
     * a change that would leave it with nothing is refused.
     *
     * @param color    the colour
     * @param quantity the new number, 0 to remove the colour, at most {@value #MAX_QUANTITY}
     * @return true if the content changed
     */
    public boolean setQuantity(LasersColor color, int quantity) {
        // The value is clamped to 0..99, so -5 becomes 0 and 150 becomes 99.
        int clamped = Math.max(0, Math.min(MAX_QUANTITY, quantity));
        // An unchanged value is not written to storage. Removing the last colour while the portal
        // gun is off is refused.
        if (clamped == getQuantity(color) || (clamped == 0 && wouldBeEmptyWithoutColor(color))) {
            return false;
        }
        putQuantity(color, clamped);
        // Any change refills the whole stock, including mirrors of other colours already taken
        // during a run.
        refillStock();
        dbUpdate();
        return true;
    }

    /**
     * @return true if the players get the portal gun from this chest
     */
    public boolean isPortalGunEnabled() {
        return portalGunEnabled;
    }

    /**
     * Gives or stops giving the portal gun, and stores the chest. Disabling it is refused when the
     * chest holds no mirror.
     *
     * @param portalGunEnabled true to give the portal gun
     * @return true if the setting changed
     */
    public boolean setPortalGunEnabled(boolean portalGunEnabled) {
        // Disabling the gun is refused when there is no mirror, so the chest always keeps
        // something.
        if (portalGunEnabled == this.portalGunEnabled || (!portalGunEnabled && content.isEmpty())) {
            return false;
        }
        this.portalGunEnabled = portalGunEnabled;
        dbUpdate();
        return true;
    }

    private void putQuantity(LasersColor color, int quantity) {
        // A colour with no mirrors is removed, not stored as 0, so the key set holds only colours
        // that are present. wouldBeEmptyWithoutColor and getContent rely on this.
        if (quantity <= 0) {
            content.remove(color);
        } else {
            content.put(color, Math.min(MAX_QUANTITY, quantity));
        }
    }

    private void refillStock() {
        // Clearing first makes colours removed from content disappear from the stock as well.
        stock.clear();
        stock.putAll(content);
    }

    // ─── Players ────────────────────────────────────────────────────────

    /**
     * A player uses the chest. Holding a mirror of the chest's content, they put it back;
     * otherwise they get one mirror (the first colour left, in colour order), or, once no mirror
     * is left, the portal gun if the chest gives it and they have none.
     *
     * @param player the player
     */
    public void onInteract(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemsFactory itemsFactory = ItemsFactory.getInstance();
        // heldColor is null unless the main hand holds a mirror.
        LasersColor heldColor = Item.getMirrorColor(itemsFactory.getSimilarItem(inventory.getItemInMainHand()));
        // A mirror is taken back only while the stock of its colour is below the editor's number.
        // With content RED 3 and stock RED 1 the chest takes it and the stock becomes 2. At 3, the
        // click goes on to giving a mirror instead.
        if (heldColor != null && stock.getOrDefault(heldColor, 0) < getQuantity(heldColor)) {
            ItemStack held = inventory.getItemInMainHand();
            held.setAmount(held.getAmount() - 1);
            // When the last mirror of the stack is put back, the hand is emptied.
            inventory.setItemInMainHand(held.getAmount() > 0 ? held : null);
            stock.merge(heldColor, 1, Integer::sum);
            return;
        }
        // EnumMap iterates in LasersColor declaration order, so the first colour that still has
        // stock is the one handed out.
        for (Map.Entry<LasersColor, Integer> entry : stock.entrySet()) {
            if (entry.getValue() > 0) {
                entry.setValue(entry.getValue() - 1);
                inventory.addItem(itemsFactory.getItemStack(Item.getMirror(entry.getKey()), player));
                return;
            }
        }
        // The gun is given only once every mirror is out, and only to a player who holds no gun
        // anywhere in their inventory.
        if (portalGunEnabled && !hasPortalGun(inventory)) {
            inventory.addItem(itemsFactory.getItemStack(Item.PORTAL_GUN, player));
            return;
        }
        TranslationUtils.sendTranslatedMessage(player, "messages.mirror_chest_empty");
    }

    private static boolean hasPortalGun(PlayerInventory inventory) {
        ItemStack portalGun = ItemsFactory.getInstance().getItemStack(Item.PORTAL_GUN);
        // getContents has null entries for empty slots, hence the null check.
        for (ItemStack stack : inventory.getContents()) {
            if (stack != null && ItemsFactory.isSimilar(stack, portalGun)) {
                return true;
            }
        }
        return false;
    }

    // ─── Component ──────────────────────────────────────────────────────

    /**
     * Puts the chest block, turned toward the face when the face is a side.
     */
    @Override
    public void showOrUpdateComponent() {
        Block block = componentLocation.getBlock();
        BlockData blockData = Material.CHEST.createBlockData();
        // Chests face only the horizontal sides, so for a top or bottom face, or a null block
        // face, the chest keeps its default facing.
        if (blockData instanceof Directional directional && face.getBlockFace() != null
                && directional.getFaces().contains(face.getBlockFace())) {
            directional.setFacing(face.getBlockFace());
        }
        // Passing false skips physics updates for this and neighbouring blocks.
        block.setBlockData(blockData, false);
    }

    /**
     * A new run starts with the full content.
     */
    @Override
    public void activateComponent() {
        // Both activation and deactivation refill the stock, so every run starts full.
        refillStock();
    }

    @Override
    public void deactivateComponent() {
        refillStock();
    }

    /**
     * The chest block goes with the component.
     */
    @Override
    public void deleteComponent() {
        // The block is cleared before the parent deletion runs.
        componentLocation.getBlock().setType(Material.AIR);
        super.deleteComponent();
    }

    /**
     * The chest block stops lasers.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        return new LaserReceptionResult(true);
    }
}
