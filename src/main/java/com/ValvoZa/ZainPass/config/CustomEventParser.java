/*
 * Turns a CustomEventActions XML document into event-action registrations passed to a
 * CustomEventListener. An Event start tag selects the current EventType, and an Action start tag
 * starts a fresh Bundle holding its attributes. Child action start tags add their own attributes
 * to that Bundle, and each child action end tag calls the listener with the current event, the
 * matching ActionType and the Bundle. State carries across elements: event stays set until the
 * next Event element, and actionExtras until the next Action.
 */
package com.ValvoZa.ZainPass.config;

import android.os.Bundle;

import com.ValvoZa.ZainPass.event.ActionType;
import com.ValvoZa.ZainPass.event.EventType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class CustomEventParser
  extends XmlParserBase
{
  private final String DescriptionAttributeName;
  private final String IdAttributeName;
  private final String NameAttributeName;
  private final String NetworknameAttributeName;
  private final String ScopeAttributeName;
  private final String SynchronousAttributeName;
  private final String actionTag = "Action";
  private final String actionsTag = "Actions";
  private final String connectActionPath[];
  private final String connectActionTag = "ConnectAction";
  private final String customEventActionsPath[];
  private final String customEventActionsTag = "CustomEventActions";
  private final String deactivateActionPath[];
  private final String deactivateActionTag = "DeactivateAction";
  private final String disconnectActionPath[];
  private final String disconnectActionTag = "DisconnectAction";
  private final String eventPath[];
  private final String eventTag = "Event";
  private final String eventsTag = "Events";
  /**
   * Receives one add call per recognised child action end tag.
   */
  private CustomEventListener listener;
  private EventType event;
  private final String notifyActionPath[];
  private final String notifyActionTag = "NotifyAction";
  private final String updateActionPath[];
  private final String updateActionTag = "UpdateAction";
  private Bundle actionExtras;
  private final String NameAttrKey = "name";
  
  public CustomEventParser(CustomEventListener listener)
  {
    this.eventPath = new String[] { customEventActionsTag, eventsTag, eventTag };
    this.connectActionPath = new String[] { customEventActionsTag, eventsTag, eventTag, actionsTag, actionTag, connectActionTag };
    this.customEventActionsPath = new String[] { customEventActionsTag, eventsTag, eventTag, actionsTag, actionTag };
    this.deactivateActionPath = new String[] { customEventActionsTag, eventsTag, eventTag, actionsTag, actionTag, deactivateActionTag };
    this.notifyActionPath = new String[] { customEventActionsTag, eventsTag, eventTag, actionsTag, actionTag, notifyActionTag };
    this.updateActionPath = new String[] { customEventActionsTag, eventsTag, eventTag, actionsTag, actionTag, updateActionTag };
    this.disconnectActionPath = new String[] { customEventActionsTag, eventsTag, eventTag, actionsTag, actionTag, disconnectActionTag };
    this.IdAttributeName = "id";
    this.DescriptionAttributeName = "description";
    this.SynchronousAttributeName = "synchronous";
    this.NetworknameAttributeName = "networkname";
    this.ScopeAttributeName = "scope";
    this.NameAttributeName = "name";
    this.listener = listener;
  }
  
  @Override
  final boolean processXml(XmlPullParser parser)
    throws XmlPullParserException
  {
    String tempValue;
    // Reset to true on every call; only the Action branch reads it.
    boolean synchronous = true;
    switch (parser.getEventType())
    {
    default: 
      break;
    case XmlPullParser.START_TAG:
      if (isCurrentPath(eventPath))
      {
        tempValue = parser.getAttributeValue(null, "name");
        
        // Enum lookup is exact and case-sensitive: a missing name attribute throws
        // NullPointerException and an unknown name throws IllegalArgumentException.
        this.event = EventType.valueOf(tempValue);
      }
      else if (isCurrentPath(customEventActionsPath))
      {
        // A new Bundle per Action keeps one Action's extras out of the next; child actions of the
        // same Action share this Bundle.
        actionExtras = new Bundle();
        tempValue = parser.getAttributeValue(null, "description");
        actionExtras.putString("Description", tempValue);
        tempValue = parser.getAttributeValue(null, "synchronous");
        // Synchronous only when the attribute equals true ignoring case: TRUE gives true, while
        // yes or a missing attribute gives false.
        if ((tempValue == null) || (tempValue.compareToIgnoreCase("true") != 0)) {
          synchronous = false;
        }
        actionExtras.putBoolean("IsSynchronous", synchronous);
        tempValue = parser.getAttributeValue(null, "name");
        actionExtras.putString("name", tempValue);
        tempValue = parser.getAttributeValue(null, "scope");
        // scope is stored only when present, so its absence can be detected from the Bundle.
        if (tempValue != null) {
          actionExtras.putString("scope", tempValue);
        }
      }
      else if (isCurrentPath(notifyActionPath))
      {
        tempValue = parser.getAttributeValue(null, "id");
        // Adds to the Bundle created by the enclosing Action start tag.
        actionExtras.putString("NotificationId", tempValue);
      }
      else if (isCurrentPath(connectActionPath))
      {
        tempValue = parser.getAttributeValue(null, "networkname");
        actionExtras.putString("ssid", tempValue);
      }
      break;
    // Actions are reported at their end tag, once all their attributes are in the Bundle.
    // DisconnectAction, DeactivateAction and UpdateAction carry only the Action's own attributes,
    // since their start tags add nothing.
    case XmlPullParser.END_TAG:
      if (isCurrentPath(notifyActionPath)) {
        listener.add(event, ActionType.NotifyAction, actionExtras);
      } else if (isCurrentPath(connectActionPath)) {
        listener.add(event, ActionType. ConnectAction, actionExtras);
      } else if (isCurrentPath(disconnectActionPath)) {
        listener.add(event, ActionType. DisconnectAction, actionExtras);
      } else if (isCurrentPath(deactivateActionPath)) {
        listener.add(event, ActionType. DeactivateAction, actionExtras);
      } else if (isCurrentPath(updateActionPath)) {
        listener.add(event, ActionType. UpdateAction, actionExtras);
      }
    }
    // Every event returns true.
    return true;
  }
}
