package com.fendalia.quakewatch.event;

/**
 * Base class for Quake-Watch event objects.
 */
public class QWEventBase implements QWEvent {

    /**
     * The creation date.
     */
    private final long creationDate;
    /**
     * The ID as a lower-case key string.
     */
    private final String id;

    /**
     * Constructs this object with the specified parameters.
     *
     * @param creationDateParam the creation date
     * @param idParam           the ID string
     */
    public QWEventBase(long creationDateParam, String idParam) {
        creationDate = creationDateParam;
        // The key is stored lower-cased, so events whose IDs differ only in case get the same key.
        // A null ID throws NullPointerException here.
        id = idParam.toLowerCase();
    }

    /**
     * Constructs this object with the specified parameters.
     *
     * @param recObj configuration object containing the required parameters
     */
    public QWEventBase(final QWEvent recObj) {
        // The source key is already lower-cased, so lower-casing it again leaves it unchanged.
        this(recObj.getCreationDate(), recObj.getEventIDKey());
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof QWEvent) && equals((QWEvent) obj);
    }

    @Override
    public long getCreationDate() {
        return creationDate;
    }

    @Override
    public String getEventIDKey() {
        return id;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the lower-cased ID.
        return id.hashCode();
    }

    @Override
    public String toString() {
        return QWEventUtils.toString(this);
    }
}
