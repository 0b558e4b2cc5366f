/*
 * Untyped data-access repository: each call supplies the entity object or its Class, and
 * DataEntityKit derives the statement or query from it. Write methods build a Sql or
 * CommandCollection and run it through execute, which hands it to DBManager and returns its
 * boolean; read and count methods return DataEntityKit's result directly. The class holds no
 * fields and is registered with Spring as a repository. Most operations also have an overload
 * taking a connection key, which is passed on unchanged.
 */
package cn.dalvaro.dreamweb.persistence.dao.impl;

import cn.dalvaro.dreamweb.persistence.dao.EntityDao;
import cn.dalvaro.dreamweb.persistence.util.DataEntityKit;

import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Repository;

import xsf.data.CommandCollection;
import xsf.data.DBManager;
import xsf.data.Sql;

@Repository
public class EntityDaoImpl implements EntityDao {

	@Override
	public boolean save(Object entity) {
		Sql sql = DataEntityKit.getInsert(entity);
		return execute(sql);
	}

	@Override
	public boolean save(String connectionKey, Object entity) {
		Sql sql = DataEntityKit.getInsert(connectionKey, entity);
		return execute(sql);
	}

	@Override
	public boolean batchSave(List<?> list) {
		CommandCollection cc = DataEntityKit.getInserts(list);
		return execute(cc);
	}

	@Override
	public boolean batchSave(String connectionKey, List<?> list) {
		CommandCollection cc = DataEntityKit.getInserts(connectionKey, list);
		return execute(cc);
	}

	@Override
	public boolean delete(Object entity) {
		Sql sql = DataEntityKit.getDelete(entity);
		return execute(sql);
	}
	
	@Override
	public boolean deleteByPK(String id, Class<?> clazz) {
		Sql sql = DataEntityKit.getDeleteByPK(id, clazz);
		return execute(sql);
	}
	
	@Override
	public boolean deleteByPK(String connectionKey, String id, Class<?> clazz) {
		Sql sql = DataEntityKit.getDeleteByPK(connectionKey, id, clazz);
		return execute(sql);
	}
	
	@Override
	public boolean delete(String connectionKey, Object entity) {
		Sql sql = DataEntityKit.getDelete(connectionKey, entity);
		return execute(sql);
	}

	@Override
	public boolean batchDelete(List<?> list) {
		CommandCollection cc = DataEntityKit.getDeletes(list);
		return execute(cc);
	}

	@Override
	public boolean batchDelete(String connectionKey, List<?> list) {
		CommandCollection cc = DataEntityKit.getDeletes(connectionKey, list);
		return execute(cc);
	}

	@Override
	public boolean logicDelete(Object entity) {
		Sql sql = DataEntityKit.getLogicDelete(entity);
		return execute(sql);
	}
	
	@Override
	public boolean logicDelete(String connectionKey, Object entity) {
		Sql sql = DataEntityKit.getLogicDelete(connectionKey, entity);
		return execute(sql);
	}

	@Override
	public boolean batchLogicDelete(List<?> list) {
		// Here DataEntityKit builds the whole collection from the list, while the single-entity
		// logicDelete gets one Sql.
		CommandCollection cc = DataEntityKit.getLogicDelete(list);
		return execute(cc);
	}

	@Override
	public boolean batchLogicDelete(String connectionKey, List<?> list) {
		CommandCollection cc = DataEntityKit.getLogicDelete(connectionKey, list);
		return execute(cc);
	}

	@Override
	public boolean update(Object entity) {
		Sql sql = DataEntityKit.getUpdate(entity);
		return execute(sql);
	}
	
	@Override
	public boolean update(String connectionKey, Object entity) {
		Sql sql = DataEntityKit.getUpdate(connectionKey, entity);
		return execute(sql);
	}

	@Override
	public boolean batchUpdate(List<?> list) {
		// 批量更新未实现
		return false;
	}

	@Override
	public boolean batchUpdate(String connectionKey, List<?> list) {
		// 批量更新未实现
		return false;
	}

	@Override
	public boolean updateNotNull(Object entity) {
		Sql sql = DataEntityKit.getUpdateNotNull(entity);
		return execute(sql);
	}

	@Override
	public boolean updateNotNullWithOutUpdateInfo(Object entity) {
		// Passes a null connection key and true to getUpdateWithOutUpdateInfo; the other
		// updateNotNull overloads go through getUpdateNotNull instead, so changes to one path do
		// not carry over to this one.
		Sql sql = DataEntityKit.getUpdateWithOutUpdateInfo(null, entity, true);
		return execute(sql);
	}
	
	public boolean updateNotNull(String connectionKey, Object entity){
		Sql sql = DataEntityKit.getUpdateNotNull(connectionKey, entity);
		return execute(sql);
	}

	@Override
	public boolean batchUpdateNotNull(List<?> list) {
		// Delegates with a null connection key, so both overloads share the empty-list check
		// below.
		return batchUpdateNotNull(null, list);
	}

	@Override
	public boolean batchUpdateNotNull(String connectionKey, List<?> list) {
		// A null or empty list returns true without building or running anything, so an empty list
		// reports success with no database call.
		if (null != list && list.size() > 0) {
			CommandCollection cc = new CommandCollection();
			// Each entity, in list order, adds one statement, and the whole collection reaches the
			// database in a single execute call.
			for (Object entity : list) {
				cc.add(DataEntityKit.getUpdateNotNull(connectionKey, entity));
			}
			return execute(cc);
		}
		return true;
	}

	@Override
	public <T> T findByPk(String id, Class<T> clazz) {
		return DataEntityKit.findByPk(id, clazz);
	}
	
	@Override
	public <T> T findByPk(String id, Class<T> clazz, Set<String> encryptedColumns){
		// Passes a null connection key along with the set of encrypted column names; this is the
		// only overload that forwards such a set.
		return DataEntityKit.findByPk(null, id, clazz, encryptedColumns);
	}
	
	@Override
	public <T> T findByPk(String connectionKey, String id, Class<T> clazz){
		return DataEntityKit.findByPk(connectionKey, id, clazz);
	}

	@Override
	public <T> T findBySql(String connectionKey, Sql sql, Class<T> clazz) {
		return DataEntityKit.findBySql(connectionKey, sql, clazz);
	}

	@Override
	public <T> T findBySql(Sql sql, Class<T> clazz) {
		return DataEntityKit.findBySql(sql, clazz);
	}

	@Override
	public <T> T findFirst(T t) {
		return DataEntityKit.findFirst(t);
	}
	
	@Override
	public <T> T findFirst(String connectionKey, T t){
		return DataEntityKit.findFirst(connectionKey, t);
	}

	@Override
	public <T> List<T> find(T t) {
		return DataEntityKit.find(t);
	}
	
	@Override
	public <T> List<T> find(String connectionKey, T t){
		return DataEntityKit.find(connectionKey, t);
	}

	@Override
	public <T> List<T> find(T t, Integer start, Integer limit) {
		return DataEntityKit.find(t, start, limit);
	}
	
	@Override
	public <T> List<T> find(String connectionKey, T t, Integer start, Integer limit){
		return DataEntityKit.find(connectionKey, t, start, limit);
	}

	@Override
	public boolean execute(CommandCollection commands) {
		// Every write in this class reaches DBManager through one of these two methods, and the
		// write methods return its boolean unchanged.
		return DBManager.execute(commands);
	}

	@Override
	public boolean execute(Sql sql) {
		return DBManager.execute(sql);
	}

	@Override
	public long getCount(Object object){
		// Delegates with a null connection key; DataEntityKit computes the count from the given
		// object.
		return getCount(null, object);
	}

	@Override
	public long getCount(String connectionKey, Object object) {
		return DataEntityKit.count(connectionKey, object);
	}

}
