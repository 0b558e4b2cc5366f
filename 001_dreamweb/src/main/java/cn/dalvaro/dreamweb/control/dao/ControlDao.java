package cn.dalvaro.dreamweb.control.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 控件数据接口
 */
public interface ControlDao {

    /**
     * <b>功能:</b>根据控件自身请查询其在数据库中配置的code值。
     *
     * @param name 控件类型
     * @param id 控件ID
     * @return JSONObject 存储控件自身信息
     */
    JSONObject getCodeSelf(String name, String id);

    /**
     * <b>功能:</b>根据控件ID获取子控件项集合
     *
     * @param name 类型
     * @param id 控件ID
     * @return JSONArray 存储控件子项的集合
     */
    JSONArray getCode(String name, String id);

    /**
     * <b>功能:</b>根据控件ID获取控件子项集合
     *
     * @param name 类型
     * @param id 控件ID
     * @param queryDisabled 是否查询停用的代码项  true 查询  false 不查询
     * @return JSONArray 存储控件子项的集合
     */
    JSONArray getCode(String name, String id, Boolean queryDisabled);

    /**
     * <b>功能:</b>根据id 获取控件子项集合
     *
     * @param name 类型
     * @param id 控件ID
     * @param unitId 单位主键
     * @param userId 人员主键
     * @return JSONArray 存储控件子项的集合
     */
    JSONArray getCode(String name, String id, String unitId, String userId);

    /**
     * <b>功能:</b>根据控件id和单位id，获取控件子项集合
     *
     * @param name 类型
     * @param id 控件ID
     * @param unitId 单位主键
     * @return JSONArray 存储控件子项的集合
     */
    JSONArray getCode(String name, String id, String unitId);

    /**
     * 根据控件id和单位id，获取控件子项集合
     * @param name 类型
     * @param id 控件ID
     * @param unitId 单位主键
     * @param queryDisabled 是否查询停用的代码项  true 查询  false 不查询
     * @return JSONArray 存储控件子项的集合
     */
    JSONArray getCode(String name, String id, String unitId, Boolean queryDisabled);

    /**
     * <b>功能:</b>按id 获取控件子项集合
     *
     * @param name 类型
     * @param id 控件ID
     * @param unitId 单位主键
     * @param userId 人员主键
     * @param queryDisabled 是否查询停用的代码项  true 查询  false 不查询
     * @return JSONArray 存储控件子项的集合
     */
    JSONArray getCode(String name, String id, String unitId, String userId, Boolean queryDisabled);

    /**
     * <b>功能:</b>根据name 获取控件子项集合
     *
     * @param name 类型
     * @return JSONArray 存储控件子项的集合
     */
    JSONArray getCode(String name);

    /**
     * <b>功能:</b> 获取tab控件项集合
     *
     * @param tab tab控件id
     * @return JSONArray 存储控件子项的集合
     */
    JSONArray getCfgTabs(String tab);
}
