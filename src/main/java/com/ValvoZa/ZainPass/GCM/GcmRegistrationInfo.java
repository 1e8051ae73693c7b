/*
 * Holds one device's registration details, copied field by field from a
 * GcmRegistrationInfoBuilder. The constructor is package-private, so instances are created only
 * through that builder within this package. The class has no setters, and GcmJsonBuilder reads it
 * through the getters to produce the registration JSON.
 */
package com.ValvoZa.ZainPass.GCM;

public final class GcmRegistrationInfo {
	private String bundleClass;
	private String customerId;
	private String domain;
	private String guid;
	private String language;
	private String model;
	private String oldRegId;
	private String osVersion;
	private String platform;
	private String prefix;
	private String prodName;
	private String productVersion;
	private String profileId;
	private String regId;
	private String userId;
	private String manufacturer;

	GcmRegistrationInfo(GcmRegistrationInfoBuilder builder) {
		this.regId = builder.regId;
		this.customerId = builder.customerId;
		this.profileId = builder.profileId;
		this.userId = builder.userId;
		this.guid = builder.guid;
		this.productVersion = builder.productVersion;
		this.platform = builder.platform;
		this.language = builder.language;
		this.osVersion = builder.osVersion;
		this.manufacturer = builder.manufacturer;
		this.model = builder.model;

		this.oldRegId = builder.oldRegId;
		this.prodName = builder.prodName;
		this.domain = builder.domain;
		this.prefix = builder.prefix;
		this.bundleClass = builder.bundleClass;
	}

	public final String getBundleClass() {
		return this.bundleClass;
	}

	public final String getCustomerId() {
		return this.customerId;
	}

	public final String getDomain() {
		return this.domain;
	}

	/**
	 * Maps a null guid to an empty string, so this getter never returns null. Most other getters
	 * here pass null straight through.
	 */
	public final String getGuid() {
		String cGuid;
		if (this.guid == null) {
			cGuid = "";
		} else {
			cGuid = this.guid;
		}
		return cGuid;
	}

	public final String getLanguage() {
		return this.language;
	}

	public final String getModel() {
		return this.model;
	}

	/**
	 * The builder defaults this to an empty string, and GcmJsonBuilder leaves prevToken out when
	 * the value is null or empty.
	 */
	public final String getOldRegId() {
		return this.oldRegId;
	}

	public final String getOsVersion() {
		return this.osVersion;
	}

	public final String getPlatform() {
		return this.platform;
	}

	public final String getPrefix() {
		return this.prefix;
	}

	public final String getProdName() {
		return this.prodName;
	}

	public final String getProductVersion() {
		return this.productVersion;
	}

	public final String getProfileId() {
		return this.profileId;
	}

	public final String getRegId() {
		return this.regId;
	}

	/**
	 * Follows the same null-to-empty rule as getGuid.
	 */
	public final String getUserId() {
		String result;
		if (this.userId == null) {

			result = "";

		} else {
			result = this.userId;
		}
		return result;

	}

	/**
	 * Returns the value set by the builder's manufacturer method.
	 */
	public final String getmanufacturerName() {
		return this.manufacturer;
	}
}
