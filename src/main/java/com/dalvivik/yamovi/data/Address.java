/*
 * Holds one events' address, as getCompleteAddresses builds it, with its coordinates and the
 * number of matching event rows at that address.
 */
package com.dalvivik.yamovi.data;

/**
 * An events' address with its coordinates and how many events take place there.
 */
public class Address {

	private String addressName;
	private double latitude;
	private double longitude;
	/**
	 * Counted from the event rows grouped under this address name, so it is at least 1 when built
	 * there.
	 */
	private long numberOfEvents;

	public Address(String addressName, double latitude, double longitude, long numberOfEvents) {
		this.addressName = addressName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.numberOfEvents = numberOfEvents;
	}

	public String getAddressName() {
		return addressName;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getNumberOfEvents() {
		return numberOfEvents;
	}
}
