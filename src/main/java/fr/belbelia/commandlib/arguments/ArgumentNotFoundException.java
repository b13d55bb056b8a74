package fr.belbelia.commandlib.arguments;

public class ArgumentNotFoundException extends RuntimeException {

    private String argumentName;

    public ArgumentNotFoundException(String argumentName) {
        // The missing name is put into the message and also kept in a field.
        super(String.format("Unable to find argument by name '%s'", argumentName));
        this.argumentName = argumentName;
    }

}
