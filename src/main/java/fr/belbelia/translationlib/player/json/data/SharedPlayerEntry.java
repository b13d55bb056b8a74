package fr.belbelia.translationlib.player.json.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One player's shared record. Both maps are never null after construction; preferred may be null.
 */
public class SharedPlayerEntry {

	/** Global preferred language, or {@code null} if never set. */
	private String preferred;

	/** Plugin name → that plugin's effective language code for this player. */
	private final Map<String, String> pluginToCode;

	/** Plugin name → the preferred language that plugin last applied for this player. */
	private final Map<String, String> pluginToAppliedPreferred;

	public SharedPlayerEntry() {
		this(null, new HashMap<>(), new HashMap<>());
	}

	public SharedPlayerEntry(String preferred, Map<String, String> pluginToCode,
			Map<String, String> pluginToAppliedPreferred) {
		this.preferred = preferred;
		this.pluginToCode = pluginToCode != null ? pluginToCode : new HashMap<>();
		this.pluginToAppliedPreferred = pluginToAppliedPreferred != null ? pluginToAppliedPreferred : new HashMap<>();
	}

	public String getPreferred() {
		return this.preferred;
	}

	public void setPreferred(String preferred) {
		this.preferred = preferred;
	}

	public Map<String, String> getPluginToCode() {
		return this.pluginToCode;
	}

	public Map<String, String> getPluginToAppliedPreferred() {
		return this.pluginToAppliedPreferred;
	}
}
