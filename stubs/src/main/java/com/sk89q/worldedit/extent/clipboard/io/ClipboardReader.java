// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reads a clipboard from a stream; closing it closes the stream.
 */
public interface ClipboardReader extends Closeable {

    /**
     * @return the clipboard read
     * @throws IOException if the stream fails or does not hold a clipboard of this format
     */
    Clipboard read() throws IOException;
}
