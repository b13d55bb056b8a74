/*
 * Builds the plugin's in-memory translation store at startup and writes the merged result back
 * through the files manager. load() runs fixed phases: developer files from the jar are inserted
 * and validated, the set of developer codes is snapshotted, user files are merged on top, the
 * default language is chosen, and every translation is grouped by source file and saved. User
 * values are merged per code, a forced-update version can keep the developer text, and obsolete
 * user codes can be dropped. All phases read and change the shared state held by the injected
 * repositories and source-file service, so each phase depends on what the earlier ones left there.
 * Validation failures surface as IllegalStateException.
 */
package fr.belbelia.translationlib.translation.service;

import fr.belbelia.translationlib.translation.entity.LanguageEntity;
import fr.belbelia.translationlib.translation.entity.SourceFileRelativePathEntity;
import fr.belbelia.translationlib.translation.entity.TranslationEntity;
import fr.belbelia.translationlib.translation.json.TranslationsFilesManager;
import fr.belbelia.translationlib.translation.json.data.DevLanguageFile;
import fr.belbelia.translationlib.translation.json.data.UserLanguageFile;
import fr.belbelia.translationlib.translation.json.data.UserTranslation;
import fr.belbelia.translationlib.translation.mapper.TranslationMapper;
import fr.belbelia.translationlib.translation.repository.LanguageRepository;
import fr.belbelia.translationlib.translation.repository.TranslationRepository;
import fr.belbelia.translationlib.utils.VersionComparator;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationLoadingService {

    private static final Logger log = LoggerFactory.getLogger(TranslationLoadingService.class);

    private final TranslationRepository translationRepository;
    private final LanguageRepository languageRepository;
    private final TranslationMapper translationMapper;
    private final SourceFileRelativePathService sourceFileRelativePathService;
    private final TranslationsFilesManager translationsFilesManager;

    /**
     * Orders two version strings; used only to decide whether a user file predates a translation's
     * forced-update version.
     */
    private final VersionComparator versionComparator = new VersionComparator();
    private final String pluginVersion;
    private final String pluginName;
    /**
     * When true, user codes that no developer file contains in any language are dropped during the
     * merge instead of being kept and saved again.
     */
    private final boolean deleteObsoleteUserTranslations;

    public TranslationLoadingService(JavaPlugin plugin,
                                     TranslationRepository translationRepository,
                                     LanguageRepository languageRepository,
                                     TranslationMapper translationMapper,
                                     SourceFileRelativePathService sourceFileRelativePathService,
                                     TranslationsFilesManager translationsFilesManager,
                                     boolean deleteObsoleteUserTranslations) {
        // Name and version are read from the plugin description; the version goes into every saved
        // file and the name prefixes every log and error message.
        this.pluginVersion = plugin.getDescription().getVersion();
        this.pluginName = plugin.getDescription().getName();
        this.translationRepository = translationRepository;
        this.languageRepository = languageRepository;
        this.translationMapper = translationMapper;
        this.sourceFileRelativePathService = sourceFileRelativePathService;
        this.translationsFilesManager = translationsFilesManager;
        this.deleteObsoleteUserTranslations = deleteObsoleteUserTranslations;
    }

    /**
     * Entries already present in the repository when this runs would trip the duplicate check in
     * the developer phase, since every developer translation is looked up by code and language
     * before it is inserted.
     */
    public void load() {
        final LanguageEntity devDefaultLanguage;
        try {
            devDefaultLanguage = loadDevDefaultTranslations();
        } catch (IllegalStateException ise) {
            // An IllegalStateException from a phase already carries a descriptive message, so it
            // is rethrown unchanged; any other exception is wrapped with the phase and plugin
            // name, keeping the original as the cause.
            throw ise;
        } catch (Exception e) {
            throw new IllegalStateException(
                    String.format(
                            "[TranslationLib] [%s] Failed while loading developer default translations from the plugin jar. Cause: %s",
                            pluginName, e.getMessage()),
                    e
            );
        }

        // Snapshot of dev-known codes, captured before user overrides so that
        // user-created codes (absent from dev) can be identified afterwards.
        final Set<String> devKnownCodes = translationRepository.stream()
                .map(TranslationEntity::getCode)
                .collect(Collectors.toSet());

        // Runs after the snapshot and before user files are merged, so it only sees developer
        // data; any code missing from a developer language aborts the load here.
        logMissingTranslations(true);

        try {
            overrideWithUserTranslationsExceptIfDevForceUpdate(devDefaultLanguage, devKnownCodes);
        } catch (IllegalStateException ise) {
            throw ise;
        } catch (Exception e) {
            throw new IllegalStateException(
                    String.format(
                            "[TranslationLib] [%s] Failed while loading and merging user translation overrides from plugins/%s/lang/. Cause: %s",
                            pluginName, pluginName, e.getMessage()),
                    e
            );
        }

        // Same check after the merge, now covering user-added languages and codes, but only logged
        // as a warning.
        logMissingTranslations(false);

        try {
            // Saving comes last so the written files reflect the merged state and the default
            // language set during the merge.
            saveMergedTranslation();
        } catch (IllegalStateException ise) {
            throw ise;
        } catch (Exception e) {
            throw new IllegalStateException(
                    String.format(
                            "[TranslationLib] [%s] Failed while saving merged translations. Cause: %s",
                            pluginName, e.getMessage()),
                    e
            );
        }
    }

    /**
     * Loads developer translations from the plugin jar and returns the resolved
     * developer default language.
     */
    private LanguageEntity loadDevDefaultTranslations() {
        // Keys are paths relative to the lang folder; each path becomes one source-file entity
        // bound to that file's language, and every translation mapped from the file points to it.
        final Map<String, DevLanguageFile> devLanguagesData = translationsFilesManager.getDevLanguageFiles();

        // An empty jar lang folder is fatal, since no default language could then be resolved.
        if (devLanguagesData.isEmpty()) {
            throw new IllegalStateException(
                    String.format(
                            "[TranslationLib] [%s] No developer translation files found in the plugin jar. " +
                                    "Please ensure that JSON translation files are present in src/main/resources/lang/.",
                            pluginName
                    )
            );
        }

        log.debug("[TranslationLib] [{}] Found {} developer translation file(s) in the plugin jar.",
                pluginName, devLanguagesData.size());

        // A lambda cannot reassign a local variable, so the default language found so far is held
        // in an AtomicReference; the first file whose language is flagged default sets it.
        final AtomicReference<LanguageEntity> oDevDefaultLanguage = new AtomicReference<>(null);
        devLanguagesData.forEach((sourceFileRelativePath, devLanguageData) -> {
            final SourceFileRelativePathEntity devSourceFileRelativePathEntity = sourceFileRelativePathService
                    .getOrCreateSourceFileRelativePathAndLanguage(sourceFileRelativePath, devLanguageData.getLanguage());
            devLanguageData.getTranslations().forEach(devTranslation -> {
                final TranslationEntity translationEntity = translationMapper.map(devTranslation, devSourceFileRelativePathEntity);

                // Guard: developer translation files should not contain duplicate (code, language) entries.
                // If this fires, it is a developer error — the plugin should be fixed, not the user.
                translationRepository.findOneByCodeAndLanguageCode(
                        translationEntity.getCode(),
                        translationEntity.getLanguage().getLanguageCode()
                ).ifPresent(existingTranslation -> {
                    throw new IllegalStateException(
                            String.format(
                                    "[TranslationLib] [%s] Duplicate translation for code \"%s\" and language \"%s\" " +
                                            "in developer translation files: '%s' and '%s'. " +
                                            "Please contact the plugin developer to fix this.",
                                    pluginName,
                                    existingTranslation.getCode(),
                                    existingTranslation.getLanguage().getLanguageCode(),
                                    existingTranslation.getSourceFileRelativePath().getSourceFileRelativePath(),
                                    translationEntity.getSourceFileRelativePath().getSourceFileRelativePath()
                            )
                    );
                });

                // Inserting right after the lookup means that a second occurrence of the same code
                // and language, in this file or in any later one, finds this entry and throws; the
                // same code in different languages is allowed.
                translationRepository.create(translationEntity);
            });

            // A later file may repeat the default flag only for the same language code: two files
            // both for "en" and both flagged default pass, but "en" then "fr" both flagged default
            // throw. Which file counts as first depends on the map's iteration order.
            if (oDevDefaultLanguage.get() == null) {
                if (devLanguageData.getLanguage().isDefault()) {
                    oDevDefaultLanguage.set(devSourceFileRelativePathEntity.getLanguage());
                }
            } else {
                final boolean sameLanguageCode = oDevDefaultLanguage.get().getLanguageCode()
                        .equals(devSourceFileRelativePathEntity.getLanguage().getLanguageCode());

                if (!sameLanguageCode && devLanguageData.getLanguage().isDefault()) {
                    throw new IllegalStateException(
                            String.format(
                                    "[TranslationLib] [%s] Multiple default languages defined in developer default " +
                                            "translation files: '%s' and '%s' (in file '%s'). " +
                                            "Only one language should have \"isDefault\": true. " +
                                            "Please contact the plugin developer to fix this.",
                                    pluginName,
                                    oDevDefaultLanguage.get().getLanguageCode(),
                                    devSourceFileRelativePathEntity.getLanguage().getLanguageCode(),
                                    devSourceFileRelativePathEntity.getSourceFileRelativePath()
                            )
                    );
                }
            }
        });

        // No developer file flagged its language as default, so the load stops rather than picking
        // one.
        if (oDevDefaultLanguage.get() == null) {
            throw new IllegalStateException(
                    String.format(
                            "[TranslationLib] [%s] No default language defined in developer translation files. " +
                                    "At least one translation file must have \"isDefault\": true in the \"language\" section. " +
                                    "Please contact the plugin developer to fix this.",
                            pluginName
                    )
            );
        }

        return oDevDefaultLanguage.get();
    }

    /**
     * Loads user-provided translations from plugins/<PluginName>/lang/ and applies
     * them over the developer defaults already loaded.
     *
     * @param devDefaultLanguage the developer-resolved default language (fallback if the user files
     *                           don't declare their own default)
     * @param devKnownCodes      set of all codes that exist in developer translation files
     */
    private void overrideWithUserTranslationsExceptIfDevForceUpdate(LanguageEntity devDefaultLanguage,
                                                                    Set<String> devKnownCodes) {
        // Unlike the developer phase, an empty map is accepted here; no user default is then found
        // and the developer default is used.
        final Map<String, UserLanguageFile> userLanguageData = translationsFilesManager.getUserLanguageFiles();

        log.debug("[TranslationLib] [{}] Found {} user translation file(s) in the plugin data folder.",
                pluginName, userLanguageData.size());

        final AtomicReference<LanguageEntity> oUserDefaultLanguage = new AtomicReference<>(null);
        userLanguageData.forEach((sourceFileRelativePath, userLanguageFile) -> {
            // Plugin version recorded in this user file, compared below against each existing
            // entry's forced-update version.
            final String lastUpdateVersion = userLanguageFile.getCurrentPluginVersion();

            // May create a language and a source-file entry that no developer file had, which is
            // how a user adds a new language.
            final SourceFileRelativePathEntity userSourceFileRelativePathEntity = sourceFileRelativePathService
                    .getOrCreateSourceFileRelativePathAndLanguage(sourceFileRelativePath, userLanguageFile.getLanguage());
            userLanguageFile.getTranslations()
                    .forEach(userTranslation -> overrideWithUserTranslationExceptIfDevForceUpdate(
                            userTranslation,
                            userSourceFileRelativePathEntity,
                            lastUpdateVersion,
                            devKnownCodes
                    ));

            // Same rule on default uniqueness as for developer files, checked only among user
            // files.
            if (oUserDefaultLanguage.get() == null) {
                if (userLanguageFile.getLanguage().isDefault()) {
                    oUserDefaultLanguage.set(userSourceFileRelativePathEntity.getLanguage());
                }
            } else {
                final boolean sameLanguageCode = oUserDefaultLanguage.get().getLanguageCode()
                        .equals(userSourceFileRelativePathEntity.getLanguage().getLanguageCode());

                if (!sameLanguageCode && userLanguageFile.getLanguage().isDefault()) {
                    throw new IllegalStateException(
                            String.format(
                                    "[TranslationLib] [%s] Multiple default languages defined in /plugins/%s/lang/ " +
                                            "translation files: '%s' and '%s' (in file '%s'). " +
                                            "Only one language should have \"isDefault\": true. " +
                                            "Please fix your translation files.",
                                    pluginName, pluginName,
                                    oUserDefaultLanguage.get().getLanguageCode(),
                                    userSourceFileRelativePathEntity.getLanguage().getLanguageCode(),
                                    userSourceFileRelativePathEntity.getSourceFileRelativePath()
                            )
                    );
                }
            }
        });

        // Runs only after every user file is processed, because a source-file entity created above
        // may end up holding no translation, for example when each of its codes was skipped as
        // obsolete or only updated the text of an entry that keeps its own source file.
        sourceFileRelativePathService.removeIfNoTranslation();

        // A user default takes priority over the developer default.
        LanguageEntity finalDefaultLanguage = oUserDefaultLanguage.get();
        if (finalDefaultLanguage == null) {
            // No user file declared a default language; fall back to the developer-resolved default.
            finalDefaultLanguage = devDefaultLanguage;
        }

        // Example: a user file for "es" is flagged default, but each of its codes was dropped as
        // obsolete, so no "es" entry exists; the warning is logged and the developer default is
        // used instead.
        if (translationRepository.findByLanguage(finalDefaultLanguage.getLanguageCode()).isEmpty()) {
            log.warn("[TranslationLib] [{}] Resolved default language \"{}\" has no translation after load; " +
                            "falling back to the developer default language \"{}\".",
                    pluginName, finalDefaultLanguage.getLanguageCode(), devDefaultLanguage.getLanguageCode());
            finalDefaultLanguage = devDefaultLanguage;
        }

        // This default decides which saved file gets the default flag in buildContentToMerge and
        // which language TranslationService falls back to.
        languageRepository.setDefaultLanguage(finalDefaultLanguage);
    }

    private void overrideWithUserTranslationExceptIfDevForceUpdate(UserTranslation userTranslation,
                                                                   SourceFileRelativePathEntity userSourceFileRelativePathEntity,
                                                                   String lastUpdateVersion,
                                                                   Set<String> devKnownCodes) {
        // Lookup uses the user file's language, so a user value only ever replaces the entry for
        // that same language.
        final Optional<TranslationEntity> oTranslationEntity = translationRepository.findOneByCodeAndLanguageCode(
                userTranslation.getCode(),
                userSourceFileRelativePathEntity.getLanguage().getLanguageCode()
        );

        if (oTranslationEntity.isPresent()) {
            final TranslationEntity translationEntity = oTranslationEntity.get();
            final TranslationEntity userTranslationEntity = translationMapper.map(userTranslation, userSourceFileRelativePathEntity);

            // Nothing happens when the entries are equal as defined by TranslationEntity.equals.
            if (!translationEntity.equals(userTranslationEntity)) {
                if (translationEntity.getForceUpdateVersion() != null) {
                    // Example: a user file written at 1.2.0 against a forced-update version of
                    // 1.3.0 compares below zero, so the developer text is kept; a file at 1.3.0 or
                    // later gets the user text. Entries without a forced-update version always
                    // take the user text when they differ.
                    final int compResult = versionComparator.compare(lastUpdateVersion, translationEntity.getForceUpdateVersion());
                    if (compResult < 0) {
                        // Dev forces update; user version is outdated for this code — keep the dev value.
                        return;
                    }
                }
                // Only the text changes; the entry keeps its developer source file, so it is saved
                // back within that file's group.
                translationEntity.setTranslation(userTranslation.getTranslation());
            }
        } else {
            // Code only exists in the user file (not in developer defaults).
            // Skip it if obsolete-user-translations deletion is enabled and the code
            // has been removed from the plugin developer files.
            if (deleteObsoleteUserTranslations && !devKnownCodes.contains(userTranslation.getCode())) {
                log.debug("[TranslationLib] [{}] Removing obsolete user translation code \"{}\" for language \"{}\": " +
                                "this code does not exist in any developer translation file (deletion enabled).",
                        pluginName,
                        userTranslation.getCode(),
                        userSourceFileRelativePathEntity.getLanguage().getLanguageCode());
                return;
            }
            // devKnownCodes spans every developer language, so a code the developer ships in any
            // language is kept here even for a language the developer lacks; the deletion flag
            // only drops codes unknown to all developer files.
            translationRepository.create(translationMapper.map(userTranslation, userSourceFileRelativePathEntity));
        }
    }

    private void saveMergedTranslation() {
        final Map<String, UserLanguageFile> filesToSavePerRelativePath = buildContentToMerge();

        // The map is empty only when the repository holds no translation at all.
        if (filesToSavePerRelativePath.isEmpty()) {
            throw new IllegalStateException(
                    String.format(
                            "[TranslationLib] [%s] No translation to save. " +
                                    "Please add translation files in src/main/resources/lang/ in your plugin.",
                            pluginName
                    )
            );
        }

        // Every group is handed over, developer-sourced ones included, so the saved set is the
        // full merged state.
        translationsFilesManager.saveUserLanguageFiles(filesToSavePerRelativePath);

        log.debug("[TranslationLib] [{}] Successfully saved {} merged translation file(s).",
                pluginName, filesToSavePerRelativePath.size());
    }

    private Map<String, UserLanguageFile> buildContentToMerge() {
        final LanguageEntity defaultLanguage = languageRepository.getDefault();
        // Groups translations by their source-file entity, keys each group by its relative path
        // string and maps it to a user-file object carrying the current plugin version and whether
        // its language is the default. Collectors.toMap throws IllegalStateException if two
        // entities report the same path string, and load rethrows that unwrapped.
        return translationRepository.stream()
                .collect(Collectors.groupingBy(TranslationEntity::getSourceFileRelativePath))
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        entry -> entry.getKey().getSourceFileRelativePath(),
                        entry -> translationMapper.map(
                                entry.getKey(),
                                entry.getValue()
                                        .stream()
                                        .map(translationMapper::map)
                                        .collect(Collectors.toSet()),
                                pluginVersion,
                                entry.getKey().getLanguage().equals(defaultLanguage))
                ));
    }

    /**
     * The developer check throws, while the user check only warns, since a code missing for a user
     * language is still served through the default-language fallback in TranslationService.
     */
    private void logMissingTranslations(boolean isCheckingDevTranslation) {
        final String errorMessage = this.getMissingTranslationError(isCheckingDevTranslation);
        if (errorMessage != null) {
            if (isCheckingDevTranslation) {
                // Missing codes in developer files is a developer error — fail fast so
                // the plugin author is immediately aware.
                throw new IllegalStateException(errorMessage);
            }
            log.warn(errorMessage);
        }
    }

    /**
     * Checks if some translations are missing in language files.
     *
     * @param isDevTranslation true if checking developer files status,
     *                         false if checking user files status.
     * @return null if no message will be logged.
     */
    private String getMissingTranslationError(boolean isDevTranslation) {
        // Union of codes across all languages; any language lacking one of them is reported.
        final Set<String> codes = translationRepository.stream()
                .map(TranslationEntity::getCode)
                .distinct()
                .collect(Collectors.toSet());
        // Each known language starts with its own copy of the full code set, so a language with no
        // translation at all is reported as missing every code.
        final Map<LanguageEntity, Set<String>> missingCodesPerLanguage = languageRepository.stream()
                .collect(Collectors.toMap(
                        languageEntity -> languageEntity,
                        languageEntity -> new HashSet<>(codes))
                );
        // Example: codes {a, b}, "fr" has a and b, "en" has only a; after removal fr's set is
        // empty and en keeps {b}, so only en is reported.
        translationRepository.stream().forEach(
                translationEntity -> missingCodesPerLanguage.get(translationEntity.getLanguage())
                        .remove(translationEntity.getCode())
        );
        missingCodesPerLanguage.entrySet().removeIf(entry -> entry.getValue().isEmpty());

        if (missingCodesPerLanguage.isEmpty()) {
            return null;
        }

        final StringBuilder errorMessage = new StringBuilder(String.format(
                "[TranslationLib] [%s] ==== Translations are missing (%s) ====",
                pluginName,
                isDevTranslation
                        ? "developer files — contact the plugin developer"
                        : "user files — you can add missing codes in plugins/" + pluginName + "/lang/"
        ));

        // The key is the LanguageEntity itself, so the text shown between quotes is its toString
        // output.
        missingCodesPerLanguage.forEach((langCode, missingCodes) -> {
            errorMessage
                    .append("\n===== Language \"")
                    .append(langCode)
                    .append("\" does not contain the following translation codes:\n")
                    .append(String.join(", ", missingCodes));
        });

        errorMessage.append("\n==================================================");

        return errorMessage.toString();
    }
}
