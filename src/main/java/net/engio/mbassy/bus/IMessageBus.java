package net.engio.mbassy.bus;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The general interface for event buses.
 *
 * Basic system bus usage is done via asynchronous post commands.
 * Synchronous message dispatch can be done via a SyncMessageBus
 *
 */
public interface IMessageBus<T, P extends IMessageBus.IPostCommand> extends ISyncMessageBus<T, P> {

    /**
    * Asynchronously post a message via this bus instance.
    *
    * @param message the message to publish
    * @return a builder enabling further control over the message publication
    */
    public P post(T message);

    /**
    * Stops dispatching messages.
    */
    public void shutdown();

    /**
    * @return True if there are messages still waiting for publication, otherwise false
    */
    public boolean hasPendingMessages();

    /**
    * @return the executor that this bus instance is using for asynchronous message delivery
    */
    public Executor getExecutor();

    /**
    * Interface that describes the final part of a message publication via this bus
    */
    public interface IPostCommand extends ISyncMessageBus.ISyncPostCommand {

        /**
        * Post the message asynchronously via the executor that this bus uses to deliver asynchronous messages
        *
        * @return a wrapper of the message that can be used to monitor the message delivery state
        */
        public MessagePublication asynchronously();


        /**
         * Post the message asynchronously via the executor that this messagebus uses to deliver asynchronous messages.
         *
         * @param timeout max time to wait
         * @param timeUnit time unit
         * @return the message publication
         */
        public MessagePublication asynchronously(long timeout, TimeUnit timeUnit);
    }
}
