package cn.dalvaro.p1000.module.metadata.dao;

import xsf.data.DataRow;
import xsf.data.DataTable;

/**
 * 元数据与业务数据的读取
 */
public interface MetaDataDao {

	/**
	 * 表 tableName 中行 id 的 IS_VALID_DATA；没有该行时为 XFormConstants.IS_VALID_DATA
	 */
	Integer getTableValidate(String tableName, String id);

	/**
	 * 模块的元数据项（G_MODULE_METADATA），按 SHOWORDER
	 */
	DataTable getModuleMetaDatas(String moduleId);

	/**
	 * 模块各元数据项的字段（G_MODULE_METADATA_FIELD），列 FID 为所属元数据项
	 */
	DataTable getModuleMetaDataFields(String moduleId);

	/**
	 * 表 tableName 中 ID 为 id 的行；没有时为 null
	 */
	DataRow getRow(String tableName, String id);

	/**
	 * 表 tableName 中 FID 为 fid 的行
	 */
	DataTable getSubRows(String tableName, String fid);

	/**
	 * 文档各流程步的意见办理设置（G_EDIT_OPINIONS）
	 */
	DataTable getEditOpinions(String infoId);
}
