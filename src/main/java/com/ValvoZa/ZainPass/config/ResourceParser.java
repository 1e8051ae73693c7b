/*
 * Builds a map from each Resource's ID attribute to the text of its Value child. processXml
 * captures the ID at the Resource start tag and the text at the Value end tag. getResourceValue
 * then reads the map and returns null for an ID never stored. currentId and currentValue start as
 * empty strings and carry over from one element to the next.
 */
package com.ValvoZa.ZainPass.config;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResourceParser extends XmlParserBase {

  private final String resourcePath[] = {
    "Resources", "Resource"
  };

  private final String valuePath[] = {
    "Resources", "Resource", "Value"
  };
  Map resources;
  private final String resourceTag = "Resource";
  private final String resourcesTag = "Resources";
  private final String valueTag = "Value";
  private String currentId;
  private final String idTag = "ID";
  private final String profileTag = "Profile";
  private String unusedText;
  private String unusedText2;
  private String unusedText3;
  private String currentValue;

  public ResourceParser() {
    resources = new HashMap();
    unusedText = "";
    unusedText2 = "";
    unusedText3 = "";
    currentId = "";
    currentValue = "";
  }

  public final String getResourceValue(String id) {
    return (String)resources.get(id);
  }

  @Override
  protected final boolean processXml(XmlPullParser xmlpullparser) throws XmlPullParserException {
    switch(xmlpullparser.getEventType()) {
      case XmlPullParser.START_TAG:
        // A Resource without an ID attribute sets currentId to null.
        if(isCurrentPath(resourcePath))
          currentId = xmlpullparser.getAttributeValue(null, "ID");
        break;

      case XmlPullParser.END_TAG:
        if(isCurrentPath(valuePath))
          currentValue = getText();
        resources.put(currentId, currentValue);
        break;
    }

    return true;
  }
}
