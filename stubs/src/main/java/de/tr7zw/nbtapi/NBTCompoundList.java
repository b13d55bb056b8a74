// Stand-in for NBT-API (de.tr7zw.nbtapi), which no registry here serves.
package de.tr7zw.nbtapi;

import de.tr7zw.nbtapi.iface.ReadWriteNBT;
import de.tr7zw.nbtapi.iface.ReadWriteNBTCompoundList;
import de.tr7zw.nbtapi.iface.ReadableNBT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.craftbukkit.inventory.CraftMetaItem;

/**
 * A list of compounds, a live view of a list of maps (see {@link NBTCompound}).
 */
public class NBTCompoundList implements ReadWriteNBTCompoundList {

    private final List<Object> compounds;

    NBTCompoundList(List<Object> compounds) {
        this.compounds = compounds;
    }

    @Override
    public ReadWriteNBT addCompound() {
        Map<String, Object> compound = new LinkedHashMap<>();
        compounds.add(compound);
        return new NBTCompound(compound);
    }

    @Override
    public ReadWriteNBT addCompound(ReadableNBT nbtCompound) {
        Map<String, Object> compound = CraftMetaItem.copyTags(((NBTCompound) nbtCompound).tags());
        compounds.add(compound);
        return new NBTCompound(compound);
    }

    @Override
    public ReadWriteNBT remove(int index) {
        return wrap(compounds.remove(index));
    }

    @Override
    public void clear() {
        compounds.clear();
    }

    @Override
    public boolean removeIf(Predicate<? super ReadWriteNBT> filter) {
        return compounds.removeIf(compound -> filter.test(wrap(compound)));
    }

    @Override
    public Iterator<ReadWriteNBT> iterator() {
        List<ReadWriteNBT> views = new ArrayList<>();
        compounds.forEach(compound -> views.add(wrap(compound)));
        return views.iterator();
    }

    @SuppressWarnings("unchecked")
    private static NBTCompound wrap(Object compound) {
        return new NBTCompound((Map<String, Object>) compound);
    }
}
