package cn.dalvaro.p1000.module.xform.service;

import cn.dalvaro.p1000.module.xform.entity.StickyNote;

import java.util.List;

/**
 * 文档便签
 */
public interface StickyNoteService {

	/**
	 * 文档 fid 的便签，按创建时间
	 */
	List<StickyNote> queryByFid(String fid);
}
