/*
 * Pairs an Item definition with the LanguageEntity it was matched in, both fixed at construction
 * and exposed through getters.
 */
package fr.belbelia.itemlib.item.data;

import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.translationlib.translation.entity.LanguageEntity;

public class ItemLookupResult {

    private final Item item;
    private final LanguageEntity language;

    public ItemLookupResult(Item item, LanguageEntity language) {
        this.item = item;
        this.language = language;
    }

    public Item getItem() {
        return item;
    }

    public LanguageEntity getLanguage() {
        return language;
    }

}
