package fr.belbelia.commandlib.arguments.context;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ArgumentParseContext {

    /**
     * Keys are open delimiters, each mapped to its own set of close delimiters; one character can
     * be both open and close, for example '"'.
     */
    private Map<Character, Set<Character>> openCloseDelimiters;
    private Map<Character, Boolean> isDelimiterEscaped;
    private Set<Character> delimiters;
    private Set<Character> splitters;
    private boolean hasCustomDelimiters;

    /**
     * Create an empty parse context, without any delimiter or splitter registered.
     */
    public ArgumentParseContext() {
        openCloseDelimiters = new HashMap<>();
        isDelimiterEscaped = new HashMap<>();
        delimiters = new HashSet<>();
        splitters = new HashSet<>();
        hasCustomDelimiters = false;
    }

    /**
     * Register a character used to split arguments.
     * @param splitter the splitter character
     */
    public void registerSplitter(Character splitter) {
        this.splitters.add(splitter);
    }

    /**
     * Set the open-close character delimiter. Those characters change the way the arguments are split.<p>
     * Example: Open delimiter is set to '{@code "}' and have a single close delimiter set to {@code '"'}
     * <ul>
     *     <li>{@code /command arg1 arg2} - 2 arguments : {@literal [arg1, arg2]}
     *     <li>{@code /command "arg1 arg2" arg3} - 2 arguments : {@literal [arg1 arg2, arg3]}
     * </ul>
     * @param openDelimiter character that start the argument containing multiple words
     * @param closeDelimiters characters that end the argument containing multiple words
     */
    public void registerDelimiters(Character openDelimiter, Collection<Character> closeDelimiters) {
        registerDelimiters(openDelimiter, closeDelimiters, false);
    }

    /**
     * Set the open-close character delimiter. Those characters change the way the arguments are split.<p>
     * Example: Open delimiter is set to '{@code "}' and have a single close delimiter set to {@code '"'}
     * <ul>
     *     <li>{@code /command arg1 arg2} - 2 arguments : {@literal [arg1, arg2]}
     *     <li>{@code /command "arg1 arg2" arg3} - 2 arguments : {@literal [arg1 arg2, arg3]}
     * </ul>
     * A space can be neither an open nor a close delimiter; such a registration is ignored.
     * @param openDelimiter character that start the argument containing multiple words
     * @param closeDelimiters characters that end the argument containing multiple words
     * @param escaped whether the delimiters are marked as escaped
     */
    public void registerDelimiters(Character openDelimiter, Collection<Character> closeDelimiters, boolean escaped) {
        // A space cannot be a delimiter because it is the default argument separator; the call is
        // dropped silently and no state changes.
        if (openDelimiter.equals(' ')) {
            return;
        }
        if (closeDelimiters.contains(' ')) {
            return;
        }
        // A second registration for the same open delimiter replaces its close set, but old close
        // characters stay in the delimiters set.
        openCloseDelimiters.put(openDelimiter, new HashSet<>(closeDelimiters));
        isDelimiterEscaped.put(openDelimiter, escaped);
        delimiters.add(openDelimiter);
        delimiters.addAll(closeDelimiters);
        hasCustomDelimiters = true;
    }

    /**
     * True if open-close delimiters has been set.
     * @return true if open-close delimiters has been set
     */
    public boolean hasCustomDelimiters() {
        return hasCustomDelimiters;
    }

    public boolean isOpenDelimiter(char c) {
        return openCloseDelimiters.containsKey(c);
    }

    public boolean isDelimiterEscaped(char c) {
        // Characters never registered as open delimiters count as not escaped.
        return isDelimiterEscaped.getOrDefault(c, false);
    }

    public boolean isSplitter(char c) {
        return splitters.contains(c);
    }

    public Set<Character> getCloseDelimiters(char openDelimiter) {
        // An unknown open delimiter gets a fresh empty set, so adding to the returned set does not
        // register anything.
        return openCloseDelimiters.getOrDefault(openDelimiter, new HashSet<>());
    }

    public Set<Character> getAllCustomDelimiters() {
        // The internal sets are returned directly, so callers can change this context through
        // them.
        return delimiters;
    }

    public Set<Character> getSplitters() {
        return splitters;
    }

    /**
     * Return a pattern matching runs of double quotes, single quotes and registered open delimiters
     * @return the pattern matching runs of quotes and open delimiters
     */
    public Pattern getCustomDelimitersPattern() {
        // Open delimiters are inserted between \Q and \E, so characters such as '[' are matched
        // literally. Double and single quotes are always included, even when none are registered.
        String joinedCharacters = StringUtils.join(openCloseDelimiters.keySet(), "");
        String regex = String.format("[\\Q\"'%s\\E]+", joinedCharacters);
        return Pattern.compile(regex);
    }

}
