// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * An object stream that reads what {@link BukkitObjectOutputStream} wrote.
 */
public class BukkitObjectInputStream extends ObjectInputStream {

    /**
     * Unlike Bukkit's, this does no ConfigurationSerializable unwrapping.
     */
    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
