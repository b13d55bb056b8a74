/*
 * Tests ItemStackUtils in five areas. An item-lib technical name survives copies and meta changes
 * and drives comparisons by trait. Custom JSON tags are replaced as a whole. Attributes go through
 * legacy NBT when the v1_12 NmsApi is selected, and every AttributeMapping round-trips its legacy
 * name. Custom heads made from a texture id or a full texture URL match. Tests that read
 * version-specific data first select an NmsApi through TestNms.
 */
package fr.belbelia.itemlib.item.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.gson.JsonParser;

import fr.belbelia.itemlib.nms.api.mapping.AttributeMapping;
import fr.belbelia.itemlib.nmsversion.TestNms;
import fr.belbelia.itemlib.nmsversion.VersionResolver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemStackUtilsTest {

    @Test
    void taggedItemIsRecognisedThroughCopiesAndMetaChanges() {
        ItemStackWrapper sword = new ItemStackWrapper(Material.DIAMOND_SWORD).setName("Blade").setLore("sharp", "old");
        // The tag that the copies below keep or replace.
        sword.setItemLibTechnicalName("blade");

        // A plain ItemStack copy of the wrapper, which is then renamed.
        ItemStack renamed = new ItemStack(sword);
        ItemStackUtils.setName(renamed, "Renamed");
        ItemStack axe = sword.clone();
        // The clone gets its own technical name, so it differs from the sword on that trait.
        ItemStackUtils.setItemLibTechnicalName(axe, "axe");

        assertEquals("blade", ItemStackUtils.getItemLibTechnicalName(renamed));
        // Comparing only type and technical name ignores the new display name.
        assertTrue(ItemStackUtils.compare(sword, renamed, ItemStackTrait.TYPE, ItemStackTrait.ITEM_LIB_TECHNICAL_NAME));
        assertFalse(ItemStackUtils.compareType(sword, renamed));
        assertTrue(ItemStackUtils.compareStrict(sword, sword.clone()));
        assertFalse(sword.compare(axe, ItemStackTrait.ITEM_LIB_TECHNICAL_NAME));
        // An item without the tag and air, which has no meta, both give null.
        assertNull(ItemStackUtils.getItemLibTechnicalName(new ItemStack(Material.STICK)));
        assertNull(ItemStackUtils.getItemLibTechnicalName(new ItemStack(Material.AIR)));
    }

    @Test
    void customTagsAreReplacedWholeAndKeepTheTechnicalName() {
        ItemStack ticket = new ItemStack(Material.PAPER);
        ItemStackUtils.setItemLibTechnicalName(ticket, "ticket");
        // Sets the tags from a parsed JSON object; they read back as equal JSON.
        ItemStackUtils.setItemLibCustomTagsFromJson(ticket, JsonParser.parseString("{\"zone\":\"north\",\"uses\":3}").getAsJsonObject());
        assertEquals(JsonParser.parseString("{\"zone\":\"north\",\"uses\":3}"), ItemStackUtils.getItemLibCustomTagsJson(ticket));

        // Replaces the whole tag object: "uses" is gone afterwards rather than merged.
        ItemStackUtils.setItemLibCustomTagsFromJsonString(ticket, "{\"zone\":\"south\"}");
        // Unparsable text fails before the tags in place are dropped.
        assertThrows(RuntimeException.class, () -> ItemStackUtils.setItemLibCustomTagsFromJsonString(ticket, "{zone:"));

        // Still the last valid tags, because the failed call above left them in place.
        assertEquals(JsonParser.parseString("{\"zone\":\"south\"}"), ItemStackUtils.getItemLibCustomTagsJson(ticket));
        // The technical name is kept apart from the custom tags.
        assertEquals("ticket", ItemStackUtils.getItemLibTechnicalName(ticket));
    }

    @Test
    void beforeOneThirteenAttributesGoThroughLegacyNbt() {
        // Selects the v1_12 NmsApi, which stores attributes as legacy NBT.
        TestNms.use(new fr.belbelia.itemlib.nms.v1_12.NmsApi());
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        // A named modifier with a fractional amount; it reads back as 5.0, so the legacy path
        // keeps only the whole part.
        ItemStackUtils.addAttribute(sword, Attribute.GENERIC_ATTACK_DAMAGE, new AttributeModifier("damage", 5.7, AttributeModifier.Operation.ADD_SCALAR));
        // An overload that takes just an amount and an operation.
        ItemStackUtils.addAttribute(sword, Attribute.GENERIC_ARMOR, 2, AttributeModifier.Operation.ADD_NUMBER);

        Multimap<Attribute, AttributeModifier> attributes = ItemStackUtils.getAttributes(sword);
        AttributeModifier damage = Iterables.getOnlyElement(attributes.get(Attribute.GENERIC_ATTACK_DAMAGE));
        assertEquals(5, damage.getAmount());
        assertEquals("damage", damage.getName());
        assertEquals(AttributeModifier.Operation.ADD_SCALAR, damage.getOperation());

        // Removes every modifier of the attack damage attribute; armor stays.
        ItemStackUtils.removeAttribute(sword, Attribute.GENERIC_ATTACK_DAMAGE);
        assertEquals(Set.of(Attribute.GENERIC_ARMOR), ItemStackUtils.getAttributes(sword).keySet());
    }

    @Test
    void everyAttributeMapsToItsOwnLegacyName() {
        for (AttributeMapping mapping : AttributeMapping.values()) {
            // Each mapping is found again from its legacy name, and its constant name equals the
            // Bukkit attribute's name.
            assertEquals(mapping, AttributeMapping.fromOldName(mapping.getOldName()));
            assertEquals(mapping, AttributeMapping.valueOf(mapping.getAttribute().name()));
        }
        // An unknown legacy name throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> AttributeMapping.fromOldName("generic.unknown"));
    }

    @Test
    void headsWithTheSameTextureMatch() {
        // Selects the v1_17 NmsApi for skull meta.
        TestNms.use(new fr.belbelia.itemlib.nms.v1_17.NmsApi());
        // Built from a bare texture id.
        ItemStack head = ItemStackUtils.getCustomHead("abc");
        ItemStack stick = new ItemStackWrapper(Material.STICK).setName("Mask");
        // Setting a head on a stick turns it into a player head; this call takes the full texture
        // URL.
        ItemStackUtils.setCustomHead(stick, "http://textures.minecraft.net/texture/abc");

        assertEquals(Material.PLAYER_HEAD, stick.getType());
        // The head built from "abc" and the stick given the full URL carry the same texture, so
        // they match.
        assertTrue(ItemStackUtils.compare(head, stick, ItemStackTrait.SKULL_TEXTURE));
        assertFalse(ItemStackUtils.compare(head, ItemStackUtils.getCustomHead("def"), ItemStackTrait.SKULL_TEXTURE));
        // The skull meta string is Base64 JSON; decoded, it shows the bare id "abc" expanded into
        // the full texture URL.
        String texture = new String(Base64.getDecoder().decode(VersionResolver.getNms().getSkullMetaStr(head.getItemMeta())), StandardCharsets.UTF_8);
        assertEquals("{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/abc\"}}}", texture);
    }
}
