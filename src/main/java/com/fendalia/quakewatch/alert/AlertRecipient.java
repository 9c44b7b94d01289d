package com.fendalia.quakewatch.alert;

import com.fendalia.quakewatch.alertemail.AlertEmailRecipient;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWAlarmProperties;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.ModIterator;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gis.IstiRegionMgrIntf;
import com.fendalia.util.queue.NotifyEventQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom2.Element;
import org.slf4j.Logger;

/**
 * Class AlertRecipient is the base class for all recipient classes
 * receiving alerts.
 */
public abstract class AlertRecipient
                                   implements AlertRecipientInterface
{
    /** Default classname string for recipient objects. */
    public static String defaultClassName = AlertEmailRecipient.class.getName();
    /** String for "general options" group. */
    protected static final String GENERAL_GROUP_STR = "General";
    /** String for "Email Alarms" group. */
    protected static final String ALARMS_GROUP_STR = "Email Alarms";
    /** Logger for this class. */
    private static final Logger logger = LoggerFactory.getLogger(AlertRecipient.class);
    /**
     * Type of message for new event.
     */
    public static final int MSG_NEWEVT_TYPE = 0;
    /**
     * Type of message for event update.
     */
    public static final int MSG_UPDATE_TYPE = 1;
    /**
     * Type of message for event cancel.
     */
    public static final int MSG_CANCEL_TYPE = 2;
    /** Recipient name string. */
    public static final String RECIPIENT_NAMESTR = "Recipient";
    /** Name for recipient class name. */
    public static final String RECIPIENT_CLASSNAME =
                                                   "recipientClassName";
    /** Simple (unqualified) class name of this object, used as the
     * log-message prefix. */
    protected String classNameText = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1);

    /** Utility properties object. */
    public final CfgProperties cfgProps = QWUtils.createCfgProperties();
    /** Alarm events properties object. */
    protected final QWAlarmProperties alarmCfgProps;
    /** Configuration property for recipient name. */
    public final CfgPropItem recipientNameProp =
         cfgProps.add("recipientName","",null,"Recipient name").
                                             setGroupSelObj(GENERAL_GROUP_STR);
    /** Configuration property for recipient class name. */
    public final CfgPropItem alertRecipientClassNameProp;
    /** Configuration property for the global-alarm enabled flag, or null
     * if global-alarm filtering is not supported. */
    public final CfgPropItem globalAlarmEnabledFlagProp;
    /** Alarm-regions array, or null if not used.  Never null if
     * an alarm-regions string has been specified and has at least
     * one valid region entry in it. */
    private IstiRegion[] alarmRegionsArray = null;
    /** Synchronization object for alarm-region array. */
    private final Object alarmRegionsArrSyncObj = new Object();
    /** QWProgramInformationInterface object, or null otherwise. */
    protected final QWProgramInformationInterface progInfoObj;
    /** Reference to IstiRegionMgrIntf object. */
    private IstiRegionMgrIntf istiRegionMgrObj = null;

    /**
     * Flag that is set to true when this recipient has been
     * deleted.
     */
    protected boolean recipDeletedFlag = false;

    /**
     * Exception class thrown when a problem occurs during the setup
     * of an alert recipient object.
     */
    public static class RecipientSetupException extends Exception
    {
    /**
     * The constructor logs every instance at error level as soon as it is created, whether or not
     * it is caught later.
     */
    private static final long serialVersionUID = 1L;

        /**
         * Creates an exception with the specified message.
         * @param msgStr the exception message.
         */
        public RecipientSetupException(String msgStr)
        {
            super(msgStr);
            // Logging happens at construction, so the message is logged even when a caller catches
            // and discards the exception.
            logger.error(this.getClass().getName()+" - "+msgStr);
        }
    }

    /**
     * Clears the alarm-recipient list associated with the given
     * event object.
     * @param evtObj the event object.
     */
    public static void clearEventRecAlarmRecipList(QWEvent evtObj)
    {
      // The event's utility-object slot holds this list. Clearing it drops all recorded recipients
      // for the event at once.
      evtObj.setUtilityObject(null);
    }

    /**
     * Loads the settings for an alert recipient component from a given
     * XML string.
     * @param progInfoObj QWProgramInformationInterface object, or null.
     * @param parentElementObj the parent element for the recipient element.
     * @param recipXmlStr The XML string.
     * @return An AlertRecipient object for the loaded recipient, or null
     * if an error occurs.
     * @throws RecipientSetupException if an error occurs creating / loading
     * the alert recipient object.
     */
    private static AlertRecipient createAlertRecipient(
                                  QWProgramInformationInterface progInfoObj,
                         Element parentElementObj, String recipXmlStr) throws RecipientSetupException
    {
        String recipientClassNameStr = null;
        // load properties from xml recipient entry
        try
        {
            final Properties tempProps = new Properties();
            // The element text is read as key=value properties, not as nested XML. Only the
            // recipient class name is taken from it here.
            tempProps.load(new ByteArrayInputStream(recipXmlStr.getBytes()));
            recipientClassNameStr = UtilFns.removeQuoteChars(tempProps.getProperty(RECIPIENT_CLASSNAME),true);
            // if recipientClassNameStr not found, then use default
            if (recipientClassNameStr == null)
            {
                // defaultClassName is public and not final. If it is set to null, entries without
                // a class name are skipped with a warning.
                if (defaultClassName != null)
                {
                    recipientClassNameStr = defaultClassName;
                }
            }
            if (recipientClassNameStr == null)
            {
                logger.warn("AlertRecipient.createAlertRecipient: could not determine class name: "+ parentElementObj);
                return null;
            }
            // The class needs a public constructor taking exactly (QWProgramInformationInterface,
            // Element), because getConstructor finds only public constructors.
            Class recipClassObj = Class.forName(recipientClassNameStr);
            Class[] argsTypeArr = new Class[] {QWProgramInformationInterface.class, Element.class};
            Object[] argsArr = new Object[] {progInfoObj, parentElementObj};
            Object recipObj = newInstance(recipClassObj,argsTypeArr,argsArr);
            // A class that loads but does not extend AlertRecipient is logged and yields null.
            if (recipObj instanceof AlertRecipient)
                {
                    return (AlertRecipient)recipObj;
                }
                else
                {
                    logger.warn("AlertRecipient.createAlertRecipient: wrong class type: "+recipientClassNameStr);
                }
            }
        catch(java.lang.ClassNotFoundException ex)
        {
            logger.warn("AlertRecipient.createAlertRecipient: exception ("+recipientClassNameStr+")\n"+UtilFns.getStackTraceString(ex));
        }
        catch(Exception ex)
        {
            // All failures end here. That includes a RecipientSetupException from the recipient's
            // constructor, which reflection delivers wrapped in InvocationTargetException. The
            // result is null rather than a thrown exception.
            logger.warn("AlertRecipient.createAlertRecipient: exception ("+recipientClassNameStr+")\n"+UtilFns.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Returns the alarm-recipient list associated with the given
     * event object.
     * @param evtObj the event object.
     * @return A List containing AlertRecipient objects, or null if
     * no objects are assigned.
     */
    public static List getEventRecAlarmRecipList(QWEvent evtObj)
    {
      // Anything other than a List in the event's utility slot is treated as no recipients.
      final Object uObj = evtObj.getUtilityObject();
      return (uObj instanceof List) ? (List)uObj : null;
    }

    /**
     * Constructs a list of recipients from the specified configuration
     * root element and puts them into the given list.
     * Note that {@link QWProgramInformationInterface} must not be null.
     *
     * @param progInfoObj QWProgramInformationInterface object, not null
     *
     * @param configRootElement the root element object to be used.
     * @param alertRecipientsListObj the list to receive the recipients.
     * @return null if no error occurred, otherwise an error
     * message String.
     */
    public static String loadRecipients(QWProgramInformationInterface progInfoObj, Element configRootElement, List alertRecipientsListObj)
    {
      return loadRecipients(progInfoObj, configRootElement, alertRecipientsListObj, null);
    }


    /**
     * Constructs a list of recipients from the specified configuration
     * root element and puts them into the given list.
     * Note that {@link QWProgramInformationInterface} must not be null.
     *
     * @param progInfoObj QWProgramInformationInterface object, not null
     *
     * @param configRootElement the root element object to be used.
     * @param alertRecipientsListObj the list to receive the recipients.
     * @param istiRegionMgrObj IstiRegionMgrIntf object, or null
     * @return null if no error occurred, otherwise an error
     * message String.
     */
    public static String loadRecipients(QWProgramInformationInterface progInfoObj, Element configRootElement, List alertRecipientsListObj, IstiRegionMgrIntf istiRegionMgrObj)
    {
        String retStr = null;
        // A null target list is not an error: nothing is loaded and null is returned.
        if (alertRecipientsListObj == null)
        {
            return retStr;
        }
        try
        {
            // Recipients are collected apart from the target list, and the target is replaced only
            // at the end. An exception before that point leaves the caller's list unchanged.
            final Vector recipsVec = new Vector();
            // A null root element still reaches the clear below, so the target list ends up empty.
            if (configRootElement != null)
            {
                final List recipElementsList = configRootElement.getChildren(RECIPIENT_NAMESTR);
                final ModIterator iterObj = new ModIterator(recipElementsList,false);
                while(iterObj.hasNext())
                {    //for each recipient entry element; create recipient object
                    try
                    {
                        Element parentElementObj = (Element)iterObj.next();
                            // get XML data from the parent element
                        String recipientXmlStr = parentElementObj.getText();
                        // Blank recipient elements are skipped silently and add nothing to the
                        // error text.
                        if (!UtilFns.isBlank(recipientXmlStr))
                        {
                            final AlertRecipient recipObj = createAlertRecipient(progInfoObj, parentElementObj, recipientXmlStr);
                            if (recipObj != null)
                            {   //add to list
                                // The manager must be set before the update call, because the
                                // update does nothing without it. The call registers regions that
                                // were already parsed while the recipient was built.
                                if (istiRegionMgrObj != null)
                                {
                                    recipObj.setIstiRegionMgrObj(istiRegionMgrObj);
                                    recipObj.updateIstiRegionMgrEntry();
                                }
                                recipsVec.add(recipObj);
                            }
                            else
                            {
                                // Errors build up one per line while good entries are still
                                // loaded. Two failing entries give "Error creating alert
                                // recipient\nError creating alert recipient".
                                if(retStr == null)
                                {
                                    retStr = "";
                                }
                                else
                                {
                                    retStr += "\n";
                                }
                                retStr += "Error creating alert recipient";
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        if(retStr == null)
                        {
                            retStr = "";
                        }
                        else
                        {
                            retStr += "\n";
                        }
                        retStr += "Error processing program configuration: "+ex;
                    }
                }
            }
            alertRecipientsListObj.clear();
            alertRecipientsListObj.addAll(recipsVec);
        }
        catch(Exception ex)
        {
            retStr = "Error processing program configuration: "+ex;
            logger.warn(retStr);
            logger.warn(UtilFns.getStackTraceString(ex));
        }
        return retStr;
    }

    /**
     * Calls constructor of a newly created class.
     * @param  classObj Class object for which to create new instance
     * @param  types  array of parameter types for constructor.
     * @param  args   array of parameters for constructor.
     *
     * @return  new instance of the class
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public static Object newInstance(Class classObj,Class[] types, Object[] args)
    throws NoSuchMethodException, SecurityException,
        InstantiationException, IllegalAccessException,
        IllegalArgumentException, InvocationTargetException
    {
        // Only an exact match on the parameter types is found; a constructor with assignable but
        // different types is not.
        Constructor c = classObj.getConstructor(types);
        return c.newInstance(args);
    }

    /**
     * Removes and returns the first item from the alarm-recipient
     * list associated with the given event object.  If the list is
     * empty then null is returned.
     * @param evtObj the event object.
     * @return An AlertRecipient object, or null if the list is empty.
     */
    public static AlertRecipient popFirstEventRecAlarmRecip(QWEvent evtObj)
    {
      final List listObj;
      if((listObj=getEventRecAlarmRecipList(evtObj)) == null)
      {
        return null;
      }
      Object obj;
      // The list itself is the lock, so concurrent pops never hand out the same recipient twice.
      synchronized(listObj)     //sync while getting item
      {
        if(listObj.size() > 0)  //if items on list then
        {
          //get first object; if not AlertRecipient then return null
          obj = listObj.remove(0);
          // A non-recipient entry is discarded and null is returned. Callers that loop until null
          // treat this as the end of the list.
          if(obj instanceof AlertRecipient)
          {
            // Once the last item is taken, the slot is cleared, so later lookups return null
            // instead of an empty list.
            if(listObj.size() <= 0)
            {
              evtObj.setUtilityObject(null);
            }
            return (AlertRecipient)obj;
          }
        }
        else
        {
          evtObj.setUtilityObject(null);
        }
        return null;
      }
    }

    /**
     * Saves the specified alert recipients to a XML element.
     * Note that {@link QWProgramInformationInterface} must not be null.
     *
     * @param progInfoObj QWProgramInformationInterface object, not null
     * @param configRootElement the configuration root XML element.
     * @param alertRecipientsListObj the list of alert recipients.
     */
    public static void saveRecipients(QWProgramInformationInterface progInfoObj, Element configRootElement, List alertRecipientsListObj)
    {
        if (alertRecipientsListObj == null)
        {
            return;
        }
        // Recipients are written in list order, so the order of Recipient elements matches the
        // list. configRootElement must be non-null whenever the list has entries.
        final ModIterator iterObj = new ModIterator(alertRecipientsListObj);
        while (iterObj.hasNext())
        {   // save each recipient to xml
        	AlertRecipient alertRecipientObj = (AlertRecipient)iterObj.next();
            configRootElement.addContent(alertRecipientObj.toElement());
        }
    }


    /**
     * Creates a new empty alert recipient object.
     * @param progInfoObj QWProgramInformationInterface object.
     */
    public AlertRecipient(QWProgramInformationInterface progInfoObj)
    {
        // alarmCfgProps must exist before the region listener is registered below, because the
        // listener reads its regions property.
        alarmCfgProps = new QWAlarmProperties(cfgProps, ALARMS_GROUP_STR);
        // The default class name is only a fallback. toElement overwrites it with the runtime
        // class before saving.
        alertRecipientClassNameProp = cfgProps.add(RECIPIENT_CLASSNAME, AlertEmailRecipient.class.getName(), null, "Alert recipient class name");
        this.progInfoObj = progInfoObj;
        // progInfoObj must be non-null here, because setting up the global-alarm flag calls it.
        globalAlarmEnabledFlagProp = setupGlobalAlarmEnabledFlagProp(
                                                              progInfoObj);
            //add data-changed listener for alarm-regions property:
        alarmCfgProps.regionsAlarmProp.addDataChangedListener(
                                         new DataChangedListener()
        {      //call method for alarm-regions property data change;
               //update alarm-regions array based on new data:
          @Override
          public void dataChanged(Object sourceObj)
          {
            // The region array is rebuilt from the property string on every change. An input with
            // no valid regions is stored as null, so null means "no regions" everywhere else.
            final IstiRegion[] inpArray =
                     IstiRegion.parseRegions(
                           alarmCfgProps.regionsAlarmProp.stringValue());
            final IstiRegion[] newRegionsArray =
                                 (inpArray.length > 0) ? inpArray : null;
            // Only the reference is swapped under the lock. Readers copy the reference and then
            // use their copy outside the lock.
            synchronized(alarmRegionsArrSyncObj)
            {
              alarmRegionsArray = newRegionsArray;
            }
            updateIstiRegionMgrEntry();
          }
        });
    }

    /**
     * Creates a new alert recipient object.
     * @param progInfoObj QWProgramInformationInterface object.
     * @param recipientElemObj the recipient XML element.
     * @throws RecipientSetupException if an error occurs creating
     * the recipient object.
     */
    public AlertRecipient(QWProgramInformationInterface progInfoObj, Element recipientElemObj) throws RecipientSetupException
    {
        this(progInfoObj);
    }

    /**
     * Constructor for use when making a copy of another recipient.
     * @param recipToCopyObj the recipient object to copy.
     * @throws RecipientSetupException if an error occurs while setting
     * up the recipient.
     */
    public AlertRecipient(AlertRecipient recipToCopyObj) throws RecipientSetupException
    {
        // Copying goes through the stored settings: toElement, then loadFromElement. Only values
        // held in cfgProps carry over. The deleted flag and the region manager do not.
        this(recipToCopyObj.progInfoObj);

        // try to get xml representation of from the source recipient
        Element recipientElementObj = recipToCopyObj.toElement();
        if (recipientElementObj == null)
        {
            throw new RecipientSetupException("Unable to load fields from source recipient");
        }

        // load properties from xml recipient entry
        loadFromElement(recipientElementObj);
    }

    /**
     * Adds this recipient object to the recipient list for the
     * given event.
     * @param evtObj the event object.
     */
    public void addToEventRecAlarmRecipList(QWEvent evtObj)
    {
      // The list is created on first use and kept in the event's utility slot. Duplicates are not
      // prevented here; callers check contains first.
      List listObj;
      if((listObj=getEventRecAlarmRecipList(evtObj)) == null)
      {
        evtObj.setUtilityObject(listObj=new Vector());
      }
      listObj.add(this);
    }

    /**
     * Checks that any specified audible-visible alarm conditions are met by
     * the given event object.
     * @param eventObj the event object.
     * @return true if the audible-visible alarm tests passed (or condition
     * checking is not enabled); false if not.
     */
    public boolean checkAlarmEventRec(QWEvent eventObj)
    {
      final IstiRegion[] regionsArray;
      // Taking a snapshot keeps one region set for the whole check, even if the property changes
      // meanwhile. Null is passed when no regions are defined.
      synchronized(alarmRegionsArrSyncObj)
      {
        regionsArray = alarmRegionsArray;   //copy array ref
      }
      final StringBuffer sBuff = new StringBuffer();
      // Any nonzero result from the alarm check counts as a pass. sBuff gathers the check's detail
      // text, which is used only for the trace log.
      final boolean retFlag = (alarmCfgProps.checkAlarmEvent(
                                          eventObj,regionsArray,sBuff) != 0);
      logger.trace("checkAlarmEventRec ({}): {}",sBuff,QWUtils.getID(eventObj));
      return retFlag;
    }

    /**
     * Performs the tasks of doSendAlertMessage(); defined by subclasses.
     *
     * @param eventObj event to be sent
     * @param mesgType the message type code to use
     */
    protected abstract void sendAlertMessage( QWEvent eventObj, int mesgType );

    /**
     * Performs earthquake alert sending via subclass-defined methods and
     * also any required higher-level functionality.
     *
     * @param eventObj event to be sent
     * @param mesgType the message type code to use
     */
    protected void doSendAlertMessage( QWEvent eventObj, int mesgType )
    {
    // Subclass send method:
        sendAlertMessage( eventObj, mesgType );
    // update alert recipients list, if applicable:
        if ( progInfoObj != null )
          {
            final List alertsList =
                    progInfoObj.getAlertRecipientsList();
            // After every send, the program's recipient list is refreshed, but only if it is an
            // AlertRecipientsList. No refresh happens when progInfoObj is null.
            if ( alertsList instanceof AlertRecipientsList )
              {
                ((AlertRecipientsList)alertsList).updateAlertRecipients();
              }
          }
    }

    /**
     * Returns the alarm properties composite object.
     * @return A QWAlarmProperties object.
     */
    public final QWAlarmProperties getAlarmCfgProps()
    {
      return alarmCfgProps;
    }

    /**
     * Returns a string array containing string representations of
     * the regions/station rules, or null if none are currently defined.
     * @return A string array containing string representations of
     * the regions/station rules, or null if none are currently defined.
     */
    public String[] getAlarmRegionStrings()
    {
      final IstiRegion[] regionsArray;
      synchronized(alarmRegionsArrSyncObj)
      {
        regionsArray = alarmRegionsArray;   //copy array ref
      }
      final int len;
      if(regionsArray != null && (len=regionsArray.length) > 0)
      {    //alarm regions array not null and has at least one entry
           //create string array to be updated
        final String[] regionStrings = new String[len];
        // Null region entries become empty strings, so the result length always equals the number
        // of regions.
        for(int i=0; i<len; ++i)
        {    //for each object on region rules list; put string rep in array
          regionStrings[i] =
              (regionsArray[i] != null) ? regionsArray[i].toString() : "";
        }
        return regionStrings;
      }
      return null;
    }

    /**
     * Returns the notify event queue for the thread used to process
     * alert messages for this object.
     * @return A NotifyEventQueue object.
     */
    @Override
    public abstract NotifyEventQueue getAlertMessageQueue();

    /**
     * Returns the text to use for the log-message prefix.
     * @return A String containing the prefix text.
     */
    protected String getLogPrefixText()
    {
      // The prefix reads like "AlertEmailRecipient (Ops) - ". An unset name leaves the parentheses
      // empty.
      return classNameText+" ("+getRecipientName()+") - ";
    }

    /**
     * Returns the number of audible-visible alarm regions used
     * for this recipient.
     * @return The number of audible-visible alarm regions used
     * for this recipient, or 0 if no region rules are defined.
     */
    public int getNumRegions()
    {
      final IstiRegion[] regionsArray;
      synchronized(alarmRegionsArrSyncObj)
      {
        regionsArray = alarmRegionsArray;   //copy array ref
      }
      return (regionsArray != null) ? regionsArray.length : 0;
    }

    /**
     * Returns the recipient-deleted flag value.
     * @return true if this recipient has been deleted; false if not.
     */
    public boolean getRecipDeletedFlag()
    {
      return recipDeletedFlag;
    }

    /**
     * Gets the recipient name for this recipient.
     * @return A String containing the recipient name.
     */
    public String getRecipientName()
    {
        return recipientNameProp.stringValue();
    }

    /**
     * Checks if global-alarm filtering is enabled for this recipient.
     * @return true if global-alarm filtering is enabled; false if not.
     */
    @Override
    public boolean isGlobalAlarmEnabled()
    {
        // If global-alarm filtering is unsupported, the property is null and this always returns
        // false.
        return (globalAlarmEnabledFlagProp != null &&
                                    globalAlarmEnabledFlagProp.booleanValue());
    }

    /**
     * Checks if this recipient is allowed to get alerts sent.
     * @return true if this recipient is allowed to get alerts sent;
     * false if not.
     */
    public abstract boolean isSendEnabled();

    /**
     * Loads the settings for this recipient from the given XML element.
     *
     * @param recipientElementObj xml element containing the recipient
     * @throws RecipientSetupException if an error is encountered
     */
    public void loadFromElement(Element recipientElementObj) throws RecipientSetupException
    {
        String errStr;
        try
        {
            final String settingsStr = recipientElementObj.getText();
            // A true result means the settings loaded. A false result takes its message from
            // cfgProps. Either way, the method returns normally or throws.
            if (cfgProps.load(settingsStr)) // populate properties object
            {
                return;
            }
            errStr = cfgProps.getErrorMessage();
        }
        catch (Exception ex)
        {
            errStr = "Error loading settings:  "+ex;
        }
        throw new RecipientSetupException(errStr);
    }

    /**
     * Sends an alert message for the given event with a "cancel"
     * header.
     * @param evtObj the event object.
     */
    public void sendCancelAlertMessage(QWEvent evtObj)
    {
      doSendAlertMessage(evtObj,MSG_CANCEL_TYPE);
    }

    /**
     * Sends an alert message with a "new event" header.
     * @param evtObj event object.
     */
    public void sendNewAlertMessage(QWEvent evtObj)
    {
      doSendAlertMessage(evtObj,MSG_NEWEVT_TYPE);
    }

    /**
     * Sends an alert notice for the given event with a "update"
     * header.
     * @param evtObj event object.
     */
    public void sendUpdateAlertMessage(QWEvent evtObj)
    {
      doSendAlertMessage(evtObj,MSG_UPDATE_TYPE);
    }

    /**
     * Sets the global-alarm filtering enabled flag.
     * @param enabledFlag true if global-alarm filtering is to be
     * enabled; false if not.
     */
    public void setGlobalAlarmEnabled(boolean enabledFlag)
    {
      // When global-alarm filtering is unsupported, setting it does nothing.
      if(globalAlarmEnabledFlagProp != null)  //if property available then
      {    //set value and notify property that data has changed:
        globalAlarmEnabledFlagProp.setValue(enabledFlag);
      }
    }

  /**
   * Sets the `IstiRegionMgrIntf` object for this recipient.
   * @param istiRegionMgrObjIn the IstiRegionMgrIntf object,
   * or null.
   */
  public void setIstiRegionMgrObj(IstiRegionMgrIntf istiRegionMgrObjIn)
  {
    this.istiRegionMgrObj = istiRegionMgrObjIn;
  }

    /**
     * Sets the flag to indicate that this recipient has been
     * deleted.
     */
    public void setRecipDeletedFlag()
    {
      recipDeletedFlag = true;
    }

    /**
     * Sets the recipient name for this recipient.
     * @param nameStr the recipient name String to use.
     */
    public void setRecipientName(String nameStr)
    {
        // Null is stored as an empty name, so getRecipientName never returns null because of this
        // setter.
        recipientNameProp.setValue((nameStr != null) ? nameStr : "");
    }

    /**
     * Enables/disables the sending of alerts for this recipient.
     * @param enabledFlag true to enable alerts; false to disable.
     */
    public abstract void setSendEnabled(boolean enabledFlag);

    /**
     * Sets up to support global-alarm filtering, if enabled in the
     * program configuration.
     * @param progInfoObj the QWProgramInformationInterface object.
     * @return The new CfgPropItem object for global-alarm filtering,
     * or null if not used.
     */
    private CfgPropItem setupGlobalAlarmEnabledFlagProp(QWProgramInformationInterface progInfoObj)
    {
         //functionality code 1 is global-alarm filtering support
      if(!progInfoObj.isFunctionalitySupported(1))
      {    //global-alarm filtering functionality is not supported
        // Returning null here leaves the recipient without a global-alarm property in its saved
        // settings.
        return null;
      }
        //create/return configuration property:
      return cfgProps.add("globalAlarmEnabledFlag",Boolean.FALSE,
                      null,"Email this recipient when audible-visible alarm triggered").
                                          setGroupSelObj(GENERAL_GROUP_STR);
    }

    /**
     * Terminates the message-queue thread used by this recipient.
     */
    public abstract void terminateMsgQueueThread();

    /**
     * Returns a representation of this recipient object as an
     * XML element.
     * @return An JDOM Element object, or null if an error occurs.
     */
    public Element toElement()
    {
        // The runtime class name is stored so that createAlertRecipient rebuilds the same subclass
        // when loading.
        alertRecipientClassNameProp.setValueString(getClass().getName());
        final ByteArrayOutputStream stmObj = new ByteArrayOutputStream();
        try
        {
            cfgProps.store(stmObj,null,false,false,false);
        }
        catch (IOException ioException)
        {
            return null;
        }
        final Element settingsElementObj = new Element(RECIPIENT_NAMESTR);
        // The leading newline puts the properties text on its own lines inside the element.
        // Reading the text back parses it with the same properties format.
        settingsElementObj.setText(UtilFns.newline + stmObj.toString());
        return settingsElementObj;
    }

    /**
     * Returns the recipient name and classname as a string.
     * @return A recipient name/classname string.
     */
    @Override
    public abstract String toString();

  /**
   * Updates the `IstiRegionMgrIntf` registration for this recipient
   * with the current alarm-regions array (if a `IstiRegionMgrIntf`
   * object has been set).
   */
  private void updateIstiRegionMgrEntry()
  {
    if(istiRegionMgrObj != null)
    {    //IstiRegionMgrIntf object has been set
      final IstiRegion[] regionsArray;
      synchronized(alarmRegionsArrSyncObj)
      {
        regionsArray = alarmRegionsArray;   //copy array ref
      }
      // A null array is passed when no regions are defined.
      istiRegionMgrObj.updateAuxRegionsEntry(this,regionsArray);
    }
  }
}
