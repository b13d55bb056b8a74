/*
 * Parses one argument as a Bukkit Material via Material.matchMaterial, suggesting every material
 * name in lower case and consuming the result of that lookup.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;

public class BukkitMaterialArgumentType<E extends CommandSender> extends ArgumentType<Material, E> {

    public BukkitMaterialArgumentType() {
        super(Material.class);
    }

    @Override
    public void parse(ArgumentTypeContext<Material, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException {

        String input = argumentsLeft[0];
        input.toLowerCase();

        // The suggestion list is rebuilt from Material.values() on each parse and added before the
        // lookup, so it is offered even when the name is unknown.
        Collection<String> autoCompleteValues = Arrays.stream(Material.values())
                .map(m -> m.name().toLowerCase())
                .collect(Collectors.toList());
        context.addAutoCompletionValues(autoCompleteValues);

        Material material = Material.matchMaterial(input);
        // A null result means no material matched; the error quotes the input as typed.
        if (material == null) {
            context.setError(String.format("unknown material '%s'", input));
            return;
        }

        context.setParsed(material);

    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {

    }

}
