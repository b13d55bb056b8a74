/*
 * Base for argument parsers: each subclass reads leading raw tokens and writes a value of class T
 * into an ArgumentTypeContext. ArgumentBase.tryParse drives parse and then uses the consumed count
 * in the context to cut out the raw tokens. The class given to the constructor is what
 * ArgumentBase.key stamps on each ArgumentKey, so lookups through a key are typed by it. The
 * static factories build the built-in parsers; each call creates a new instance, so two arguments
 * never share a type object obtained from them.
 */
package fr.belbelia.commandlib.arguments;

import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;
import fr.belbelia.commandlib.arguments.types.BooleanArgumentType;
import fr.belbelia.commandlib.arguments.types.BooleanListArgumentType;
import fr.belbelia.commandlib.arguments.types.BukkitEntitySelectorArgumentType;
import fr.belbelia.commandlib.arguments.types.BukkitMaterialArgumentType;
import fr.belbelia.commandlib.arguments.types.BukkitPlayerByNameArgumentType;
import fr.belbelia.commandlib.arguments.types.BukkitPlayerByUUIDArgumentType;
import fr.belbelia.commandlib.arguments.types.BukkitVectorArgumentType;
import fr.belbelia.commandlib.arguments.types.BukkitWorldByNameArgumentType;
import fr.belbelia.commandlib.arguments.types.BukkitWorldByNameWithCurrentArgumentType;
import fr.belbelia.commandlib.arguments.types.BukkitWorldByUUIDArgumentType;
import fr.belbelia.commandlib.arguments.types.BukkitWorldByUUIDWithCurrentArgumentType;
import fr.belbelia.commandlib.arguments.types.DoubleArgumentType;
import fr.belbelia.commandlib.arguments.types.DoubleListArgumentType;
import fr.belbelia.commandlib.arguments.types.DoubleRangeArgumentType;
import fr.belbelia.commandlib.arguments.types.EnumArgumentType;
import fr.belbelia.commandlib.arguments.types.FloatArgumentType;
import fr.belbelia.commandlib.arguments.types.FloatListArgumentType;
import fr.belbelia.commandlib.arguments.types.FloatRangeArgumentType;
import fr.belbelia.commandlib.arguments.types.HashMapArgumentType;
import fr.belbelia.commandlib.arguments.types.IntegerArgumentType;
import fr.belbelia.commandlib.arguments.types.IntegerListArgumentType;
import fr.belbelia.commandlib.arguments.types.IntegerRangeArgumentType;
import fr.belbelia.commandlib.arguments.types.KwargsListArgumentType;
import fr.belbelia.commandlib.arguments.types.StringArgumentType;
import fr.belbelia.commandlib.arguments.types.StringListArgumentType;
import fr.belbelia.commandlib.arguments.types.UUIDArgumentType;
import fr.belbelia.commandlib.arguments.types.selector.BukkitEntitySelector;
import fr.belbelia.commandlib.arguments.types.selector.filters.BukkitEntityFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public abstract class ArgumentType<T, E extends CommandSender> {

    public static <E extends CommandSender> ArgumentType<String, E> string() {
        return new StringArgumentType<>();
    }

    /**
     * Numeric and boolean factories are typed by the boxed class, so a value read back through an
     * ArgumentKey is an Integer, Float, Double or Boolean.
     */
    public static <E extends CommandSender> ArgumentType<Integer, E> integerOnly() {
        return new IntegerArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<Float, E> floatOnly() {
        return new FloatArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<Double, E> doubleOnly() {
        return new DoubleArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<Boolean, E> booleanOnly() {
        return new BooleanArgumentType<>();
    }

    /**
     * List factories give a List of the element class; the concrete parser decides how many tokens
     * it consumes, and tryParse keeps exactly that many as raw values.
     */
    public static <E extends CommandSender> ArgumentType<List<String>, E> stringList() {
        return new StringListArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<List<Integer>, E> integerList() {
        return new IntegerListArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<List<Float>, E> floatList() {
        return new FloatListArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<List<Double>, E> doubleList() {
        return new DoubleListArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<List<Boolean>, E> booleanList() {
        return new BooleanListArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<UUID, E> uuid() {
        return new UUIDArgumentType<>();
    }

    /**
     * Composes two existing types, one for keys and one for values, and both must share the sender
     * type E.
     */
    public static <K, V, E extends CommandSender> ArgumentType<HashMap<K, V>, E> hashMap(ArgumentType<K, E> keyType, ArgumentType<V, E> valueType) {
        return new HashMapArgumentType<>(keyType, valueType);
    }

    /**
     * Returns the concrete EnumArgumentType rather than the base type and passes the enum's Class
     * on to it.
     */
    public static <T extends Enum<T>, E extends CommandSender> EnumArgumentType<T, E> fromEnum(Class<T> enumClass) {
        return new EnumArgumentType<>(enumClass);
    }

    /**
     * The delimiter and allowIncrement are handed to the range parser unchanged; the float and
     * double variants below take the same pair, and each returns its concrete class.
     */
    public static <E extends CommandSender> IntegerRangeArgumentType<E> rangeInt(String delimiter, boolean allowIncrement) {
        return new IntegerRangeArgumentType<>(delimiter, allowIncrement);
    }

    public static <E extends CommandSender> FloatRangeArgumentType<E> rangeFloat(String delimiter, boolean allowIncrement) {
        return new FloatRangeArgumentType<>(delimiter, allowIncrement);
    }

    public static <E extends CommandSender> DoubleRangeArgumentType<E> rangeDouble(String delimiter, boolean allowIncrement) {
        return new DoubleRangeArgumentType<>(delimiter, allowIncrement);
    }

    /**
     * The overloads below fill in defaults, a single space for the separator and string() for the
     * element type, so kwargs() is the same as kwargs(string(), " ").
     */
    public static <T, E extends CommandSender> ArgumentType<List<T>, E> kwargs(ArgumentType<T, E> type, String separator) {
        return new KwargsListArgumentType<>(type, separator);
    }

    public static <T, E extends CommandSender> ArgumentType<List<T>, E> kwargs(ArgumentType<T, E> type) {
        return kwargs(type, " ");
    }

    public static <E extends CommandSender> ArgumentType<List<String>, E> kwargs(String separator) {
        return kwargs(string(), separator);
    }

    public static <E extends CommandSender> ArgumentType<List<String>, E> kwargs() {
        return kwargs(string());
    }

    //////////////////////////
    //  BUKKITS ARGUMENTS   //
    //////////////////////////

    public static <E extends CommandSender> ArgumentType<Vector, E> bukkitVector() {
        return new BukkitVectorArgumentType<>();
    }

    /**
     * Entity-selector factories bound E to Entity instead of CommandSender, so at compile time
     * they fit only arguments whose sender type is an entity. This one passes the default selector
     * and filter collections on directly.
     */
    public static <E extends Entity> ArgumentType<ArrayList<Entity>, E> entitiesSelector() {
        return new BukkitEntitySelectorArgumentType<>(
                BukkitEntitySelectorArgumentType.AVAILABLE_DEFAULT_SELECTORS,
                BukkitEntitySelectorArgumentType.AVAILABLE_DEFAULT_FILTERS);
    }

    public static <E extends Entity> ArgumentType<ArrayList<Entity>, E> entitiesSelectorCustomFilters(boolean withDefaults, BukkitEntityFilter<?>... filters) {
        // The varargs form wraps the filters with Arrays.asList and delegates to the collection
        // overload.
        return entitiesSelectorCustomFilters(withDefaults, Arrays.asList(filters));
    }

    public static <E extends Entity> ArgumentType<ArrayList<Entity>, E> entitiesSelectorCustomFilters(boolean withDefaults, Collection<BukkitEntityFilter<?>> filters) {
        // Custom filters only: the default selectors are always included, and withDefaults decides
        // whether the default filters are added to the given ones.
        return entitiesSelectorCustom(true, Collections.emptySet(), withDefaults, filters);
    }

    public static <E extends Entity> ArgumentType<ArrayList<Entity>, E> entitiesSelectorCustomSelectors(boolean withDefaults, BukkitEntitySelector... selectors) {
        return entitiesSelectorCustomSelectors(withDefaults, Arrays.asList(selectors));
    }

    public static <E extends Entity> ArgumentType<ArrayList<Entity>, E> entitiesSelectorCustomSelectors(boolean withDefaultsSelectors, Collection<BukkitEntitySelector> selectors) {
        // Mirror of the filter variant: the default filters are always kept, and
        // withDefaultsSelectors decides whether the default selectors are added.
        return entitiesSelectorCustom(withDefaultsSelectors, selectors, true, Collections.emptySet());
    }

    public static <E extends Entity> ArgumentType<ArrayList<Entity>, E> entitiesSelectorCustom(boolean withDefaultsSelectors,
                                                                                               Collection<BukkitEntitySelector> selectors,
                                                                                               boolean withDefaultsFilters,
                                                                                               Collection<BukkitEntityFilter<?>> filters) {
        // Selectors are collected in a List with the custom ones first and duplicates kept, so
        // given [a] and defaults [a, b] the result is [a, a, b].
        List<BukkitEntitySelector> usedSelectors = new ArrayList<>(selectors);
        if (withDefaultsSelectors) {
            usedSelectors.addAll(BukkitEntitySelectorArgumentType.AVAILABLE_DEFAULT_SELECTORS);
        }

        // Filters are collected in a HashSet, so a filter equal to a default is kept once and
        // order is lost. Both collections are copied into new containers, and the arguments passed
        // in are not modified.
        Set<BukkitEntityFilter<?>> usedFilters = new HashSet<>(filters);
        if (withDefaultsFilters) {
            usedFilters.addAll(BukkitEntitySelectorArgumentType.AVAILABLE_DEFAULT_FILTERS);
        }

        BukkitEntitySelectorArgumentType<E> type = new BukkitEntitySelectorArgumentType<>(usedSelectors, usedFilters);

        return type;
    }

    /**
     * Lookups by name or UUID accept any CommandSender, unlike the WithCurrent variants below.
     */
    public static <E extends CommandSender> ArgumentType<World, E> worldByName() {
        return new BukkitWorldByNameArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<World, E> worldByUUID() {
        return new BukkitWorldByUUIDArgumentType<>();
    }


    /**
     * The WithCurrent variants bound E to Entity, so they need an entity sender type.
     */
    public static <E extends Entity> ArgumentType<World, E> worldByNameWithCurrent() {
        return new BukkitWorldByNameWithCurrentArgumentType<>();
    }

    public static <E extends Entity> ArgumentType<World, E> worldByUUIDWithCurrent() {
        return new BukkitWorldByUUIDWithCurrentArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<Player, E> playerByName() {
        return new BukkitPlayerByNameArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<Player, E> playerByUUID() {
        return new BukkitPlayerByUUIDArgumentType<>();
    }

    public static <E extends CommandSender> ArgumentType<Material, E> material() {
        return new BukkitMaterialArgumentType<>();
    }


    //////////////////
    // END ARGUMENT //
    //////////////////

    private Class<T> clazz;

    /**
     * Subclasses must pass the Class matching T, because ArgumentBase.key copies it into every
     * ArgumentKey it creates.
     */
    public ArgumentType(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * ArgumentBase.tryParse calls this only when at least one token remains, since an empty array
     * yields the empty context instead. The parser must record in the context how many leading
     * tokens it used; for example, a two-token value from ["1", "2", "x"] sets the count to 2, and
     * the raw values become ["1", "2"]. Failure is reported through ArgumentTypeParseException.
     */
    public abstract void parse(ArgumentTypeContext<T, E> context, E sender, String[] argumentsLeft) throws ArgumentTypeParseException;

    public abstract void initialize(ArgumentParseContext parseContext);

    public Class<T> getClazz() {
        return clazz;
    }


}
