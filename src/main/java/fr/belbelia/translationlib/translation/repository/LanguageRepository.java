/*
 * Holds the known languages in a concurrent CQEngine collection indexed uniquely by language code,
 * and remembers one of them as the default. Languages are added with create, looked up by code,
 * streamed, or copied out as a set. setDefaultLanguage accepts only an entity already added
 * through create, and getDefault throws until a default has been set.
 */
package fr.belbelia.translationlib.translation.repository;

import com.googlecode.cqengine.ConcurrentIndexedCollection;
import com.googlecode.cqengine.IndexedCollection;
import com.googlecode.cqengine.index.unique.UniqueIndex;
import com.googlecode.cqengine.resultset.ResultSet;
import com.googlecode.cqengine.resultset.common.NoSuchObjectException;

import fr.belbelia.translationlib.translation.entity.LanguageEntity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import static com.googlecode.cqengine.query.QueryFactory.equal;

public class LanguageRepository {

    private final IndexedCollection<LanguageEntity> languageEntities;

    /**
     * Stays null until setDefaultLanguage succeeds; getDefault throws IllegalStateException while
     * it is null.
     */
    private LanguageEntity defaultLanguage = null;

    public LanguageRepository() {
        languageEntities = new ConcurrentIndexedCollection<>();
        // The unique index on language code backs findOneByCode, which expects at most one
        // language per code.
        languageEntities.addIndex(UniqueIndex.onAttribute(LanguageEntity.LANGUAGE_CODE_ATTRIBUTE));
    }

    public Optional<LanguageEntity> findOneByCode(String languageCode) {
        try (ResultSet<LanguageEntity> languageDTOResultSet = languageEntities.retrieve(
                equal(LanguageEntity.LANGUAGE_CODE_ATTRIBUTE, languageCode)
        )) {
            // uniqueResult throws NoSuchObjectException when no language has this code, which
            // becomes an empty Optional; the try-with-resources closes the result set on both
            // paths.
            return Optional.of(languageDTOResultSet.uniqueResult());
        } catch (NoSuchObjectException e) {
            return Optional.empty();
        }
    }

    public void create(LanguageEntity languageEntity) {
        languageEntities.add(languageEntity);
    }


    /**
     * Setter for the default language
     * @param languageEntity the default language for the user
     * @throws IllegalStateException if the call is made before the {@link LanguageRepository#create(LanguageEntity)}
     * method is call (which means that if the language isn't contain inside the available languages, the default will
     * not be set)
     */
    public void setDefaultLanguage(LanguageEntity languageEntity) {
        if (!languageEntities.contains(languageEntity))
            throw new IllegalStateException("The given languageEntity must first be added to available languages using the create method");
        this.defaultLanguage = languageEntity;
    }

    public Stream<LanguageEntity> stream() {
        return languageEntities.stream();
    }

    public LanguageEntity getDefault() {
        // Turns the unset default into an exception rather than returning null.
        return Optional.ofNullable(defaultLanguage)
            .orElseThrow(() -> new IllegalStateException("No default language found"));
    }

    public Set<LanguageEntity> findAll() {
        // Returns a new set, so callers can modify it without changing the stored languages.
        return new HashSet<>(languageEntities);
    }
}
