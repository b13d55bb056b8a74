package fr.belbelia.commandlib.arguments.autocompletors;

import fr.belbelia.commandlib.arguments.AutoCompletor;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class EnumAutoCompletor extends AutoCompletor {

    private final Collection<String> autoCompleteValues;

    /**
     * Create an {@link fr.belbelia.commandlib.arguments.AutoCompletor} from an enum class
     * @param enumClazz enum class
     * @param <T> enum type
     */
    public <T extends Enum<T>> EnumAutoCompletor(Class<T> enumClazz) {
        // Values are the exact constant names, case kept, gathered into a set, so their order is
        // not fixed.
        T[] constants = enumClazz.getEnumConstants();
        autoCompleteValues = Arrays.stream(constants)
                .map(Enum::name)
                .collect(Collectors.toSet());
    }

    @Override
    public Collection<String> getAutoCompleteValues() {
        return autoCompleteValues;
    }

}
