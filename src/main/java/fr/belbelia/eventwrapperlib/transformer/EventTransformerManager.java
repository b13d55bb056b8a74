package fr.belbelia.eventwrapperlib.transformer;

import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.transformer.attr.AEventTransformer;
import fr.belbelia.eventwrapperlib.transformer.handler.parent.AEventTransformerHandler;
import fr.belbelia.eventwrapperlib.transformer.strategy.ATransformerLoadStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * This class provides a manager for handling event transformers.
 * It should be accessed from EventWrapperLib class with the {@code EventWrapperLib#getEventTransformerManager()} method.
 *
 * <ul>
 * <li>You can register new {@link AEventTransformerHandler}s, that will handle the transformers</li>
 * <li>You can register new {@link AEventTransformer}s using {@link #registerAvailableTransformer(AEventTransformer)}, it will auto use a given {@link AEventTransformerHandler} available.
 * Don't forget, an handler must have been registered first.</li>
 * </ul>
 *
 *
 *
 * @see AEventTransformerHandler
 * @see AEventTransformer
 */
public class EventTransformerManager {

    private final EventWrapperLib eventWrapperLib;
    /**
     * Handlers are keyed by their exact runtime class, so a subclass instance is stored under its
     * own class and is not found by a lookup with the parent class.
     */
    private final Map<Class<? extends AEventTransformerHandler>, AEventTransformerHandler<? extends AEventTransformer>> handlers;

    public EventTransformerManager(EventWrapperLib eventWrapperLib) {
        this.eventWrapperLib = eventWrapperLib;
        this.handlers = new HashMap<>();

        registerDefaultHandlers();
    }

    private void registerDefaultHandlers() {
    }

    public void registerHandler(AEventTransformerHandler<?> eventTransformerHandler) {
        //noinspection unchecked
        Class<? extends AEventTransformerHandler> handlerClass = (Class<? extends AEventTransformerHandler>) eventTransformerHandler.getClass();
        // The first handler registered for a class wins; registering another instance of the same
        // class is silently ignored and the original keeps its transformers.
        if (!handlers.containsKey(handlerClass)) {
            handlers.put(handlerClass, eventTransformerHandler);
        }
    }

    /**
     * Registers the given event transformer handler and load all event transformer available.
     *
     * @param eventTransformerHandler The event transformer handler to register and use.
     */
    public void registerHandlerAndLoadAvailableTransformers(AEventTransformerHandler<?> eventTransformerHandler) {
        // Registration happens before loading, so if a handler of this class was already
        // registered, the passed instance still loads transformers but is not the one the manager
        // will return.
        registerHandler(eventTransformerHandler);
        eventTransformerHandler.loadAvailableTransformers();
    }

    /**
     * Registers the given event transformer handler and load all event transformer available.
     *
     * @param eventTransformerHandler The event transformer handler to register and use.
     * @param forceLoadStrategy The loading strategy to use to load transformers on this registered handler.
     * @param useHandlerLoadStrategy Whether to also load transformers using the loading strategy the Handler holds or release this function from handling it.
     */
    public <T extends AEventTransformer> void registerHandlerAndLoadAvailableTransformers(AEventTransformerHandler<T> eventTransformerHandler, ATransformerLoadStrategy<T> forceLoadStrategy, boolean useHandlerLoadStrategy) {
        registerHandler(eventTransformerHandler);

        // Transformers from the forced strategy are registered first; when useHandlerLoadStrategy
        // is true the handler's own strategy then adds its transformers on top.
        Set<T> loadedTransformers = forceLoadStrategy.loadTransformers();
        eventTransformerHandler.registerAvailableTransformers(loadedTransformers);

        if (useHandlerLoadStrategy) {
            eventTransformerHandler.loadAvailableTransformers();
        }
    }

    /**
     * Gets the handler object which is an instance of the given class.
     *
     * @param handlerClass      The class type of the desired handler in order to support different type of handler.
     * @param throwIfDoesntExist Whether this function should throw an exception if no handler can be found.
     * @return The instance of the handler class.
     * @throws IllegalArgumentException If the handler class is not registered and {@code throwIfDoesntExist} is set to true, it will throw an error.
     */
    public <T extends AEventTransformerHandler> T getEventHandler(Class<T> handlerClass, boolean throwIfDoesntExist) {
        // Lookup is by exact class key, matching how registerHandler stores handlers.
        if (!handlers.containsKey(handlerClass)) {
            if (throwIfDoesntExist) {
                throw new IllegalArgumentException(String.format("Unable to find handler from class %s. You need to register the handler with EventWrapperLib#getEventTransformerManager()#registerHandler(...)", handlerClass));
            } else {
                return null;
            }
        }
        // Unchecked cast; it holds because the key is the value's own runtime class.
        return (T) handlers.get(handlerClass);
    }

    /**
     * Gets the handler object which is an instance of the given class.
     *
     * @param handlerClass      The class type of the desired handler in order to support different type of handler.
     * @return The instance of the handler class.
     */
    public <T extends AEventTransformerHandler> Optional<T> getEventHandler(Class<T> handlerClass) {
        // An absent handler becomes an empty Optional instead of null or an exception.
        return Optional.ofNullable(getEventHandler(handlerClass, false));
    }

    /**
     * These four operations route the transformer to the handler named by its getHandlerClass, and
     * throw IllegalArgumentException if that handler was never registered.
     */
    public <T extends AEventTransformer> void registerAvailableTransformer(T transformer) {
        AEventTransformerHandler<T> handler = getAndThrowExceptionIfHandlerDoesntExist(transformer);
        handler.registerAvailableTransformer(transformer);
    }

    public <T extends AEventTransformer> void unregisterAvailableTransformer(T transformer) {
        AEventTransformerHandler<T> handler = getAndThrowExceptionIfHandlerDoesntExist(transformer);
        handler.unregisterAvailableTransformer(transformer);
    }

    public <T extends AEventTransformer> void useTransformer(T transformer) {
        AEventTransformerHandler<T> handler = getAndThrowExceptionIfHandlerDoesntExist(transformer);
        handler.useTransformer(transformer);
    }

    public <T extends AEventTransformer> void stopTransformer(T transformer) {
        AEventTransformerHandler<T> handler = getAndThrowExceptionIfHandlerDoesntExist(transformer);
        handler.stopTransformer(transformer);
    }

    private <T extends AEventTransformer> AEventTransformerHandler<T> getAndThrowExceptionIfHandlerDoesntExist(T transformer) {
        // The handler class is fixed when the transformer is constructed, so a transformer can
        // only ever be served by one handler type.
        Class<? extends AEventTransformerHandler> handlerClass = transformer.getHandlerClass();
        if (!handlers.containsKey(handlerClass)) {
            throw new IllegalArgumentException(String.format("Unable to find an %s that suits the given transformer %s. You need to register the handler with EventWrapperLib#getEventTransformerManager()#registerHandler(...) (transformer details: source: %s, to destination: %s)", handlerClass, transformer.getClass(), transformer.getSourceClass(), transformer.getDestinationEventClass()));
        }
        //noinspection unchecked
        return (AEventTransformerHandler<T>) handlers.get(handlerClass);
    }
}
