package net.engio.mbassy.bus;

import java.util.Collection;

import net.engio.mbassy.IPublicationErrorHandler;

/**
 * The general interface for event buses which support synchronous dispatch
 */
public interface ISyncMessageBus<T, P extends ISyncMessageBus.ISyncPostCommand> {

    /**
     * Subscribe an object to receive messages sent to this bus.
     *
     * @param listener the listener to be subscribed
     */
    public void subscribe(Object listener);

    /**
     * Unsubscribe a particular listener from this bus
     * @param listener the listener to be unsubscribed
     * @return true if the object has been subscribed
     */
    public boolean unsubscribe(Object listener);

    /**
     * Synchronously post a message via this bus instance
     * @param message The message to publish
     * @return a builder enabling further control over the message publication
     * @see ISyncPostCommand#now
     */
    public P post(T message);

    /**
     * IErrorHandler can be added to handle any throwable that results from delivery
     * a message to a subscriber.
     *
     * @param errorHandler the error handler
     */
    public void addErrorHandler(IPublicationErrorHandler errorHandler);

    /**
     * @return the list of error handlers currently registered
     */
    public Collection<IPublicationErrorHandler> getRegisteredErrorHandlers();

    /**
     * Interface that describes the final part of a message publication via this bus.
     */
    public interface ISyncPostCommand {

        /**
         * Sends out a message synchronously to all subscribers of the message type.
         */
        public void now();

    }

}
