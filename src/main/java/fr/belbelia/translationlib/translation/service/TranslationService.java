/*
 * Resolves a translation code to display text for a requested language, falling back to the
 * default language held by LanguageRepository. When neither language has the code it logs a
 * warning and returns that warning text, so callers always get a string; found text is formatted
 * with MessageFormat when arguments are given and then passed through Bukkit's colour-code
 * translation.
 */
package fr.belbelia.translationlib.translation.service;

import fr.belbelia.translationlib.translation.entity.LanguageEntity;
import fr.belbelia.translationlib.translation.entity.TranslationEntity;
import fr.belbelia.translationlib.translation.repository.LanguageRepository;
import fr.belbelia.translationlib.translation.repository.TranslationRepository;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationService {

    private static final Logger log = LoggerFactory.getLogger(TranslationService.class);

    private final static String NO_TRANSLATION_FOUND_ERROR_MESSAGE = "No translation for code \"%s\" for language%s %s%s.";

    private final TranslationRepository translationRepository;
    private final LanguageRepository languageRepository;

    public TranslationService(TranslationRepository translationRepository, LanguageRepository languageRepository) {
        this.translationRepository = translationRepository;
        this.languageRepository = languageRepository;
    }

    public Optional<String> getTranslation(LanguageEntity lang, String code) {
        return translationRepository.findOneByCodeAndLanguageCode(code, lang.getLanguageCode())
                .map(TranslationEntity::getTranslation);
    }

    /**
     * Example: lang "fr", code "greet", default "en"; if fr lacks greet but en has it, a warning
     * is logged and en's text is returned; if both lack it, the result is: No translation for code
     * "greet" for languages "fr" (and default "en").
     */
    public String getTranslationOrDefault(LanguageEntity lang, String code, Object... args) {
        if (code == null) {
            throw new IllegalArgumentException("code should not be null");
        }

        LanguageEntity defaultLang = null;
        // A null language means the default one; defaultLang is set as well, so the fallback
        // lookup below is skipped.
        if (lang == null) {
            defaultLang = languageRepository.getDefault();
            lang = defaultLang;
        }

        Optional<String> oTranslation = this.getTranslation(lang, code);
        final boolean absentInRequestedLanguage = !oTranslation.isPresent();
        if (absentInRequestedLanguage) {
            if (defaultLang == null) {
                defaultLang = languageRepository.getDefault();
            }
            // No second lookup is made when the requested language already is the default.
            if (!defaultLang.equals(lang)) {
                oTranslation = this.getTranslation(defaultLang, code);
            }
        }
        if (absentInRequestedLanguage) {
            final boolean absentInDefaultLangToo = !oTranslation.isPresent();
            final String errorMessage = this.buildErrorMessage(lang, code, args, absentInDefaultLangToo, defaultLang);

            log.warn(errorMessage);
            if (absentInDefaultLangToo) {
                // The error text is returned as it is, without formatting or colour translation.
                return errorMessage;
            }
        }

        String translation = oTranslation.get();

        // Without arguments the text is not run through MessageFormat, so single quotes and braces
        // stay literal.
        final boolean shouldFormat = args.length > 0;
        if (shouldFormat) {
            translation = MessageFormat.format(translation, args);
        }

        // '§' is Bukkit's own colour character, passed here as the alternate code character.
        return ChatColor.translateAlternateColorCodes('§', translation);
    }

    private String buildErrorMessage(LanguageEntity lang, String code, Object[] args, boolean absentInDefaultLangToo, LanguageEntity defaultLang) {
        String languagePluralSuffix = "";
        String languages = "\"" + lang.getLanguageCode() + "\"";
        if (absentInDefaultLangToo) {
            languages += " (and default \"" + defaultLang.getLanguageCode() + "\")";
            languagePluralSuffix = "s";
        }

        String parameters = "";
        if (args.length > 0) {
            // Each argument is rendered with String.valueOf, so a null argument shows as "null". For
            // example, args (5, "a") give " with parameters: 5, a)".
            parameters = " with parameter" + (args.length > 1 ? "s" : "") + ": " + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ")) + ")";
        }

        return String.format(
                NO_TRANSLATION_FOUND_ERROR_MESSAGE,
                code,
                languagePluralSuffix,
                languages,
                parameters
        );
    }

    /**
     * Returns the entries for this code in every language.
     */
    public Set<TranslationEntity> getTranslations(String code) {
        return translationRepository.findByCode(code);
    }

}
