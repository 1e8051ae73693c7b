/*
 * Pulls fields out of a WISPAccessGatewayParam XML block with a hand-written scanner over one
 * string. parse finds the opening element and then eats the buffer from the front. Each helper
 * either matches a prefix and cuts it off, or reads up to a delimiter and leaves that delimiter in
 * place. Each child element it finds is passed by name and text to setGISTagValue, which copies
 * the names it knows into the GisInfo returned by GetGISInfo. The buffer, currentTag and that
 * GisInfo persist between calls, so a second parse on the same parser adds to the same result.
 */
package com.ValvoZa.ZainPass.Auth;

import com.ValvoZa.ZainPass.Util.DebugLog;

public class GisMessageParser {
    /**
     * The unread remainder of the message. parse points it at the opening element, and the helpers
     * shorten it from the front.
     */
    protected String buffer;
    private GisInfo gisInfo;
    /**
     * Name of the first child under the wrapper element, set during parse and kept afterwards; it
     * is empty until then.
     */
    protected String currentTag;

    public GisMessageParser()
    {
        this.buffer = null;
        this.gisInfo = new GisInfo();
        this.currentTag = "";
    }

    /**
     * Returns the run of characters before the first whitespace or '>' and removes it from the
     * buffer, leaving the delimiter in place. On "Reply>x" it returns "Reply" and leaves ">x". If
     * the buffer already starts with a delimiter, it returns "" and consumes nothing.
     */
    private String readTagName() {
        int i;
        String result = "";
        int remaining = this.buffer.length();
        for (i = 0; remaining - i > 0 &&
                !Character.isWhitespace(this.buffer.charAt(i)) &&
                this.buffer.charAt(i) != '>';
             i++) {
            remaining = this.buffer.length();
        }
        if (i == 0) result = "";
        else {
            result = this.buffer.substring(0,i);
            this.buffer = this.buffer.substring(i);
        }
        return result;
    }
    /**
     * Returns and removes everything before the first ch, leaving ch at the front. If ch is
     * absent, the whole buffer is returned and the buffer becomes empty. If the buffer already
     * starts with ch, it returns "" without consuming anything.
     */
    private String readUntilChar(char ch)
    {
        int i;
        int remaining = this.buffer.length();
        String result = "";
        for (i = 0; remaining - i > 0 && this.buffer.charAt(i) != ch; i++) {
            remaining = this.buffer.length();
        }
        if (i == 0) result = "";
        else {
            result = this.buffer.substring(0,i);
            this.buffer = this.buffer.substring(i);
        }
        return result;
    }

    /**
     * The replacements run in order. "&amp;" turns into "&#38" first and then into "&" in the last
     * step, so "&amp;lt;" ends as "<", not "&lt;". Numeric forms are matched without their ';', so
     * "&#60;" leaves a stray ';'.
     */
    private static String unescapeXml(String string) {
        return string
                .replace("&lt;"  , "<")
                .replace("&#60"  , "<")
                .replace("&#x3C" , "<")
                .replace("&#x3c" , "<")
                .replace("&gt;"  , ">")
                .replace("&#62"  , ">")
                .replace("&#x3E" , ">")
                .replace("&#x3e" , ">")
                .replace("&apos;", "'")
                .replace("&#39"  , "'")
                .replace("&#x27" , "'")
                .replace("&quot;", "\"")
                .replace("&#34"  , "\"")
                .replace("&#x22" , "\"")
                .replace("&amp;" , "&#38")
                .replace("&#x26" , "&")
                .replace("&#38"  , "&");
    }
    /**
     * Returns the same instance that parse fills, so its contents change with every parse call.
     */
    public GisInfo GetGISInfo() { return this.gisInfo;}

    /**
     * Consumes value and returns true when the buffer starts with it. When the buffer is shorter
     * than value but is itself a prefix of value, the buffer is emptied and the result is also
     * true. For example, buffer "</Rep" against "</ReplyMessage" gives true and an empty buffer.
     * An empty buffer always gives false.
     */
    protected Boolean compareBuffer(String value)
    {
        Boolean result;

        if (this.buffer.length() <= 0) result = false;
        else if (value.length() <= this.buffer.length())
        {
            if (this.buffer.startsWith(value)) {
                this.buffer = this.buffer.substring(value.length());
                result = true;
            } else result = false;
        }
        else if (value.startsWith(this.buffer)) {
            this.buffer = "";
            result = true;
        }
        else result = false;

        return result;
    }

    /**
     * Returns true only when the closing WISPAccessGatewayParam tag is matched after the child
     * elements. A null message, a message without the start tag, markup that breaks one of the
     * expected steps, or any exception gives false. Fields stored before the failure stay in
     * GisInfo.
     */
    public boolean parse(String message)
    {
        boolean result = false;

        Boolean endTagFound = false;

        try {
            DebugLog.info("OM.GISMessageParser", "Start GISMessageParser.Parse");
            if ((message != null) && (message != "")) {
                int tagIndex;

                // Look for the start message.
                tagIndex = message.indexOf("<WISPAccessGatewayParam");
                // Anything in front of the start tag is discarded.
                if (tagIndex >= 0)
                {
                    // move buffer to element start
                    this.buffer = message.substring(tagIndex);

                    // Loop and get the tags.
                    while ((endTagFound == false) && (this.buffer.length() > 0))
                    {
                        // Once a block has been read without reaching its closing tag, the loop
                        // drops one character per pass until another wrapper start tag appears, so
                        // a later block in the same message is tried.
                        if (this.compareBuffer("<WISPAccessGatewayParam") )
                        {
                            // skip end of tag
                            skipWhitespace();
                            // Passes over any attributes of the wrapper element together with its
                            // closing '>'.
                            skipPastChar('>');
                            skipInnerspace();

                            // compare begin tag
                            if (this.compareBuffer("<") == false)
                            {
                                return result;
                            }

                            // This first child is a container: the inner loop below runs until
                            // this element's own closing tag, so the fields are read from inside
                            // it.
                            String xmlTagName = this.readTagName();
                            if ( xmlTagName.length() <= 0)
                            {
                                return result;
                            }
                            this.currentTag = xmlTagName; // remember the element name
                            this.skipWhitespace();

                            // compare end of begin tag
                            if (compareBuffer(">") == false) {
                                return result;
                            }

                            skipInnerspace();
                            // Holds "</" plus the container name without '>', for example
                            // "</Redirect" for <Redirect>, so that the '>' is matched separately
                            // after the loop.
                            String valueTagName = "</";
                            valueTagName += xmlTagName;

                            // compare end tag
                            while (this.buffer.length() > 0 && this.compareBuffer(valueTagName) == false)
                            {
                                // begin tag name
                                if (compareBuffer("<"))
                                {
                                    String sName = this.readTagName();
                                    if (sName.length() > 0 )
                                    {
                                        this.skipWhitespace();
                                        // A self-closing element such as <NextURL/> is stored with
                                        // an empty value.
                                        if (compareBuffer("/>"))
                                            setGISTagValue(unescapeXml(sName),"");
                                        else if (compareBuffer(">") == true)
                                        {
                                            String sValue = "";
                                            String inString = "";

                                            // Runs only while nothing has been collected, so the
                                            // value is the first non-empty text run or CDATA
                                            // section. When text was found, the next check
                                            // consumes the element's closing "</" and ends the
                                            // loop.
                                            while (this.buffer.length() > 0 && this.compareBuffer("</") == false && sValue == "")
                                            {
                                                // collect inner string
                                                inString = this.readUntilChar('<');
                                                if (inString.length() > 0)
                                                    sValue += unescapeXml(inString);

                                                // CDATA text is read up to its first ']', and
                                                // skipPastChar then drops the "]]>" ending. Any text
                                                // collected just before it passes through
                                                // unescapeXml a second time together with the CDATA
                                                // text.
                                                if (this.compareBuffer("<![CDATA[")) {
                                                    // its a CDATA text
                                                    inString = this.readUntilChar(']');
                                                    sValue += inString;
                                                    sValue = unescapeXml(sValue);
                                                    skipPastChar('>');
                                                } else if (inString.length() == 0) {
                                                    // markup with no text, for example a comment
                                                    // or a nested tag, is skipped
                                                    skipPastChar('>');
                                                }
                                            }
                                            // Elements with no text are not stored, and stored
                                            // values are trimmed.
                                            if (sValue.length() > 0)
                                                setGISTagValue(sName,sValue.trim());
                                            // Drops the rest of the closing tag, for example
                                            // "ReplyMessage>" after the "</" consumed above.
                                            skipPastChar('>');
                                        }
                                    }
                                }
                                skipInnerspace();
                            }
                            // The loop has consumed the container's "</Name"; its '>' is expected
                            // here, followed, apart from whitespace and comments, by the wrapper's
                            // own closing tag.
                            if (compareBuffer(">"))
                            {
                                skipInnerspace();
                                if (compareBuffer("</WISPAccessGatewayParam"))
                                {
                                    endTagFound = true;
                                    result = true;
                                }
                            }
                        }
                        else
                        {
                            // else just skip the char
                            this.buffer = this.buffer.substring(1);
                        }
                    }
                    DebugLog.info("OM.GISMessageParser", "End GISMessageParser.Parse");
                } else {
                    DebugLog.info("OM.GISMessageParser", "Start Tag not found");
                }
            }
        } catch (Exception ex) {
            DebugLog.error("OM.GISMessageParser", "Exception: " + ex.getMessage());
            result = false;
        }

        return result;
    }
    /**
     * Names match without regard to case, and unknown names are ignored. Delay, MessageType and
     * ResponseCode are trimmed and parsed as integers. A non-numeric value throws
     * NumberFormatException, which parse catches and turns into false.
     */
    protected void setGISTagValue(String TagName,String TagValue) {
        DebugLog.info("OM.GISMessageParser", "GIS Tag Name: " + TagName +
                                             " GIS Tag value:" + TagValue);

        if(TagName.equalsIgnoreCase("AccessProcedure")) {
            this.gisInfo.setAccessProcedure(TagValue);
        } else if(TagName.equalsIgnoreCase("AccessLocation")) {
            this.gisInfo.setAccessLocation(TagValue);
        } else if(TagName.equalsIgnoreCase("LocationName")) {
            this.gisInfo.setLocationName(TagValue);
        } else if(TagName.equalsIgnoreCase("LoginURL")) {
            this.gisInfo.setLoginURL(TagValue);
        } else if(TagName.equalsIgnoreCase("AbortLoginURL")) {
            this.gisInfo.setAbortLoginURL(TagValue);
        } else if(TagName.equalsIgnoreCase("LoginResultsURL")) {
            this.gisInfo.setLoginResultsURL(TagValue);
        } else if(TagName.equalsIgnoreCase("NextURL")) {
            this.gisInfo.setNextURL(TagValue);
        } else if(TagName.equalsIgnoreCase("LogoffURL")) {
            this.gisInfo.setLogoffURL(TagValue);
        } else if(TagName.equalsIgnoreCase("Delay")) {
            String sValue = TagValue.trim();
            this.gisInfo.setDelay(Integer.parseInt(sValue));
        } else if(TagName.equalsIgnoreCase("MessageType")) {
            String sValue = TagValue.trim();
            this.gisInfo.setMessageType(Integer.parseInt(sValue));
        } else if(TagName.equalsIgnoreCase("ResponseCode")) {
            String sValue = TagValue.trim();
            this.gisInfo.setReponseCode(Integer.parseInt(sValue));
        } else if(TagName.equalsIgnoreCase("RedirectionURL")) {
            this.gisInfo.setRedirectionURL(TagValue);
        } else if(TagName.equalsIgnoreCase("ReplyMessage")) {
            this.gisInfo.setReplyMessage(TagValue);
        }

    }

    /**
     * Repeats until a pass removes neither a comment nor whitespace, so a mixed run such as "
     * <!-- a -->  " is consumed in full. A comment is dropped one character at a time until "-->"
     * matches.
     */
    protected void skipInnerspace()
    {
        int count = 0;

        do {
            count = 0;
            if (compareBuffer("<!--"))
            {
                while (compareBuffer("-->") == false)
                {
                    this.buffer = this.buffer.substring(1);
                }
                count = 1;
            }
            if (skipWhitespace())
            {
                count = 1;
            }
        }
        while ((count == 1) && (buffer.length() > 0));

    }

    /**
     * Drops everything up to and including the first ch. If no ch is present, the buffer ends
     * empty.
     */
    protected void skipPastChar(char ch) {
        if (this.buffer.length() > 0) {
            while ((this.buffer.length() > 0 ) && (this.buffer.charAt(0) != ch)) {
                this.buffer = this.buffer.substring(1);
            }

            if (this.buffer.length() > 0) {
                this.buffer = this.buffer.substring(1);
            }
        }
    }

    /**
     * Returns whether at least one leading whitespace character was removed; skipInnerspace uses
     * this to decide whether to go round again.
     */
    protected Boolean skipWhitespace()
    {
        Boolean result;
        int count = 0;

        while ((this.buffer.length() > 0) && (Character.isWhitespace(this.buffer.charAt(0))))
        {
            this.buffer = this.buffer.substring(1);
            count++;
        }
        // return true if we skipped some
        if (count > 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public String toString(){

        return this.gisInfo != null ? this.gisInfo.toString() : "";
    }
    
}
