package com.fendalia.quakewatch.event;

/**
 * Earthquake event object marked as deleted.
 */
public class QWEventDelete extends QWEventBase {

    /**
     * Constructs this object with the specified parameters.
     *
     * @param creationDateParam the creation date
     * @param idParam           the ID string
     */
    public QWEventDelete(long creationDateParam, String idParam) {
        super(creationDateParam, idParam);
    }

    /**
     * Final so that subclasses cannot undo the deleted state; getStatus then always reports
     * "Deleted".
     */
    @Override
    public final boolean isDeleted() {
        return true;
    }
}
