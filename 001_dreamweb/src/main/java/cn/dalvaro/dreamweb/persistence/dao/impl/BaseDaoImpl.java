/*
 * Generic data-access base that a subclass binds to one entity type T, which the constructor
 * resolves once from the subclass's type argument. Writes turn entities into Sql statements or
 * CommandCollections through DataEntityKit and pass them to one of the two execute methods, which
 * hand them to DBManager and return its boolean. Reads delegate to DataEntityKit with the resolved
 * entity class. Each operation has an overload taking a connection key, which is passed on to
 * DataEntityKit unchanged.
 */
package cn.dalvaro.dreamweb.persistence.dao.impl;

import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;
import cn.dalvaro.dreamweb.persistence.dao.BaseDao;
import cn.dalvaro.dreamweb.persistence.util.DataEntityKit;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import xsf.data.CommandCollection;
import xsf.data.DBManager;
import xsf.data.Sql;
import xsf.util.StringHelper;

/**
 * 底层dao操作层
 */
public class BaseDaoImpl<T> implements BaseDao<T> {
	private String tableName;
	/**
	 * 实体类
	 */
	private Class<T> entityClass;
	/**
	 * sql
	 */
	private Sql sql;

	/**
	 * Works only when called through a subclass that fixes T, such as one declared as extending
	 * BaseDaoImpl<User>: getGenericSuperclass then yields BaseDaoImpl<User>, and type argument 0
	 * is User. Creating BaseDaoImpl directly makes the superclass Object, which is not a
	 * ParameterizedType, so the cast throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public BaseDaoImpl() {
		// 获取泛型超类
		ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
		// 获取泛型类型
		this.entityClass = (Class<T>) type.getActualTypeArguments()[0];
		// 获取表名
		Table table = entityClass.getAnnotation(Table.class);
		if (table != null) {
			this.tableName = table.name();
		} else {
			this.tableName = entityClass.getSimpleName();
		}
	}

	@Override
	public boolean save(T t) {
		Sql sql = DataEntityKit.getInsert(t);
		return execute(sql);
	}
	
	@Override
	public boolean save(String connectionKey, T t) {
		Sql sql = DataEntityKit.getInsert(connectionKey, t);
		return execute(sql);
	}

	@Override
	public boolean batchSave(List<T> list) {
		CommandCollection commandCollection = DataEntityKit.getInserts(list);
		return execute(commandCollection);
	}
	
	@Override
	public boolean batchSave(String connectionKey, List<T> list) {
		CommandCollection commandCollection = DataEntityKit.getInserts(connectionKey, list);
		return execute(commandCollection);
	}

	@Override
	public boolean delete(T t) {
		Sql sql = DataEntityKit.getDelete(t);
		return execute(sql);
	}
	
	@Override
	public boolean delete(String connectionKey, T t) {
		Sql sql = DataEntityKit.getDelete(connectionKey, t);
		return execute(sql);
	}
	
	@Override
	public boolean deleteByPK(String id, Class<T> clazz) {
		// Delegates with a null connection key, so both overloads build the statement through the
		// same DataEntityKit method.
		return deleteByPK(null, id, clazz);
	}
	
	@Override
	public boolean deleteByPK(String connectionKey, String id, Class<T> clazz) {
		Sql sql = DataEntityKit.getDeleteByPK(connectionKey, id, clazz);
		return execute(sql);
	}
	
	@Override
	public boolean batchDelete(List<T> list) {
		CommandCollection cc = DataEntityKit.getDeletes(list);
		return execute(cc);
	}
	
	@Override
	public boolean batchDelete(String connectionKey, List<T> list) {
		CommandCollection cc = DataEntityKit.getDeletes(connectionKey, list);
		return execute(cc);
	}

	@Override
	public boolean batchLogicDelete(T t) {
		Sql sql = DataEntityKit.getLogicDelete(t);
		return execute(sql);
	}
	
	@Override
	public boolean batchLogicDelete(String connectionKey, T t) {
		Sql sql = DataEntityKit.getLogicDelete(connectionKey, t);
		return execute(sql);
	}
	
	@Override
	public boolean batchLogicDelete(List<T> list) {
		CommandCollection commands = new CommandCollection();
		for (T t : list) {
			Sql sql = DataEntityKit.getLogicDelete(t);
			// An entity for which DataEntityKit returns no statement is skipped, so the remaining
			// entities still run together in one execute call.
			if (null == sql) {
				continue;
			}
			commands.add(sql);
		}
		return execute(commands);
	}
	
	@Override
	public boolean batchLogicDelete(String connectionKey, List<T> list) {
		CommandCollection commands = new CommandCollection();
		for (T t : list) {
			Sql sql = DataEntityKit.getLogicDelete(connectionKey, t);
			if (null == sql) {
				continue;
			}
			commands.add(sql);
		}
		return execute(commands);
	}

	@Override
	public boolean update(T t) {
		Sql sql = DataEntityKit.getUpdate(t);
		return execute(sql);
	}
	
	@Override
	public boolean update(String connectionKey, T t) {
		Sql sql = DataEntityKit.getUpdate(connectionKey, t);
		return execute(sql);
	}
	
	/**
	 * Gathers one update per entity the same way, with null statements skipped and one execute
	 * call for the whole list.
	 */
	@Override
	public boolean batchUpdate(List<T> list) {
		CommandCollection commands = new CommandCollection();
		for (T t : list) {
			Sql sql = DataEntityKit.getUpdate(t);
			if (null == sql) {
				continue;
			}
			commands.add(sql);
		}
		return execute(commands);
	}

	@Override
	public boolean batchUpdate(String connectionKey, List<T> list) {
		CommandCollection commands = new CommandCollection();
		for (T t : list) {
			Sql sql = DataEntityKit.getUpdate(connectionKey, t);
			if (null == sql) {
				continue;
			}
			commands.add(sql);
		}
		return execute(commands);
	}

	@Override
	public boolean updateNotNull(T t) {
		Sql sql = DataEntityKit.getUpdateNotNull(t);
		return execute(sql);
	}
	
	@Override
	public boolean updateNotNull(String connectionKey, T t) {
		Sql sql = DataEntityKit.getUpdateNotNull(connectionKey, t);
		return execute(sql);
	}
	
	@Override
	public boolean batchUpdateNotNull(List<T> list) {
		CommandCollection commands = new CommandCollection();
		for (T t : list) {
			Sql sql = DataEntityKit.getUpdateNotNull(t);
			if (null == sql) {
				continue;
			}
			commands.add(sql);
		}
		return execute(commands);
	}
	
	@Override
	public boolean batchUpdateNotNull(String connectionKey, List<T> list) {
		CommandCollection commands = new CommandCollection();
		for (T t : list) {
			Sql sql = DataEntityKit.getUpdateNotNull(connectionKey, t);
			if (null == sql) {
				continue;
			}
			commands.add(sql);
		}
		return execute(commands);
	}

	@Override
	public T findByPk(String id) {
		// Uses the entity class resolved in the constructor, so callers pass only the key.
		return DataEntityKit.findByPk(id, entityClass);
	}
	
	@Override
	public T findByPk(String connectionKey, String id) {
		return DataEntityKit.findByPk(connectionKey, id, entityClass);
	}

	@Override
	public T findFirst(T t) {
		return DataEntityKit.findFirst(t);
	}
	
	@Override
	public T findFirst(String connectionKey, T t) {
		return DataEntityKit.findFirst(connectionKey, t);
	}

	@Override
	public List<T> find(T t) {
		return DataEntityKit.find(t);
	}
	
	@Override
	public List<T> find(String connectionKey, T t) {
		return DataEntityKit.find(connectionKey, t);
	}

	@Override
	public List<T> find(T t, Integer start, Integer limit) {
		return DataEntityKit.find(t, start, limit);
	}
	
	@Override
	public List<T> find(String connectionKey, T t, Integer start, Integer limit) {
		return DataEntityKit.find(connectionKey, t, start, limit);
	}

	@Override
	public boolean execute(CommandCollection commands) {
		return DBManager.execute(commands);
	}

	@Override
	public boolean execute(Sql sql) {
		return DBManager.execute(sql);
	}

	@Override
	public String getMaxFidSql() {
		// Returns query text only; the caller binds the FID value to the single placeholder. The
		// table name comes from DataEntityKit.getTableName(entityClass), not from the tableName
		// field, so setTableName does not change this query. For a FID whose rows have SHOWORDER
		// 1, 4 and 2 the result column holds 4.
		return "SELECT MAX(SHOWORDER) SHOWORDER FROM " + DataEntityKit.getTableName(entityClass) + " WHERE FID=?";
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 批量删除类转换
	 * 
	 * @param ids
	 *            主键集合
	 * @return List<T> 实例
	 */
	public List<T> batchDeleteEntity(String ids) {
		// A null ids throws NullPointerException. Empty pieces are dropped, e.g. "a,,b" yields two
		// entities, for a and b. Each entity has only its primary key set. A null from createById
		// (no @PK field) is added as it is.
		String[] idArr = ids.split(",");
		List<T> list = new ArrayList<T>();
		for (String id : idArr) {
			if (!StringHelper.isNullOrEmpty(id)) {
				T entity = createById(id);
				list.add(entity);
			}
		}
		return list;
	}

	/**
	 * 创建实例
	 * 
	 * @param id
	 *            泛型 ID 值
	 * @return T 泛型实例
	 */
	private T createById(String id) {
		// Looks only at fields declared on the entity class itself, not inherited ones, and uses
		// the first one annotated @PK.
		Field[] fields = entityClass.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			PK pk = field.getAnnotation(PK.class);
			if (pk != null) {
				try {
					// Needs an accessible no-argument constructor on the entity class.
					T obj = entityClass.newInstance();
					// The PK field must accept a String; otherwise field.set throws
					// IllegalArgumentException, which these catch blocks do not handle.
					field.set(obj, id);
					return obj;
				} catch (InstantiationException e) {
					// Reflection failures are rethrown unchecked, since neither this method nor
					// batchDeleteEntity declares checked exceptions.
					throw new IllegalStateException(e);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Reached when no declared field has @PK.
		return null;
	}
}
