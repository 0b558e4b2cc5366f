package cn.dalvaro.dreamweb.persistence.dao;

import java.util.List;
import java.util.Set;

import xsf.data.CommandCollection;
import xsf.data.Sql;

/**
 * 常见方法
 * 提供对数据库的只带sqlId的方法 如果不带sqlId方法， 则根据实体类的接口，找到对应的xml文件finf Id
 */
public interface EntityDao {
	/**
	 * 根据实体对象保存到数据库
	 * 只保存设置的非空属性，即只往数据库插入实体对象中包含值的列。
	 * @param entity 实体对象
	 * @return boolean 操作结果
	 */
	boolean save(Object entity);

	/**
	 * 根据sqlId ，实体对象保存到数据库,只保存设置的非空属性，即只往数据库插入实体对象中包含值的列。
	 * @param sqlId SQL语句Id
	 * @param entity 要保存的实体对象
	 * @return boolean 操作结果
	 */
	boolean save(String sqlId, Object entity);

	/**
	 * 批量保存，只向数据库插入实体中包含值的列
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	boolean batchSave(List<?> entitys);

	/**
	 * 批量保存，只向数据库插入实体中包含值的列
	 * @param sqlId SQL 语句id
	 * @param entitys 以List对象保存要保存的实体
	 * @return boolean 操作结果
	 */
	boolean batchSave(String sqlId, List<?> entitys);

	/**
	 * 根据实体对象删除数据库中对应的内容 根据实体类获取数据库中的唯一对像并将其删除
	 * @param entity 要删除的实体的属性信息
	 * @return boolean 操作结果
	 */
	boolean delete(Object entity);

	/**
	 * 根据主键从数据库删除记录 以主键的方式
	 * @param pk
	 * @return
	 */
	boolean deleteByPK(String pk, Class<?> clazz);

	/**
	 * 根据主键从数据库删除记录 以主键的方式
	 * @param pk
	 * @return
	 */
	boolean deleteByPK(String pk, String tablename, Class<?> clazz);

	/**
	 * 根据SQLID和实体对象中信息删除数据库中的内容
	 * @param sqlId SQL语句Id
	 * @param entity 要删除的实体信息
	 * @return boolean 操作结果
	 */
	boolean delete(String sqlId, Object entity);

	/**
	 * 根据实体对象中信息批量删除数据库中的内容
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	boolean batchDelete(List<?> entitys);

	/**
	 * 根据SQLID和实体对象中信息批量删除数据库中的内容
	 * @param sqlId SQL语句Id
	 * @param beans 要删除的实体List
	 * @return boolean 操作结果
	 */
	boolean batchDelete(String sqlId, List<?> beans);

	/**
	 * 根据实体对象删除记录(逻辑删除)
	 * @param entity 实体对象
	 * @return boolean 操作结果
	 */
	boolean logicDelete(Object entity);

	/**
	 * 根据实体对象和SQLId删除记录(逻辑删除)
	 * @param sqlId SQL语句Id
	 * @param entity 实体对象
	 * @return boolean 操作结果
	 */
	boolean logicDelete(String sqlId, Object entity);

	/**
	 * 根据实体对象批量删除记录
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	boolean batchLogicDelete(List<?> entitys);

	/**
	 * 根据实体对象批量删除记录
	 * @param sqlId SQL语句Id
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	boolean batchLogicDelete(String sqlId, List<?> entitys);

	/**
	 * 全字段更新，只更新实体对象中的属性：1、自动维护字段。2、主键属性 3、业务实体中的其它属性(null也更新)
	 * @param entity 实体对象
	 * @return boolean 操作结果
	 */
	boolean update(Object entity);

	/**
	 * 只更新实体对象中的属性：1、自动维护字段。2、主键属性 3、业务实体中的其它属性(null也更新)
	 * @param sqlId SQL语句ID
	 * @param entity 实体对象
	 * @return boolean 操作结果
	 */
	boolean update(String sqlId, Object entity);

	/**
	 * 批量更新记录
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	boolean batchUpdate(List<?> entitys);

	/**
	 * 批量更新记录
	 * @param sqlId SQL语句ID
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	boolean batchUpdate(String sqlId, List<?> entitys);

	/**
	 * 更新实体对象中不为null的值：1、自动维护字段（修改人，修改时间）。2、主键属性 3、业务实体中不为null的属性
	 * @param entity 实体对象
	 * @return boolean 操作结果
	 */
	boolean updateNotNull(Object entity);

	/**
	 * 描述: 更新非null字段，无需更新修改人。<br>
	 * 适用范围：不需要记录更新日志的数据库表
	 * @param entity
	 * @return
	 */
	boolean updateNotNullWithOutUpdateInfo(Object entity);

	/**
	 * 更新实体对象中不为null的值：1、自动维护字段（修改人，修改时间）。2、主键属性 3、业务实体中不为null的属性
	 * @param sqlId SQL语句ID
	 * @param entity 实体对象
	 * @return boolean 操作结果
	 */
	boolean updateNotNull(String sqlId, Object entity);

	/**
	 * 批量更新，只更新实体中属性值不为null的属性字段
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	boolean batchUpdateNotNull(List<?> entitys);

	/**
	 * 批量更新，只更新实体中属性值不为null的属性字段
	 * @param sqlId SQL语句id
	 * @param entitys 实体List
	 * @return boolean 操作结果
	 */
	boolean batchUpdateNotNull(String sqlId, List<?> entitys);

	/**
	 * 根据主键Id,查询entity对象的参数
	 * @param pk 主键Id
	 * @param clazz 要返回的实体类型
	 * @param <T> 要返回的实体类型class
	 * @return <T> 符合要求的实体条件
	 */
	<T> T findByPk(String pk, Class<T> clazz);

	/**
	 * 根据主键Id,查询entity对象的参数
	 * @param pk
	 * @param clazz
	 * @param columns
	 * @return Type<T>
	 */
	<T> T findByPk(String pk, Class<T> clazz, Set<String> columns);

	/**
	 * 根据主键Id,查询entity对象的参数
	 * @param pk
	 * @param clazz
	 * @param <T>
	 * @return <T> 符合要求的实体条件
	 */
	<T> T findByPk(String pk, String tablename, Class<T> clazz);

	/**
	 * 根据Sql找到对应的entity
	 * @param sql
	 * @param clazz
	 * @param <T>
	 * @return <T> 符合要求的实体条件
	 */
	<T> T findBySql(Sql sql, Class<T> clazz);

	/**
	 * 根据Sql找到对应的entity
	 * @param sqlId
	 * @param sql
	 * @param clazz
	 * @param <T>
	 * @return <T> 符合要求的实体条件
	 */
	<T> T findBySql(String sqlId, Sql sql, Class<T> clazz);

	/**
	 * 补充条件在实体对象中，多个条件将按and连接。
	 * 根据实体类型的对象进行查询，查询此实体在数据库中的第一条记录。
	 * @param entity 实体条件对象
	 * @return <T> 符合要求的实体条件
	 */
	<T> T findFirst(T entity);

	/**
	 * 根据SQL和实体条件查询，查询此实体在数据库中的第一条记录。
	 * @param sqlId SQL语句Id
	 * @param entity 实体对象条件
	 * @return <T> 查询结果
	 */
	<T> T findFirst(String sqlId, T entity);

	/**
	 * 补充条件在实体对象中，多个条件将按and连接。
	 * 根据实体对象查询数据库中的记录
	 * @param entity 条件实体类
	 * @param <T> 要查询的实体类型<br/>
	 * @return <T> 查询结果
	 */
	<T> List<T> find(T entity);

	/**
	 * 根据SQL id和entity对象查询记录。
	 * @param sqlId SQL语句Id
	 * @param entity 条件对象
	 * @return List 记录列表
	 */
	<T> List<T> find(String sqlId, T entity);

	/**
	 * 根据实体类、页数、每页的记录数查询集合
	 * 注意此方法的entity中，未指定的属性，将被认为是查询条件（如某个字段为空字符串
	 * ，也将作为某个字段的等于的查询条件）
	 * @param entity 要查询的实体类型条件<br/>
	 * @param pageNo 页码
	 * @param pageSize 一面上显示的记录数
	 * @return <T> 满足条件的记录（当页纪录）
	 */
	<T> List<T> find(T entity, Integer pageNo, Integer pageSize);

	/**
	 * 根据查询某个实体的集合
	 * @param sqlId SQL语句Id
	 * @param entity 实体条件对象
	 * @param pageNo 页数
	 * @param pageSize 每页的记录数
	 * @return List 查询结果（当页数据）
	 */
	<T> List<T> find(String sqlId, T entity, Integer pageNo, Integer pageSize);

	/**
	 * 根据CommandCollection对SQL进行操作
	 * @param cc CommandCollection对象
	 * @return boolean 操作结果
	 */
	boolean execute(CommandCollection cc);

	/**
	 * 根据传递信息进行SQL操作
	 * @param sql 包含SQL语句及运行参数
	 * @return boolean 操作结果
	 */
	boolean execute(Sql sql);

	/**
	 * 统计记录个数
	 * @param entity
	 * @return
	 */
	long getCount(Object entity);

	/**
	 * 统计结果
	 * @param sqlId
	 * @param entity
	 * @return
	 */
	long getCount(String sqlId, Object entity);

}
