/*
 * Finds a document's sticky notes by example: a StickyNote with only fid set is passed to
 * EntityDao.find.
 */
package cn.dalvaro.p1000.module.xform.service.impl;

import cn.dalvaro.dreamweb.persistence.dao.EntityDao;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.module.xform.entity.StickyNote;
import cn.dalvaro.p1000.module.xform.service.StickyNoteService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StickyNoteServiceImpl implements StickyNoteService {

	@Autowired
	private EntityDao entityDao;

	@Override
	public List<StickyNote> queryByFid(String fid) {
		// A null or empty fid returns a new empty list without querying, so the result is never
		// null here.
		if (StringUtil.isEmpty(fid)) {
			return new ArrayList<>();
		}
		StickyNote probe = new StickyNote();
		probe.setFid(fid);
		return entityDao.find(probe);
	}
}
