/*
 * Plain bean holding a label, tag, count and enabled flag, with getters and setters and no other
 * logic; unlike the other beans here it is not Serializable.
 */
package com.netease.hearthstoneapp.deck.bean;

public class DeckSummary {

	private String label;
	private String tag;
	private int count;
	private boolean enabled;

	public String getLabel() {
		return label;
	}

	public String getTag() {
		return tag;
	}

	public int getCount() {
		return count;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
