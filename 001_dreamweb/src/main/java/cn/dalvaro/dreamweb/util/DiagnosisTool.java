/*
 * Gathers diagnostic facts about a running deployment. It reads the root log level of this webapp
 * from its logback.xml, and the flow service's level from a log4j.properties fetched over HTTP. It
 * also reads the contents and jar timestamp of a "version" class-path resource, the connection
 * properties, platform and project versions from an upgradeVersion.xml, and the host's
 * non-loopback IPv4 addresses. Both log-level readers pass their raw value through getLogger, and
 * getUpgradeVersion relies on getWebInfoPath to find its directory. Parse and read failures are
 * printed and turned into empty, "未知" or null results rather than thrown.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import xsf.Config;

public class DiagnosisTool {
	// 版本升级文件名
	public static String UPGRADE_VERSION = "upgradeVersion.xml";

	/**
	 * 获取当前查看日志等级
	 * 
	 * @param realPath
	 * @return
	 */
	public static String getDreamWebLogger(String realPath) {
		// Appending the separator lets "/app" and "/app/" both resolve to
		// ".../WEB-INF/classes/logback.xml", the file logback configures this webapp from.
		if (realPath != null && !realPath.endsWith(File.separator)) {
			realPath += File.separator;
		}
		String rootPath = realPath + "WEB-INF" + File.separator + "classes"
				+ File.separator;
		String dreamWebLog = rootPath + "logback.xml";
		// Stays empty when the file is missing or unreadable, or when there is no root element
		// with a level attribute; getLogger then receives the empty string.
		String dwLogger = "";
		File dwLog = new File(dreamWebLog);
		try {
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(dwLog);
			Element parent = document.getRootElement();
			Element root = null;
			if (parent != null) {
				// Only a direct child named root of the document element is read, so
				// <configuration><root level="INFO"> yields "INFO".
				root = parent.element("root");
			}
			if (root != null && root.attribute("level") != null) {
				dwLogger = root.attribute("level").getValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getLogger(dwLogger);
	}

	/**
	 * 获取当前日志打印等级
	 * 
	 * @return
	 */
	public static String getDreamFlowLogger() {
		String dfLogger = "";
		String flowUrl = SuperKit.getFlowUrl();
		String dfContent = HttpClientUtil
				.doGet(flowUrl + "/config/log4j.properties");
		// A null response makes the StringReader constructor throw, which the catch below handles,
		// leaving dfLogger as "".
		try (StringReader sr = new StringReader(dfContent)) {
			Properties prop = new Properties();
			prop.load(sr);
			// A missing key gives null, which getLogger returns unchanged. A value such as "DEBUG,
			// stdout, file" is reduced to "DEBUG".
			dfLogger = prop.getProperty("log4j.rootLogger");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getLogger(dfLogger);
	}

	/**
	 * 获取version资源中的版本号
	 * 
	 * @param clazz
	 * @return
	 */
	public static String getVersion(Class<?> clazz) {
		// Returns the whole resource as UTF-8 text with no trimming, so a trailing newline in the
		// file is kept. An absent resource or a read error gives "未知".
		try (InputStream input = clazz.getClassLoader().getResourceAsStream(
				"version")) {
			if (input != null) {
				return IOUtils.toString(input, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "未知";
	}

	/**
	 * 获取jar包的打包时间
	 * 
	 * @param clazz
	 * @return
	 */
	public static String getVersionTime(Class<?> clazz) {
		try {
			URL url = clazz.getClassLoader().getResource("version");
			if (url == null) {
				return "";
			}
			// The cast only succeeds for a jar: URL. For an exploded classes directory it throws
			// ClassCastException, which is caught, and "" is returned.
			JarURLConnection jarCon = (JarURLConnection) url.openConnection();
			if (jarCon == null) {
				return "";
			}
			JarFile jarFile = jarCon.getJarFile();
			Enumeration<JarEntry> jarEntrys = jarFile.entries();
			// The time reported is that of the jar's first entry, not of the version resource
			// itself. An empty jar makes nextElement throw, which also ends in "".
			JarEntry jarEntry = jarEntrys.nextElement();
			FileTime fileTime = jarEntry.getLastModifiedTime();
			return DateFormatUtil.formatDateTimeLong(new Date(fileTime
					.toMillis()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// 获取连接配置
	public static Properties getConnProperties() {
		Properties props = Config
				.getConectionDictionary(Config.CONNECTION_KEY);
		// An empty Properties replaces null, so callers can read keys without a null check.
		if (props == null) {
			props = new Properties();
		}
		return props;
	}

	/**
	 * 处理logger
	 * 
	 * @param rootLogger
	 * @return
	 */
	private static String getLogger(String rootLogger) {
		// Null is passed through. Otherwise the text before the first comma is trimmed, e.g.
		// "INFO, console" gives "INFO". A string made only of commas splits to an empty array and
		// is returned as is.
		if (rootLogger != null) {
			String[] split = rootLogger.split(",");
			if (split.length > 0) {
				return StringUtil.trim(split[0]);
			}
		}
		return rootLogger;
	}

	/**
	 * 获取版本升级信息
	 * 
	 * @return
	 */
	public static JSONObject getUpgradeVersion() {
		String webInfoPath = getWebInfoPath();
		// Null results cover an empty path, a missing file, a parse failure, a missing root, or a
		// missing UpgradeVersion element.
		if (StringUtil.isEmpty(webInfoPath)) {
			return null;
		}
		File file = new File(webInfoPath, UPGRADE_VERSION);
		if (!file.exists()) {
			return null;
		}
		Document doc = null;
		try {
			InputStream inputStream = new BufferedInputStream(
					new FileInputStream(file));
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = saxReader.read(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// doc stays null when reading or parsing failed above.
		if (doc != null) {
			Element root = doc.getRootElement();
			if (root == null) {
				return null;
			}
			// Expects <UpgradeVersion><PlatformVersion/><ProjectVersion/></UpgradeVersion> under
			// the root. A missing child's null text goes through StringUtil.nullToEmpty before
			// being stored.
			Element upElem = root.element("UpgradeVersion");
			if (upElem == null) {
				return null;
			}
			String platformVer = upElem.elementText("PlatformVersion");
			String projectVer = upElem.elementText("ProjectVersion");
			JSONObject obj = new JSONObject();
			obj.put("PlatformVersion", StringUtil.nullToEmpty(platformVer));
			obj.put("ProjectVersion", StringUtil.nullToEmpty(projectVer));
			return obj;
		}

		return null;
	}

	public static String getWebInfoPath() {
		ClassLoader loader = DiagnosisTool.class.getClassLoader();
		if (loader != null) {
			URL url = loader.getResource("/");
			if (url != null && url.getPath() != null) {
				// Every occurrence of "classes/" and then of "classes" is removed, so
				// "/srv/app/WEB-INF/classes/" becomes "/srv/app/WEB-INF/".
				String path = url.getPath().replace("classes/", "")
						.replace("classes", "");
				String fileFix = "file:";
				String osName = System.getProperty("os.name");
				// 判断 windows 系统

				if (osName != null && osName.contains("Windows")) {
					fileFix = "file:/";
				}
				// Strips a leading "file:" (or "file:/" on Windows), or a slash before a drive
				// letter. For example, "/C:/app/WEB-INF/" has a colon at index 2 and becomes
				// "C:/app/WEB-INF/".
				if (path.indexOf(fileFix) == 0) {
					path = path.substring(fileFix.length());
				} else if (path.indexOf('/') == 0
						&& path.indexOf(':') == 2) {
					path = path.substring(1);
				}
				return path;
			}
		}
		// Returned when there is no class loader or no root URL; getUpgradeVersion treats it as
		// not found.
		return "";
	}
	/**
	 * 获取本机的非回环IPv4地址
	 * @return
	 */
	public static List<String> getAddress(){
		List<String> ipList=new ArrayList<>();
		try {
            Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) netInterfaces
                        .nextElement();
                Enumeration<InetAddress> addresses=ni.getInetAddresses();
                while(addresses.hasMoreElements()) {
                	InetAddress address=addresses.nextElement();
                	if (address instanceof Inet6Address) {
                		continue;
                	}
                	if (address.isLoopbackAddress()) {//获取本地回路ip，跳过
                		continue;
                	}
                	String serverIp=address.getHostAddress();
                	ipList.add(serverIp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipList;
	}

	public static void main(String[] args) {
	}
}
