/*
 * Parses up to three coordinate tokens into a Bukkit Vector. An entity sender may use the relative
 * notations; any other sender falls back to absolute numbers. A first pass offers each token to
 * the entity parsers and marks the tokens none of them claims. The sender's location then becomes
 * the origin added to the accumulator, and a second pass hands the marked tokens to the absolute
 * parser. All parsers write into the same accumulator at the token's index, and fewer than three
 * consumed tokens produce an error with completion hints instead of a result.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;
import fr.belbelia.commandlib.arguments.types.position.AbsolutePositionArgumentParser;
import fr.belbelia.commandlib.arguments.types.position.PositionArgumentParser;
import fr.belbelia.commandlib.arguments.types.position.RelativeDirectionPositionArgumentParser;
import fr.belbelia.commandlib.arguments.types.position.RelativePositionArgumentParser;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class BukkitVectorArgumentType<E extends CommandSender> extends ArgumentType<Vector, E>
{
    /**
     * These parsers are static and shared by every instance; the absolute parser accepts any
     * sender, while the other two need an entity.
     */
    private static PositionArgumentParser<CommandSender> ABSOLUTE = new AbsolutePositionArgumentParser();
    private static PositionArgumentParser<Entity> RELATIVE = new RelativePositionArgumentParser();
    private static PositionArgumentParser<Entity> RELATIVE_DIRECTION = new RelativeDirectionPositionArgumentParser();
    /**
     * Order matters: the relative parser sees each token before the relative-direction one, and
     * the first parser that claims a token wins.
     */
    private static PositionArgumentParser<Entity>[] ENTITY_PIPELINE = new PositionArgumentParser[] {RELATIVE, RELATIVE_DIRECTION};

    public BukkitVectorArgumentType()
    {
        super(Vector.class);
    }

    @Override
    public void parse(ArgumentTypeContext<Vector, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        Vector accumulator = new Vector(0, 0, 0);
        int consumedValueCount = 0;
        Vector origin = new Vector(0, 0, 0);

        // Marks the tokens left for the absolute pass; an empty token stops the loop, so it and
        // every later index stay unmarked and are never consumed.
        boolean[] skipped = new boolean[3];
        for(int i = 0; i < 3 && i < argumentsLeft.length; i++)
        {
            String value = argumentsLeft[i];

            if(value.isEmpty())
                break;

            if(sender instanceof Entity)
            {
                Entity entity = (Entity) sender;
                boolean broke = false;

                for(int j = 0; j < ENTITY_PIPELINE.length && !broke; j++)
                {
                    // Resets the context to parsed before each attempt, so the isParsed check
                    // below reflects only what this parser did.
                    context.setParsed(accumulator);
                    boolean used = ENTITY_PIPELINE[j].parse((ArgumentTypeContext) context, entity, value, i, accumulator);

                    // If a parser claims the token but leaves the context unparsed, the whole
                    // parse ends with whatever state that parser left.
                    if(!used)
                        continue;
                    else if(!context.isParsed())
                        return;

                    consumedValueCount++;
                    broke = true;
                    // Any claimed relative token makes the sender's location the origin for all
                    // three axes.
                    origin = entity.getLocation().toVector();
                    break;
                }

                if(broke)
                    continue;
            }

            skipped[i] = true;
        }

        // The origin is added before the absolute pass, so that pass works on the already offset
        // accumulator.
        accumulator.add(origin);

        for(int i = 0; i < 3 && i < argumentsLeft.length; i++)
        {
            if(!skipped[i])
                continue;

            String value = argumentsLeft[i];
            context.setParsed(accumulator);

            ABSOLUTE.parse((ArgumentTypeContext) context, sender, value, i, accumulator);

            if(!context.isParsed())
                return;
            else
                consumedValueCount++;
        }

        // Example: two tokens left and both consumed gives a count of 2, completions "~" and "^",
        // edition message "(X >Y< Z)" and error value 2.
        if(consumedValueCount < 3)
        {
            context.addAutoCompletionValues(substring("~ ~ ~", consumedValueCount), substring("^ ^ ^", consumedValueCount));
            // With no tokens left the index is -1, which still maps to X.
            context.setEditionMessage(fullIndexToString(argumentsLeft.length - 1));
            context.setError(Math.max(1, consumedValueCount));
        }
        else
            context.setParsed(accumulator, 3);
    }

    @Override
    public void initialize(ArgumentParseContext parseContext)
    {
    }

    private void putError(ArgumentTypeContext<Vector, E> context, int index)
    {
        context.setError(String.format("invalid %s value", indexToString(index)), index + 1);
    }

    private static String indexToString(int index)
    {
        if(index <= 0)
            return "X";
        else if(index == 1)
            return "Y";
        return "Z";
    }

    private static String fullIndexToString(int index)
    {
        if(index <= 0)
            return "(>X< Y Z)";
        else if(index == 1)
            return "(X >Y< Z)";
        return "(X Y >Z<)";
    }

    /**
     * Cuts two characters per consumed token: with "~ ~ ~", a count of 1 gives "~ ~" and 2 gives
     * "~"; the min keeps the start index inside the string.
     */
    private static String substring(String s, int consumedValueCount)
    {
        return s.substring(Math.min(consumedValueCount * 2, s.length() - 1));
    }
}
