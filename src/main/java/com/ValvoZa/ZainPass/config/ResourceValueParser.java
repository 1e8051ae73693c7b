/*
 * Streams Resources XML and hands each Value's text to a ResourceTarget, tagged with its
 * Resource's ID and LabelType. The Resource start tag sets the ID and type, and the Value end tag
 * delivers them together and then clears both. As a result, a second Value inside the same
 * Resource is delivered with a null ID and type.
 */
package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Ui.notifications.LabelType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResourceValueParser extends XmlParserBase {

  private final String resourcesTag = "Resources";
  private final String resourceTag = "Resource";
  private final String idTag = "ID";
  private final String typeTag = "Type";
  private final String valueTag = "Value";
  private final String resourcePath[] = {
    "Resources", "Resource"
  };
  private final String valuePath[] = {
    "Resources", "Resource", "Value"
  };
  private ResourceTarget resourceTarget;
  private String currentId;
  LabelType resourceType;

  public ResourceValueParser(ResourceTarget resourcetarget) {
    resourceType = null;
    resourceTarget = resourcetarget;
  }

  @Override
  final boolean processXml(XmlPullParser xmlpullparser)
          throws XmlPullParserException {
    switch(xmlpullparser.getEventType()) {
      case XmlPullParser.START_TAG:
        if(isCurrentPath(resourcePath)) {
          currentId = xmlpullparser.getAttributeValue(null, "ID");
          String type = xmlpullparser.getAttributeValue(null, "Type");
          // A missing Type attribute defaults to LabelType.Text.
          if (type == null) {
            type = LabelType.Text.name();
          }
          // The Type text must match an enum constant name exactly; an unknown name makes valueOf
          // throw IllegalArgumentException, which escapes processXml.
          resourceType = LabelType.valueOf(type);
        }
        break;
      case XmlPullParser.END_TAG:
        if(isCurrentPath(valuePath)) {
          String text = getText();
          resourceTarget.addResource(currentId, resourceType, text);
          currentId = null;
          resourceType = null;
        }

        break;
    }

    return true;
  }
}
