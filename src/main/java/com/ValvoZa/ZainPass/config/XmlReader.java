package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Ui.notifications.ButtonAction;
import com.ValvoZa.ZainPass.Ui.notifications.ButtonType;
import com.ValvoZa.ZainPass.Ui.notifications.DialogBuilder;
import com.ValvoZa.ZainPass.Ui.notifications.DialogType;
import com.ValvoZa.ZainPass.Ui.notifications.IconType;
import com.ValvoZa.ZainPass.Ui.notifications.MessageText;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.Priority;
import com.ValvoZa.ZainPass.Ui.notifications.TitleText;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a notifications file (GlobalNotifications.xml, PartnerNotifications.xml,
 * Notifications.xml) and hands each notification to a NotificationFactory. Title, Message and
 * Button texts are string keys, resolved later from the notification resource files.
 * <pre>
 * &lt;Notifications&gt;
 *   &lt;Notification ID=".." Type="Dialog|StatusBarNotification|RichStatusBarNotification"
 *       Priority="Urgent|High|Normal|Low|UrgentWithDismissAll" Icon="Information|Warning|Error"
 *       Cancelable="true"&gt;
 *     &lt;Title&gt;key&lt;/Title&gt; &lt;Message&gt;key&lt;/Message&gt;
 *     &lt;Button Type="Accept|Reject|Neutral" Action="None|Connect|Disconnect|Update|Deactivate"&gt;key&lt;/Button&gt;
 *   &lt;/Notification&gt;
 * &lt;/Notifications&gt;
 * </pre>
 */
public final class XmlReader extends XmlParserBase
{
    private static final String[] notificationPath = {"Notifications", "Notification"};
    private static final String[] titlePath = {"Notifications", "Notification", "Title"};
    private static final String[] messagePath = {"Notifications", "Notification", "Message"};
    private static final String[] buttonPath = {"Notifications", "Notification", "Button"};

    private final NotificationFactory factory;
    private DialogBuilder current;
    private ButtonType buttonType;
    private ButtonAction buttonAction;

    public XmlReader(NotificationFactory factory)
    {
        this.factory = factory;
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        switch (xml.getEventType())
        {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(notificationPath))
                {
                    String type = xml.getAttributeValue(null, "Type");
                    current = new DialogBuilder(factory.createNotificationId(xml.getAttributeValue(null, "ID")),
                            type == null ? DialogType.Dialog : DialogType.valueOf(type));
                    String priority = xml.getAttributeValue(null, "Priority");
                    if (priority != null)
                        current.setPriority(Priority.valueOf(priority));
                    String icon = xml.getAttributeValue(null, "Icon");
                    if (icon != null)
                        current.setIconType(IconType.valueOf(icon));
                    current.setCancelable("true".equalsIgnoreCase(xml.getAttributeValue(null, "Cancelable")));
                }
                else if (isCurrentPath(buttonPath))
                {
                    buttonType = ButtonType.valueOf(xml.getAttributeValue(null, "Type"));
                    String action = xml.getAttributeValue(null, "Action");
                    buttonAction = action == null ? ButtonAction.None : ButtonAction.valueOf(action);
                }
                break;

            case XmlPullParser.END_TAG:
                if (isCurrentPath(titlePath))
                    current.setTitle(new TitleText(factory.createStringId(getText())));
                else if (isCurrentPath(messagePath))
                    current.addMessage(new MessageText(factory.createStringId(getText())));
                else if (isCurrentPath(buttonPath))
                    current.addButton(new NotificationButton(buttonType, factory.createStringId(getText()), buttonAction));
                else if (isCurrentPath(notificationPath))
                {
                    factory.addNotification(current);
                    current = null;
                }
                break;

            default:
                break;
        }
        return true;
    }
}
