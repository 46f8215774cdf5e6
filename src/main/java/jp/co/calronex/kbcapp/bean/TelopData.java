/*
 * Plain mutable holder for one ticker entry with five String fields, each null until its setter
 * runs; values are stored exactly as given, so allthumb stays a string rather than a boolean and
 * linkUrl is never checked.
 */
package jp.co.calronex.kbcapp.bean;

/**
 * ホーム画面のテロップ1件。MainActivityが info_id, message, link_url, thumb_file, is_allthumb から作る。
 */
public class TelopData {

	private String id;
	private String message;
	private String linkUrl;
	private String thumbFile;
	private String allthumb;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getThumbFile() {
		return thumbFile;
	}

	public void setThumbFile(String thumbFile) {
		this.thumbFile = thumbFile;
	}

	public String getAllthumb() {
		return allthumb;
	}

	public void setAllthumb(String allthumb) {
		this.allthumb = allthumb;
	}
}
