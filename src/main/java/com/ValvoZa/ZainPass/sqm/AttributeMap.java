/*
 * Stores string attributes by name; reads return an empty string for missing keys, and
 * getAttribute also XML-escapes the value before returning it.
 */
package com.ValvoZa.ZainPass.sqm;

import com.ValvoZa.ZainPass.Util.StringUtils;

import java.util.Hashtable;

public class AttributeMap extends Hashtable {
    public String getAttribute(String attribute) {
        String value = getRawAttribute(attribute);
        return StringUtils.XmlEscape(value);
    }

    public String getRawAttribute(String attribute) {
        String value = (String) super.get(attribute);
        if (value == null) {
            return "";
        }
        return value;
    }

    public ResultCode setAttribute(String attributeName, String attributeValue) {
        if (attributeName == null || attributeName.length() == 0) {
            return ResultCode.ERR_FAIL_INVALID_INPUT_PARAMS;
        }
        // Hashtable rejects null values, so a null value is stored as an empty string.
        super.put(attributeName, attributeValue == null ? "" : attributeValue);
        return ResultCode.ERR_SUCCESS;
    }
}
