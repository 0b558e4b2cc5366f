/*
 * Loads code items from the G_CODE table and tab columns from CFG_TABCOLUMN, and returns them
 * through RedisUtil as JSON. Each public method builds a string key from its arguments and hands
 * RedisUtil that key plus a DatabaseCallback whose getData runs the matching private query method.
 * The query methods differ by PRIVILEGE_TYPE: 0 or 1 for the plain lists, 2 for unit-scoped lists,
 * and 3 for items created by a given unit and user. Overloads without queryDisabled pass false, so
 * they share keys and results with the explicit false calls.
 */
package cn.dalvaro.dreamweb.control.dao.impl;

import cn.dalvaro.dreamweb.control.dao.ControlDao;
import cn.dalvaro.dreamweb.persistence.util.SqlUtil;
import cn.dalvaro.dreamweb.redis.util.DatabaseCallback;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import xsf.IContextDictionary;
import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.DataRowCollections;
import xsf.data.DataTable;
import xsf.data.Parameter;
import xsf.data.Sql;

/**
 * 控件数据实现类
 */
@Repository
public class ControlDaoImpl implements ControlDao {

    /**
     * Spring-injected RedisUtil that every public method goes through; the class keeps no other
     * state.
     */
    @Autowired
    private RedisUtil redisUtil;

    /**
     * The name argument only shapes the key "code:<name>-<id>-self"; the query itself filters by
     * id alone. The result is read through getValueObject as a single JSONObject rather than an
     * array.
     */
    public JSONObject getCodeSelf(final String name, final String id) {
        return this.redisUtil.getValueObject("code:" + name + "-" + id + "-" + "self", null,
                new DatabaseCallback<DataRow>() {
                    @Override
                    public DataRow getData(IContextDictionary iContextDictionary) {
                        //查询本身
                        return getCodeSelfImpl(id);
                    }
                });
    }

    /**
     * Delegates with false, so getCode("sex", "42") uses key "code:sex-42-false", the same entry
     * as getCode("sex", "42", false).
     */
    @Override
    public JSONArray getCode(String name, String id) {
        //默认false 不查询停用的代码项
        return getCode(name, id, false);
    }

    @Override
    public JSONArray getCode(String name, String id, String unitId) {
        // Passes false, which picks the Boolean overload and yields a key ending in "-false".
        return getCode(name, id, unitId, false);
    }

    @Override
    public JSONArray getCode(String name, String id, String unitId, String userId) {
        // Passes false, which routes to the five-argument overload, whose key contains both unitId
        // and userId.
        return getCode(name, id, unitId, userId, false);
    }


    @Override
    public JSONArray getCode(final String name, final String id, final Boolean queryDisabled) {
        // The cache key is built from name, id and queryDisabled, so the lists with and without
        // disabled items are cached apart. The database callback runs getCodeImpl with the given
        // queryDisabled.
        return this.redisUtil.getValue("code:" + name + "-" + id + "-" + queryDisabled, null, new DatabaseCallback<DataRowCollections>() {
            @Override
            public DataRowCollections getData(IContextDictionary iContextDictionary) {
                return getCodeImpl(name, id, queryDisabled);
            }
        });
    }

    @Override
    public JSONArray getCode(final String name, final String id, final String unitId, final Boolean queryDisabled) {
        // The key adds unitId, e.g. "code:sex-42-u1-false", so each unit's list is stored under
        // its own entry.
        return this.redisUtil.getValue("code:" + name + "-" + id + "-" + unitId + "-" + queryDisabled, null,
                new DatabaseCallback<DataRowCollections>() {
                    @Override
                    public DataRowCollections getData(IContextDictionary iContextDictionary) {
                        return getCodeImpl(name, id, unitId, queryDisabled);
                    }
                });
    }

    @Override
    public JSONArray getCode(final String name, final String id, final String unitId, final String userId,
                             final Boolean queryDisabled) {
        // The key holds every argument, so each unit and user combination is cached apart from the
        // others.
        return this.redisUtil.getValue("code:" + name + "-" + id + "-" + unitId + "-" + userId + "-" + queryDisabled, null,
                new DatabaseCallback<DataRowCollections>() {
                    @Override
                    public DataRowCollections getData(IContextDictionary iContextDictionary) {
                        return getCodeImpl(name, id, unitId, userId, queryDisabled);
                    }
                });
    }

    /**
     * 以名称获取code
     */
    @Override
    public JSONArray getCode(final String name) {
        // The key has only the name, so callers passing the same code-set name share one entry.
        return this.redisUtil.getValue("code:" + name, null, new DatabaseCallback<DataRowCollections>() {
            @Override
            public DataRowCollections getData(IContextDictionary iContextDictionary) {
                return getCodeImpl(name);
            }
        });
    }


    /**
     * 获取code数据库自身
     */
    private DataRow getCodeSelfImpl(String id) {
        //拼接sql
        StringBuilder strSql = new StringBuilder(50);
        //查出其自身的
        strSql.append("SELECT CODE_NAME AS TEXT, CODE_VALUE AS VALUE,PERMISSION,PRIVILEGE_TYPE FROM G_CODE ");
        // Rows whose ROWSTATE or STATUS is -1 are excluded. Unlike the list queries, this lookup
        // has no flag to keep STATUS -1 rows.
        strSql.append("WHERE ID=? " + " " + " AND ROWSTATE<>-1 " + " " + " AND STATUS<>-1 ");
        // When logical system division is on, a unit condition built from the current tenant unit
        // id and the root unit id is appended.
        if (SuperKit.isLogicSystemDivide()) {
            strSql.append(SqlUtil.buildUnitSql("", SuperKit.getTenantUnitId(), SuperKit.getRootUnitId()));
        }
        // The public-range condition is added here and in every other G_CODE query except the one
        // by code-set name.
        strSql.append(SqlUtil.buildCodePublicRangeSql(""));
        Sql sql = new Sql(strSql.toString());
        //传入条件取结果
        sql.addParameter("ID", id);
        // Only the first matching row is returned. A missing table or an empty result gives null.
        DataTable dt = DBManager.getDataTable(sql);
        DataRowCollections drc = null;
        if (dt != null) {
            drc = dt.getRows();
            if (drc != null && drc.size() > 0) {
                return drc.get(0);
            }
        }
        return null;
    }


    /**
     * 获取code数据库
     */
    private DataRowCollections getCodeImpl(String name, String id) {
        //默认false 不查询停用的代码项
        return getCodeImpl(name, id, false);
    }

    /**
     * 获取code数据库
     */
    private DataRowCollections getCodeImpl(String name, String id, String unitId) {
        return getCodeImpl(name, id, unitId, false);
    }

    /**
     * 获取code数据库
     */
    private DataRowCollections getCodeImpl(String name, String id, String unitId, String userId) {
        return getCodeImpl(name, id, unitId, userId, false);
    }

    /**
     * 获取code数据库
     */
    private DataRowCollections getCodeImpl(String name, String id, Boolean queryDisabled) {
        //拼接sql
        StringBuffer strSql = new StringBuffer(50);
        /* 查询逻辑
         * 1.查询 FID = 主表ds ID 的 子表ds
         * 2.查询 PRIVILEGE_TYPE = 0 或 PRIVILEGE_TYPE = 1 的子表ds
         * */

        strSql.append(
                "SELECT ID,CODE_NAME AS TEXT, CODE_VALUE AS VALUE,PERMISSION,REMARK FROM G_CODE ")
                .append("WHERE FID=? AND " + "(PRIVILEGE_TYPE = 0 OR PRIVILEGE_TYPE = 1)  AND ROWSTATE<>-1 ");
        // The Boolean is unboxed here, so a null queryDisabled throws NullPointerException. With
        // true, rows whose STATUS is -1 are kept.
        if (!queryDisabled) {
            strSql.append(" AND STATUS<>-1 ");
        }
        if (SuperKit.isLogicSystemDivide()) {
            strSql.append(SqlUtil.buildUnitSql("", SuperKit.getTenantUnitId(), SuperKit.getRootUnitId()));
        }
        strSql.append(SqlUtil.buildCodePublicRangeSql(""));
        // SHOWORDER sets the order in which items are returned.
        strSql.append(" ORDER BY SHOWORDER ");
        Sql sql = new Sql(strSql.toString());
        //传入条件取结果
        sql.addParameter("FID", id);
        DataTable dt = DBManager.getDataTable(sql);
        DataRowCollections drc = null;
        if (dt != null) {
            drc = dt.getRows();
        }
        // May be null when DBManager returns no table.
        return drc;
    }

    /**
     * 获取code数据库
     */
    private DataRowCollections getCodeImpl(String name, String id, String unitId, Boolean queryDisabled) {
        //拼接sql
        StringBuffer strSql = new StringBuffer(50);
        /* 查询逻辑
         * 1.查询 FID = 主表ds ID 的 子表ds
         * 2.查询 PRIVILEGE_TYPE = 2 的子表ds
         * */
        strSql.append("SELECT ID,CODE_NAME AS TEXT, CODE_VALUE AS VALUE FROM G_CODE ")
                .append("WHERE FID=? AND PRIVILEGE_TYPE = 2 AND " + "ROWSTATE<>-1 ");
        if (!queryDisabled) {
            strSql.append(" AND STATUS<>-1 ");
        }
        // Held in a local so the same decision drives both the SQL text here and the parameter
        // binding below. If the two disagreed, the placeholder count would not match the bound
        // parameters.
        boolean logicSystemDivide = SuperKit.isLogicSystemDivide();
        if (logicSystemDivide) {
            // Under division, the caller's unitId is used instead of the tenant unit id that the
            // plain query uses.
            strSql.append(SqlUtil.buildUnitSql("", unitId, SuperKit.getRootUnitId()));
        } else {
            strSql.append(" and UNIT_ID = ? ");
        }
        strSql.append(SqlUtil.buildCodePublicRangeSql(""));
        strSql.append(" ORDER BY SHOWORDER ");
        Sql sql = new Sql(strSql.toString());
        //传入条件取结果
        sql.addParameter("FID", id);
        if (!logicSystemDivide) {
            // Bound after FID to match the placeholder order FID, then UNIT_ID. The parameter is
            // only added when the clause exists.
            sql.addParameter("UNIT_ID", unitId);
        }
        DataTable dt = DBManager.getDataTable(sql);
        DataRowCollections drc = null;
        if (dt != null) {
            drc = dt.getRows();
        }
        return drc;
    }

    /**
     * 获取code数据库
     */
    private DataRowCollections getCodeImpl(String name, String id, String unitId, String userId, Boolean queryDisabled) {

        //拼接sql
        String strSql = "SELECT CODE_NAME AS TEXT, CODE_VALUE AS VALUE FROM G_CODE " + "WHERE FID=? "
                + "AND PRIVILEGE_TYPE = 3 " + "AND CREATE_UNITID = ? " + " AND CREATE_USERID = ? "
                + "AND ROWSTATE<>-1 ";
        // Unboxing applies here too, so a null queryDisabled throws NullPointerException.
        if (!queryDisabled) {
            strSql += " AND STATUS<>-1 ";
        }
        // Unlike the other list queries, no unit-division clause is appended; the unit is matched
        // only through CREATE_UNITID.
        strSql += SqlUtil.buildCodePublicRangeSql("");
        strSql += " ORDER BY SHOWORDER ";
        Sql sql = new Sql(strSql);
        //传入条件取结果
        sql.addParameter("FID", id);
        // The order FID, CREATE_UNITID, CREATE_USERID follows the three placeholders in the SQL.
        sql.addParameter("CREATE_UNITID", unitId);
        sql.addParameter("CREATE_USERID", userId);
        DataTable dt = DBManager.getDataTable(sql);
        DataRowCollections drc = null;
        if (dt != null) {
            drc = dt.getRows();
        }
        return drc;
    }

    /**
     * 获取code数据库(name在这里代表代码集的name 而不是code里的name)
     */
    private DataRowCollections getCodeImpl(String name) {

        //拼接sql
        String strSql = "SELECT CODE_NAME AS TEXT, CODE_VALUE AS VALUE FROM G_CODE " + "WHERE ROWSTATE > 0 and FID IN "
                + "(SELECT ID FROM G_CODE WHERE CODE_NAME = ?)" + " ORDER BY SHOWORDER";
        // Returns the children of every G_CODE row whose CODE_NAME equals name, so two parents
        // with the same name have their items merged. It requires ROWSTATE > 0 and applies no
        // STATUS or public-range filter.
        Sql sql = new Sql(strSql);
        //启用sql缓存
        sql.setCache(true);
        //传入条件取结果
        sql.addParameter("NAME", name);
        DataTable dt = DBManager.getDataTable(sql);
        DataRowCollections drc = null;
        if (dt != null) {
            drc = dt.getRows();
        }
        return drc;
    }

    /**
     * 获取tab项
     */
    @Override
    public JSONArray getCfgTabs(final String tab) {
        // The key "tab-<tab>" sits outside the "code:" prefix, so tab entries never collide with
        // code entries.
        return this.redisUtil.getValue("tab" + "-" + tab, null, new DatabaseCallback<DataRowCollections>() {
            @Override
            public DataRowCollections getData(IContextDictionary iContextDictionary) {
                return getCfgDB(tab);
            }
        });
    }

    /**
     * 获取tab项
     */
    private DataRowCollections getCfgDB(String tab) {
        // Only columns with VISIBLE = 1 are returned, ordered by ITEMINDEX.
        Sql sql =
                new Sql("select ID,NAME,URL from " + "CFG_TABCOLUMN where TABCONTROLID = ? and VISIBLE = 1 order by ITEMINDEX ");
        // The single TABCONTROLID parameter fills the one placeholder in the SQL.
        sql.getParameters().add(new Parameter("TABCONTROLID", tab));
        DataTable dt = DBManager.getDataTable(sql);
        DataRowCollections dataRows = null;
        // The result stays null when DBManager returns no table.
        if (dt != null) {
            dataRows = dt.getRows();
        }
        return dataRows;
    }
}
