package eu.jaltano.component.lockkeychest.exception;

import eu.jaltano.common.exception.AbstractInternalLasersException;

/**
 * Thrown to indicate that a key chest does not have
 * a proper association with a Lock.
 */
public class MissingLockAssociationException extends AbstractInternalLasersException {

    /**
     * Constructs a new {@code MissingLockAssociationException} with a default detail message.
     * 
     * @param lockKeyChestComponentId Given key chest component ID
     */
    public MissingLockAssociationException(
        final int lockKeyChestComponentId
    ) {
        // The message contains only the key chest component ID.
        super(
            String.format(
                "Key Chest %d is not bound to a corresponding Lock! This component should be removed.",
                lockKeyChestComponentId
            )
        );
    }
}
