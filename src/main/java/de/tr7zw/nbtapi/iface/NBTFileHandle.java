package de.tr7zw.nbtapi.iface;

import java.io.File;
import java.io.IOException;

/**
 * A file-backed compound whose edits stay in memory until save() is called.
 */
public interface NBTFileHandle extends ReadWriteNBT {

	/**
	 * Saves the changes to the file 
	 * @throws IOException
	 */
	void save() throws IOException;
	
	/**
	 * 
	 * @return The underlying File handle
	 */
	File getFile();
	
}
