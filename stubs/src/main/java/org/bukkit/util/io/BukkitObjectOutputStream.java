// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An object stream that can write the server's objects, such as item stacks.
 */
public class BukkitObjectOutputStream extends ObjectOutputStream {

    /**
     * Unlike Bukkit's, this does no ConfigurationSerializable wrapping.
     */
    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
