package com.fendalia.quakewatch.client.gui;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Options for saving the client configuration.
 */
public enum QWConfigSaveOption {
    /** Save the configuration regardless of whether anything has changed. */
    FORCE,
    /** Suggest, but not guarantee, a popup if an error occurs. */
    POPUP;

    /**
     * These shared unmodifiable sets mean getOptions allocates nothing, and callers cannot alter
     * the returned set.
     */
    static final Set<QWConfigSaveOption> SET_ALL = Collections.unmodifiableSet( EnumSet.allOf( QWConfigSaveOption.class ) );
    static final Set<QWConfigSaveOption> SET_FORCE = Collections.unmodifiableSet( EnumSet.of( FORCE ) );
    static final Set<QWConfigSaveOption> SET_NONE = Collections.unmodifiableSet( EnumSet.noneOf( QWConfigSaveOption.class ) );
    static final Set<QWConfigSaveOption> SET_POPUP = Collections.unmodifiableSet( EnumSet.of( POPUP ) );

    /**
     * Maps the two flags to one of four fixed sets, for example (true, false) to {FORCE}.
     */
    public static Set<QWConfigSaveOption> getOptions( final boolean force, final boolean popup ) {
        if (!force && !popup) return SET_NONE;
        if (!popup) return SET_FORCE;
        if (!force) return SET_POPUP;
        return SET_ALL;
    }

}
