/*
 * Pairs the id and idvs strings that AdSession.load reads from the HView JSON.
 */
package com.drarivio;

class AdInfo {
	private String id, idvs;

	AdInfo(String id, String idvs) {
		this.id = id;
		this.idvs = idvs;
	}

	String getId() {
		return id;
	}

	String getIdvs() {
		return idvs;
	}
}
