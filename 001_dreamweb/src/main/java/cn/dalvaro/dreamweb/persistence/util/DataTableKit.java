/*
 * Maps the rows of a DataTable onto entity objects by reflection. Each parse method reads the
 * table's column names once into a lower-case set, gathers the target class's fields with
 * BeanUtils.allFields, creates one instance per row and hands it to createT. createT fills only
 * fields carrying @Column or @Transient whose resolved column name is in that set, reading each
 * value through getValue by the field's type. It decrypts values of columns listed as encrypted
 * when verification is on and a crypto engine is available.
 */
package cn.dalvaro.dreamweb.persistence.util;

import cn.dalvaro.dreamweb.annotation.Column;
import cn.dalvaro.dreamweb.annotation.Transient;
import cn.dalvaro.dreamweb.util.BeanUtils;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.p1000.module.common.entity.GInfosEntity;
import cn.dalvaro.p1000.module.safe.common.service.SafeService;
import cn.dalvaro.p1000.module.safe.crypto.CryptoEngineFactory;
import cn.dalvaro.p1000.module.safe.util.VerifyUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import xsf.data.DataRow;
import xsf.data.DataTable;
import xsf.data.mapping.ColumnCollection;

public class DataTableKit {

	/**
	 * 遍历DataTable，获取实体对象
	 *
	 * @param <T>
	 * @param dt
	 * @param t
	 * @return
	 */
	public static <T> List<T> parseList(DataTable dt, Class<T> t) {
		List<T> list = new ArrayList<T>();
		T obj = null;
		// A null or empty table yields an empty list, never null.
		if (dt != null && dt.getRowCount() > 0) {
			Set<String> nameSet = getColumnNameSet(dt.getColumns());
			List<Field> fields = new ArrayList<Field>();
			BeanUtils.allFields(fields, t);
			for (DataRow row : dt) {
				try {
					// Needs an accessible no-argument constructor; instantiation failures surface
					// as IllegalStateException rather than a checked exception.
					obj = t.newInstance();
				} catch (InstantiationException e1) {
					throw new IllegalStateException(e1);
				} catch (IllegalAccessException e1) {
					throw new IllegalStateException(e1);
				}
				// No encrypted-column set is passed here, so only the GInfosEntity lookup inside
				// createT can turn on decryption.
				createT(obj, row, fields.toArray(new Field[fields.size()]), nameSet);
				list.add(obj);
			}
		}

		return list;
	}

	/**
	 * 遍历DataTable，获取实体对象(LinkedList)
	 *
	 * @param <T>
	 * @param dt
	 * @param t
	 * @return
	 */
	public static <T> List<T> parseLinkedList(DataTable dt, Class<T> t) {
		// Same as parseList except that the result is a LinkedList.
		List<T> list = new LinkedList<T>();
		T obj = null;
		if (dt != null && dt.getRowCount() > 0) {
			Set<String> nameSet = getColumnNameSet(dt.getColumns());
			List<Field> fields = new ArrayList<Field>();
			BeanUtils.allFields(fields, t);
			for (DataRow row : dt) {
				try {
					obj = t.newInstance();
				} catch (InstantiationException e1) {
					throw new IllegalStateException(e1);
				} catch (IllegalAccessException e1) {
					throw new IllegalStateException(e1);
				}
				createT(obj, row, fields.toArray(new Field[fields.size()]), nameSet);
				list.add(obj);
			}
		}

		return list;
	}

	/**
	 * 获取DataTable第一行转Object
	 * 
	 * @param <T>
	 * @param dt
	 * @param t
	 * @return
	 */
	public static <T> T parseFirstObject(DataTable dt, Class<T> t) {
		return parseFirstObject(dt, t, null);
	}

	/**
	 * 
	 * @param <T>
	 * @param dt
	 * @param t
	 * @param encryptedColumns
	 * @return
	 */
	public static <T> T parseFirstObject(DataTable dt, Class<T> t, Set<String> encryptedColumns) {
		T obj = null;
		// Only row 0 is read; a null or empty table returns null.
		if (dt != null && dt.getRowCount() > 0) {
			Set<String> nameSet = getColumnNameSet(dt.getColumns());
			DataRow row = dt.getRow(0);
			try {
				obj = t.newInstance();
				List<Field> fields = new ArrayList<Field>();
				BeanUtils.allFields(fields, t);
				createT(obj, row, fields.toArray(new Field[fields.size()]), nameSet, encryptedColumns);
			} catch (Exception e1) {
				// Any failure is printed and swallowed: null comes back if instantiation failed,
				// otherwise the object as far as it was filled.
				e1.printStackTrace();
			}
		}
		return obj;
	}

	private static <T> void createT(T obj, DataRow row, Field[] fields, Set<String> nameSet) {
		createT(obj, row, fields, nameSet, null);
	}

	@SuppressWarnings("unlikely-arg-type")
	private static <T> void createT(T obj, DataRow row, Field[] fields, Set<String> nameSet, Set<String> encryptedColumns) {
		String columnName = null;
		Column column = null;
		Transient ts = null;

		// For GInfosEntity rows that have a MODULE_ID column and no caller-supplied set, the
		// encrypted columns come from SafeService for that row's module, so the lookup repeats for
		// every row parsed.
		if (VerifyUtil.isVerifyEnable() && CryptoEngineFactory.getInstance() != null && obj.getClass() == GInfosEntity.class && encryptedColumns == null && row != null && row.getTable().containsColumn("MODULE_ID")) {
			String moduleId = row.getString("MODULE_ID");
			SafeService safeService = SpringContextUtil.getBean(SafeService.class);
			encryptedColumns = safeService.getEncryptedColumnsByModuleId(moduleId);
		}

		for (Field field : fields) {
			field.setAccessible(true);
			column = field.getAnnotation(Column.class);
			ts = field.getAnnotation(Transient.class);
			// Fields with neither annotation keep their default value; @Transient fields are still
			// filled when a matching column exists.
			if (column != null || ts != null) {
				columnName = getColumnName(column, ts, field.getName());
				// getColumnName already lowercases and nameSet is lower case, so matching ignores
				// case: a field named CREATE_TIME in @Column matches a column create_time.
				if (nameSet.contains(columnName.toLowerCase())) {
					try {
						Object value = getValue(field, columnName, row);

						// Encrypted column names are compared in upper case, so the set must hold
						// upper-case names.
						boolean isEncColumn = encryptedColumns != null && encryptedColumns.contains(columnName.toUpperCase());
						//加密模式，解密字段
						if (VerifyUtil.isVerifyEnable() && isEncColumn && value != null && StringUtil.isNotEmpty(value.toString()) && CryptoEngineFactory.getInstance() != null) {
							value = CryptoEngineFactory.getInstance().decryptData(value.toString());
						}
						// A value whose type does not fit the field, such as the String getValue
						// returns for an unlisted type, makes set throw IllegalArgumentException,
						// which is printed and the field left unset.
						field.set(obj, value);

					} catch (IllegalArgumentException e) {
						e.printStackTrace();

					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static String getColumnName(Column column, Transient ts, String fieldName) {
		String columnName = null;
		if (column != null) {
			if (StringUtil.isNotEmpty(column.name())) {
				columnName = column.name().toLowerCase();
			} else {
				columnName = fieldName.toLowerCase();
			}
		} else if (ts != null) {
			if (StringUtil.isNotEmpty(ts.name())) {
				columnName = ts.name().toLowerCase();
			} else {
				columnName = fieldName.toLowerCase();
			}
		}
		return columnName;
	}

	public static String getColumnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		Transient ts = field.getAnnotation(Transient.class);
		return getColumnName(column, ts, field.getName());
	}

	/**
	 * 根据field的类型，获取不同类型的值
	 *
	 * @param field
	 * @param columnName
	 * @param row
	 * @return
	 */
	public static Object getValue(Field field, String columnName, DataRow row) {
		// Class.toString gives for example "class java.lang.Integer"; cutting after the last dot
		// leaves "Integer", while a primitive such as "int" has no dot, so lastIndexOf returns -1
		// and the whole string is kept.
		String classType = field.getType().toString();// class
		// java.lang.Integer
		int lastIndex = classType.lastIndexOf(".");
		classType = classType.substring(lastIndex + 1);
		Object obj = null;
		if ("String".equals(classType)) {
			obj = row.getString(columnName);
		} else if ("Date".equals(classType)) {
			obj = row.getDate(columnName);
		} else if ("Integer".equals(classType) || "int".equals(classType)) {
			obj = row.getInt(columnName);
		} else if ("Double".equals(classType) || "double".equals(classType)) {
			obj = row.getDouble(columnName);
		} else if ("Float".equals(classType) || "float".equals(classType)) {
			// Floats are read as double and then narrowed, so precision beyond float is lost.
			obj = (float) row.getDouble(columnName);
		} else if ("Boolean".equals(classType) || "boolean".equals(classType)) {
			obj = ValueUtil.getBoolean(row.get(columnName));
		} else if ("Long".equals(classType) || "long".equals(classType)) {
			obj = row.getLong(columnName);
		} else {
			// Every other type, BigDecimal included, is read as a string.
			obj = row.getString(columnName);
		}
		return obj;
	}

	/**
	 * 将DataTable的列表生成一个Set集合<br>
	 * Set中的value均已转小写
	 *
	 * @param columnCollection
	 * @return
	 */
	public static Set<String> getColumnNameSet(ColumnCollection columnCollection) {
		// A null or empty collection gives an empty set, which leaves every annotated field of the
		// parsed objects unset.
		Set<String> nameSet = new HashSet<String>();
		if (columnCollection != null && !columnCollection.isEmpty()) {
			Set<String> set = columnCollection.keySet();
			for (String str : set) {
				nameSet.add(str.toLowerCase());
			}
		}
		return nameSet;
	}

}
