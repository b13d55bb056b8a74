/*
 * Converts between the JSON Language object and the stored LanguageEntity; the entity keeps only
 * the code and name, so the caller must supply the default flag when mapping back.
 */
package fr.belbelia.translationlib.translation.mapper;

import fr.belbelia.translationlib.translation.entity.LanguageEntity;
import fr.belbelia.translationlib.translation.json.data.Language;

public class LanguageMapper {

    public LanguageEntity map(Language language) {
        return new LanguageEntity(language.getLanguageCode(), language.getName());
    }

    public Language map(LanguageEntity languageEntity, boolean isDefault) {
        return new Language(languageEntity.getLanguageCode(), languageEntity.getName(), isDefault);
    }
}
