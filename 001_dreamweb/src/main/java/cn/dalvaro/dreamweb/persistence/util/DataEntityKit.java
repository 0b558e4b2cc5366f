/*
 * Builds parameterised INSERT, UPDATE, DELETE and SELECT statements from model objects by
 * reflecting over their fields and the @Table, @Column, @PK and @Transient annotations, and runs
 * the lookups through DBManager. Most builders gather the fields of the class and its superclasses
 * with allFields, resolve the table name from @Table and, in some paths, from a tableName field
 * value, and skip @Transient or unannotated fields. For each bound value they append a ?
 * placeholder and a Parameter in the same step, so text and parameter order stay aligned, with the
 * SQL type taken from getColumnDbType. Query helpers combine generated equality conditions with
 * optional customSelect, customRelation, customCondition, parameters and customOrder fields read
 * from the model, then parse the resulting DataTable into typed objects. The list variants loop
 * over the single-object builders, and those that return a collection give null instead of an
 * empty one.
 */
package cn.dalvaro.dreamweb.persistence.util;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.PK;
import cn.dalvaro.dreamweb.annotation.Table;
import cn.dalvaro.dreamweb.annotation.Transient;
import cn.dalvaro.dreamweb.persistence.constants.PersistenceConstants;
import cn.dalvaro.dreamweb.util.BeanUtils;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.UUIDGenerator;
import cn.dalvaro.dreamweb.util.ValueUtil;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xsf.ContextDictionary;
import xsf.IContextDictionary;
import xsf.Value;
import xsf.data.CommandCollection;
import xsf.data.DBManager;
import xsf.data.DataTable;
import xsf.data.Parameter;
import xsf.data.ParameterCollection;
import xsf.data.Sql;
import xsf.util.StringHelper;

/**
 * 实体与数据库操作工具类,需要结合@Table,@Column等注解使用 1.根据实体生成insert,update,delete语句 2.根据主键查询对象 根据表达式查询list
 */
public class DataEntityKit {
    // ----------------------------------------------------------------------
    // 以下是insert的批量操作及组合参数得SQL拼凑
    // ----------------------------------------------------------------------
    /**
     * 批量构造多条INSERT语句,如只有name的三条insert。
     * insert into table(name) values(值),insert into
     * table(name) values(值),insert into table(name) values(值) 其中主键、用户id等系统字段会被自动加入
     *
     * @param models 对象列表
     * @return CommandCollection INSERT语句集合
     */
    public static CommandCollection getBatchInserts(List<?> models) {
        // Delegates with a null connection key, so the statements carry no explicit key unless the
        // models themselves hold a non-empty connectionKey field.
        return getBatchInserts(null, models);
    }

    /**
     * 批量构造多条INSERT语句，如insert into table(name,age) values(值,值),insert into table(name,age)
     * values(值,值)。 空值也会被插入到数据库
     *
     * @param models 对象模型
     * @return CommandCollection INSERT语句集合
     */
    public static CommandCollection getBatchInsertsAll(List<?> models) {
        // Null connection key; see the two-argument form for how null properties are treated.
        return getBatchInsertsAll(null, models);
    }

    public static CommandCollection getBatchInsertsAll(String strConn,
            List<?> models) {
        // A fresh dictionary carrying TREAT_NULL_PROPERTY_AS_VALUES=true makes getInsertSql bind
        // null properties instead of dropping their columns, so models of one class with the same
        // table name normally produce identical statement text and fold into a single Sql.
        IContextDictionary cd = new ContextDictionary();
        cd.put(PersistenceConstants.TREAT_NULL_PROPERTY_AS_VALUES, true);
        return getBatchInserts(strConn, models, cd);
    }

    /**
     * 批量INSERT，SQL语句是拼凑的， 示例 如insert into table(name,age,id)
     * values(值,值,值),insert into table(name,age,id)
     * values(值,值,值)。所有的参数均用ParameterCollection参数
     *
     * @param strConn
     *            数据连接
     * @param models
     *            数据库对象
     * @return CommandCollection 所有语句集合
     */
    public static CommandCollection getBatchInserts(String strConn,
            List<?> models) {
        // Passing a null dictionary means null properties are left out of each column list, so
        // models with different null fields end up in different statements.
        return getBatchInserts(strConn, models, null);
    }

    /**
     * Groups models by their INSERT text: the first model fixes a template statement, and every
     * model, the first included, whose text matches has its parameters appended onto that
     * template; a model whose text differs becomes its own Sql. Returns null for an empty list or
     * when the first model yields no statement text.
     */
    public static CommandCollection getBatchInserts(String strConn,
            List<?> models, IContextDictionary cd) {
        // Empty input gives null, not an empty collection.
        if (models.isEmpty()) {
            return null;
        }
        CommandCollection cc = new CommandCollection();
        Sql sql = new Sql();
        // Template pass with params null: only the command text is built and nothing is bound; the
        // first model is bound again inside the loop below.
        getInsertSql(strConn, models.get(0), sql, null, cd);
        // No resolvable table name on the first model leaves the text unset, and the whole batch
        // is abandoned even if later models would resolve a table.
        if (sql.isEmpty()) {
            return null;
        }

        for (Object m : models) {
            // Each model is rebuilt with its own Sql and ParameterCollection so its text can be
            // compared with the template.
            Sql each = new Sql();
            ParameterCollection params = new ParameterCollection();
            getInsertSql(strConn, m, each, params, cd);
            // 字段与第一条不同的（空值不同）单独成句
            if (sql.getCommandText().equals(each.getCommandText())) {
                // Example: with three models where only the second has age null, the first and
                // third bind onto the template insert into T(id,name,age) values (?,?,?), while
                // the second becomes insert into T(id,name) values (?,?) and is added on its own.
                sql.addParameters(params);
            } else {
                each.addParameters(params);
                cc.add(each);
            }
        }
        // The template goes in after every differing statement, so those single statements precede
        // it in the collection.
        cc.add(sql);
        if (cc.isEmpty()) {
            return null;
        }
        return cc;
    }

    // ----------------------------------------------------------------------
    // 以下是多条INSERT得SQL拼凑
    // ----------------------------------------------------------------------
    /**
     * 批量构造多条INSERT语句,如只有name的三条insert。
     * insert into table(name) values(值),insert into
     * table(name) values(值),insert into table(name) values(值) 其中主键、用户id等系统字段会被自动加入
     *
     * @param models 对象列表
     * @return CommandCollection INSERT语句集合
     */
    public static CommandCollection getInserts(List<?> models) {
        // Null connection key; each model's connectionKey field can still supply one.
        return getInserts(null, models);
    }

    /**
     * 批量构造多条INSERT语句,如只有name的三条insert。
     * insert into table(name) values(值),insert into
     * table(name) values(值),insert into table(name) values(值) 其中主键、用户id等系统字段会被自动加入
     *
     * @param models  对象列表
     * @param strConn 数据库标志
     * @return CommandCollection INSERT语句集合
     */
    public static CommandCollection getInserts(String strConn, List<?> models) {
        // Builds one independent Sql per model, each with its own parameters; unlike
        // getBatchInserts, no statements are merged.
        CommandCollection cc = new CommandCollection();
        Sql sql = null;
        for (Object m : models) {
            sql = getInsert(strConn, m);
            if (sql != null) {
                cc.add(sql);
            }
        }
        if (cc.isEmpty()) {
            return null;
        }
        return cc;
    }

    /**
     * Appends one INSERT per model into the caller's collection and returns nothing, so the caller
     * keeps ownership of cc and an empty list leaves it unchanged.
     */
    public static void getInserts(String strConn, CommandCollection cc, List<?> models) {
        Sql sql = null;
        for (Object m : models) {
            sql = getInsert(strConn, m);
            if (sql != null) {
                cc.add(sql);
            }
        }
    }

    /**
     * Object model构造insert语句，其中主键、修改时间等系统字段会被自动加入
     *
     * @param model 对象模型
     * @return Sql
     */
    public static Sql getInsert(Object model) {
        return getInsert(null, model);
    }

    /**
     * 获取Sql的Insert实体。
     *
     * @param strConn 数据源
     * @param model   对象模型
     * @return Sql 操作实体
     */
    public static Sql getInsert(String strConn, Object model) {
        // Builds text and parameters in one pass, then attaches the parameters; when no table name
        // resolves, getInsertSql never sets the text and this Sql is returned as created.
        Sql sql = new Sql();
        ParameterCollection params = new ParameterCollection();
        getInsertSql(strConn, model, sql, params);
        sql.addParameters(params);
        return sql;
    }

    /**
     * 根据Object model构造insert语句，其中主键、修改时间等系统字段会被自动加入
     *
     * @param model  对象模型
     * @param sql    使用者传入的sql语句
     * @param params 参数集合
     */
    public static void getInsertSql(String strConn, Object model, Sql sql, ParameterCollection params) {
        // Null dictionary: null properties are omitted from the column list.
        getInsertSql(strConn, model, sql, params, null);
    }

    /**
     * 根据Object model构造insert语句
     *
     * @param model  对象模型
     * @param sql    调用器传入的SQL对象，如果为空表示不需要构造SQL语句，此张默认已经存在
     * @param params 参数集合
     */
    public static void getInsertSql(String strConn, Object model, Sql sql, ParameterCollection params,
            IContextDictionary cd) {
        // Fields are gathered from the class and every superclass; fieldMap keys them by name, and
        // because superclass fields are put after subclass ones, a superclass field wins in the
        // map when names repeat.
        Class<?> clazz = model.getClass();
        List<Field> fieldList = new ArrayList<Field>();
        allFields(fieldList, clazz);
        Map<String, Field> fieldMap = new HashMap<String, Field>();
        fieldList.forEach(n -> fieldMap.put(n.getName(), n));
        // A non-empty tableName field value overrides the @Table name, which lets one model class
        // target several tables.
        String syncTablename = getTableName(model, fieldMap.get("tableName"));
        // A non-empty connectionKey field on the model overrides the strConn argument.
        String syncConnkey = getFieldStringVal(model, fieldMap.get("connectionKey"));
        if (StringUtil.isNotEmpty(syncConnkey)) {
            strConn = syncConnkey;
        }
        if (!StringHelper.isEmpty(syncTablename) && !fieldList.isEmpty()) {
            // Runs before any field is read, so whatever it sets on the model is part of the
            // statement.
            BeanUtils.copyCreateInfo(model);
            StringBuffer paramsBuf = new StringBuffer();
            StringBuffer valuesBuf = new StringBuffer();
            Column column = null;
            PK pk = null;
            String columnName = null;
            // Upper-cased column names already emitted; a later field mapping to the same column
            // in any letter case is skipped, so the subclass field, seen first, wins.
            List<String> columnNameList = new ArrayList<String>();
            // Field order, subclass first and then superclasses, fixes the column order, and each
            // column's ? and Parameter are added together so placeholders and parameters line up.
            for (Field field : fieldList) {
                field.setAccessible(true);
                Transient isTransient = field.getAnnotation(Transient.class);
                if (null != isTransient) {
                    continue;
                }
                column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                columnName = DataTableKit.getColumnName(field);
                if (columnNameList.contains(columnName.toUpperCase())) {
                    continue;
                }
                columnNameList.add(columnName.toUpperCase());
                pk = field.getAnnotation(PK.class);
                try {
                    Object value = field.get(model);
                    if (pk != null) {
                        // 主键插入判断是否需要生成主键
                        if ((value == null || StringUtil.isEmpty(Value.getString(value)))) {
                            // The generated UUID is only the bound value; the model's field is not
                            // written, so building the statement again produces a different key.
                            value = UUIDGenerator.getUUID();
                        }
                    } else {
                        // 状态插入默认为有效
                        if ("ROWSTATE".equalsIgnoreCase(columnName)) {
                            if (value == null) {
                                // A null ROWSTATE column is bound as 1 even when nulls would
                                // otherwise be dropped; a non-null value passes through unchanged.
                                value = 1;
                            }
                        }
                    }
                    // The SQL type comes from the @Column type when it is set to something other
                    // than 0 or VARCHAR, otherwise from the field's declared Java type.
                    int dbtype = getColumnDbType(column, field.getGenericType().toString());
                    // With the flag off or no dictionary, a null value drops the column entirely,
                    // so the column list varies with which properties are set.
                    boolean nullAsValues = cd != null && ValueUtil.getBoolean(cd.get(PersistenceConstants.TREAT_NULL_PROPERTY_AS_VALUES));
                    if (value == null && !nullAsValues) {
                        continue;
                    }
                    // With params null only the text is built; the template pass in
                    // getBatchInserts relies on this.
                    if (params != null) {
                        params.add(new Parameter(columnName, value, dbtype));
                    }
                    // Each column and placeholder is followed by a comma, trimmed off after the
                    // loop.
                    paramsBuf.append(columnName).append(",");
                    valuesBuf.append("?,");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            StringBuffer insertSQLBuffer = new StringBuffer();
            // Removes the trailing comma. Example: columns id, name and rowstate give
            // id,name,rowstate and ?,?,?, so the text becomes insert into T(id,name,rowstate)
            // values (?,?,?).
            paramsBuf = paramsBuf.deleteCharAt(paramsBuf.length() - 1);
            valuesBuf = valuesBuf.deleteCharAt(valuesBuf.length() - 1);
            insertSQLBuffer.append("insert into " + syncTablename);
            insertSQLBuffer.append("(");
            insertSQLBuffer.append(paramsBuf);
            insertSQLBuffer.append(") values (");
            insertSQLBuffer.append(valuesBuf);
            insertSQLBuffer.append(")");
            // A null sql means the caller wants only the parameters; the connection key is set
            // only when non-empty.
            if (sql != null) {
                sql.setCommandText(insertSQLBuffer.toString());
                if (StringUtil.hasLength(strConn)) {
                    sql.setConnectionKey(strConn);
                }
            }
        }
    }

    /**
     * 获取批量UPDATE语句
     *
     * @param models UPDATE数据库对象
     * @return CommandCollection UPDATE语句集合
     */
    public static CommandCollection getUpdates(List<?> models) {
        return getUpdates(null, models);
    }

    /**
     * 获取批量UPDATE语句
     *
     * @param models  UPDATE数据库对象
     * @param strConn 数据连接
     * @return CommandCollection UPDATE语句集合
     */
    public static CommandCollection getUpdates(String strConn, List<?> models) {
        // One UPDATE per model, setting every non-key column including nulls; models that yield no
        // statement, such as those without a primary key column, are left out.
        CommandCollection cc = new CommandCollection();
        Sql sql = null;
        for (Object m : models) {
            sql = getUpdate(strConn, m);
            if (sql != null) {
                cc.add(sql);
            }
        }
        if (cc.isEmpty()) {
            return null;
        }
        return cc;
    }

    /**
     * Object model构造update语句，其中修改时间等系统字段会被自动加入 主键必须有值
     *
     * @param model 对象模型
     * @return Sql Update语句
     */
    public static Sql getUpdate(Object model) {
        return getUpdate(null, model);
    }

    /**
     * Object model构造update语句，其中修改时间等系统字段会被自动加入 主键必须有值
     *
     * @param model  对象模型
     * @param strConn 数据连接
     * @return Sql Update语句
     */
    public static Sql getUpdate(String strConn, Object model) {
        // false means null properties are written as nulls.
        return getUpdate(strConn, model, false);
    }

    /**
     * Object model构造update语句，Null值不加入更新语句中 主键必须有值
     *
     * @param model 对象模型
     * @return Sql Update语句
     */
    public static Sql getUpdateNotNull(Object model) {
        return getUpdateNotNull(null, model);
    }

    /**
     * Object model构造update语句，Null值不加入更新语句中 主键必须有值
     *
     * @param model 对象模型
     * @return Sql Update语句
     */
    public static Sql getUpdateNotNull(String strConn, Object model) {
        // true means null properties are left out of the SET list, so their columns keep their
        // stored values.
        return getUpdate(strConn, model, true);
    }

    /**
     * 批量获取UPDATE语句，非为null才更新
     *
     * @param models UPDATE数据库对象
     * @return CommandCollection UPDATE语句集合
     */
    public static CommandCollection getUpdatesNotNull(List<?> models) {
        return getUpdatesNotNull(null, models);
    }

    /**
     * 批量获取UPDATE语句，非为null才更新
     *
     * @param models  UPDATE数据库对象
     * @param strConn 数据库网关
     * @return CommandCollection UPDATE语句集合
     */
    public static CommandCollection getUpdatesNotNull(String strConn, List<?> models) {
        // Null-skipping counterpart of getUpdates; models that yield no statement are dropped.
        CommandCollection cc = new CommandCollection();
        Sql sql = null;
        for (Object model : models) {
            sql = getUpdateNotNull(strConn, model);
            if (sql != null) {
                cc.add(sql);
            }
        }
        if (cc.isEmpty()) {
            return null;
        }
        return cc;
    }

    /**
     * Object model构造update语句，其中修改时间等系统字段会被自动加入
     *
     * @param model 对象模型
     * @return Sql 处理后的语句
     */
    private static Sql getUpdate(String strConn, Object model, Boolean isNotNull) {
        // Builds update T set c1=?,c2=? where pk=? with SET parameters in field order and the key
        // parameter added last, matching the placeholder order. Returns null when no table name
        // resolves, no @PK column exists, or a field read fails.
        StringBuffer updateSqlBuff = new StringBuffer(1000);
        Class<?> clazz = model.getClass();
        List<Field> fieldList = new ArrayList<Field>();
        allFields(fieldList, clazz);
        Map<String, Field> fieldMap = new HashMap<String, Field>();
        fieldList.forEach(n -> fieldMap.put(n.getName(), n));
        // As with inserts, a non-empty tableName field value is preferred over the @Table name;
        // unlike inserts, no connectionKey field is consulted.
        String syncTablename = getTableName(model, fieldMap.get("tableName"));
        if (!StringHelper.isEmpty(syncTablename) && !fieldList.isEmpty()) {
            // Runs before fields are read, so values it sets on the model end up in the SET list.
            BeanUtils.copyUpdateInfo(model);
            Sql sql = new Sql();
            updateSqlBuff.append("update " + syncTablename + " set ");
            Column column = null;
            PK pk = null;
            Field pkField = null;
            String pkName = null;
            Column pkColumn = null;
            Transient isTransient = null;
            String columnName = null;
            List<String> columnNameList = new ArrayList<String>();
            for (Field f : fieldList) {
                f.setAccessible(true);
                isTransient = f.getAnnotation(Transient.class);
                if (null != isTransient) {
                    continue;
                }
                pk = f.getAnnotation(PK.class);
                column = f.getAnnotation(Column.class);
                columnName = DataTableKit.getColumnName(f);
                // A @PK field needs @Column as well; without it the field is skipped like any
                // unannotated one.
                if (column == null) {
                    continue;
                }
                // The key column is remembered rather than added to SET, so the key is never
                // updated; if several fields carry @PK with @Column, the last one in field order
                // is used.
                if (pk != null) {
                    // 主键
                    pkField = f;
                    pkName = columnName;
                    pkColumn = column;
                } else {
                    // The duplicate check covers only non-key columns, by upper-cased name; the
                    // first field mapped to a column wins.
                    if (columnNameList.contains(columnName.toUpperCase())) {
                        continue;
                    }
                    columnNameList.add(columnName.toUpperCase());
                    int dbtype = getColumnDbType(column, f.getGenericType().toString());
                    try {
                        Object object = f.get(model);
                        // Example: name="a", age=null gives update T set name=? where id=? when
                        // nulls are skipped, and update T set name=?,age=? where id=? binding null
                        // for age otherwise.
                        if (!isNotNull) {
                            updateSqlBuff.append(columnName).append("=").append("?,");
                            sql.getParameters().add(new Parameter(columnName, object, dbtype));
                        } else {
                            if (object != null) {
                                updateSqlBuff.append(columnName).append("=").append("?,");
                                sql.getParameters().add(new Parameter(columnName, object, dbtype));
                            }
                        }

                    } catch (Exception e) {
                        // Any read failure abandons the whole statement rather than emitting a
                        // partial one.
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            // 如果没有设置主键，属于非法操作
            if (pkField != null) {
                try {
                    // Drops the trailing comma of the SET list before the key condition is
                    // appended.
                    updateSqlBuff = updateSqlBuff.deleteCharAt(updateSqlBuff.length() - 1);
                    updateSqlBuff.append(" where ").append(pkName).append("=? ");
                    sql.setCommandText(updateSqlBuff.toString());
                    int dbtype = getColumnDbType(pkColumn, pkField.getGenericType().toString());
                    // 主键
                    sql.getParameters().add(new Parameter(pkName, pkField.get(model), dbtype));
                } catch (Exception e) {
                    // Failures while reading the key or building the clause give null.
                    return null;
                }
                if (StringUtil.hasLength(strConn)) {
                    sql.setConnectionKey(strConn);
                }
                return sql;
            }
            // No @PK column: null is returned, so an update is never produced without a key
            // condition.
            return null;
        }
        return null;
    }

    /**
     * Object model构造update语句，其中修改时间等系统字段不会被自动加入
     *
     * @param model 对象模型
     * @return Sql反回SQL语句 主键必须有值，其它字段为null情是否跳过
     */
    public static Sql getUpdateWithOutUpdateInfo(String strConn, Object model, Boolean isNotNull) {
        // Same construction as getUpdate, but the model is not passed to BeanUtils.copyUpdateInfo
        // and the table name comes only from @Table, ignoring any tableName field.
        StringBuffer updateSqlBuff = new StringBuffer(1000);
        Class<?> clazz = model.getClass();
        List<Field> fieldList = new ArrayList<Field>();
        String tableName = getTableName(clazz);
        allFields(fieldList, clazz);
        // A class without @Table yields null here.
        if (!StringHelper.isEmpty(tableName) && !fieldList.isEmpty()) {
            Sql sql = new Sql();
            updateSqlBuff.append("update " + tableName + " set ");
            Column column = null;
            PK pk = null;
            Field pkField = null;
            String pkName = null;
            Column pkColumn = null;
            Transient isTransient = null;
            String columnName = null;
            List<String> columnNameList = new ArrayList<String>();
            for (Field f : fieldList) {
                f.setAccessible(true);
                isTransient = f.getAnnotation(Transient.class);
                if (null != isTransient) {
                    continue;
                }
                pk = f.getAnnotation(PK.class);
                column = f.getAnnotation(Column.class);
                columnName = DataTableKit.getColumnName(f);
                if (column == null) {
                    continue;
                }
                if (pk != null) {
                    // 主键
                    pkField = f;
                    pkName = columnName;
                    pkColumn = column;
                } else {
                    if (columnNameList.contains(columnName.toUpperCase())) {
                        continue;
                    }
                    columnNameList.add(columnName.toUpperCase());
                    int dbtype = getColumnDbType(column, f.getGenericType().toString());
                    try {
                        Object object = f.get(model);
                        // true skips null properties, false writes them as nulls; key handling and
                        // duplicate-column rules match getUpdate.
                        if (!isNotNull) {
                            updateSqlBuff.append(columnName).append("=").append("?,");
                            sql.getParameters().add(new Parameter(columnName, object, dbtype));
                        } else {
                            if (object != null) {
                                updateSqlBuff.append(columnName).append("=").append("?,");
                                sql.getParameters().add(new Parameter(columnName, object, dbtype));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            // Without a key column the method returns null.
            if (pkField != null) {
                try {
                    updateSqlBuff = updateSqlBuff.deleteCharAt(updateSqlBuff.length() - 1);
                    updateSqlBuff.append(" where ").append(pkName).append("=? ");
                    sql.setCommandText(updateSqlBuff.toString());
                    int dbtype = getColumnDbType(pkColumn, pkField.getGenericType().toString());
                    // 主键
                    sql.getParameters().add(new Parameter(pkName, pkField.get(model), dbtype));
                } catch (Exception e) {
                    return null;
                }
                if (StringUtil.hasLength(strConn)) {
                    sql.setConnectionKey(strConn);
                }
                return sql;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取批量DELETE语句，以对象中非空字段作为删除条件
     *
     * @param models 对象模型
     * @return CommandCollection 删除语句集合
     */
    public static CommandCollection getDeletes(List<?> models) {
        // Null connection key; each model's non-null @Column fields become its delete condition.
        return getDeletes(null, models);
    }

    /**
     * 获取批量DELETE语句，以对象中非空字段作为删除条件
     *
     * @param models  对象模型
     * @param strConn 数据库连接
     * @return CommandCollection 删除语句集合
     */
    public static CommandCollection getDeletes(String strConn, List<?> models) {
        // Models with no non-null column or no @Table give no statement and are dropped, so they
        // never turn into an unconditioned delete.
        CommandCollection cc = new CommandCollection();
        Sql sql = null;
        for (Object obj : models) {
            sql = getDelete(strConn, obj);
            if (sql != null) {
                cc.add(sql);
            }
        }
        if (cc.isEmpty()) {
            return null;
        }
        return cc;
    }

    /**
     * 根据条件删除
     *
     * @param model 对象模型
     * @return Sql 删除的SQL语句，没有任何条件时返回null
     */
    public static Sql getDelete(Object model) {
        return getDelete(null, model);
    }

    /**
     * 以对象中非空字段作为条件构造删除语句
     *
     * @param model   对象模型
     * @param strConn 数据库连接
     * @return Sql 删除的SQL语句，没有任何条件时返回null
     */
    public static Sql getDelete(String strConn, Object model) {
        // Only fields declared directly on the model's class are used, not inherited ones, and
        // only @Table supplies the table name. Every non-null @Column field, key included, becomes
        // an equality condition.
        StringBuffer deleteBuffer = new StringBuffer(200);
        Class<?> clazz = model.getClass();
        Field[] fields = clazz.getDeclaredFields();
        String tableName = getTableName(clazz);
        if (!StringHelper.isEmpty(tableName) && fields.length != 0) {
            Sql sql = new Sql();
            deleteBuffer.append("delete from " + tableName);
            // getCondition binds the values into sql while building the text, so the parameters
            // exist before the command text is set.
            String condition = getCondition(model, sql, fields);
            // A model with every column null yields null instead of a delete with no condition.
            // Example: only name="a" set gives delete from T where 1=1  and name=?.
            if (StringUtil.isNotEmpty(condition)) {
                deleteBuffer.append(condition);
                sql.setCommandText(deleteBuffer.toString());
            } else {
                return null;
            }
            if (StringUtil.hasLength(strConn)) {
                sql.setConnectionKey(strConn);
            }
            return sql;
        } else {
            return null;
        }
    }

    /**
     * 按主键删除数据
     *
     * @param clazz Class<?>
     * @param pkVal java.lang.String
     * @return Sql
     */
    public static Sql getDeleteByPK(String pkVal, Class<?> clazz) {
        return getDeleteByPK(null, pkVal, clazz);
    }

    /**
     * 按主键删除数据
     *
     * @param pkVal 主键值
     * @return Sql
     */
    public static Sql getDeleteByPK(String strConn, String pkVal, Class<?> clazz) {
        // Empty key value gives null before any reflection.
        if (StringUtil.isEmpty(pkVal)) {
            return null;
        }
        // Requires @Table; no tableName field is consulted.
        String tableName = getTableName(clazz);
        if (tableName == null) {
            return null;
        }
        StringBuffer sbf = new StringBuffer(200);
        Sql sql = new Sql();
        sbf.append("delete from " + tableName);
        List<Field> fieldList = new ArrayList<>();
        // Inherited fields are included so a key declared on a superclass is found.
        allFields(fieldList, clazz);
        // Binds pkVal itself rather than a value read from an instance; empty text means no @PK
        // field was found, so null is returned.
        String condition = getPkCondition(pkVal, sql, fieldList);
        if (StringUtil.isNotEmpty(condition)) {
            sbf.append(condition);
            sql.setCommandText(sbf.toString());
        } else {
            return null;
        }
        if (StringUtil.hasLength(strConn)) {
            sql.setConnectionKey(strConn);
        }
        return sql;
    }

    /**
     * 获取批量逻辑删除语句（rowstate置为-1），以对象中非空字段作为条件
     *
     * @param models 逻辑删除的对象列表
     * @return CommandCollection 删除的SQL语句集合
     */
    public static CommandCollection getLogicDelete(List<?> models) {
        return getLogicDelete(null, models);
    }

    /**
     * 获取批量逻辑删除语句（rowstate置为-1），以对象中非空字段作为条件
     *
     * @param models  逻辑删除的对象列表
     * @param strConn 数据库连接
     * @return CommandCollection 删除的SQL语句集合
     */
    public static CommandCollection getLogicDelete(String strConn, List<?> models) {
        // One soft-delete UPDATE per model; models that give no condition are dropped.
        CommandCollection cc = new CommandCollection();
        Sql sql = null;
        for (Object obj : models) {
            sql = getLogicDelete(strConn, obj);
            if (sql != null) {
                cc.add(sql);
            }
        }
        if (cc.isEmpty()) {
            return null;
        }
        return cc;
    }

    /**
     * 逻辑删除（rowstate置为-1），以对象中非空字段作为条件
     *
     * @param model 数据库对象模型
     * @return Sql 删除的SQL语句
     */
    public static Sql getLogicDelete(Object model) {
        return getLogicDelete(null, model);
    }

    /**
     * 逻辑删除（rowstate置为-1），以对象中非空字段作为条件
     *
     * @param model   数据库对象模型
     * @param strConn 数据库网关
     * @return Sql 删除的SQL语句
     */
    public static Sql getLogicDelete(String strConn, Object model) {
        // Marks matching rows with rowstate=-1 instead of removing them, using the same
        // declared-field condition as getDelete. Example: only id="x" set gives update T set
        // rowstate=-1  where 1=1  and id=?.
        StringBuffer deleteBuffer = new StringBuffer(1000);
        Class<?> clazz = model.getClass();
        Field[] fields = clazz.getDeclaredFields();
        String tableName = getTableName(clazz);
        if (!StringHelper.isEmpty(tableName) && fields.length != 0) {
            Sql sql = new Sql();
            deleteBuffer.append("update " + tableName + " set rowstate=-1 ");
            String condition = getCondition(model, sql, fields);
            if (StringUtil.isNotEmpty(condition)) {
                deleteBuffer.append(condition);
                sql.setCommandText(deleteBuffer.toString());
            } else {
                // No non-null column means no statement, so a model with every column null cannot
                // flag the whole table.
                return null;
            }
            if (StringUtil.hasLength(strConn)) {
                sql.setConnectionKey(strConn);
            }
            return sql;
        } else {
            return null;
        }
    }

    /**
     * 构造主键条件
     *
     * @param model  对象模型
     * @param sql    接收参数的语句
     * @param fields 字段数组
     * @return String 返回where 语句
     */
    @Deprecated
    private static String getPkCondition(Object model, Sql sql, Field[] fields) {
        StringBuffer conditionBuffer = new StringBuffer(1000);
        for (Field field : fields) {
            field.setAccessible(true);
            PK pk = field.getAnnotation(PK.class);
            if (null != pk) {
                Column column = field.getAnnotation(Column.class);
                String columnName = DataTableKit.getColumnName(column, null, field.getName());
                int dbtype = getColumnDbType(column, field.getGenericType().toString());
                try {
                    conditionBuffer.append(" where ").append(columnName).append("=").append("?");
                    sql.getParameters().add(new Parameter(columnName, field.get(model), dbtype));
                    // 主键只有一个不再循环
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return conditionBuffer.toString();
    }

    /**
     * 构造删除查询语句,只删除主键的语句
     *
     * @param pkVal  主键值
     * @param sql    接收参数的语句
     * @param fields 字段列表
     * @return String 返回where 语句
     */
    private static String getPkCondition(String pkVal, Sql sql, List<Field> fields) {
        // Uses the first @PK field in list order, which allFields puts subclass first, and binds
        // the supplied key text with that column's SQL type. The loop stops after the first key;
        // with no key field the result is an empty string.
        StringBuffer conditionBuffer = new StringBuffer(1000);
        for (Field field : fields) {
            field.setAccessible(true);
            PK pk = field.getAnnotation(PK.class);
            if (null == pk) {
                continue;
            }
            Column column = field.getAnnotation(Column.class);
            String columnName = DataTableKit.getColumnName(column, null, field.getName());
            int dbtype = getColumnDbType(column, field.getGenericType().toString());
            try {
                conditionBuffer.append(" where ").append(columnName).append("=").append("?");
                sql.getParameters().add(new Parameter(columnName, pkVal, dbtype));
                // 主键只有一个不再循环
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return conditionBuffer.toString();
    }

    /**
     * 构造参数条件
     *
     * @param model  对象模型
     * @param sql    接收参数的语句
     * @param fields 字段数组
     * @return String 返回where 语句，没有条件时返回null
     */
    private static String getCondition(Object model, Sql sql, Field[] fields) {
        // Starts with where 1=1 so each real condition can be appended uniformly as and col=?; the
        // flag tracks whether any was added so callers can refuse to build a statement without
        // one.
        StringBuffer conditionBuffer = new StringBuffer(1000);
        conditionBuffer.append(" where 1=1 ");
        boolean isHasCondition = false;
        for (Field field : fields) {
            // Unlike the insert and update builders, @Transient is not checked here; a field with
            // both @Transient and @Column contributes a condition.
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                String columnName = DataTableKit.getColumnName(column, null, field.getName());
                int dbtype = getColumnDbType(column, field.getGenericType().toString());
                try {
                    Object val = field.get(model);
                    // Only non-null values become conditions; primitive fields are boxed on read
                    // and are never null, so they always contribute.
                    if (val != null) {
                        isHasCondition = true;
                        conditionBuffer.append(" and ").append(columnName).append("=").append("?");
                        sql.getParameters().add(new Parameter(columnName, val, dbtype));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (isHasCondition)
            return conditionBuffer.toString();
        else
            return null;
    }

    /**
     * 获取对象所在表名称
     *
     * @param clazz
     * @return String
     */
    public static String getTableName(Class<?> clazz) {
        // Returns the @Table name upper-cased, or null when the class has no @Table; for example
        // @Table(name="sys_user") gives SYS_USER.
        String tableName = null;
        if (clazz.isAnnotationPresent(Table.class)) { // 判断是否存在注解
            Table table = clazz.getAnnotation(Table.class); // 获取注解实例对象
            tableName = table.name();
            if (tableName == null) {
                tableName = clazz.getName();
            }
            if (tableName != null) {
                tableName = tableName.toUpperCase();
            }
        }
        return tableName;
    }

    /**
     * 获取对象所在表名称
     *
     * @param entity
     * @return String
     */
    public static String getTableName(Object entity) {
        // Annotation first: only when the class has no @Table does a non-empty tableName field
        // value supply the name, and that value is returned as is, not upper-cased.
        Class<?> clazz = entity.getClass();
        String tableName = getTableName(clazz);
        if (tableName == null) {
            List<Field> fieldList = new ArrayList<Field>();
            allFields(fieldList, clazz);
            Map<String, Field> fieldMap = new HashMap<String, Field>();
            fieldList.forEach(n -> fieldMap.put(n.getName(), n));
            String syncTableName = getFieldStringVal(entity, fieldMap.get("tableName"));
            if (StringUtil.hasLength(syncTableName)) {
                tableName = syncTableName;
            }
        }
        return tableName;
    }

    /**
     * 获取对象所在表名称
     *
     * @param entity
     * @param tableNameField
     * @return String
     */
    public static String getTableName(Object entity, Field tableNameField) {
        // Opposite precedence to getTableName(Object): a non-empty field value wins and is not
        // upper-cased; otherwise the upper-cased @Table name, or null.
        String tableName = null;
        Class<?> clazz;
        if (tableNameField != null) {
            // getFieldStringVal gives an empty string for a null or non-String value, which falls
            // through to the annotation.
            tableName = getFieldStringVal(entity, tableNameField);
        }
        if (StringUtil.isEmpty(tableName)) {
            clazz = entity.getClass();
            tableName = getTableName(clazz);
        }
        return tableName;
    }

    // *****************以下是查询操作******************/
    /**
     * 根据主键查找对象
     *
     * @param keyVal 主键值
     * @param clazz  类型对象
     * @return Object 反序列化后的对象
     */
    public static <T> T findByPk(String keyVal, Class<T> clazz) {
        return findByPk(null, keyVal, clazz);
    }

    /**
     * 根据主键查找对象
     *
     * @param keyVal  主键值
     * @param clazz   类型对象
     * @param strConn
     * @return Object 反序列化后的对象
     */
    public static <T> T findByPk(String strConn, String keyVal, Class<T> clazz) {
        return findByPk(strConn, keyVal, clazz, null);
    }

    /**
     * 根据主键查找对象
     *
     * @param strConn
     * @param keyVal           主键值
     * @param clazz            类型对象
     * @param encryptedColumns 加密属性列
     * @return Object 反序列化后的对象
     */
    public static <T> T findByPk(
            String strConn, String keyVal, Class<T> clazz, Set<String> encryptedColumns) {
        // Requires @Table on the class; a tableName field is not consulted.
        String tableName = getTableName(clazz);
        if (tableName == null) {
            return null;
        }
        List<Field> fieldList = new ArrayList<>();
        allFields(fieldList, clazz);
        if (StringHelper.isEmpty(tableName) || fieldList.isEmpty()) {
            return null;
        }
        String keyName = null;
        // The first non-transient @PK field in subclass-first order names the key column; it needs
        // no @Column here.
        for (Field f : fieldList) {
            f.setAccessible(true);
            Transient tran = f.getAnnotation(Transient.class);
            if (null != tran) {
                continue;
            }
            PK pk = f.getAnnotation(PK.class);
            if (null != pk) {
                // 主键
                keyName = DataTableKit.getColumnName(f);
                break;
            }
        }
        // A null key value or a class without a key field gives null without querying.
        if (keyName != null && keyVal != null) {
            StringBuffer selectBuffer = new StringBuffer();
            selectBuffer.append("select * from ")
                    .append(tableName)
                    .append(" where ")
                    .append(keyName)
                    .append("=?");

            Sql sql = new Sql(selectBuffer.toString());
            if (StringUtil.hasLength(strConn)) {
                sql.setConnectionKey(strConn);
            }
            // The key is bound as VARCHAR regardless of the key field's Java type.
            sql.getParameters().add(new Parameter(keyName, keyVal, Types.VARCHAR));
            DataTable dt = DBManager.getDataTable(sql);
            // Only the first row is mapped; encryptedColumns is passed through to the parser.
            return DataTableKit.parseFirstObject(dt, clazz, encryptedColumns);
        } else {
            return null;
        }
    }

    /**
     * 根据语句查询单个对象
     *
     * @param sql   查询语句
     * @param clazz 类型对象
     * @return Object 反序列化后的对象
     */
    public static <T> T findBySql(Sql sql, Class<T> clazz) {
        return findBySql(null, sql, clazz);
    }

    /**
     * 根据语句查询单个对象
     *
     * @param strConn 数据库网关
     * @param sql     查询语句
     * @param clazz   类型对象
     * @return Object 反序列化后的对象
     */
    public static <T> T findBySql(String strConn, Sql sql, Class<T> clazz) {
        // The caller's Sql is modified: a non-empty strConn replaces its connection key.
        if (StringUtil.hasLength(strConn)) {
            sql.setConnectionKey(strConn);
        }
        return DataTableKit.parseFirstObject(DBManager.getDataTable(sql), clazz);
    }

    /**
     * 条件查找对象，取有序查询得第一个
     *
     * @param model 查找对象
     * @return 如没有返回null
     */
    public static <T> T findFirst(T model) {
        return findFirst(null, model);
    }

    public static <T> T findFirst(String strConn, T model) {
        // Fetches one row from index 0 through the paged find, so the model's customOrder or the
        // @Table orderBy decides which match is first.
        List<T> l = find(strConn, model, 0, 1);
        if (null != l && l.size() > 0) {
            return l.get(0);
        }
        return null;
    }

    /**
     * 按某个对象条件查找所有的符合条件的对象
     *
     * @param model 查找对象
     * @return 没有符合条件的数据记录此list列表为空
     */
    public static <T> List<T> find(T model) {
        // Passes null paging, so every matching row is read.
        return find(model, null, null);
    }

    /**
     * 按某个对象条件查找所有的符合条件的对象
     *
     * @param model 查找对象
     * @return 没有符合条件的数据记录此list列表为空
     */
    public static <T> List<T> find(String strConn, T model) {
        return find(strConn, model, null, null);
    }

    /**
     * 按某个对象条件查找所有的符合条件的对象 并进行分页处理。
     *
     * @param model 查找对象
     * @return 没有符合条件的数据记录此list列表为空
     */
    public static <T> List<T> find(T model, Integer start, Integer limit) {
        return find(null, model, start, limit);
    }

    /**
     * 按某个对象条件查找所有的符合条件的对象 并进行分页处理。
     *
     * @param model 查找对象
     * @return 没有符合条件的数据记录此list列表为空
     */
    public static <T> List<T> find(String strConn, T model, Integer start, Integer limit) {
        // Builds select obj.* with optional customSelect, from T obj, the custom relation text,
        // where 1=1 with one equality per non-null column, any customCondition and ORDER BY; any
        // exception is printed and null returned instead of a list.
        try {
            @SuppressWarnings("unchecked")
            Class<T> clazz = (Class<T>) model.getClass();
            List<Field> fieldList = new ArrayList<Field>();
            // Table name comes only from @Table here.
            String tableName = getTableName(clazz);
            allFields(fieldList, clazz);
            if (StringHelper.isEmpty(tableName) || fieldList.isEmpty()) {
                return null;
            }
            Map<String, Field> fieldMap = new HashMap<>();
            fieldList.forEach(n -> fieldMap.put(n.getName(), n));
            StringBuffer selectBuffer = new StringBuffer("select obj.* ");
            // customSelect text is added verbatim after obj.*; a missing field or non-String value
            // yields an empty string and adds nothing.
            String customSelect = getFieldStringVal(model, fieldMap.get("customSelect"));
            if (StringUtil.isNotEmpty(customSelect)) {
                selectBuffer.append(", ").append(customSelect);
            }
            selectBuffer.append(" from ").append(tableName).append(" obj ");
            Sql sql = createFindSql(strConn, model, clazz, fieldMap, selectBuffer.toString(), true);
            // Paging applies only when both start and limit are given. Out-of-range values fall
            // back: start below 0 becomes 0 and a limit of 0 or less becomes 10, so find(m, -5, 0)
            // reads 10 rows from index 0.
            if (null != start && null != limit) {
                int index = 0;
                int count = 10;
                if (start >= 0) {
                    index = start;
                }
                if (limit > 0) {
                    count = limit;
                }
                return DataTableKit.parseList(DBManager.getDataTable(sql, index, count), clazz);
            } else {
                return DataTableKit.parseList(DBManager.getDataTable(sql), clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询 符合条件的对象是否存在 库里面无数据，返回 false 如果有异常返回null
     *
     * @param model 查找对象 主键必须存在值
     * @return Boolean
     */
    public static Boolean exists(Object model) {
        return exists(null, model);
    }

    /**
     * 查询 符合条件的对象是否存在 库里面无数据，返回 false 如果有异常返回null
     *
     * @param model 查找对象
     * @return Boolean
     */
    public static Boolean exists(String strConn, Object model) {
        try {
            Field[] fields;
            Class<?> clazz = model.getClass();
            // Resolves the table by @Table or a tableName field; with neither, the answer is null
            // rather than false.
            String tableName = getTableName(model);
            if (tableName == null) {
                return null;
            }
            List<Field> fieldList = new ArrayList<Field>();
            allFields(fieldList, clazz);
            fields = fieldList.toArray(new Field[fieldList.size()]);
            String keyName = null;
            String keyVal = null;
            // The first non-transient @PK field supplies both the column and the value.
            for (Field field : fields) {
                field.setAccessible(true);
                Transient tran = field.getAnnotation(Transient.class);
                if (null != tran) {
                    continue;
                }
                PK pk = field.getAnnotation(PK.class);
                if (null == pk) {
                    continue;
                }
                keyName = DataTableKit.getColumnName(field);
                Object value = field.get(model);
                // A null key value leaves keyVal null, for which findByPk returns null, so the
                // answer becomes false.
                keyVal = Value.getString(value);
                break;
            }
            // No key field yields null; otherwise the answer is whether findByPk maps a row.
            if (keyName != null) {
                Object object = findByPk(strConn, keyVal, clazz);
                if (object == null) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按对象条件统计记录数，出错时返回-1
     */
    public static long count(String strConn, Object obj) {
        // Counts rows matching the model's non-null columns, customCondition and extra parameters,
        // without ORDER BY; returns -1 when no table name resolves or on any exception. The
        // statement names obj.id directly rather than the @PK column.
        try {
            Class clazz = obj.getClass();
            List<Field> fieldList = new ArrayList<Field>();
            allFields(fieldList, clazz);
            Map<String, Field> fieldMap = new HashMap<>();
            fieldList.forEach(n -> fieldMap.put(n.getName(), n));
            // A non-empty tableName field value first, then @Table.
            String tableName = getTableName(obj, fieldMap.get("tableName"));
            if (StringHelper.isEmpty(tableName) || fieldList.isEmpty()) {
                return -1;
            }
            StringBuffer selectBuffer = new StringBuffer("select count(obj.id) from ");
            selectBuffer.append(tableName).append(" obj ");
            Sql sql = createFindSql(strConn, obj, clazz, fieldMap, selectBuffer.toString(), false);
            return DBManager.getFieldLongValue(sql);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 按条件获取对象-组装SQL语句
     *
     * @param strConn
     * @param obj
     * @param clazz
     * @param fieldMap
     * @param selectSql
     * @param hasOrder
     * @return Sql
     * @throws IllegalAccessException
     */
    private static Sql createFindSql(
            String strConn, Object obj, Class clazz, Map<String, Field> fieldMap, String selectSql,
            boolean hasOrder)
            throws IllegalAccessException {
        // Assembles selectSql, customRelation, where 1=1, the generated conditions and AND
        // customCondition, then an optional ORDER BY. Parameters are collected generated ones
        // first, then entries of the model's parameters field, so placeholders in customCondition,
        // which follows the generated conditions, line up with the latter.
        StringBuffer selectBuffer = new StringBuffer(selectSql);
        Sql sql = new Sql();
        ParameterCollection params = null;
        if (StringUtil.hasLength(strConn)) {
            sql.setConnectionKey(strConn);
        }
        StringBuffer remaindBuffer = new StringBuffer(500);
        // 自定义关联数据查询语句
        remaindBuffer.append(getFieldStringVal(obj, fieldMap.get("customRelation")));
        // 拼接查询条件
        StringBuffer conditionBuffer = new StringBuffer(" where 1=1 ");
        params = new ParameterCollection();
        conditionBuffer.append(dealParameter(obj, fieldMap, params));
        // 添加自定义条件到查询条件最后面
        String customCondition = getFieldStringVal(obj, fieldMap.get("customCondition"));
        if (StringUtil.isNotEmpty(customCondition)) {
            conditionBuffer.append(" AND ").append(customCondition);
        }
        // 添加自定义参数到参数集合
        ParameterCollection parameters = (ParameterCollection) getFieldVal(obj, fieldMap.get("parameters"));
        if (null != parameters && !parameters.isEmpty()) {
            params.addAll(parameters);
        }
        remaindBuffer.append(conditionBuffer);
        selectBuffer.append(remaindBuffer);
        // customOrder overrides the @Table orderBy; count passes hasOrder false to leave ordering
        // out.
        if (hasOrder) {
            // 先拼接自定义排序语句
            String order = getFieldStringVal(obj, fieldMap.get("customOrder"));
            if (StringUtil.isNotEmpty(order)) {
                selectBuffer.append(" ").append("ORDER BY ").append(order);
            } else {
                Table table = (Table) clazz.getAnnotation(Table.class);
                if (null != table) {
                    String orderBy = table.orderBy();
                    if (!StringHelper.isNullOrEmpty(orderBy)) {
                        selectBuffer.append(" ").append("ORDER BY ").append(orderBy);
                    }
                }
            }
        }
        sql.setCommandText(selectBuffer.toString());
        if (null != params && !params.isEmpty()) {
            sql.addParameters(params);
        }
        return sql;
    }

    /**
     * 参数的条件处理
     *
     * @param model
     * @param fieldMap
     * @param params
     * @return String 条件语句
     * @throws IllegalAccessException
     */
    private static String dealParameter(Object model, Map<String, Field> fieldMap, ParameterCollection params)
            throws IllegalAccessException {
        // Iterates the values of a HashMap, so condition order follows the map's iteration, but
        // each placeholder and its Parameter are added in the same step and stay paired. Only
        // non-null, non-transient @Column fields produce conditions, each qualified by the obj
        // alias.
        StringBuffer conditionBuffer = new StringBuffer(500);
        for (Field field : fieldMap.values()) {
            field.setAccessible(true);
            Transient tran = field.getAnnotation(Transient.class);
            Column column = field.getAnnotation(Column.class);
            if (tran != null || column == null) {
                // @Transient 或 没有@column注解
                continue;
            }
            String columnName = DataTableKit.getColumnName(field);
            Object object = field.get(model);
            if (object == null) {
                continue;
            }
            // An Integer ROWSTATE other than -1 turns into ROWSTATE<>? bound to -1, so any
            // non-deleted row matches regardless of the exact value; -1 or a non-Integer value is
            // a plain equality. Example: rowstate=1 matches rows with 0, 1 or 2 alike, while
            // rowstate=-1 matches only rows flagged -1.
            if ("ROWSTATE".equalsIgnoreCase(columnName)) {
                if (object instanceof Integer) {
                    if (Value.getInteger(object) != -1) {
                        // 不是已删除状态;已删除的记录不查询
                        conditionBuffer.append(" AND obj.").append(columnName).append("<>?");
                        object = -1;
                    } else {
                        conditionBuffer.append(" AND obj.").append(columnName).append("=?");
                    }
                } else {
                    conditionBuffer.append(" AND obj.").append(columnName).append("=?");
                }
            } else {
                conditionBuffer.append(" AND obj.").append(columnName).append("=?");
            }
            // The type comes from the field declaration, so replacing the bound object with -1
            // above does not change it.
            int dbType = getColumnDbType(column, field.getGenericType().toString());
            params.add(new Parameter(columnName, object, dbType));
        }
        return conditionBuffer.toString();
    }

    /**
     * Sets a field by reflection, doing nothing for a null field; access failures are printed, not
     * thrown.
     */
    public static void setFieldVal(Object model, Field field, Object value) {
        if (null != field) {
            try {
                field.setAccessible(true);
                field.set(model, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private static String getFieldStringVal(Object model, String field) {
        return getFieldStringVal(model, model.getClass(), field);
    }

    /**
     * Looks the field up by name through getField, then returns its value only when it is a
     * String, otherwise an empty string.
     */
    private static String getFieldStringVal(Object model, Class modelClass, String field) {
        Field fld = getField(modelClass, field);
        Object value = getFieldVal(model, fld);
        if (null != value && value instanceof String) {
            return (String) value;
        } else {
            return "";
        }
    }

    /**
     * Returns the value only when it is a String; a null field, null value or any other type gives
     * an empty string, which callers test with isNotEmpty or append directly.
     */
    private static String getFieldStringVal(Object model, Field field) {
        Object value = getFieldVal(model, field);
        if (null != value && value instanceof String) {
            return (String) value;
        } else {
            return "";
        }
    }

    private static Object getFieldVal(Object model, Class modelClass, String field) {
        Field fld = getField(modelClass, field);
        return getFieldVal(model, fld);
    }

    /**
     * A null field or an inaccessible value gives null.
     */
    private static Object getFieldVal(Object model, Field field) {
        Object value = null;
        if (null != field) {
            try {
                field.setAccessible(true);
                value = field.get(model);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Class.getField finds only public fields, inherited ones included; a missing name prints the
     * exception and returns null, which the value helpers turn into null or an empty string.
     */
    private static Field getField(Class modelClass, String fieldName) {
        Field field = null;
        try {
            field = modelClass.getField(fieldName);
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return field;
    }

    /**
     * 获取模型的所有字段
     *
     * @param fieldList
     * @param clazz
     */
    public static void allFields(List<Field> fieldList, Class<?> clazz) {
        // Adds the declared fields of the class first, then recursively those of each superclass
        // up to Object, so subclass fields precede inherited ones; fields are appended to the
        // caller's list, which is not cleared first.
        fieldList.addAll(Arrays.asList(clazz.getDeclaredFields()));
        clazz = clazz.getSuperclass(); // Getting Superclass
        if (clazz != null) {
            allFields(fieldList, clazz); // Recursive Call
        }
    }

    /**
     * 获取字段得数据类型,注解> 属性> 默认
     *
     * @param column
     * @param fieldType
     * @return int 数据类型
     */
    private static int getColumnDbType(Column column, String fieldType) {
        // An explicit @Column type wins unless it is 0 or VARCHAR, which fall through to the
        // Java-type rules; for example type=Types.TIMESTAMP is returned as is.
        if (column != null && column.type() != 0 && column.type() != Types.VARCHAR) {
            return (column.type());
        }
        // fieldType is the Type's toString form: boxed classes appear as class java.lang.Integer
        // and primitives as int. An Integer field maps to NUMERIC, Boolean to VARCHAR,
        // java.util.Date to DATE, and anything else, parameterised types included, to VARCHAR.
        if (StringUtil.isEmpty(fieldType) || "class java.lang.String".equals(fieldType)) {
            return Types.VARCHAR;
        } else if ("class java.lang.Integer".equals(fieldType)
                || "class java.lang.Double".equals(fieldType)
                || "class java.lang.Long".equals(fieldType)
                || "class java.lang.Short".equals(fieldType)
                || "class java.lang.Character".equals(fieldType)
                || "int".equals(fieldType) // int.class.toString()
                || "long".equals(fieldType)
                || "short".equals(fieldType)
                || "double".equals(fieldType)
                || "char".equals(fieldType)) {
            return Types.NUMERIC;
        } else if ("class java.lang.Boolean".equals(fieldType)
                || "boolean".equals(fieldType)) {
            return Types.VARCHAR;
        } else if ("class java.util.Date".equals(fieldType)
                || "class java.sql.Date".equals(fieldType)
                || "class java.sql.Timestamp".equals(fieldType)) {
            return Types.DATE;
        }
        return Types.VARCHAR;
    }
}
