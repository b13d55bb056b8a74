package fr.belbelia.translationlib.player.shared;

import fr.belbelia.jsonlib.JsonManager;
import fr.belbelia.translationlib.player.json.data.SharedPlayerEntry;
import fr.belbelia.translationlib.player.json.data.SharedPlayerLangData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes the shared per-player store ({@code players.json}).
 * <p>Each player entry pairs the optional global {@code preferred} with every owning plugin's
 * effective language code ({@code plugins} map). This plugin writes only its own
 * {@code plugins[<name>]} slice and a tracking mirror {@code applied[<name>]} recording the preferred
 * value it last applied for that player. Writes merge under a shared lock so co-located plugins
 * keep each other's entries.</p>
 */
public class PlayersLangFileManager {

	private static final Logger log = LoggerFactory.getLogger(PlayersLangFileManager.class);

	private final JsonManager jsonManager;
	private final String pluginName;
	private final File playersFile;
	private final SharedStoreLock lock;

	public PlayersLangFileManager(JavaPlugin javaPlugin, JsonManager jsonManager) {
		this.jsonManager = jsonManager;
		this.pluginName = javaPlugin.getName();
		this.playersFile = SharedStorePaths.playersFile(javaPlugin);
		// Key the lock on the absolute path so every manager of the same file shares one lock.
		this.lock = SharedStoreLock.forKey(playersFile.getAbsolutePath());
	}

	/** Current last-modified timestamp of the players file, or {@code 0} if absent. */
	public long currentMTime() {
		// File.lastModified returns 0 both when the file is absent and on I/O error.
		return playersFile.lastModified();
	}

	/** Current size of the players file in bytes, or {@code 0} if absent. */
	public long currentSize() {
		return playersFile.length();
	}

	/** Returns the full shared entry for a player, or {@code null} if absent ("no file = empty"). */
	public SharedPlayerEntry readEntry(UUID playerUUID) {
		// Every read reloads from disk so changes made by other plugins sharing the file are seen.
		return lock.callExclusive(() -> loadData().getEntries().get(playerUUID));
	}

	/** Returns the global preferred language, or {@code null} if none is set. */
	public String readPreferred(UUID playerUUID) {
		SharedPlayerEntry entry = readEntry(playerUUID);
		return entry == null ? null : entry.getPreferred();
	}

	/** Returns <b>this</b> plugin's slice code for a player, or {@code null} if not yet resolved. */
	public String readSlice(UUID playerUUID) {
		SharedPlayerEntry entry = readEntry(playerUUID);
		return entry == null ? null : entry.getPluginToCode().get(pluginName);
	}

	/** Sets/clears the global preferred language. {@code null} clears it. */
	public void writePreferred(UUID playerUUID, String code) {
		lock.runExclusive(() -> {
			SharedPlayerLangData data = loadData();
			SharedPlayerEntry entry = data.getEntries().computeIfAbsent(playerUUID, k -> new SharedPlayerEntry());
			// Writes only on change, so a repeated command leaves the file and its mtime
			// untouched.
			if (!Objects.equals(entry.getPreferred(), code)) {
				entry.setPreferred(code);
				atomicWrite(data);
			}
		});
	}

	/**
	 * Records that <b>this</b> plugin applied {@code code} to a player as the preference: writes both
	 * this plugin's slice and its {@code applied} mirror. No-op if unchanged.
	 */
	public void applyPreferred(UUID playerUUID, String code) {
		lock.runExclusive(() -> {
			SharedPlayerLangData data = loadData();
			SharedPlayerEntry entry = data.getEntries().computeIfAbsent(playerUUID, k -> new SharedPlayerEntry());
			// Both the slice and the applied mirror must already equal code to skip; if either
			// differs, both are rewritten.
			boolean changed = !Objects.equals(entry.getPluginToCode().get(pluginName), code)
					|| !Objects.equals(entry.getPluginToAppliedPreferred().get(pluginName), code);
			if (changed) {
				entry.getPluginToCode().put(pluginName, code);
				entry.getPluginToAppliedPreferred().put(pluginName, code);
				atomicWrite(data);
			}
		});
	}

	/**
	 * Records an observed local language change for this plugin: writes the code to this plugin's
	 * slice and records {@code applied} against the <b>currently pinned</b> preference (or removes it
	 * if no preference). No-op if unchanged.
	 */
	public void writeLocalSlice(UUID playerUUID, String code) {
		lock.runExclusive(() -> {
			SharedPlayerLangData data = loadData();
			SharedPlayerEntry entry = data.getEntries().computeIfAbsent(playerUUID, k -> new SharedPlayerEntry());
			String pinnedPreferred = entry.getPreferred();
			boolean changed = !Objects.equals(entry.getPluginToCode().get(pluginName), code)
					|| !Objects.equals(entry.getPluginToAppliedPreferred().get(pluginName), pinnedPreferred);
			if (changed) {
				entry.getPluginToCode().put(pluginName, code);
				if (pinnedPreferred != null) {
					entry.getPluginToAppliedPreferred().put(pluginName, pinnedPreferred);
				} else {
					// With no preference set, a stale applied record is removed rather than kept.
					entry.getPluginToAppliedPreferred().remove(pluginName);
				}
				atomicWrite(data);
			}
		});
	}

	/**
	 * Records the plugin's fallback language for a player <b>without</b> touching the
	 * {@code applied} mirror. No-op if unchanged.
	 */
	public void writeFallbackSlice(UUID playerUUID, String code) {
		lock.runExclusive(() -> {
			SharedPlayerLangData data = loadData();
			SharedPlayerEntry entry = data.getEntries().computeIfAbsent(playerUUID, k -> new SharedPlayerEntry());
			// Only the slice is compared and written; applied is left as is.
			if (!Objects.equals(entry.getPluginToCode().get(pluginName), code)) {
				entry.getPluginToCode().put(pluginName, code);
				atomicWrite(data);
			}
		});
	}

	/**
	 * Legacy migration: seeds <b>this</b> plugin's slice unless the store already holds a slice for
	 * it. Seeds the slice only — <b>never</b> the global {@code preferred}.
	 */
	public void importLegacySliceIfAbsent(UUID playerUUID, String code) {
		lock.runExclusive(() -> {
			SharedPlayerLangData data = loadData();
			SharedPlayerEntry entry = data.getEntries().computeIfAbsent(playerUUID, k -> new SharedPlayerEntry());
			// Checks for the key, not for a non-null value, so an existing slice is never
			// overwritten, while a slice dropped as null on read gets seeded.
			if (!entry.getPluginToCode().containsKey(pluginName)) {
				entry.getPluginToCode().put(pluginName, code);
				atomicWrite(data);
			}
		});
	}

	// --- Internal helpers -------------------------------------------------------------------

	private SharedPlayerLangData loadData() {
		// A missing file reads as an empty store, so a player lookup returns null instead of
		// throwing.
		if (!playersFile.exists() || !playersFile.isFile()) {
			return new SharedPlayerLangData();
		}
		try {
			return jsonManager.deserialize(playersFile, SharedPlayerLangData.class);
		} catch (Exception e) {
			// Any parse or read failure moves the file aside and returns an empty store, which the
			// next write persists. Entries from other plugins in the corrupt file are not carried
			// over.
			quarantineCorruptFile(e);
			return new SharedPlayerLangData();
		}
	}

	private void quarantineCorruptFile(Exception cause) {
		// The backup is named from the corrupt file's mtime; a second corruption with the same
		// mtime overwrites the earlier backup.
		File backup = new File(playersFile.getParentFile(), playersFile.getName() + ".corrupt-" + playersFile.lastModified());
		try {
			Files.move(playersFile.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
			log.error("[TranslationLib] [{}] Shared players data at '{}' is corrupt; quarantined to '{}'. A fresh store will be rebuilt. Cause: {}",
					pluginName, playersFile.getAbsolutePath(), backup.getName(), cause.getMessage(), cause);
		} catch (IOException moveError) {
			log.error("[TranslationLib] [{}] Shared players data at '{}' is corrupt and could not be quarantined. Cause: {}",
					pluginName, playersFile.getAbsolutePath(), moveError.getMessage(), moveError);
		}
	}

	private void atomicWrite(SharedPlayerLangData data) {
		File directory = playersFile.getParentFile();
		if (directory != null && !directory.exists()) {
			directory.mkdirs();
		}
		File tempFile = new File(directory, playersFile.getName() + ".tmp");
		try {
			jsonManager.serialize(data, SharedPlayerLangData.class, tempFile);
			// Atomic replace means other plugins loading this file see either the old or the new
			// full content. I/O failures surface as IllegalStateException inside the lock.
			Files.move(tempFile.toPath(), playersFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("[TranslationLib] [" + pluginName + "] Failed to write shared players data to '"
					+ playersFile.getAbsolutePath() + "'. Please check that the server has write permissions to this folder.", e);
		}
	}
}
