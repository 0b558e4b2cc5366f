/*
 * Serializable bean for one personal agenda item: owner, title (bt), content (nr), and start
 * (kssj) and end (jssj) times. The times are kept as "yyyy-MM-dd HH:mm:ss" text, so date
 * arithmetic needs parsing first, e.g. with DateFormatUtil.parse and DATE_TIME_PATTERN.
 */
package cn.dalvaro.p1000.api.agenda.entity;

import java.io.Serializable;

/**
 * 个人日程（Redis列表AgendaList中的JSON），推送到钉钉日程
 */
public class PersonalAgendaEntity implements Serializable {
	private static final long serialVersionUID = 3710328467917426905L;

	/** 主键 */
	private String id;
	/** 用户ID */
	private String userId;
	/** 标题 */
	private String bt;
	/** 内容 */
	private String nr;
	/** 开始时间 yyyy-MM-dd HH:mm:ss */
	private String kssj;
	/** 结束时间 yyyy-MM-dd HH:mm:ss */
	private String jssj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public String getKssj() {
		return kssj;
	}

	public void setKssj(String kssj) {
		this.kssj = kssj;
	}

	public String getJssj() {
		return jssj;
	}

	public void setJssj(String jssj) {
		this.jssj = jssj;
	}
}
