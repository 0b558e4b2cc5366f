/*
 * Extends Spring's BeanUtils with reflective helpers: copying only non-null properties, filling
 * audit columns, and copying same-named fields through getters and setters. copyCreateInfo and
 * copyUpdateInfo walk every field of the class and its superclasses and skip fields marked
 * @Transient. They map each remaining field to a column name through DataTableKit.getColumnName
 * and set values from a User, either passed in or read from the session. Per-field reflection
 * errors are logged and the loop moves on, so one bad field does not stop the rest from being
 * filled.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.annotation.Transient;
import cn.dalvaro.dreamweb.persistence.util.DataTableKit;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import xsf.Value;
import xsf.util.DateHelper;

/**
 * java bean操作方法类
 */
public class BeanUtils extends org.springframework.beans.BeanUtils {
    private static Logger logger= LoggerFactory.getLogger(BeanUtils.class);
    /**
     * Reads every readable bean property through Spring's BeanWrapper and returns the names whose
     * value is null, in no defined order. Example: a bean with name null and age 3 yields
     * ["name"]; getClass never returns null, so "class" is never listed.
     */
    public static String[] getNullPropertyNames(Object source) {

        final BeanWrapper src = new BeanWrapperImpl(source);

        PropertyDescriptor[] pds = src.getPropertyDescriptors();

        Set<String> emptyNames = new HashSet<>();

        for(PropertyDescriptor pd:pds) {

            Object srcValue = src.getPropertyValue(pd.getName());

            if(srcValue == null) {

                emptyNames.add(pd.getName());

            }

        }

        String[] result = new String[emptyNames.size()];

        emptyNames.toArray(result);


        return result;

    }
    /**
     * 应用copyPropertiesIgnoreNull进行对象属性的Copy，取消null值参与赋值操作
     * @param src
     * @param target
     */
    public static void copyPropertiesIgnoreNull(Object src, Object target){
        // The null names become the ignore list for Spring's copyProperties, so a null in src
        // never overwrites target. Copying src {name=null, age=3} onto target {name="a", age=1}
        // keeps name "a" and sets age to 3.
        copyProperties(src, target, getNullPropertyNames(src));
    }

    /**
     * 根据当前会话用户自动填充POJO中更新字段：更改人，更改人所属机构、最后更改时间等。
     *
     * @param object
     */
    public static void copyUpdateInfo(Object object) {
        User user = null;
        try {
            // Any failure to read the session user is swallowed; with a null user, only
            // LASTUPDATE_TIME is filled.
            user = SuperKit.getSessionUser();
        }catch (Exception e){

        }
        copyUpdateInfo(object,user);
    }
    /**
     * Unlike copyCreateInfo, this overwrites the update columns whatever their current values are.
     */
    public static void copyUpdateInfo(Object object, User user) {
        Class<?> clazz = object.getClass();
        List<Field> fields = new ArrayList<Field>();
        BeanUtils.allFields(fields, clazz);
        for (Field field : fields) {

            // Needed before get or set on private fields, since fields from every superclass are
            // included.
            field.setAccessible(true);
            Transient tran = field.getAnnotation(Transient.class);
            if (tran != null) {
                continue;
            }
            // The column name comes from DataTableKit for this field, and every comparison below
            // ignores case.
            String columnName = DataTableKit.getColumnName(field);
            try {
                // The update time is always overwritten, even when there is no user. A LocalDateTime
                // or LocalDate gets now, another type name containing "Date" gets a Date; any other
                // type gets the date-time string.
                if ("LASTUPDATE_TIME".equalsIgnoreCase(columnName)) {
                    String classType = field.getType().toString();
                    if (field.getType() == LocalDateTime.class || field.getType() == LocalDate.class) {
                        field.set(object, field.getType() == LocalDate.class ? LocalDate.now() : LocalDateTime.now());
                    } else if (classType.contains("Date")) {
                        field.set(object, new Date());
                    } else {
                        field.set(object, DateHelper.getToDayLongString());
                    }
                } else {
                    if(user!=null) {
                        if ("LASTUPDATE_USERID".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getId());
                        } else if ("LASTUPDATE_UNAME".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getUserName());
                        } else if ("LASTUPDATE_DEPTID".equalsIgnoreCase(columnName)) {
                            // With no current department, each department or unit column is set to
                            // an empty string rather than left as it was.
                            field.set(object, user.getCurrentDepart()!=null?user.getCurrentDepart().getId():"");
                        } else if ("LASTUPDATE_UNITID".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getCurrentDepart()!=null?user.getCurrentDepart().getUnitId():"");
                        } else if ("LASTUPDATE_DEPTNAME".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getCurrentDepart()!=null?user.getCurrentDepart().getOrgName():"");
                        }else if ("LASTUPDATE_UNITNAME".equalsIgnoreCase(columnName)) {
                            String unitName=user.getCurrentDepart()!=null?user.getCurrentDepart().getUnitName():"";
                            // Falls back to the user's context unit name when there is no
                            // department or the department has no unit name.
                            if(StringUtil.isEmpty(unitName)){
                                unitName=user.getContextUnitName();
                            }
                            field.set(object,unitName);
                        }
                    }
                }
            } catch (Exception e) {
                // A failed set, such as a value whose type does not fit the field, is logged and
                // the remaining fields are still processed.
                logger.error(e.getMessage(),e);
            }
        }
    }

    /**
     * 根据当前会话用户自动填充POJO中创建字段：创建人，创建人所属机构、创建时间等。
     *
     * @param object
     */
    public static void copyCreateInfo(Object object) {
        User user = null;
        try{
            // A session lookup failure leaves user null, so only CREATE_TIME and PROJECT_ID can be
            // filled.
            user = SuperKit.getSessionUser();
        }catch (Exception e){

        }
        copyCreateInfo(object,user);
    }
    /**
     * Fills only fields that are still null, so values the caller has already set, including an
     * existing create time, are kept.
     */
    public static void copyCreateInfo(Object object, User user) {

        Class clazz = object.getClass();
        List<Field> fields = new ArrayList<Field>();
        BeanUtils.allFields(fields, clazz);
        for (Field field : fields) {
            field.setAccessible(true);
            Transient tran = field.getAnnotation(Transient.class);
            if (tran != null) {
                continue;
            }
            try {
                // If reading the field fails, the error is printed and the field is treated as
                // empty, so it may still be filled.
                Object fieldValue=field.get(object);
                if(fieldValue!=null){
                    continue;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            String columnName = DataTableKit.getColumnName(field);
            try {
                if ("CREATE_TIME".equalsIgnoreCase(columnName)) {
                    String classType = field.getType().toString();
                    Object createTime=field.get(object);
                    if(createTime==null){
                        if (field.getType() == LocalDateTime.class || field.getType() == LocalDate.class) {
                            field.set(object, field.getType() == LocalDate.class ? LocalDate.now() : LocalDateTime.now());
                        } else if (classType.contains("Date")) {
                            field.set(object, new Date());
                        } else {
                            field.set(object, DateHelper.getToDayLongString());
                        }
                    }
                } else if ("PROJECT_ID".equalsIgnoreCase(columnName)){
                    // The project id is set whether or not there is a user.
                    field.set(object, SuperKit.getProjectId());
                }else {
                    if(user!=null){
                        if ("CREATE_USERID".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getId());
                        } else if ("CREATE_UNAME".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getUserName());
                        } else if ("CREATE_DEPTID".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getCurrentDepart()!=null?user.getCurrentDepart().getId():"");
                        } else if ("CREATE_UNITID".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getCurrentDepart()!=null?user.getCurrentDepart().getUnitId():"");
                        } else if ("CREATE_DEPTNAME".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getCurrentDepart()!=null?user.getCurrentDepart().getOrgName():"");
                        }else if ("CREATE_UNITNAME".equalsIgnoreCase(columnName)) {
                            String unitName=user.getCurrentDepart()!=null?user.getCurrentDepart().getUnitName():"";
                            if(StringUtil.isEmpty(unitName)){
                                unitName=user.getContextUnitName();
                            }
                            field.set(object,unitName);
                        }else if ("ORGID_LV1".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getCurrentDepart()!=null?user.getCurrentDepart().getOrgIdLV1():"");
                        } else if ("ORGNAME_LV1".equalsIgnoreCase(columnName)) {
                            field.set(object, user.getCurrentDepart()!=null?user.getCurrentDepart().getOrgNameLV1():"");
                        } else if ("ORGORDER_LV1".equalsIgnoreCase(columnName)) {
                            // ORGORDER_LV1 gets the level-one show order through Value.getInteger,
                            // or an empty string when there is no current department.
                            field.set(object, user.getCurrentDepart()!=null?Value.getInteger(user.getCurrentDepart().getOrgShowOrderLV1()):"");
                        }
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }
    /**
     * 获取所有的字段
     *
     * @param fields
     * @param clazz
     */
    public static void allFields(List<Field> fields, Class<?> clazz) {
        // Adds the declared fields of the class, then recurses up to Object, so subclass fields
        // come first and a name declared at two levels appears once per declaring class.
        fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
        clazz = clazz.getSuperclass();
        if (clazz != null) {
            allFields(fields, clazz);
        }
    }
    /**
     * 通过反射的方式，对POJO中的相同属性字段进行Copy。(根据Java类反射的方式，以getter和setter进行赋值)
     *
     * @param source
     * @param target
     */
    public static void copy(Object source, Object target) {
        // Only fields declared directly on each class are compared, so inherited fields are not
        // copied.
        Class sourceClass = source.getClass();
        Class targetClass = target.getClass();
        Field[] sourceFields = sourceClass.getDeclaredFields();
        Field[] targetFields = targetClass.getDeclaredFields();
        for (Field sourceField : sourceFields) {
            // Getter and setter names come from the field name with its first letter uppercased,
            // so userName maps to getUserName and setUserName. An is-style boolean getter is not
            // found, so that field is skipped with a printed NoSuchMethodException.
            String name = sourceField.getName();
            Class type = sourceField.getType();
            //首字母为大写
            String methodName = name.substring(0, 1).toUpperCase() + name.substring(1);
            Method getMethod = null;
            Object value = null;
            try {
                getMethod = sourceClass.getMethod("get" + methodName);
                // The getter runs even when the target has no field with that name.
                value = getMethod.invoke(source);
                //找到目标对象是否有该set方法
                for (Field targetField : targetFields) {
                    String targetName = targetField.getName();
                    Class targetType = targetField.getType();
                    // A match needs the same field name and the same type name ignoring case. The
                    // setter is looked up with the source field's exact type, and the first name
                    // match ends the search whether or not it is copied.
                    if (targetName.equals(name)) {
                        //二个对象变量参数类型同名
                        if (type.getName().equalsIgnoreCase(targetType.getName())) {
                            //查找set方法，并且执行赋值
                            Method setMethod = targetClass.getMethod("set" + methodName, type);
                            setMethod.invoke(target, value);
                        }
                        //找到后，退出
                        break;
                    }
                }
            } catch (IllegalAccessException e) {
                // Each failure is printed and only that field is skipped; the loop continues with
                // the next source field.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }
}
