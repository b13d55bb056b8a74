package eu.jaltano.common.dependency.worldedit;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.util.SideEffect;
import com.sk89q.worldedit.util.SideEffectSet;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockTypes;

import eu.jaltano.area.schematic.exception.SchematicInvalidException;
import eu.jaltano.area.schematic.exception.SchematicUnableToSaveException;
import eu.jaltano.area.schematic.exception.WorldEditNotAvailableException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Captures the contents of an axis-aligned region into a gzipped Sponge Schematic (.schem)
 * byte array, and pastes such a byte array back into the world at a new origin.
 */
public final class WERegionMover {

    /**
     * Writes made with this set keep neighbour updates, block updates and events on, so pasted or
     * cleared blocks notify their neighbours and fire events. Capture uses WorldEdit's defaults
     * instead.
     */
    private static final SideEffectSet WRITE_SIDE_EFFECTS = new SideEffectSet(new HashMap<SideEffect, SideEffect.State>() {{
        put(SideEffect.NEIGHBORS, SideEffect.State.ON);
        put(SideEffect.UPDATE, SideEffect.State.ON);
        put(SideEffect.EVENTS, SideEffect.State.ON);
    }});

    /**
     * Static helpers only; never instantiated.
     */
    private WERegionMover() {
    }

    /**
     * Copies the blocks in the axis-aligned cuboid spanned by the two corners into a gzipped
     * Sponge Schematic byte array. The clipboard origin is the first corner. Biomes and
     * entities are not copied.
     *
     * @param pos1 one corner of the region, used as the clipboard origin.
     * @param pos2 the opposite corner of the region. Must share the same world as pos1.
     * @return the gzipped schematic bytes.
     * @throws WorldEditNotAvailableException if WorldEdit is not available.
     * @throws SchematicUnableToSaveException if the region could not be read or serialized.
     */
    public static byte[] captureRegion(Location pos1, Location pos2) throws WorldEditNotAvailableException, SchematicUnableToSaveException {
        WorldEditPlugin we = requireWorldEdit();
        // The whole region is taken in pos1's world, and pos2's world is never read.
        World weWorld = BukkitAdapter.adapt(pos1.getWorld());
        // The clipboard origin is pos1's block even when pos1 is not the lower corner, because
        // CuboidRegion accepts its corners in any order. Pasting later puts pos1's block at the
        // target.
        BlockVector3 min = BukkitAdapter.asBlockVector(pos1);
        BlockVector3 max = BukkitAdapter.asBlockVector(pos2);
        CuboidRegion region = new CuboidRegion(weWorld, min, max);
        BlockArrayClipboard clipboard = new BlockArrayClipboard(region);
        clipboard.setOrigin(min);

        try (EditSession editSession = we.getWorldEdit().newEditSession(weWorld)) {
            editSession.setSideEffectApplier(SideEffectSet.defaults());
            // Copying to min inside a clipboard built on the same region keeps clipboard
            // coordinates equal to world coordinates. Example: pos1=(10,64,10) and pos2=(5,60,20)
            // set the origin to (10,64,10). Pasting at (100,70,0) shifts by (90,6,-10), so block
            // (5,60,10) lands at (95,66,0).
            ForwardExtentCopy copy = new ForwardExtentCopy(editSession, region, clipboard, min);
            copy.setCopyingEntities(false);
            copy.setCopyingBiomes(false);
            Operations.complete(copy);
        } catch (WorldEditException ex) {
            throw new SchematicUnableToSaveException();
        }

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             GZIPOutputStream gzos = new GZIPOutputStream(baos);
             ClipboardWriter writer = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getWriter(gzos)) {
            writer.write(clipboard);
            // Closing the writer flushes it into the gzip stream, and finish writes the gzip
            // trailer. Both must happen before toByteArray, because the automatic closes run only
            // after the return value is computed.
            writer.close();
            gzos.finish();
            return baos.toByteArray();
        } catch (IOException ex) {
            throw new SchematicUnableToSaveException();
        }
    }

    /**
     * Pastes a gzipped Sponge Schematic byte array into the world at the given position.
     * Air blocks are not ignored, so every block of the schematic is overwritten.
     *
     * @param gzippedSchematic the gzipped schematic bytes produced by {@link #captureRegion}.
     * @param targetMinPos     the world-space position that becomes the schematic's origin.
     * @throws WorldEditNotAvailableException if WorldEdit is not available.
     * @throws SchematicInvalidException      if the bytes could not be parsed or pasted.
     */
    public static void pasteRegion(byte[] gzippedSchematic, Location targetMinPos) throws WorldEditNotAvailableException, SchematicInvalidException {
        WorldEditPlugin we = requireWorldEdit();
        World weWorld = BukkitAdapter.adapt(targetMinPos.getWorld());

        ClipboardFormat format = BuiltInClipboardFormat.SPONGE_SCHEMATIC;
        Clipboard clipboard;
        // The bytes must be gzip data. A missing gzip header or an unreadable schematic fails as
        // an IOException and becomes SchematicInvalidException.
        try (ByteArrayInputStream bas = new ByteArrayInputStream(gzippedSchematic);
             GZIPInputStream gis = new GZIPInputStream(bas);
             BufferedInputStream bis = new BufferedInputStream(gis);
             ClipboardReader reader = format.getReader(bis)) {
            clipboard = reader.read();
        } catch (IOException ex) {
            throw new SchematicInvalidException();
        }

        try (EditSession editSession = we.getWorldEdit().newEditSession(weWorld)) {
            editSession.setSideEffectApplier(WRITE_SIDE_EFFECTS);
            // The clipboard origin is placed at targetMinPos. Air is not ignored, so schematic air
            // replaces whatever is at the destination.
            Operation paste = new ClipboardHolder(clipboard)
                    .createPaste(editSession)
                    .to(BukkitAdapter.asBlockVector(targetMinPos))
                    .copyEntities(false)
                    .copyBiomes(false)
                    .ignoreAirBlocks(false)
                    .build();
            Operations.complete(paste);
        } catch (WorldEditException ex) {
            throw new SchematicInvalidException();
        }
    }

    /**
     * Sets every block of the axis-aligned cuboid to air.
     *
     * @param pos1 one corner of the region.
     * @param pos2 the opposite corner of the region. Must share the same world as pos1.
     * @throws WorldEditNotAvailableException if WorldEdit is not available.
     * @throws SchematicUnableToSaveException if the region could not be cleared.
     */
    public static void clearRegion(Location pos1, Location pos2) throws WorldEditNotAvailableException, SchematicUnableToSaveException {
        WorldEditPlugin we = requireWorldEdit();
        World weWorld = BukkitAdapter.adapt(pos1.getWorld());
        CuboidRegion region = new CuboidRegion(weWorld, BukkitAdapter.asBlockVector(pos1), BukkitAdapter.asBlockVector(pos2));

        try (EditSession editSession = we.getWorldEdit().newEditSession(weWorld)) {
            editSession.setSideEffectApplier(WRITE_SIDE_EFFECTS);
            // The change is flushed when the session closes at the end of the try.
            editSession.setBlocks(region, BlockTypes.AIR.getDefaultState().toBaseBlock());
        } catch (WorldEditException ex) {
            throw new SchematicUnableToSaveException();
        }
    }

    /**
     * Moves the axis-aligned cuboid by capturing it, clearing the source, then pasting the
     * captured copy at the source minimum corner translated by {@code offset}.
     *
     * @param srcMin the source minimum corner.
     * @param srcMax the source maximum corner.
     * @param offset the displacement to apply to the minimum corner for the destination.
     * @throws WorldEditNotAvailableException if WorldEdit is not available.
     * @throws SchematicUnableToSaveException if the capture or the clear failed.
     * @throws SchematicInvalidException      if the captured bytes could not be parsed or pasted.
     */
    public static void moveRegion(Location srcMin, Location srcMax, Vector offset) throws WorldEditNotAvailableException, SchematicUnableToSaveException, SchematicInvalidException {
        // Order matters. Capturing first keeps the original blocks, and clearing before pasting
        // keeps an overlapping destination from being wiped. If the paste fails, the source stays
        // cleared.
        byte[] snapshot = captureRegion(srcMin, srcMax);
        clearRegion(srcMin, srcMax);
        // Cloning keeps srcMin unchanged. The destination origin is srcMin plus offset because the
        // capture used srcMin as its origin.
        pasteRegion(snapshot, srcMin.clone().add(offset));
    }

    private static WorldEditPlugin requireWorldEdit() throws WorldEditNotAvailableException {
        // Looked up by name on every call; if no such plugin is loaded, the call throws.
        WorldEditPlugin plugin = (WorldEditPlugin) Bukkit.getServer().getPluginManager().getPlugin("WorldEdit");
        if (plugin == null) {
            throw new WorldEditNotAvailableException();
        }
        return plugin;
    }
}
