package fr.belbelia.itemlib;

import java.util.Objects;

/**
 * Options used to initialize an {@link ItemLib} instance.
 * <p>
 * Use {@link #defaults()} if you don't need any specific behavior, or the {@link Builder} to customize it.
 */
public class ItemLibOptions {

    /**
     * The only option, so equals, hashCode and toString cover exactly this field; any field added
     * must be added to all three or ItemLib.getInstance will stop detecting mismatched options.
     */
    private final boolean deleteObsoleteUserTranslations;

    private ItemLibOptions(Builder builder) {
        this.deleteObsoleteUserTranslations = builder.deleteObsoleteUserTranslations;
    }

    /**
     * @return the {@link ItemLibOptions} matching the default values.
     */
    public static ItemLibOptions defaults() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Passed on to {@link fr.belbelia.translationlib.TranslationLibOptions}.
     *
     * @return whether obsolete user translations should be deleted.
     */
    public boolean isDeleteObsoleteUserTranslations() {
        return deleteObsoleteUserTranslations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match rather than instanceof, so a subclass instance never equals a plain
        // instance even with the same values.
        if (o == null || getClass() != o.getClass()) return false;
        ItemLibOptions that = (ItemLibOptions) o;
        return deleteObsoleteUserTranslations == that.deleteObsoleteUserTranslations;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deleteObsoleteUserTranslations);
    }

    @Override
    public String toString() {
        return "ItemLibOptions{deleteObsoleteUserTranslations=" + deleteObsoleteUserTranslations + '}';
    }

    public static class Builder {

        /**
         * Defaults to false, which defaults() and a bare build() both produce.
         */
        private boolean deleteObsoleteUserTranslations = false;

        private Builder() {
        }

        public Builder deleteObsoleteUserTranslations(boolean deleteObsoleteUserTranslations) {
            this.deleteObsoleteUserTranslations = deleteObsoleteUserTranslations;
            return this;
        }

        public ItemLibOptions build() {
            return new ItemLibOptions(this);
        }
    }
}
