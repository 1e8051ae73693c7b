/*
 * Collects registration fields one at a time and hands them to GcmRegistrationInfo in build. Each
 * setter stores one value and returns this builder, so calls can chain in any order, and a later
 * call for the same field overwrites an earlier one. regId, profileId and customerId are set only
 * by the constructor and have no setters.
 */
package com.ValvoZa.ZainPass.GCM;

public final class GcmRegistrationInfoBuilder {
	String bundleClass;
	String customerId;
	String domain;
	String guid;
	String language;
	String model;
	String oldRegId;
	String osVersion;
	String platform;
	String prefix;
	String prodName;
	String productVersion;
	String profileId;
	String regId;
	String userId;
	String manufacturer;

	/**
	 * Every optional field starts as an empty string, so an unset field reaches
	 * GcmRegistrationInfo as "" rather than null. The three arguments are stored as given,
	 * including null.
	 */
	public GcmRegistrationInfoBuilder(String pregId, String pprofileID,
									  String pcustomerID) {

		this.userId = "";
		this.guid = "";
		this.productVersion = "";
		this.platform = "";
		this.language = "";
		this.osVersion = "";
		this.manufacturer = "";
		this.model = "";

		this.oldRegId = "";

		this.bundleClass = "";
		this.prodName = "";
		this.domain = "";
		this.prefix = "";

		this.regId = pregId;
		this.profileId = pprofileID;
		this.customerId = pcustomerID;
	}

	public final GcmRegistrationInfoBuilder OsVersion(String value) {
		this.osVersion = value;
		return this;
	}

	/**
	 * Each call creates a new GcmRegistrationInfo from the current values. The builder can
	 * therefore be changed and built again without affecting objects it built earlier.
	 */
	public final GcmRegistrationInfo build() {
		return new GcmRegistrationInfo(this);
	}

	public final GcmRegistrationInfoBuilder bundleClass(String value) {
		this.bundleClass = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder domain(String value) {
		this.domain = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder guid(String value) {
		this.guid = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder language(String value) {
		this.language = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder manufacturer(String value) {
		this.manufacturer = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder model(String value) {
		this.model = value;
		return this;
	}

	/**
	 * Stored as oldRegId, which decides whether the registration JSON includes prevToken.
	 */
	public final GcmRegistrationInfoBuilder oldId(String value) {
		this.oldRegId = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder platform(String value) {
		this.platform = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder prefix(String value) {
		this.prefix = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder prodName(String value) {
		this.prodName = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder productVersion(String value) {
		this.productVersion = value;
		return this;
	}

	public final GcmRegistrationInfoBuilder userId(String value) {
		this.userId = value;
		return this;
	}
}
