/*
 * Wraps the per-player records keyed by UUID; getEntries exposes the live map, so computeIfAbsent
 * or put on it changes this object.
 */
package fr.belbelia.translationlib.player.json.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SharedPlayerLangData {

	/** Player UUID → that player's record. */
	private final Map<UUID, SharedPlayerEntry> entries;

	public SharedPlayerLangData() {
		this.entries = new HashMap<>();
	}

	public SharedPlayerLangData(Map<UUID, SharedPlayerEntry> entries) {
		// Null becomes an empty map, so lookups never hit null.
		this.entries = entries != null ? entries : new HashMap<>();
	}

	public Map<UUID, SharedPlayerEntry> getEntries() {
		return this.entries;
	}
}
