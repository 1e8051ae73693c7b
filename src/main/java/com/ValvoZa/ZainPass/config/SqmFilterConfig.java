package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.sqmfilter.ConnectionStatusCondition;
import com.ValvoZa.ZainPass.sqmfilter.DirectoryCondition;
import com.ValvoZa.ZainPass.sqmfilter.ExactValueCondition;
import com.ValvoZa.ZainPass.sqmfilter.FilterAction;
import com.ValvoZa.ZainPass.sqmfilter.FilterRule;
import com.ValvoZa.ZainPass.sqmfilter.NativeDataTransform;
import com.ValvoZa.ZainPass.sqmfilter.NeverCondition;
import com.ValvoZa.ZainPass.sqmfilter.RecordFilter;
import com.ValvoZa.ZainPass.sqmfilter.RuleCondition;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the profile's Custom/SQMFilters.xml into one RecordFilter per SQM record type. A Rule
 * directly under a Filter decides whether records of the type are kept (discard); a Rule under
 * NativeData rewrites the record attribute named by the XPath (backslash separated). Condition
 * types: "directory" (personal|provisioned), "connectionStatus" (inherited|clientinitiated),
 * "subType" (exact record sub type); any other type never matches.
 * <pre>
 * &lt;SQMFilters&gt;
 *   &lt;Filter Type="connection" Collect="yes"&gt;
 *     &lt;Rule Action="discard"&gt;&lt;Condition Type="directory" Value="personal"/&gt;&lt;/Rule&gt;
 *     &lt;NativeData XPath="connection\wifi\ssid"&gt;
 *       &lt;Rule Action="replace" DataSource="static|sqmelement" Value=".." Visibility="plain|hashed|encrypted"/&gt;
 *     &lt;/NativeData&gt;
 *   &lt;/Filter&gt;
 * &lt;/SQMFilters&gt;
 * </pre>
 */
public final class SqmFilterConfig extends XmlParserBase
{
    private static final String[] filterPath = {"SQMFilters", "Filter"};
    private static final String[] filterRulePath = {"SQMFilters", "Filter", "Rule"};
    private static final String[] filterConditionPath = {"SQMFilters", "Filter", "Rule", "Condition"};
    private static final String[] nativePath = {"SQMFilters", "Filter", "NativeData"};
    private static final String[] nativeRulePath = {"SQMFilters", "Filter", "NativeData", "Rule"};
    private static final String[] nativeConditionPath = {"SQMFilters", "Filter", "NativeData", "Rule", "Condition"};

    private final ArrayList<RecordFilter> filterRecords = new ArrayList<RecordFilter>();
    private RecordFilter currentFilter;
    private NativeDataTransform currentTransform;
    private FilterRule currentRule;

    public final ArrayList<RecordFilter> getFilterRecords()
    {
        return filterRecords;
    }

    /** Drops all filters, so every record is collected unchanged. */
    public final void clearFilterRecord()
    {
        filterRecords.clear();
    }

    private static FilterRule newRule(XmlPullParser xml)
    {
        FilterRule rule = new FilterRule();
        String action = xml.getAttributeValue(null, "Action");
        if (action != null)
            rule.setType(FilterAction.valueOf(action.toLowerCase()));
        rule.setDataSource(xml.getAttributeValue(null, "DataSource"));
        rule.setValue(xml.getAttributeValue(null, "Value"));
        rule.setVisibility(xml.getAttributeValue(null, "Visibility"));
        return rule;
    }

    private static RuleCondition newCondition(XmlPullParser xml)
    {
        String type = xml.getAttributeValue(null, "Type");
        RuleCondition condition;
        if ("directory".equalsIgnoreCase(type))
            condition = new DirectoryCondition();
        else if ("connectionStatus".equalsIgnoreCase(type))
            condition = new ConnectionStatusCondition();
        else if ("subType".equalsIgnoreCase(type))
            condition = new ExactValueCondition();
        else
            condition = new NeverCondition();
        condition.setConditionValue(xml.getAttributeValue(null, "Value"));
        return condition;
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() != XmlPullParser.START_TAG)
            return true;

        if (isCurrentPath(filterPath))
        {
            currentFilter = new RecordFilter();
            currentFilter.setType(xml.getAttributeValue(null, "Type"));
            currentFilter.setCollect(xml.getAttributeValue(null, "Collect"));
            filterRecords.add(currentFilter);
        }
        else if (isCurrentPath(filterRulePath))
        {
            currentRule = newRule(xml);
            currentFilter.addRule(currentRule);
        }
        else if (isCurrentPath(nativePath))
        {
            currentTransform = new NativeDataTransform();
            currentTransform.setXpath(xml.getAttributeValue(null, "XPath"));
            currentFilter.addNativeElements(currentTransform);
        }
        else if (isCurrentPath(nativeRulePath))
        {
            currentRule = newRule(xml);
            currentTransform.addRule(currentRule);
        }
        else if (isCurrentPath(filterConditionPath) || isCurrentPath(nativeConditionPath))
        {
            currentRule.addConditions(newCondition(xml));
        }
        return true;
    }
}
