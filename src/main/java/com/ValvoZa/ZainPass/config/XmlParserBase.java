package com.ValvoZa.ZainPass.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base of the profile's XML readers: pulls a document event by event, keeps the path of open
 * elements and the text of the element being read, and hands every event to processXml.
 */
public abstract class XmlParserBase
{
  private final ArrayList<String> path = new ArrayList<String>();
  private final StringBuilder text = new StringBuilder();

  /**
   * Called for each event with the parser positioned on it; returning false stops the reading.
   */
  abstract boolean processXml(XmlPullParser parser) throws XmlPullParserException, IOException;

  public void readXML(InputStream stream) throws XmlPullParserException, IOException
  {
    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    parser.setInput(stream, null);
    path.clear();
    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
    {
      if (event == XmlPullParser.START_TAG)
      {
        path.add(parser.getName());
        text.setLength(0);
      }
      else if (event == XmlPullParser.TEXT)
      {
        text.append(parser.getText());
      }
      if (!processXml(parser))
        break;
      if (event == XmlPullParser.END_TAG)
      {
        path.remove(path.size() - 1);
        text.setLength(0);
      }
    }
  }

  /**
   * True when the open elements are exactly the given names, from the root down; a null entry
   * matches any element at that depth.
   */
  protected final boolean isCurrentPath(String[] names)
  {
    if (names == null || names.length != path.size())
      return false;
    for (int i = 0; i < names.length; i++)
    {
      if (names[i] != null && !names[i].equals(path.get(i)))
        return false;
    }
    return true;
  }

  /**
   * The trimmed text of the element being read; complete once its END_TAG is reached.
   */
  protected final String getText()
  {
    return text.toString().trim();
  }

  /**
   * The element text as a flag: "true", "yes" or "1", in any case.
   */
  protected final boolean getBoolean()
  {
    String value = getText();
    return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
  }

  /**
   * True when the element just opened asks for the built-in label (attribute UseDefault="true").
   */
  protected final boolean useDefaultResourceValue(XmlPullParser parser)
  {
    return "true".equalsIgnoreCase(parser.getAttributeValue(null, "UseDefault"));
  }

  public boolean isValid()
  {
    return true;
  }
}
