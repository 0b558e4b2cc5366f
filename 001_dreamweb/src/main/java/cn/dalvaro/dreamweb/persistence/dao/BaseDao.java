package cn.dalvaro.dreamweb.persistence.dao;

import java.util.List;

import xsf.data.CommandCollection;
import xsf.data.Sql;

/**
 * 常见方法
 * 提供对数据库的只带sqlId的方法 如果不带sqlId方法， 则根据实体类的接口，找到对应的xml文件finf Id
 */
public interface BaseDao<T> {
	/**
	 * 根据实体对象保存到数据库
	 * 只保存设置的非空属性，即只往数据库插入实体对象中包含值的列。
	 * @param entity 实体对象
	 * @return boolean 操作结果
	 */
	public boolean save(T entity);

	/**
	 * 根据sqlId ，实体对象保存到数据库,只保存设置的非空属性，即只往数据库插入实体对象中包含值的列。
	 * @param sqlId SQL语句Id
	 * @param entity 要保存的实体对象
	 * @return boolean 操作结果
	 */
	public boolean save(String sqlId, T entity);

	/**
	 * 批量保存，只向数据库插入实体中包含值的列
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	public boolean batchSave(List<T> entitys);

	/**
	 * 批量保存，只向数据库插入实体中包含值的列
	 * @param sqlId SQL 语句id
	 * @param entitys 以List对象保存要保存的实体
	 * @return boolean 操作结果
	 */
	public boolean batchSave(String sqlId, List<T> entitys);

	/**
	 * 根据实体对象删除数据库中对应的内容 根据实体类获取数据库中的唯一对像并将其删除
	 * @param entity 要删除的实体的属性信息
	 * @return boolean 操作结果
	 */
	public boolean delete(T entity);

	/**
	 * 根据sqlId和对象属性删除数据库记录 删除条件根据对象的属性得到
	 * @param sqlId SQL语句ID
	 * @param entity 实体对象，删除条件根据此对象属性得到
	 * @return boolean 操作结果
	 */
	public boolean delete(String sqlId, T entity);

	/**
	 * 根据主键从数据库删除记录 以主键的方式
	 * @param pk
	 * @return
	 */
	public boolean deleteByPK(String pk, Class<T> clazz);

	/**
	 * 根据主键从数据库删除记录 以主键的方式
	 * @param pk
	 * @return
	 */
	public boolean deleteByPK(String pk, String tableName, Class<T> clazz);

	/**
	 * 根据实体对象中信息批量删除Record，其实为真删除
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	public boolean batchDelete(List<T> entitys);

	/**
	 * 根据SQLID和实体对象中信息批量删除(真删除)数据库中的内容
	 * @param sqlId SQL语句Id
	 * @param entitys 要删除的实体List
	 * @return boolean 操作结果
	 */
	public boolean batchDelete(String sqlId, List<T> entitys);

	/**
	 * 执行逻辑删除
	 * 若存在逻辑删除字段，则将逻辑删除字段赋值为删除标记<br/>
	 * 若不存在，则物理删除
	 * @param entity 实体
	 * @return boolean 操作结果
	 */
	public boolean batchLogicDelete(T entity);

	/**
	 * 执行逻辑删除
	 * 若存在逻辑删除字段，则将逻辑删除字段赋值为删除标记<br/>
	 * 若不存在，则物理删除
	 * @param sqlid SQL语句Id
	 * @param entity 实体
	 * @return boolean 操作结果
	 */
	public boolean batchLogicDelete(String sqlid, T entity);

	/**
	 * 批量执行逻辑删除
	 * 若存在逻辑删除字段，则将逻辑删除字段赋值为删除标记<br/>
	 * 若不存在，则物理删除
	 * @param entitys 实体list
	 * @return boolean 操作结果
	 */
	public boolean batchLogicDelete(List<T> entitys);

	/**
	 * 批量执行逻辑删除
	 * 若存在逻辑删除字段，则将逻辑删除字段赋值为删除标记<br/>
	 * 若不存在，则物理删除
	 * @param sqlid SQL语句Id
	 * @param list 实体List
	 * @return boolean 操作结果
	 */
	public boolean batchLogicDelete(String sqlid, List<T> list);

	/**
	 * 只更新实体对象中的属性：1、自动维护字段。2、主键属性 3、业务实体中的其它属性
	 * @param entity the entity
	 * @return boolean 操作结果
	 */
	public boolean update(T entity);

	/**
	 * 只更新实体对象中的属性：1、自动维护字段。2、主键属性 3、业务实体中的其它属性
	 * @param sqlid the sqlid
	 * @param entity the entity
	 * @return boolean 操作结果
	 */
	public boolean update(String sqlid, T entity);

	/**
	 * 批量更新记录
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	public boolean batchUpdate(List<T> entitys);

	/**
	 * 批量更新记录
	 * @param sqlId SQL语句ID
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	public boolean batchUpdate(String sqlId, List<T> entitys);

	/**
	 * 更新实体对象中不为null的值：1、自动维护字段（修改人，修改时间）。2、主键属性 3、业务实体中不为null的属性
	 * @param entity the entity
	 * @return boolean 操作结果
	 */
	public boolean updateNotNull(T entity);

	/**
	 * 更新实体对象中不为null的值：1、自动维护字段（修改人，修改时间）。2、主键属性 3、业务实体中不为null的属性
	 * @param sqlid the sqlid
	 * @param entity the entity
	 * @return boolean 操作结果
	 */
	public boolean updateNotNull(String sqlid, T entity);

	/**
	 * 批量更新，只更新实体中属性值不为null的属性字段
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	public boolean batchUpdateNotNull(List<T> entitys);

	/**
	 * 批量更新，只更新实体中属性值不为null的属性字段
	 * @param sqlId SQL语句id
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	public boolean batchUpdateNotNull(String sqlId, List<T> entitys);

	/**
	 * 
	 * 根据主键查询记录
	 * @param pk the pk
	 * @return T
	 */
	public T findByPk(String pk);

	/**
	 * 根据主键Id和Table名称查询数据库中记录
	 * @param pk 主键Id
	 * @param tableName Table名称
	 * @return T 查询的结果
	 */
	public T findByPk(String pk, String tableName);

	/**
	 * 根据实际类型的实体对象进行查询，查询此实体在数据库中的第一条记录。
	 * @param entity 实体对象
	 * @return T 查询的结果
	 */
	public T findFirst(T entity);

	/**
	 * 根据SQL和实体条件查询，查询此实体在数据库中的第一条记录。
	 * @param sqlId SQL语句Id
	 * @param entity 实体对象条件
	 * @return T 查询结果
	 */
	public T findFirst(String sqlId, T entity);

	/**
	 * 补充条件在实体对象中，多个条件将按and连接。
	 * @param entity 条件对象
	 * @return List 查询结果
	 */
	public List<T> find(T entity);

	/**
	 * 根据SQL id和entity对象查询记录。
	 * @param sqlId SQL语句Id
	 * @param entity 条件对象
	 * @return List 记录列表
	 */
	public List<T> find(String sqlId, T entity);

	/**
	 * 根据实体对象，页数，每页的记录数，查询数据库记录
	 * @param entity 实体对象
	 * @param pageNo 页数
	 * @param pageSize 一页的记录数
	 * @return List 当页的记录列表
	 */
	public List<T> find(T entity, Integer pageNo, Integer pageSize);

	/**
	 * 根据SQL的名字和entity对象查询记录。
	 * @param sqlid SQL语句Id
	 * @param entity 实体条件对象
	 * @param pageNo 页数
	 * @param pageSize 每页的记录数
	 * @return List 当页的记录列表
	 */
	public List<T> find(String sqlid, T entity, Integer pageNo, Integer pageSize);

	/**
	 * 根据CommandCollection对SQL进行操作
	 * @param cc CommandCollection对象
	 * @return boolean 操作结果
	 */
	public boolean execute(CommandCollection cc);

	/**
	 * 根据传递信息进行SQL操作
	 * @param sql 包含SQL语句及运行参数
	 * @return boolean 操作结果
	 */
	public boolean execute(Sql sql);

	/**
	 * 按父节点取最大排序号的SQL语句（参数为FID）
	 * @return SQL语句
	 */
	public String getMaxFidSql();
}
