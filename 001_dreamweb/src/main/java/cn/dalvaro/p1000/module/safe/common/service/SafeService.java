/*
 * Reads a module's encrypted columns from G_MODULE_ENCRYPT and combines them with the system
 * switches to decide whether opening a record needs signature verification.
 */
package cn.dalvaro.p1000.module.safe.common.service;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.StringUtil;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.springframework.stereotype.Service;

import xsf.data.DBManager;
import xsf.data.DataRow;
import xsf.data.Sql;

/**
 * 数据安全：模块的加密字段（G_MODULE_ENCRYPT）与验签
 */
@Service
public class SafeService {

	/**
	 * 模块中加密存储的字段（大写列名），没有时为空集合
	 */
	public Set<String> getEncryptedColumnsByModuleId(String moduleId) {
		Set<String> columns = new LinkedHashSet<String>();
		if (StringUtil.isEmpty(moduleId)) {
			return columns;
		}
		Sql sql = new Sql("SELECT COLUMN_NAME FROM G_MODULE_ENCRYPT WHERE MODULE_ID = ?");
		sql.addParameter("MODULE_ID", moduleId);
		for (DataRow row : DBManager.getDataTable(sql)) {
			String column = row.getString("COLUMN_NAME");
			if (StringUtil.isNotEmpty(column)) {
				// Upper-casing with a fixed English locale keeps names stable on any server
				// locale, and the set merges rows that differ only in case.
				columns.add(column.toUpperCase(Locale.ENGLISH));
			}
		}
		return columns;
	}

	/**
	 * 打开记录时是否需要验签：启用验签（SYS-SEC-0034）、配置了验签厂商（SYS-SEC-0026），且模块有加密保护的字段
	 */
	public boolean needValidSignature(String moduleId) {
		// Both config switches are tested first, so the database is queried only when verification
		// is on and a vendor is set.
		return SystemConfig.ENABLE_VERIFY && StringUtil.isNotEmpty(SystemConfig.VERIFY_VENDOR)
				&& !getEncryptedColumnsByModuleId(moduleId).isEmpty();
	}
}
