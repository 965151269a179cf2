/*
 * Immutable holder for the absolute image URL that AdItem.getContent builds for one placement.
 */
package com.drarivio;

public class AdContent {
	private String imageUrl;

	AdContent(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
