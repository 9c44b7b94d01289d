package com.fendalia.quakewatch.login;

import com.fendalia.msal4j.LoginDetails;
import com.fendalia.msal4j.LoginProcess;
import com.fendalia.msal4j.LoginPropKey;
import com.fendalia.msal4j.LoginResult;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.StringConstants;
import com.fendalia.util.propertyeditor.EncryptedLoginInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * This handles the login process via the MSAL4J package.
 * <p>
 * Call {@link #getInstance()} to get a common instance, this avoids multiple
 * login attempts.
 * <p>
 * A {@link LoginProcess} instance is generated to maintain management of the
 * login process.
 * <p>
 * This is notified, via {@link DataChangedListener#dataChanged(Object)}, when
 * the configuration related to login credentials is changed. If the
 * credentials are changed a new login is initiated with the MSAL4J package.
 * The {@link QWLoginListener} instances are notified of status changes via
 * {@link com.fendalia.quakewatch.login.QWLoginListener#loginChange(String)}. If the
 * login fails {@link #getToken()} will return an empty string and
 * {@link #getWarning()} will return a description of the problem.
 */
public class QWLoginProcess implements DataChangedListener, QWLoginConst,
        Runnable, StringConstants {
    /**
     * Delay between running retries in milliseconds.
     */
    private static final long retryDelay = 1000L;

    /**
     * This is the only instance intended to be generated for use.
     */
    private static final QWLoginProcess qwLoginProcess = new QWLoginProcess();

    /**
     * Get the only instance intended to be generated for use. This is a
     * singleton.
     * 
     * @return Only instance of this class.
     */
    public static QWLoginProcess getInstance() {
        return qwLoginProcess;
    }

    /**
     * Login status or nothing.
     */
    private volatile String _loginStatus = EMPTY_STRING;

    /**
     * Login process or null.
     */
    private LoginProcess _loginProcess;

    /**
     * Login details or null.
     */
    private volatile LoginDetails _loginDetails;

    /**
     * Executor for managing a single instance.
     */
    private final ExecutorService es = Executors.newSingleThreadExecutor();

    /**
     * List of listener instances to be updated when a change is detected.
     */
    private final List<QWLoginListener> listeners = new ArrayList<>();

    /**
     * The {@link Logger} instance.
     */
    private final Logger logger = LoggerFactory.getLogger(QWLoginProcess.class);

    /**
     * This is set to true when a previous login process did not terminate so
     * login will not be attempted again until program restart.
     */
    private volatile boolean loginDisabled = false;
    /**
     * Generated web token.
     */
    private volatile String token = EMPTY_STRING;

    /**
     * Warning or nothing if successful.
     */
    private volatile String warning = EMPTY_STRING;

    /**
     * Add a listener to be updated when a change is detected.
     * 
     * @param l Listener to add if not already added.
     */
    public void addListener(QWLoginListener l) {
        // A listener must not add or remove listeners from within loginChange, because
        // notifyListeners iterates this list while holding its lock.
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * clear all currently stored credentials, no user is logged in.
     */
    public void clear() {
        clear(true);
    }

    /**
     * clear all currently stored credentials, no user is logged in.
     * 
     * @param notify True to notify the listeners.
     */
    private void clear(boolean notify) {
        // Returns early when nothing is stored, so repeated clears neither cancel a process nor
        // notify.
        if (token.isEmpty() && warning.isEmpty() && _loginDetails == null) {
            return;
        }
        token = EMPTY_STRING;
        warning = EMPTY_STRING;
        _loginDetails = null;
        logger.debug("login process clear {}", notify);
        LoginProcess loginProcess = getLoginProcess(false);
        if (loginProcess != null) {
            logger.debug("login process cancelled");
            loginProcess.cancel(true);
        }
        if (notify) {
            notifyListeners();
        }
    }

    /**
     * Clear the internal login process instance.
     */
    private synchronized void clearLoginProcess() {
        if (_loginProcess != null) {
            // Details are detached from the process before the reference is dropped.
            _loginProcess.setLoginDetails(null);
            _loginProcess = null;
        }
    }

    /**
     * Detect when the configuration related to login credentials is changed.
     * If changed a new login is initiated with the MSAL4J package.
     * 
     * @param sourceObj Source object that changed.
     */
    @SuppressWarnings("cast")
    @Override
    public void dataChanged(Object sourceObj) {
        ClientConfigManager ccm = QWUtils.getClient().getClientConfigManager();
        // A missing configuration or disabled login clears the credentials and notifies the
        // listeners.
        if (ccm == null || ccm.isLoginDisabled()) {
            clear(true);
            return;
        }
        LoginDetails loginDetails = null;
        String loginProps = ccm.loginPropsProp.stringValue();
        Object value = ccm.serverLoginProp.getValue();

        // Login details are built only from non-empty login properties, an
        // EncryptedLoginInformation value, a non-empty username and a non-empty password.
        // Otherwise loginDetails stays null, and any existing login is cleared below.
        if (!loginProps.isEmpty() && (value instanceof EncryptedLoginInformation)) {
            EncryptedLoginInformation loginInformation = (EncryptedLoginInformation) value;
            String username = loginInformation.getUserName();
            CharSequence passwordChars = loginInformation.getPasswordChars();
            if (!username.isEmpty() && passwordChars.length() != 0) {
                // The password is copied into a new char array for LoginDetails.
                char[] password = new char[passwordChars.length()];
                for (int i = 0; i < passwordChars.length(); ++i) {
                    password[i] = passwordChars.charAt(i);
                }
                loginDetails = new LoginDetails(username, password, loginProps);
            }
        }
        // Compared by content, so saving the configuration with the same credentials does not
        // start another login.
        if (equals(_loginDetails, loginDetails)) {
            /*
             * no change detected in credentials so do not need to do
             * anything
             */
            return;
        }
        if (_loginDetails != null) {
            // changed
            if (loginDetails == null) {
                // no longer valid
                clear(true);
                return;
            }
            logger.debug("login details changed {}", loginDetails.getUsername());
        }

        if (loginDetails != null) {
            /*
             * changed, will try with the updated credentials
             */
            _loginDetails = loginDetails;
            token = EMPTY_STRING;
            warning = EMPTY_STRING;
            logger.debug("login execute {}", loginDetails.getUsername());
            try {
                // The executor has a single thread, so queued runs execute one after another,
                // never in parallel.
                es.execute(this);
            } catch (Exception ex) {
                logger.warn("login start error {}: {}",
                        loginDetails.getUsername(), ex.toString());
            }
        }
    }

    /**
     * Test two instances of {@link LoginDetails} for equality by username,
     * password and login property values.
     * 
     * @param loginDetails1 First instance to test.
     * @param loginDetails2 Second instance to test.
     * @return True if equal, false if not.
     */
    private boolean equals(LoginDetails loginDetails1,
            LoginDetails loginDetails2) {
        // The same reference, including both null, counts as equal.
        if (loginDetails1 == loginDetails2) {
            return true;
        }
        if (loginDetails1 == null || loginDetails2 == null) {
            logger.debug("login details {} {}", loginDetails1 == null,
                    loginDetails2 == null);
            return false;
        }
        if (!loginDetails1.getUsername().equals(loginDetails2.getUsername())) {
            logger.debug("login details username {} {}",
                    loginDetails1.getUsername(), loginDetails2.getUsername());
            return false;
        }
        if (!Arrays.equals(loginDetails1.getPassword(),
                loginDetails2.getPassword())) {
            logger.debug("login details password changed");
            return false;
        }
        // Every LoginPropKey is compared. getValue must not return null for any key here.
        for (LoginPropKey key : LoginPropKey.values()) {
            String value1 = loginDetails1.getValue(key);
            String value2 = loginDetails2.getValue(key);
            if (!value1.equals(value2)) {
                logger.debug("login details value {} {} {}", key, value1,
                        value2);
                return false;
            }
        }
        return true;
    }

    /**
     * Get the currently stored {@link LoginProcess} instance or null.
     * 
     * @param create If true a new instance is created and then returned if and
     *        only if a previous instance was not already created and
     *        {@link #_loginDetails not null} which means logged on or trying to
     *        log on.
     * @return New or existing instance, null if nothing has been created.
     */
    private synchronized LoginProcess getLoginProcess(boolean create) {
        // The volatile details are read once, so the check and the new process use the same value.
        LoginDetails loginDetails = _loginDetails;
        // At most one process is stored. A create call while one exists returns the existing
        // process.
        if (loginDetails != null && _loginProcess == null && create) {
            LoginProcess loginProcess = new LoginProcess(retryDelay) {
                @Override
                protected void done() {
                    // The result is stored before the process is cleared and listeners are
                    // notified, so notifyListeners reports the token or warning rather than in
                    // progress.
                    LoginResult lr = super.get();
                    if (QWLoginProcess.this._loginDetails == loginDetails) {
                        QWLoginProcess.this.token = lr.getToken();
                        QWLoginProcess.this.warning = lr.getWarning();
                    }
                    QWLoginProcess.this.clearLoginProcess();
                    if (!QWLoginProcess.this.warning.isEmpty()) {
                        QWLoginProcess.this.logger.warn("login done with failure: {}", QWLoginProcess.this.warning);
                    } else {
                        QWLoginProcess.this.logger.debug("login done");
                    }
                    QWLoginProcess.this.notifyListeners();
                }
            };
            loginProcess.setLoginDetails(loginDetails);
            _loginProcess = loginProcess;
        }
        return _loginProcess;
    }

    /**
     * Get the generated token. If the generated token is {@link #EMPTY_STRING}
     * then {@link #getWarning()} will return warning string or empty string if
     * not applicable.
     * 
     * @return Authentication token, empty if invalid.
     */
    public String getToken() {
        return token;
    }

    /**
     * If {@link #getToken()} is {@link #EMPTY_STRING} then the warning text
     * will be returned by this method.
     * 
     * @return Warning text of login failure or {@link #EMPTY_STRING} if none.
     */
    public String getWarning() {
        return warning;
    }

    /**
     * Update all listeners with current login status (
     * {@link com.fendalia.quakewatch.login.QWLoginListener#loginChange(String)}).
     */
    private void notifyListeners() {
        /* generate and dispatch the change text */
        synchronized (listeners) {
            String s;
            // Precedence is disabled, then token, then warning, then whether a process is stored.
            if (loginDisabled) {
                s = "login process did not terminate, login disabled until program restart";
            } else if (!token.isEmpty()) {
                s = LOGGED_IN_TEXT;
            } else if (!warning.isEmpty()) {
                s = warning.toLowerCase();
                // Example: a warning containing "Invalid password" maps to
                // LOGIN_FAILURE_INVALID_TEXT. Listeners never receive the raw warning; done logs
                // it instead.
                if (s.contains("invalid") && (s.contains("username") || s.contains("password"))) {
                    s = LOGIN_FAILURE_INVALID_TEXT;
                } else {
                    s = LOGIN_FAILURE_TEXT;
                }
            } else {
                // Takes this object's lock while holding the listeners lock. Code must never take
                // these two locks in the opposite order.
                LoginProcess loginProcess = getLoginProcess(false);
                if (loginProcess != null) {
                    s = LOGIN_IN_PROGRESS_TEXT;
                } else {
                    s = NOT_LOGGED_IN_TEXT;
                }
            }
            /*
             * Only update if different than the last.
             */
            boolean updated = !_loginStatus.equals(s);
            // Listeners hear only changes, so the same status twice in a row is sent once.
            if (updated) {
                _loginStatus = s;
                for (QWLoginListener l : listeners) {
                    l.loginChange(s);
                }
            }
        }
    }

    /**
     * Remove a listener to be updated when a change is detected.
     * 
     * @param l Listener to remove or no change if not already added.
     */
    public void removeListener(QWLoginListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Run login process.
     */
    @Override
    public void run() {
        LoginDetails loginDetails = _loginDetails;
        if (loginDetails == null) {
            // something went wrong
            logger.warn("login run failure, no login details");
            return;
        }
        // Snapshot of any earlier process, taken before it is cleared below.
        LoginProcess loginProcess = getLoginProcess(false);
        String userName = loginDetails.getUsername();

        logger.debug("login run start {}", userName);

        if (!loginDisabled) {
            if (loginProcess != null) {
                try {
                    /* have a previous run in progress, wait for termination */
                    logger.debug("waiting for previous login to terminate");
                    // loginDisabled is never reset in this class. Once it is set, no new process
                    // is created until restart.
                    loginProcess.cancel(true);
                    /*
                     * Wait for a bit for prior instance to terminate.
                     */
                    if (!es.awaitTermination(5, TimeUnit.MINUTES)) {
                        logger.warn("previous login process termination failed, login disabled until program restart");
                        loginDisabled = true;
                    } else {
                        logger.debug("previous login process terminated");
                    }
                } catch (Exception ex) {
                    logger.warn("previous login process termination failed, login disabled until program restart: {}",
                            ex);
                    loginDisabled = true;
                }
            }
            // Cleared first, because getLoginProcess(true) creates a new process only when none is
            // stored.
            clearLoginProcess();
            if (!loginDisabled) {
                loginProcess = getLoginProcess(true);
            }
        }
        // This first notify reports in progress while the new process is stored. The one after run
        // reports the final state.
        notifyListeners();
        if (loginProcess != null) {
            try {
                logger.debug("login process run start {}", userName);
                /* run and wait for completion */
                loginProcess.run();
            } finally {
                // Cleared even if run throws, so the next status is not stuck on in progress.
                clearLoginProcess();
                logger.debug("login process run finished {}", userName);
            }
        }
        notifyListeners();
    }
}
