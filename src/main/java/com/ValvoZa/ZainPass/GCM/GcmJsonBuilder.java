/*
 * Serializes push data into JSON request bodies with the json-simple library. getJsonAckParam
 * needs only a context, so it works with either constructor. getJsonGcmRecord reads the
 * GcmRegistrationInfo passed to the second constructor and throws a NullPointerException on an
 * instance built with the no-argument one. GcmRegistrar creates one instance per registration
 * request.
 */
package com.ValvoZa.ZainPass.GCM;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.ResourceConfig;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.UserPref;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class GcmJsonBuilder {

	GcmRegistrationInfo mRegInfo;

	public GcmJsonBuilder() {
		super();
	}

	public GcmJsonBuilder(GcmRegistrationInfo regInfo) {
		super();
		mRegInfo = regInfo;
	}

	/**
	 * Builds an object holding the push API key, the job ids as a JSON array in input order, and
	 * the registration token from preferences. For example, {"a","b"} becomes "jobs":["a","b"] and
	 * an empty array gives [], while a null array throws.
	 */
	public final String getJsonAckParam(String[] jobIdList, Context context) {

		String json = null;
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("pushApiKey",
				ResourceConfig.getPushApiKey());
		JSONArray jobsArray = new JSONArray();

		for (int i = 0; i < jobIdList.length; ++i) {
			jobsArray.add(jobIdList[i]);
		}

		jsonObject.put("jobs", jobsArray);

		UserPref mUserPref = UserPref.getInstance(context);

		String mURL = (String) mUserPref.getRegistrationId();

		jsonObject.put("regToken", mURL);

		json = JSONValue.toJSONString(jsonObject);
		return json;
	}

	public final String getJsonGcmRecord() {
		String json = null;

		// Key order in the output follows HashMap iteration, not the order of the puts, so no
		// field order can be relied on.
		Map recordMap = new HashMap();

		recordMap.put("userId", mRegInfo.getUserId());

		recordMap.put("domain", mRegInfo.getDomain());
		recordMap.put("prefix", mRegInfo.getPrefix());


		recordMap.put("regToken", mRegInfo.getRegId());


		// prevToken is written only when the old id is non-empty, and the builder's empty default
		// leaves the key out. customerId below follows the same rule.
		if ((!StringUtils.isNullOrEmpty(mRegInfo
				.getOldRegId()))) {
			recordMap.put("prevToken", mRegInfo
					.getOldRegId());
		}

		recordMap.put("bundleClass", mRegInfo.getBundleClass());


		recordMap.put("targetPlatform", mRegInfo.getPlatform());
		recordMap.put("prodName", mRegInfo.getProdName());
		recordMap.put("prodVersion", mRegInfo.getProductVersion());
		recordMap.put("deviceType", "android device");
		recordMap.put("deviceModel", mRegInfo.getModel());
		recordMap.put("manufacturer", mRegInfo
				.getmanufacturerName());
		recordMap.put("guid", mRegInfo.getGuid());
		recordMap.put("osVersion", mRegInfo.getOsVersion());
		recordMap.put("lang", mRegInfo.getLanguage());
		recordMap.put("profileId", mRegInfo.getProfileId());
		recordMap.put("pushApiKey",
				ResourceConfig.getPushApiKey());

		if ((!StringUtils.isNullOrEmpty(mRegInfo
				.getCustomerId())))
			recordMap.put("customerId", mRegInfo
					.getCustomerId());

		json = JSONValue.toJSONString(recordMap);
		return json;
	}

}
