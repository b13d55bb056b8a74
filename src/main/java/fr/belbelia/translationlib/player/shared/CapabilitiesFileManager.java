package fr.belbelia.translationlib.player.shared;

import fr.belbelia.jsonlib.JsonManager;
import fr.belbelia.translationlib.player.json.data.CapabilitiesData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes the shared capabilities store.
 * <p>
 * Each TranslationLib instance merges <b>its own</b> plugin's codes into this file under a shared
 * lock — read, mutate, atomic-write — so instances sharing a folder keep each other's entries.
 * </p>
 */
public class CapabilitiesFileManager {

	private static final Logger log = LoggerFactory.getLogger(CapabilitiesFileManager.class);

	private final JsonManager jsonManager;
	private final String pluginName;
	private final File pluginsFile;
	private final SharedStoreLock lock;

	public CapabilitiesFileManager(JavaPlugin javaPlugin, JsonManager jsonManager) {
		this.jsonManager = jsonManager;
		this.pluginName = javaPlugin.getName();
		this.pluginsFile = SharedStorePaths.pluginsFile(javaPlugin);
		// Locks are keyed by absolute path so every manager of this file in the process shares one
		// lock.
		this.lock = SharedStoreLock.forKey(pluginsFile.getAbsolutePath());
	}

	/**
	 * Merges this plugin's declared codes into the shared store (preserving every other plugin's
	 * entry), writing atomically. No-op if already up to date.
	 */
	public void publishCapabilities(Set<String> codes) {
		// Copied before locking so changes to the caller's set after this call cannot alter what
		// is written.
		Set<String> incoming = new LinkedHashSet<>(codes);
		lock.runExclusive(() -> {
			CapabilitiesData data = loadData();
			Set<String> existing = data.getCapabilities().get(pluginName);
			// Skips the write when the set is unchanged. Set equality ignores order, so a mere
			// reorder is not written. A missing entry (null) always counts as a change.
			if (!incoming.equals(existing)) {
				data.getCapabilities().put(pluginName, incoming);
				atomicWrite(data);
			}
		});
	}

	/**
	 * Returns every declaring plugin that is <b>currently enabled</b> on this server, mapped to its
	 * declared codes (entries for disabled plugins are retained in the file but excluded here).
	 */
	public Map<String, Set<String>> readActiveCapabilities() {
		return lock.callExclusive(() -> {
			Map<String, Set<String>> active = new HashMap<>();
			CapabilitiesData data = loadData();
			for (Map.Entry<String, Set<String>> entry : data.getCapabilities().entrySet()) {
				// Entries are filtered by this server's plugin manager, so a plugin that is
				// installed but disabled drops out of results while its entry stays in the file.
				Plugin plugin = Bukkit.getPluginManager().getPlugin(entry.getKey());
				if (plugin != null && plugin.isEnabled()) {
					active.put(entry.getKey(), entry.getValue());
				}
			}
			return active;
		});
	}

	// --- Internal helpers -------------------------------------------------------------------

	private CapabilitiesData loadData() {
		// A missing file, or a directory at that path, reads as empty so the first publish creates
		// the file.
		if (!pluginsFile.exists() || !pluginsFile.isFile()) {
			return new CapabilitiesData();
		}
		try {
			return jsonManager.deserialize(pluginsFile, CapabilitiesData.class);
		} catch (Exception e) {
			// The backup name carries the corrupt file's mtime, so repeated corruptions with
			// different mtimes keep separate backups. REPLACE_EXISTING overwrites an earlier
			// backup with the same mtime.
			File backup = new File(pluginsFile.getParentFile(), pluginsFile.getName() + ".corrupt-" + pluginsFile.lastModified());
			try {
				Files.move(pluginsFile.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
				log.error("[TranslationLib] [{}] Shared capabilities at '{}' is corrupt; quarantined to '{}'. It will be rebuilt. Cause: {}",
						pluginName, pluginsFile.getAbsolutePath(), backup.getName(), e.getMessage(), e);
			} catch (IOException moveError) {
				log.error("[TranslationLib] [{}] Shared capabilities at '{}' is corrupt and could not be quarantined. Cause: {}",
						pluginName, pluginsFile.getAbsolutePath(), moveError.getMessage(), moveError);
			}
			// Returns empty even when quarantine failed; a later write then overwrites the corrupt
			// file, and other plugins' entries are lost until they publish again.
			return new CapabilitiesData();
		}
	}

	private void atomicWrite(CapabilitiesData data) {
		File directory = pluginsFile.getParentFile();
		if (directory != null && !directory.exists()) {
			directory.mkdirs();
		}
		// A fixed temp name is enough because writers of this path hold the same lock in this
		// process.
		File tempFile = new File(directory, pluginsFile.getName() + ".tmp");
		try {
			jsonManager.serialize(data, CapabilitiesData.class, tempFile);
			// Readers see either the old or the new full file, never a partial one. Systems that
			// cannot move atomically throw, and the failure becomes an IllegalStateException.
			Files.move(tempFile.toPath(), pluginsFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException(
					"[TranslationLib] [" + pluginName + "] Failed to write shared capabilities to '"
							+ pluginsFile.getAbsolutePath() + "'. Please check that the server has write permissions to this folder.", e);
		}
	}
}
