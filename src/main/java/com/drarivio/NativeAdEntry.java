/*
 * Mutable name and type pair for one native ad placement; only the type is read back.
 */
package com.drarivio;

class NativeAdEntry {
	private String name, type;

	void setName(String name) {
		this.name = name;
	}

	void setType(String type) {
		this.type = type;
	}

	String getType() {
		return type;
	}
}
