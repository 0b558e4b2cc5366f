/*
 * Maps a G_STICKY_NOTE row, with rows ordered by CREATE_TIME as the table annotation declares; fid
 * links a note to its document, and StickyNoteServiceImpl sets only fid on a probe instance to
 * query one document's notes.
 */
package cn.dalvaro.p1000.module.xform.entity;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;

/**
 * 文档上的便签（G_STICKY_NOTE 一行），fid 为文档主键；只有创建人可删除
 */
@Table(name = "G_STICKY_NOTE", orderBy = "CREATE_TIME")
public class StickyNote {

	@PK
	@Column(name = "ID")
	private String id;

	@Column(name = "FID")
	private String fid;

	@Column(name = "CONTENT")
	private String content;

	@Column(name = "CREATE_USERID")
	private String createUserId;

	@Column(name = "CREATE_UNAME")
	private String createUname;

	@Column(name = "CREATE_TIME")
	private String createTime;

	private boolean canDelete;

	public String getId() {
		return id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getContent() {
		return content;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public String getCreateUname() {
		return createUname;
	}

	public String getCreateTime() {
		return createTime;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
}
