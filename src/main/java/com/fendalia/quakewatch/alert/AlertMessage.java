package com.fendalia.quakewatch.alert;

import com.fendalia.omutil.SeismicNetworkInfo;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.util.QWUtils;

/**
 * Class AlertMessage is the base class for all recipient alert message
 * classes.
 */
public abstract class AlertMessage
{
    /** String representing an event magnitude. */
    public static final String MSTR = "M";
    /** 'N/A' string. */
    private static final String NASTR = "N/A";
    /** Message type for this message object. */
    public final int messageType;
    /** Event object for this message. */
    public final QWEvent eventObj;
    /** Network info object. */
    public final SeismicNetworkInfo networkInfoObj;
    /** Event magnitude value as a string. */
    public final String eventMagValStr;
    /** Event magnitude type string. */
    public final String eventMagTypeStr;
    /** Event magnitude value and type string. */
    public final String evtMagValTypeStr;

    /**
     * Returns the text string for a given message type value.
     * @param mesgType the message type value.
     * @return A text string for the given message type value.
     */
    public static String getMsgTypeTagStr(int mesgType)
    {
        // The case labels must be compile-time constants, which the static final int literals in
        // AlertRecipient are. Any other value, including a negative one, maps to "Unknown" rather
        // than throwing.
        switch(mesgType)
        {
            case AlertRecipient.MSG_NEWEVT_TYPE:
                return "New-Event";
            case AlertRecipient.MSG_UPDATE_TYPE:
                return "Update";
            case AlertRecipient.MSG_CANCEL_TYPE:
                return "Cancel";
            default:
                return "Unknown";
        }
    }

    /**
     * Shows the given item if it is not null, or a 'N/A' string otherwise.
     * @param valStr a String object to check.
     * @return If the specified value is not null then the specified value
     * is returned, otherwise "N/A" is returned.
     */
    protected static final String showValOrNA(String valStr)
    {
        // Null is the only value replaced. An empty string is returned as is, not as "N/A".
        return (valStr != null) ? valStr : NASTR;
    }

    /**
     * Creates a new empty alert message object.
     * @param mesgType the message type for this message object.
     * @param evtObj the event object for this message.
     * @param netInfoObj the network info object for this message.
     */
    protected AlertMessage(int mesgType,QWEvent evtObj,
                                          SeismicNetworkInfo netInfoObj)
    {
        // evtObj must be non-null, because the magnitude strings are read from it during
        // construction.
        messageType = mesgType;
        eventObj = evtObj;
        networkInfoObj = netInfoObj;
        eventMagValStr = evtObj.getMagnitudeValueString();
        final String typeStr = evtObj.getMagnitudeType();
        // With a type, the result looks like "ML 4.3" for type text "L" and value "4.3". Without a
        // type, it is "M4.3" with no space.
        if(typeStr != null)
        {
            eventMagTypeStr = QWUtils.magTypeCharToStr(typeStr);
            evtMagValTypeStr = MSTR + eventMagTypeStr +
                                                   " " + eventMagValStr;
        }
        else    //no magnitude type string
        {
            // A null eventMagTypeStr means the event carried no magnitude type. Subclasses can
            // test it to tell this case apart.
            eventMagTypeStr = null;
            evtMagValTypeStr = MSTR + eventMagValStr;
        }
    }

    /**
     * Returns a text string for this message type.
     * @return A text string for this message type.
     */
    public String getMsgTypeTagStr()
    {
        return getMsgTypeTagStr(messageType);
    }

    /**
     * Returns a string representation of the object values.
     * @return A string representation of the object values.
     */
    @Override
    public String toString()
    {
        // The type tag comes from the message type, so an out-of-range type still prints as
        // "Unknown".
        return "MessageType=\"" + getMsgTypeTagStr() +
               "\", Event=\"" + eventObj.getDisplayString() + "\"";
    }
}
