// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file format of clipboards.
 */
public interface ClipboardFormat {

    /**
     * @return a reader of the stream
     * @throws IOException if the stream cannot be read
     */
    ClipboardReader getReader(InputStream inputStream) throws IOException;

    /**
     * @return a writer to the stream
     * @throws IOException if the stream cannot be written
     */
    ClipboardWriter getWriter(OutputStream outputStream) throws IOException;
}
