// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;

import java.io.Closeable;
import java.io.IOException;

/**
 * Writes a clipboard to a stream; closing it flushes and closes the stream.
 */
public interface ClipboardWriter extends Closeable {

    /**
     * @throws IOException if the stream fails
     */
    void write(Clipboard clipboard) throws IOException;
}
