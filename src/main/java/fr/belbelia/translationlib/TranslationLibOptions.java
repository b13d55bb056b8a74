package fr.belbelia.translationlib;

import java.util.Objects;

/**
 * Immutable configuration of {@link TranslationLib}.
 *
 * <p>Creating the instance through {@code TranslationLib#getInstance(JavaPlugin, TranslationLibOptions)}
 * freezes these options for the plugin. Requesting the instance again with
 * different options fails instead of silently re-configuring the running
 * library.</p>
 */
public class TranslationLibOptions {

    /**
     * This is the only field, so equals and hashCode compare just this flag. Any new option must
     * be added to equals, hashCode and toString, or getInstance would accept mismatching
     * configurations.
     */
    private final boolean deleteObsoleteUserTranslations;

    private TranslationLibOptions(Builder builder) {
        this.deleteObsoleteUserTranslations = builder.deleteObsoleteUserTranslations;
    }

    /**
     * Returns the default options: obsolete user-side translations are not deleted.
     */
    public static TranslationLibOptions defaults() {
        return builder().build();
    }

    /**
     * Creates a new builder, initialized with the default values.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns {@code true} if obsolete user-side translation associations are
     * deleted (see {@link Builder#deleteObsoleteUserTranslations(boolean)}).
     *
     * @return the cleanup option
     */
    public boolean isDeleteObsoleteUserTranslations() {
        return deleteObsoleteUserTranslations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared rather than using instanceof, so a subclass never equals a
        // base instance even when the flags match.
        if (o == null || getClass() != o.getClass()) return false;
        TranslationLibOptions that = (TranslationLibOptions) o;
        return deleteObsoleteUserTranslations == that.deleteObsoleteUserTranslations;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deleteObsoleteUserTranslations);
    }

    @Override
    public String toString() {
        return "TranslationLibOptions{" +
                "deleteObsoleteUserTranslations=" + deleteObsoleteUserTranslations +
                '}';
    }

    /**
     * Builder for {@link TranslationLibOptions}.
     */
    public static class Builder {

        /**
         * Default is false, so defaults() keeps obsolete user-side translations.
         */
        private boolean deleteObsoleteUserTranslations = false;

        private Builder() {
        }

        /**
         * Defines whether obsolete user-side translation associations are
         * deleted when the translations are loaded. Disabled by default.
         *
         * @param deleteObsoleteUserTranslations {@code true} to delete obsolete
         *        user-side associations, {@code false} to keep them
         * @return this builder, for chaining
         */
        public Builder deleteObsoleteUserTranslations(boolean deleteObsoleteUserTranslations) {
            this.deleteObsoleteUserTranslations = deleteObsoleteUserTranslations;
            return this;
        }

        /**
         * Builds the immutable options.
         *
         * @return the options
         */
        public TranslationLibOptions build() {
            return new TranslationLibOptions(this);
        }
    }
}
