/*
 * Turns a single argument token into a HashMap by handing it to Commands.translateCommandline with
 * a parse context that registers '=' and ',' as splitters. The resulting pieces are read two at a
 * time as a key and then a value. Each piece is parsed by the key or value ArgumentType through
 * sub-contexts of the caller's context. The first piece that fails sets an error on the outer
 * context and stops parsing, so a partial map is never reported as parsed.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.Commands;
import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.HashMap;

import org.bukkit.command.CommandSender;

/**
 * Generic over the key type K, the value type V and the sender type E, which is passed to both
 * nested types.
 */
public class HashMapArgumentType<K, V, E extends CommandSender> extends ArgumentType<HashMap<K, V>, E> {

    private ArgumentType<K, E> keyType;
    private ArgumentType<V, E> valueType;

    /**
     * This context belongs to the instance and is separate from the one given to initialize. It
     * holds only the two splitters registered in the constructor.
     */
    private ArgumentParseContext parseContext = new ArgumentParseContext();

    public HashMapArgumentType(ArgumentType<K, E> keyType, ArgumentType<V, E> valueType) {
        // getClass on an erased HashMap yields a raw class, so it is cast through Class<?> to
        // satisfy the generic type token.
        super((Class<HashMap<K, V>>)(Class<?>) new HashMap<K, V>().getClass());

        this.keyType = keyType;
        this.valueType = valueType;
        // The loop in parse expects the pieces in key, value, key, value order.
        parseContext.registerSplitter('=');
        parseContext.registerSplitter(',');
    }

    @Override
    public void parse(ArgumentTypeContext<HashMap<K, V>, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException {
        var map = new HashMap<K, V>();

        // Only the first remaining token is consumed. The whole map must arrive as one argument.
        String input = argumentsLeft[0];
        String[] values = Commands.translateCommandline(input, this.parseContext);

        // Both sub-contexts are created once and reused for every pair, so each parse overwrites
        // the previous pair's state.
        ArgumentTypeContext<K, E> keyContext = context.createSubContext(this.keyType);
        ArgumentTypeContext<V, E> valueContext = context.createSubContext(this.valueType);

        for (int i = 0; i < values.length; i++) {
            String keyString = values[i];

            // An odd number of pieces leaves the last key without a value. Parsing fails here even
            // if earlier pairs were valid, and no map is set.
            if (i==values.length-1){
                context.overrideErrorMessage();
                context.setError();
                return;
            };
            String valueString = values[i+1];

            keyType.parse(keyContext, sender, new String[]{keyString});
            if (!keyContext.isParsed()) {
                int finalI = i;
                // i counts pieces, so i/2 is the pair index: the key at piece 4 reports "index 2".
                // The lambda needs the effectively final copy of i.
                context.setError(argumentName -> String.format("index %d: %s", finalI / 2, keyContext.getErrorMessage(argumentName).orElse("error")));
                return;
            }

            valueType.parse(valueContext, sender, new String[]{valueString});
            if (!valueContext.isParsed()) {
                int finalI1 = i;
                // Value errors name the raw key text instead of an index, for example "key a:
                // ...".
                context.setError(argumentName -> String.format("key %s: %s", keyString, valueContext.getErrorMessage(argumentName).orElse("error")));
                return;
            }

            K key = keyContext.getParsedValue();
            V value = valueContext.getParsedValue();

            // TODO: Check if a key is present multiple times

            map.put(key, value);
            // Together with the loop's own increment, this advances two pieces per pair. Without
            // it, values would be reparsed as keys.
            i++;
        }

        // Reached only when every pair parsed. With no pieces the loop is skipped and an empty map
        // is set.
        context.setParsed(map);
    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {}
}
