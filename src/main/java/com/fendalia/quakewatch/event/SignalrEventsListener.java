package com.fendalia.quakewatch.event;

import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.signalr.ObjectCallback;
import com.fendalia.signalr.SignalrListener;
import com.microsoft.signalr.HttpHubConnectionBuilder;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;

/**
 * A runnable-consumer to read event information from a signalr stream.
 */

public class SignalrEventsListener extends SignalrListener implements ObjectCallback, Runnable {

  /** Log for this class. */
  private static final Logger logger = LoggerFactory.getLogger(SignalrEventsListener.class);

  /** Event type to import. */
  private static final String TYPE_FEATURE = "Feature";

  /**
   * Create a static token provider.
   * 
   * @param token the token to include with each request.
   * 
   * @return the token provider to include with each request, or null.
   */
  public static Single createAccessTokenProvider(String token) {
    // For each subscription, defer builds a fresh Single holding the same token. A null or empty
    // token yields null, which createHubConnection treats as no authentication.
    Single accessTokenProvider;
    if (token != null && ! token.isEmpty()) {
      final String finalAccessToken = token;
      accessTokenProvider = Single.defer(new Supplier<SingleSource<String>>() {
        public SingleSource<String> get() {
          return Single.just(finalAccessToken);
        }
      });
    } else {
      accessTokenProvider = null;
    }
    return accessTokenProvider;
  }

  /**
   * Create a hub connection.
   * 
   * @param url the url.
   * @param method the method name for server messages.
   * @param accessTokenProvider provides authentication tokens.
   * 
   * @return the new hub connection.
   */
  public static HubConnection createHubConnection(String url, String method, Single accessTokenProvider) {
    // Build hub connection
    HttpHubConnectionBuilder builder = HubConnectionBuilder.create(url);
    HubConnection hubConnection;
    if (accessTokenProvider == null) {
      // Without a provider, the connection is built without an access token.
      hubConnection = builder.build();;
    } else {
      hubConnection = builder
          .withAccessTokenProvider(accessTokenProvider)
          .build();
    }
    return hubConnection;
  }
  
  /**
   * Main method.
   * 
   * @param args command-line arguments.
   */
  public static void main(String[] args) {
    // Set headless mode
    System.setProperty("java.awt.headless", Boolean.toString(true));

    // Check args
    if (args.length == 0) {
      System.out.printf("Usage: %s URL [token]\n", SignalrEventsListener.class);
      return;
    }
    
    // Create runnable
    String url = args[0];
    String token = null;
    // Server messages are expected under the method name "newMessage".
    String method = "newMessage";
    if (args.length > 1) token = args[1];
    
    // Each received event is printed to stdout as its values text.
    Consumer<QWEvent> eventConsumer = new Consumer<QWEvent>() {
      public void accept(QWEvent e) {
        // Print event to stdout
        System.out.println(e.getValuesText());
      }
    };
    
    // With no token argument, the provider is null and the connection is unauthenticated.
    Single accessTokenProvider = createAccessTokenProvider(token);
    SignalrEventsListener signalrEventsListener = new SignalrEventsListener(
        url, method, accessTokenProvider, eventConsumer);
    
    // Execute in separate thread
    new Thread(signalrEventsListener, "SignalrEventsListener").start();
  }
  
  /** Consumer for incoming events. */
  private final Consumer<QWEvent> eventConsumer;

  /** List of types to import. */
  private final List<String> types = new ArrayList<>();

  /** Url to connect to. */
  private final String url;

  /**
   * Construct.
   * 
   * @param url the url.
   * @param methodName method name used for server messages.
   * @param accessTokenProvider provides authentication tokens.
   * @param eventConsumer consumer for new events.
   */
  public SignalrEventsListener(String url, String methodName,
      Single accessTokenProvider, Consumer<QWEvent> eventConsumer) {
    // The hub connection is built inside the super call because Java requires that call first. The
    // url is stored only afterwards.
    super(createHubConnection(url, methodName, accessTokenProvider), methodName, Object.class);
    this.url = url;
    
    // Listen for callbacks
    setCallback(this);

    // Set list of types to import
    types.add(TYPE_FEATURE);
    
    // Consumer for new events
    this.eventConsumer = eventConsumer;
  }

  /** Connect to signalr stream. */
  public void connect() {
    super.connect();
  }

  /**
   * @return url for connection.
   */
  public String getUrl() {
    return url;
  }

  /**
   * SignalrEventsListener only expects one object, the event update.
   * 
   * @param param1 the event or update, normally a Map<String, Object>.
   */
  public void invoke(Object param1) {
    // An exception while reading or consuming one event ends processing of the remaining entries
    // in this message. It is logged as a warning and not rethrown.
    try {
      // A message must be a map holding a "data" list. Anything else is logged and dropped.
      if (! (param1 instanceof Map)) {
        // Ignore
        logger.warn("SignalR: param1 is not a map: class={}, text={}",
            param1 == null ? "null" : param1.getClass().getName(),
            param1);
        return;
      }
      Map<?, ?> map = (Map<?, ?>) param1;
      param1 = null;
      Object dataObj = map.get("data");
      map = null;
      if (! (dataObj instanceof List)) {
        logger.warn("SignalR: data is not a list: class={}, text={}",
            dataObj == null ? "null" : dataObj.getClass().getName(),
            dataObj);
        return;
      }
      Map<?, ?> event = null;
      List<?> list = (List<?>) dataObj;
      if (! list.isEmpty()) {
        // One receive time is taken per message and shared by all events in it.
        long nowMillis = System.currentTimeMillis();
        // Get events
        for (int i = 0; i < list.size(); i++) {
          Object object = list.get(i);
          // Non-map entries are logged and skipped, and the rest of the list is still read.
          if (object instanceof Map) {
            // Import event
            event = (Map<?, ?>) object;
            // Each event is passed with the connection url and the consumer given at construction.
            QWEventReader.readEvent(nowMillis, url, event, eventConsumer);
          } else {
            logger.warn("SignalR: list object {} is not a map: class={}, text={}",
                i,
                object == null ? "null" : object.getClass().getName(),
                object);
          }
        }
      }
    } catch (Exception e) {
      // Log the error
      logger.warn("SignalR: exception: {}", e.toString());
    }
  }

  /**
   * Execute.
   */
  public void run() {
    super.run();
  }
}
