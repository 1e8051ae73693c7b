/*
 * Finds a CaptchaReply or CaptchaPollReply element in an HTML page and reads its MessageType and
 * ResponseCode values as integers. parse cuts out the first such element, preferring CaptchaReply,
 * and passes that substring to processXmlResponse, which steps an XmlPullParser through it token
 * by token. processXmlResponse keeps elementPath as a stack of open tag names and lastText as the
 * latest text. processXml compares that stack with the fixed tag paths to decide which value an
 * END_TAG carries. setCaptchaValue stores the numbers, and getReponseCode returns the response
 * code after parse.
 */
package com.ValvoZa.ZainPass.Auth;

import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CaptchaMessageParser2 extends GisMessageParser {
    /**
     * Text of the latest TEXT token; it stays set across later tags, so an END_TAG reads whatever
     * text came last.
     */
    private String lastText;
    private int messageType;
    private int responseCode;
    private final String captchaReplyTag     = "CaptchaReply";
    private final String captchaPollReplyTag = "CaptchaPollReply";
    protected final String messageTypeTag    = "MessageType";
    protected final String responseCodeTag   = "ResponseCode";

    /**
     * Paths list the outermost tag first, the same order in which names are pushed onto
     * elementPath.
     */
    private final String[] captchaReplyPath             = { captchaReplyTag };
    private final String[] captchaPollReplyPath         = { captchaPollReplyTag };
    private final String[] captchaReplyMessageTypePath  = { captchaReplyTag, messageTypeTag };
    private final String[] captchaReplyResponseCodePath = { captchaReplyTag, responseCodeTag };
    private final String[] captchaPollReplyMessageTypePath  = { captchaPollReplyTag, messageTypeTag };
    private final String[] captchaPollReplyResponseCodePath = { captchaPollReplyTag, responseCodeTag };

    /**
     * The root tag sits at index 0; a name is added on START_TAG and removed only after its
     * END_TAG is handled, so during an END_TAG the closing element is still the last entry.
     */
    private ArrayList elementPath = new ArrayList();            /* current element path */

    public CaptchaMessageParser2() {
    }

    /**
     * Stays 0 until a ResponseCode element inside either reply has been parsed.
     */
    public int getReponseCode() {
        return responseCode;
    }

    protected String getText() {
        return lastText;
    }

    /**
     * Matches only the bare opening tags, so a tag written with attributes or in another case is
     * not found; null or empty input is logged and also gives false.
     */
    public boolean isCaptchaAvailable(String htmlContent) {
        boolean ret = false;

        if(StringUtils.isNullOrEmpty(htmlContent)) {
            DebugLog.e("OM.CaptchaMessageParser", "Not a valid captcha");
        }
        else if(htmlContent.indexOf("<" + captchaReplyTag + ">") >= 0) {
            ret = true;
        }
        else if(htmlContent.indexOf("<" + captchaPollReplyTag + ">") >= 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * Requires the whole stack to equal tagPath, not just a prefix: inside
     * <CaptchaReply><ResponseCode> the stack [CaptchaReply, ResponseCode] matches
     * captchaReplyResponseCodePath but not captchaReplyPath.
     */
    public boolean isCurrentPath(String[] tagPath) {                    /* check path against caller's tag path */
        boolean ret = false;
        if(tagPath.length == elementPath.size()) {
            for(int index = 0; index < tagPath.length; index++) {       /* check each element of path */
                if(!((String)elementPath.get(index)).equals(tagPath[index])) {     /* if doesn't match break out */
                    return ret;
                }
            }
            ret = true;                                                 /* full path matches */
        }
        return ret;
    }

    @Override
    public boolean parse(String htmlContent) {
        boolean parsed = false;
        DebugLog.i("OM.CaptchaMessageParser", "Start CaptchaMessageParser.Parse");

        if(StringUtils.isNullOrEmpty(htmlContent)) {
            return parsed;
        }

        //This is done to get the final Captcha Message from the input HTML data
        String captchaContent = "";

        if(StringUtils.isNullOrEmpty(htmlContent)) {
            captchaContent = "";
        } else {
            // CaptchaReply is searched first, and only when it is absent does the poll reply's tag
            // choose both the body and its closing tag.
            int startIndex = htmlContent.indexOf("<" + captchaReplyTag + ">");
            boolean captchaReply = true;

            if(startIndex < 0) {
                startIndex = htmlContent.indexOf("<" + captchaPollReplyTag + ">");
                captchaReply = false;
            }

            if(startIndex >= 0) {
                int tagStart = htmlContent.indexOf("<", startIndex);

                if(tagStart >= 0) {
                    int endIndex;
                    if(captchaReply) {
                        // If the closing tag is missing, indexOf gives -1 and no body is taken,
                        // so parse returns false.
                        endIndex = htmlContent.indexOf("</" + captchaReplyTag + ">", tagStart + 1);
                        // 15 is the length of "</CaptchaReply>", so the body ends after the
                        // closing tag; with the tag at 6 and the close tag at 40, endIndex is 55
                        // and the body covers indexes 6 to 54.
                        if(endIndex >= 0) endIndex += 15;
                    } else {
                        endIndex = htmlContent.indexOf("</" + captchaPollReplyTag + ">", tagStart + 1);
                        // 19 is the length of "</CaptchaPollReply>", which keeps the closing tag
                        // inside the body.
                        if(endIndex >= 0) endIndex += 19;
                    }
                    if(endIndex >= 0) captchaContent = htmlContent.substring(tagStart, endIndex);
                }
            }
        }

        if(StringUtils.isNullOrEmpty(captchaContent)) {
            DebugLog.e("OM.CaptchaMessageParser", "Captcha body not found");
            parsed = false;        								/* no captcha body found, parsing failure */
        } else {
            // Errors in the XML pass are caught and logged there, so parse returns true once a
            // body is found, even if no value was read.
            processXmlResponse(captchaContent); //parsing using Xml Parser

            parsed = true;
        }
        return parsed;
    }

    /**
     * Returns true in every case, so processXmlResponse keeps reading until END_DOCUMENT.
     */
    protected boolean processXml(XmlPullParser xppPtr) throws XmlPullParserException {
        boolean processingComplete = true;

        switch (xppPtr.getEventType()) {
            case XmlPullParser.START_TAG:           /* if new tag, log which reply is processed */
                if (isCurrentPath(captchaReplyPath)) {
                    DebugLog.i("OM.CaptchaMessageParser", "Processing CaptchaReply");
                } else if(isCurrentPath(captchaPollReplyPath)) {
                    DebugLog.i("OM.CaptchaMessageParser", "Processing CaptchaPollReply");
                }
                break;
            case XmlPullParser.TEXT:
                break;
            case XmlPullParser.END_TAG:                /* if end of tag, store the value of the tag */
                if (isCurrentPath(captchaReplyMessageTypePath) || isCurrentPath(captchaPollReplyMessageTypePath)) {
                    setCaptchaValue(messageTypeTag, getText());
                } else if (isCurrentPath(captchaReplyResponseCodePath) || isCurrentPath(captchaPollReplyResponseCodePath)) {
                    setCaptchaValue(responseCodeTag, getText());
                }
                break;
            case XmlPullParser.END_DOCUMENT:
            default:
        }

        return processingComplete;
    }

    public void processXmlResponse(String responseDataPtr) {
        try {               								/* process rest of content using XML parser */
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new ByteArrayInputStream(responseDataPtr.getBytes()), null); //parsing using Xml Parser

            while (xpp.getEventType() != xpp.END_DOCUMENT) {
            	
                if (xpp.getEventType() == XmlPullParser.START_TAG) { /* push tag onto path list */
                    elementPath.add(xpp.getName());
                } else if (xpp.getEventType() == XmlPullParser.TEXT) { /* get text data from XML parser */
                    lastText = xpp.getText();
                    // A value element holding only a newline therefore yields an empty string,
                    // which setCaptchaValue cannot parse as a number.
                    if (lastText.equals("\n"))
                    	lastText = "";
                }

                // Runs after the push and before the pop, so START_TAG and END_TAG both see their
                // own element at the top of elementPath.
                if (!processXml(xpp)) {           /* process current XML parse data */
                    break;
                }

                if (xpp.getEventType() == XmlPullParser.END_TAG) { /* pop tag off list after callback */
                    elementPath.remove(elementPath.size() - 1);
                }
                xpp.nextToken();						/* move to next XML parse element */
            }
        } catch (Exception e) {
            // The first failure, such as a non-numeric value or a missing text, ends the whole
            // pass; values stored before it remain.
            DebugLog.e("OM.CaptchaMessageParser", e.getMessage());
        }
        return;
    }
    /**
     * Tag names are compared ignoring case and other names are ignored; trim drops surrounding
     * whitespace, and text that is not an integer throws NumberFormatException out to
     * processXmlResponse.
     */
    protected void setCaptchaValue(String tagName, String tagValue) {
        DebugLog.i("OM.CaptchaMessageParser", "Captcha Tag Name: " + tagName + " Captcha Tag value:"+ tagValue);
        if (tagName.equalsIgnoreCase(messageTypeTag)) {
            messageType = Integer.parseInt(tagValue.trim());
        } else if (tagName.equalsIgnoreCase(responseCodeTag)) {
            responseCode = Integer.parseInt(tagValue.trim());
        }
        return;
    }
}
