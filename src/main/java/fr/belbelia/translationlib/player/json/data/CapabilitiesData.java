/*
 * Wraps a map from plugin name to declared language codes; getCapabilities returns the live map,
 * so callers add or replace entries directly on it.
 */
package fr.belbelia.translationlib.player.json.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CapabilitiesData {

	private final Map<String, Set<String>> capabilities;

	public CapabilitiesData() {
		this.capabilities = new HashMap<>();
	}

	public CapabilitiesData(Map<String, Set<String>> capabilities) {
		// Null becomes an empty map, so the getter never yields null.
		this.capabilities = capabilities != null ? capabilities : new HashMap<>();
	}

	/** Plugin name → set of language codes that plugin declared. */
	public Map<String, Set<String>> getCapabilities() {
		return this.capabilities;
	}
}
