/*
 * A plain bean holding a player's id and name, both strings, filled through setters.
 */
package netease.ssapp.frame.personalcenter.friend.model.bean;

/**
 * 搜索到的玩家
 */
public class PlayUser {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
