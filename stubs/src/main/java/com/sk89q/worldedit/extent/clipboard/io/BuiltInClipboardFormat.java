// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BaseBlock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The clipboard formats WorldEdit ships.
 */
public enum BuiltInClipboardFormat implements ClipboardFormat {

    /**
     * The stand-in's form of a Sponge schematic: like the real one it holds the box size, the
     * origin, a palette of block data strings and one palette index per block (x first, then z,
     * then y), but as plain binary data, not NBT, so it is not read by a real WorldEdit.
     */
    SPONGE_SCHEMATIC {
        @Override
        public ClipboardReader getReader(InputStream inputStream) {
            // The stream is read as it comes, with no gzip layer, while WorldEdit's Sponge reader
            // unpacks gzip-compressed NBT.
            return new SpongeReader(inputStream);
        }

        @Override
        public ClipboardWriter getWriter(OutputStream outputStream) {
            // Nothing is gzip-compressed here, unlike WorldEdit's Sponge writer.
            return new SpongeWriter(outputStream);
        }
    };

    private static final int MAGIC = 0x57455353;
    private static final int VERSION = 1;
    /**
     * Largest number of blocks a read clipboard may hold, so a damaged size cannot exhaust memory.
     */
    private static final long MAX_VOLUME = 64L * 1024 * 1024;

    private static final class SpongeWriter implements ClipboardWriter {

        private final DataOutputStream out;

        SpongeWriter(OutputStream outputStream) {
            this.out = new DataOutputStream(outputStream);
        }

        @Override
        public void write(Clipboard clipboard) throws IOException {
            BlockVector3 min = clipboard.getRegion().getMinimumPoint();
            BlockVector3 max = clipboard.getRegion().getMaximumPoint();
            Map<BaseBlock, Integer> palette = new HashMap<>();
            List<BaseBlock> paletteOrder = new ArrayList<>();
            List<Integer> indices = new ArrayList<>();
            for (BlockVector3 position : new CuboidRegion(min, max)) {
                BaseBlock block = clipboard.getFullBlock(position);
                Integer index = palette.get(block);
                if (index == null) {
                    index = paletteOrder.size();
                    palette.put(block, index);
                    paletteOrder.add(block);
                }
                indices.add(index);
            }
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            writeVector(min);
            // Each axis is stored as an int one less than its size, where a Sponge schematic keeps
            // the full Width, Height and Length as unsigned shorts.
            writeVector(max.subtract(min));
            writeVector(clipboard.getOrigin());
            out.writeInt(paletteOrder.size());
            for (BaseBlock block : paletteOrder) {
                out.writeUTF(block.getAsString());
            }
            // Every index takes four bytes here, where a Sponge schematic packs its BlockData
            // indices as varints.
            for (int index : indices) {
                out.writeInt(index);
            }
        }

        private void writeVector(BlockVector3 vector) throws IOException {
            out.writeInt(vector.getX());
            out.writeInt(vector.getY());
            out.writeInt(vector.getZ());
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    private static final class SpongeReader implements ClipboardReader {

        private final DataInputStream in;

        SpongeReader(InputStream inputStream) {
            this.in = new DataInputStream(inputStream);
        }

        @Override
        public Clipboard read() throws IOException {
            if (in.readInt() != MAGIC || in.readInt() != VERSION) {
                throw new IOException("Not a schematic of this format");
            }
            BlockVector3 min = readVector();
            BlockVector3 size = readVector();
            BlockVector3 origin = readVector();
            if (size.getX() < 0 || size.getY() < 0 || size.getZ() < 0
                    || (size.getX() + 1L) * (size.getY() + 1L) * (size.getZ() + 1L) > MAX_VOLUME) {
                throw new IOException("Bad schematic size " + size);
            }
            int paletteSize = in.readInt();
            if (paletteSize < 1) {
                throw new IOException("Empty schematic palette");
            }
            List<BaseBlock> palette = new ArrayList<>();
            for (int i = 0; i < paletteSize; i++) {
                palette.add(new BaseBlock(in.readUTF()));
            }
            BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(min, min.add(size)));
            for (BlockVector3 position : clipboard.getRegion()) {
                int index = in.readInt();
                if (index < 0 || index >= paletteSize) {
                    throw new IOException("Bad palette index " + index);
                }
                clipboard.setBlock(position, palette.get(index));
            }
            clipboard.setOrigin(origin);
            return clipboard;
        }

        private BlockVector3 readVector() throws IOException {
            return BlockVector3.at(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
