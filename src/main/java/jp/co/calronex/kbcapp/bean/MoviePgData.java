/*
 * Plain mutable holder for one program option; each of the four fields is a String that starts as
 * null until its setter runs, and nothing is checked or converted.
 */
package jp.co.calronex.kbcapp.bean;

/**
 * 動画・写真投稿の番組データ。MovieActivityが sys_program_id, name, tv_rd, dayofweek から作る。
 */
public class MoviePgData {

	private String id;
	private String name;
	private String tv_rd;
	private String dayofweek;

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

	public String getTv_rd() {
		return tv_rd;
	}

	public void setTv_rd(String tv_rd) {
		this.tv_rd = tv_rd;
	}

	public String getDayofweek() {
		return dayofweek;
	}

	public void setDayofweek(String dayofweek) {
		this.dayofweek = dayofweek;
	}
}
