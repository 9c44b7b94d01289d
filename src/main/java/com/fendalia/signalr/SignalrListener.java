package com.fendalia.signalr;

import com.microsoft.signalr.Action1;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;

import java.io.IOException;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Runnable executes a blocking hub start in a {@link Thread}.
 * If it is disconnected then the hub connection will be started again.
 * This Runnable can also be used in a hub reconnection Job scheduler.
 */
public class SignalrListener implements Runnable {

    public final static String DEFAULT_TARGET = "newMessage";    ///< Default SignalR Client Method target.
    private final static Logger logger = LoggerFactory.getLogger(SignalrListener.class); ///< SLF4J Logger
    private ObjectCallback _callback;

    /**
     *  Create SignalrListener instance.
     * @param url is the SignalR Server URL. See SignalR Java Client docs.
     * @param cb is the callback for the hub data consumer.
     * @param target is the SignalR Client Method name used for the callback.
     *               If this is null then {@link #DEFAULT_TARGET} is used.
     * @return the new SignalrListener instance.
     */
    public static SignalrListener getInstance(String url, ObjectCallback cb, String target) {
        // Only null falls back to DEFAULT_TARGET; an empty string is passed through as the target.
        final String sigTarget = (target != null) ?target :DEFAULT_TARGET;
        return new SignalrListener(url, sigTarget).setCallback(cb);
    }

    /**
     * Application entry point.
     * This is a test application that runs the {@link SignalrListener} until it stops.
     * <ul>
     *  <li>{@code args[0]} SignalR Server URL.</li>
     *  <li>{@code args[1]} optional SignalR Client Method Name. Default is "{@value #DEFAULT_TARGET}".</li>
     * </ul>
     * @param args the command line arguments.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.print(SignalrListener.class.getSimpleName());
            System.out.print(" Version ");
            System.out.println(Version.getVersion());
            System.out.print("\nUsage: ");
            System.out.print(SignalrListener.class);
            System.out.print("signalr_url [hubname, default is \"");
            System.out.print(DEFAULT_TARGET);
            System.out.println("\"]");
        } else {
            try {
                String target = null;
                if (args.length >= 2) {
                    target = args[1];
                }
                // A null callback makes each message print to standard output. run() blocks until
                // stopped, interrupted, or the retry delay is not positive.
                getInstance(args[0], null, target).run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private final HubConnection hubConnection;
    /**
     * The default wait between connection attempts is 30000 ms, or 30 s. It is volatile so that a
     * setRetryDelay call from another thread is seen by run().
     */
    private volatile long retryDelay = 30000L;
    private volatile boolean stop;

    protected SignalrListener(String url, String target) {
        this(HubConnectionBuilder.create(url).build(), target, Object.class);
    }

    protected SignalrListener(HubConnection conn, String target, Class<?> objectType) {
        this.hubConnection = conn;
        // The handler is registered once, at construction. The cast to Type selects the on()
        // overload that takes a reflective type.
        conn.on(target, new SignalrAction(), (Type) objectType);
    }

    /**
     *  Connect the hub to the server and start processing incoming messages. One may call {@link #isConnected()}
     *  to test the result.
     */
    public void connect() {
        // Only a DISCONNECTED hub is started, so repeated calls from run() leave a connecting or
        // connected hub alone. A failed start is logged and not thrown; callers check
        // isConnected().
        if (hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
            try {
                hubConnection.start().blockingAwait();
            } catch (Exception ex) {
                // I/O failures, whether direct or wrapped as the cause, log only the message. Any
                // other failure logs the full stack trace.
                if (ex instanceof IOException || ex.getCause() instanceof IOException) {
                    logger.warn("SignalrListener could not start hub connection: {}", ex.toString());
                } else {
                    logger.warn("SignalrListener could not start hub connection", ex);
                }
            }
        }
    }

    /**
     * Calls the user callback to process a message, or prints the message
     * if there is no callback.
     */
    private class SignalrAction implements Action1<Object> {
        @Override
        public void invoke(Object msg) {
            // The callback is read for each message, so a later setCallback applies to the
            // messages that follow.
            ObjectCallback cb = getCallback();
            if (cb != null) {
                cb.invoke(msg);
            } else {
                System.out.print("Signalr hub connection ID: ");
                System.out.println(hubConnection.getConnectionId());
                System.out.println(msg);
            }
        }
    }

    public ObjectCallback getCallback() {
        return _callback;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    public boolean isConnected() {
        return hubConnection.getConnectionState() == HubConnectionState.CONNECTED;
    }

    public boolean isStopped() {
        return stop;
    }

    /**
     * A Runnable implementation repeatedly invokes the {@link #connect}
     * after waiting for {@link #getRetryDelay} until {@link #stop} is
     * called, or this is interrupted.
     */
    @Override
    public void run() {
        do {
            if (Thread.currentThread().isInterrupted() || isStopped()) {
                break;
            }
            connect();
            // The delay is read once, so a concurrent setRetryDelay cannot change it between the
            // check and the sleep.
            long retry = retryDelay;
            // Zero or a negative value disables reconnection: there is one connect attempt, then
            // run() returns.
            if (retry <= 0L) {
                break;
            }
            // This check is repeated because connect() can block. A stop() during connect then
            // ends the loop without a full sleep.
            if (Thread.currentThread().isInterrupted() || isStopped()) {
                break;
            }
            try {
                // An interrupt during the sleep ends the loop. Thread.sleep clears the interrupt
                // flag when it throws, so the check at the top would not catch it.
                Thread.sleep(retry);
            } catch (Exception ignored) {
                break;
            }
        } while (true);
    }

    /**
     * Returns this so the call can be chained after construction, as getInstance does.
     */
    public final SignalrListener setCallback(ObjectCallback cb) {
        _callback = cb;
        return this;
    }

    /**
     * This sets a delay to wait after a {@link #connect} call invokes.
     * If set to 0 then the reconnection will be disabled.
     * @param delayMs is the delay time in milliseconds that the {@link #run}
     * method waits before reconnecting.
     */
    public void setRetryDelay(long delayMs) {
        retryDelay = delayMs;
    }

    /**
     * Stop a running {@link #run} execution and stop the hub connection.
     * This method does nothing if already called.
     */
    public void stop() {
        if (isStopped()) {
            return;
        }
        // The flag is set before the hub is stopped, so run() exits at its next check instead of
        // reconnecting.
        stop = true;
        hubConnection.stop().blockingAwait();
    }
}
