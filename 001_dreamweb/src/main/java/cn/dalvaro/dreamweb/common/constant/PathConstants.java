/*
 * Holds string constants for resource locations. Template folders sit under /runtime with a
 * leading slash. Data files sit under runtime/data with no leading slash. Upload subfolders are
 * relative and end in a slash, so a file name can be appended directly. Several values are built
 * from a prefix, so changing a prefix moves every path derived from it.
 */
package cn.dalvaro.dreamweb.common.constant;

/**
 * 资源路径常量
 **/
public class PathConstants {

    public static final String RUNTIME_PATH = "runtime";

    /**
     * Private constructor keeps the class from being instantiated, so it is used only through its
     * static fields.
     */
    private PathConstants() {

    }


    /**
     * 控件样式填充文件地址
     */
    public final static String CONTROL_TEMPLATE_PATH_PREFIX = "/runtime/control/";
    /**
     * Resolves to /runtime/control/layui/; the prefix already ends in a slash, so none is added
     * here.
     */
    public final static String CONTROL_TEMPLATE_LAYUI = CONTROL_TEMPLATE_PATH_PREFIX + "layui/";
    public final static String CONTROL_TEMPLATE_FRAMEWORK7 = CONTROL_TEMPLATE_PATH_PREFIX + "framework7/";

    /**
     * 表单生成模板路径
     */
    public final static String XFORM_TEMPLATE_PATH = "/runtime/xform/";


    /**
     * 国际化信息
     */
    public static final String MESSAGE_PATH = "runtime/data/message";

    /**
     * Velocity配置文件地址
     */
    public static final String VELOCITY_PATH = "runtime/data/velocity.properties";

    /**
     * 控件验证信息
     */
    public static final String VALIDATORS_PATH = "runtime/data/validators.json";


    /**
     * 表单内置数据地址
     */
    public final static String DATA_PATH = "runtime/data/";
    /**
     * Only the file name; joined to DATA_PATH it gives runtime/data/validators.json, the same text
     * as VALIDATORS_PATH.
     */
    public final static String VALIDATORS = "validators.json";


    /**
     * 正文附件保存地址
     */
    public final static String FILE_UPLOAD_PATH = "upload/";

    public final static String FILE_AUTOSAVE_PATH = "autoSave/";

    public final static String HISTORY_UPLOAD_PATH = "history/";

    /**
     * Nested under the upload folder, resolving to upload/temp/.
     */
    public final static String FILE_TEMP_PATH = FILE_UPLOAD_PATH + "temp/";

    public final static String FILE_IMAGE_PATH = FILE_UPLOAD_PATH + "photo/";

    public final static String FILE_SKYDRIVE_PATH = FILE_UPLOAD_PATH + "skydrive/";

    public final static String FILE_BARCODE_PATH = FILE_UPLOAD_PATH + "barcode/";


    /**
     * 列表模板路径
     */
    public final static String DATAGRID_TEMPLATE_PATH = "/runtime/datagrid/layui/";
    /**
     * 选项卡模板路径
     */
    public final static String TAB_TEMPLATE_PATH = "/runtime/tab/";
    /**
     * 便签模板路径
     */
    public final static String STICKY_NOTE_TEMPLATE_PATH = "/runtime/stickynote/";
    /**
     * 查询模板路径
     */
    public final static String SEARCH_TEMPLATE_PATH = "/runtime/datasource/";

    /**
     * 在线文档模板路径
     */
    public final static String OFFICE_TEMPLATE_PATH = "/runtime/office/";
    /**
     * 自定义模板路径
     */
    public final static String CUSTOM_TEMPLATE_PATH = "/runtime/custom/";
}
