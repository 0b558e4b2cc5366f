/*
 * Acts as a base bean for stored records: it holds audit fields for the creator and the last
 * updater (user, department, unit and time), each tagged with a column name, plus query hints for
 * statements built from the bean (custom select, table name, connection key, order, condition,
 * join relation, generated where text and bound parameters). The query hints are transient and
 * JSON-ignored, so Java serialization and Jackson output leave them out, while the audit fields
 * are kept. Bound parameters from the setCustomCondition overloads and addParameter pile up in one
 * collection that is created on first use; setParameters replaces that collection.
 */
package cn.dalvaro.dreamweb.bean;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.Transient;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import xsf.data.Parameter;
import xsf.data.ParameterCollection;

/**
 * 通用的Bean结构，可以提供通用的筛选信息和创建者、更新者、时间信息。
 * <br>也可以扩展其他参数提供给Mapped Statement使用
 */
public class CommonBean implements Serializable {

    /**
     * Fixes the serialization version. Transient fields, which here are all the query hints and
     * the parameter collection, are skipped by Java serialization, so only the audit fields are
     * written.
     */
    @Transient
    private static final long serialVersionUID = -6193288028231761228L;

    /**
     * 指定查询字符串
     */
    @Transient
    @JsonIgnore
    protected transient String customSelect;

    /**
     * 表名。<br>
     * 在使用BeanSQL的Mapper时动态指定表名，或者进行Union查询时可以使用
     */
    @Transient
    @JsonIgnore
    protected transient String tableName;

    /**
     * 使用的连接的标识名称
     */
    @Transient
    @JsonIgnore
    protected transient String connectionKey;

    /**
     * 自定义的Order By子句<br>（可以不加Order by关键字）<br>用于动态条件声明
     */
    @Transient
    @JsonIgnore
    protected transient String customOrder;

    /**
     * 自定义条件字符串，比如：(field1=1 or field2=&#039;a&#039;) and field1 = field3<br>用于动态条件声明
     */
    @Transient
    @JsonIgnore
    protected transient String customCondition;

    /**
     * 用于联合查询的说明<br>取值：leftJoin，rightJoin，innerJoin，fullJoin
     */
    @Transient
    @JsonIgnore
    protected transient String customRelation;

    /**
     * 最终生成的where子句，用于动态条件拼接，该字段不用自行设置<br>此处仅供在生成的Mapper类中逻辑判断使用
     */
    @Transient
    @JsonIgnore
    protected transient String remaindSql;

    /**
     * Bind parameters that go with customCondition. It stays null until a setCustomCondition
     * overload with parameters, addParameter or setParameters supplies a collection, and being
     * transient it is dropped on serialization.
     */
    @Transient
    @JsonIgnore
    protected transient ParameterCollection parameters;

    /**
     * 创建者ID
     */
    @Column(name = "CREATE_USERID")
    protected String createUserId;

    /**
     * 创建者姓名
     */
    @Column(name = "CREATE_UNAME")
    protected String createUName;

    /**
     * 创建者部门ID
     */
    @Column(name = "CREATE_DEPTID")
    protected String createDeptId;

    /**
     * 创建者部门名称
     */
    @Column(name = "CREATE_DEPTNAME")
    protected String createDeptName;

    /**
     * 创建者单位ID
     */
    @Column(name = "CREATE_UNITID")
    protected String createUnitId;

    /**
     * 创建者单位名称
     */
    @Column(name = "CREATE_UNITNAME")
    protected String createUnitName;

    /**
     * 创建时间
     */
    @Column(name = "CREATE_TIME", type = java.sql.Types.TIMESTAMP)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    protected Date createTime;

    /**
     * 上次更新者ID
     */
    @Column(name = "LASTUPDATE_USERID")
    protected String lastUpdateUserId;

    /**
     * 上次更新者姓名
     */
    @Column(name = "LASTUPDATE_UNAME")
    protected String lastUpdateUName;

    /**
     * 上次更新者部门ID
     */
    @Column(name = "LASTUPDATE_DEPTID")
    protected String lastUpdateDeptId;

    /**
     * 上次更新者部门名称
     */
    @Column(name = "LASTUPDATE_DEPTNAME")
    protected String lastUpdateDeptName;

    /**
     * 上次更新者单位ID
     */
    @Column(name = "LASTUPDATE_UNITID")
    protected String lastUpdateUnitId;

    /**
     * 上次更新者单位名称
     */
    @Column(name = "LASTUPDATE_UNITNAME")
    protected String lastUpdateUnitName;

    /**
     * 上次更新时间
     */
    @Column(name = "LASTUPDATE_TIME", type = java.sql.Types.TIMESTAMP)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    protected Date lastUpdateTime;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCustomOrder() {
        return customOrder;
    }

    public void setCustomOrder(String customOrder) {
        this.customOrder = customOrder;
    }

    public String getCustomCondition() {
        return customCondition;
    }

    /**
     * Changes only the condition text. Parameters gathered by earlier calls stay in place, so
     * reusing a bean for a new condition carries the old parameters along with it.
     */
    public void setCustomCondition(String customCondition) {
        this.customCondition = customCondition;
    }

    /**
     * Sets the condition and appends one parameter to the shared collection. Repeated calls append
     * rather than replace: two calls leave two parameters, though only the second condition text
     * remains.
     */
    public void setCustomCondition(String customCondition, Parameter parameter) {
        this.setCustomCondition(customCondition);
        // The collection is created even when parameter is null, so getParameters returns a
        // non-null collection right after this call.
        if (parameters == null) {
            parameters = new ParameterCollection();
        }
        // A null parameter is skipped here, unlike addParameter, which passes it on.
        if (parameter != null) {
            parameters.add(parameter);
        }
    }

    /**
     * List form of the same step: the condition text is replaced and every listed parameter is
     * appended after any already held.
     */
    public void setCustomCondition(String customCondition, List<Parameter> parameterList) {
        this.setCustomCondition(customCondition);
        if (parameters == null) {
            parameters = new ParameterCollection();
        }
        // A null or empty list adds nothing, but the collection is still allocated and may be
        // empty.
        if (parameterList != null && parameterList.size() > 0) {
            parameters.addAll(parameterList);
        }
    }

    public String getCreateUName() {
        return createUName;
    }

    public void setCreateUName(String createUName) {
        this.createUName = createUName;
    }

    public String getCreateUnitId() {
        return createUnitId;
    }

    public void setCreateUnitId(String createUnitId) {
        this.createUnitId = createUnitId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public void setLastUpdateUserId(String lastUpdateUserId) {
        this.lastUpdateUserId = lastUpdateUserId;
    }

    public String getLastUpdateUName() {
        return lastUpdateUName;
    }

    public void setLastUpdateUName(String lastUpdateUName) {
        this.lastUpdateUName = lastUpdateUName;
    }

    public String getLastUpdateDeptId() {
        return lastUpdateDeptId;
    }

    public void setLastUpdateDeptId(String lastUpdateDeptId) {
        this.lastUpdateDeptId = lastUpdateDeptId;
    }

    public String getLastUpdateUnitId() {
        return lastUpdateUnitId;
    }

    public void setLastUpdateUnitId(String lastUpdateUnitId) {
        this.lastUpdateUnitId = lastUpdateUnitId;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getCreateDeptName() {
        return createDeptName;
    }

    public void setCreateDeptName(String createDeptName) {
        this.createDeptName = createDeptName;
    }

    public String getCreateUnitName() {
        return createUnitName;
    }

    public void setCreateUnitName(String createUnitName) {
        this.createUnitName = createUnitName;
    }

    public String getLastUpdateDeptName() {
        return lastUpdateDeptName;
    }

    public void setLastUpdateDeptName(String lastUpdateDeptName) {
        this.lastUpdateDeptName = lastUpdateDeptName;
    }

    public String getLastUpdateUnitName() {
        return lastUpdateUnitName;
    }

    public void setLastUpdateUnitName(String lastUpdateUnitName) {
        this.lastUpdateUnitName = lastUpdateUnitName;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateDeptId() {
        return createDeptId;
    }

    public void setCreateDeptId(String createDeptId) {
        this.createDeptId = createDeptId;
    }

    public String getCustomRelation() {
        return customRelation;
    }

    public void setCustomRelation(String customRelation) {
        this.customRelation = customRelation;
    }

    public String getRemaindSql() {
        return remaindSql;
    }

    /**
     * The generated where text is kept apart from customCondition, so setting one never changes
     * the other.
     */
    public void setRemaindSql(String remaindSql) {
        this.remaindSql = remaindSql;
    }

    /**
     * Returns null if no parameter source has been used yet, so callers must check before
     * iterating.
     */
    public ParameterCollection getParameters() {
        return parameters;
    }

    /**
     * Replaces the whole collection and discards parameters added earlier; passing null resets it,
     * so the next add creates a fresh collection.
     */
    public void setParameters(ParameterCollection parameters) {
        this.parameters = parameters;
    }

    /**
     * Appends without touching the condition text. The collection is created on first use, and a
     * null parameter is handed to it as given.
     */
    public void addParameter(Parameter parameter) {
        if (parameters == null) {
            parameters = new ParameterCollection();
        }
        parameters.add(parameter);
    }

    public String getCustomSelect() {
        return customSelect;
    }

    public void setCustomSelect(String customSelect) {
        this.customSelect = customSelect;
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }
}
