/*
 * Reads whole files into memory and turns form HTML template paths into absolute file paths.
 * templatePath prefers the servlet container's real path from the Spring web context. It falls
 * back to the process working directory when there is no web context or the container cannot map
 * the path to disk.
 */
package cn.dalvaro.dreamweb.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

/**
 * 文件工具
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 读取整个文件
     */
    public static byte[] readFile(String absolutePath) throws IOException {
        return Files.readAllBytes(Paths.get(absolutePath));
    }

    /**
     * 表单HTML模板的绝对路径：相对Web应用根目录解析，取不到根目录时相对当前工作目录
     */
    public static String templatePath(String htmlPath) {
        // The path is normalized to a leading slash because getRealPath resolves it against the
        // web root; "form/a.html" becomes "/form/a.html".
        String path = htmlPath.startsWith("/") ? htmlPath : "/" + htmlPath;
        ApplicationContext context = SpringContextUtil.getApplicationContext();
        if (context instanceof WebApplicationContext) {
            ServletContext servletContext = ((WebApplicationContext) context).getServletContext();
            String realPath = servletContext == null ? null : servletContext.getRealPath(path);
            if (realPath != null) {
                return realPath;
            }
        }
        // The leading slash is dropped so File resolves against the working directory;
        // "/form/a.html" becomes "<cwd>/form/a.html".
        return new File(path.substring(1)).getAbsolutePath();
    }
}
