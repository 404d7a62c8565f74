/*
 * Serializable mutable holder for a single String, which is null until setValue() is called.
 */
package com.fenveno.photoframe.homeinterior.common;

import java.io.Serializable;

public class StringHolder implements Serializable {
	String value = null;

	public String getValue() {
		return value;
	}

	public void setValue( String value ) {
		this.value = value;
	}
}
