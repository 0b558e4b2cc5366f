/*
 * Startup hook that reads WEB-INF/license.lic and decrypts it with LicDecrypter. It parses the
 * JSON into the shared Lic bean, checks the byte size of two aspect class files on the classpath,
 * and then adds each licensed product code to SystemConfig.RUNTIME_PRODUCT_LIST. Every failure,
 * including any exception, ends the JVM with exit code -1. The decrypter and Lic lookups go
 * through SpringContextUtil, so the Spring context must be ready before this listener runs.
 */
package cn.dalvaro.dreamweb.lic;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.FileUtil;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 
 * <p>
 * 标题：LicContextListener<br/>
 * 描述：授权读取监听器<br/>
 * </p>
 * 
 * @see cn.dalvaro.dreamweb.lic.Lic
 */
@WebListener
public class LicContextListener implements ServletContextListener {
	private Logger logger = LoggerFactory.getLogger(LicContextListener.class);

	/**
	 * Stays null when the servlet container, not Spring, creates the listener; the fallback below
	 * covers that case.
	 */
	@Autowired
	private LicDecrypter decrypter;

	/**
	 * 
	 * <p>
	 * 标题: contextInitialized<br/>
	 * 描述: 读取授权文件信息<br/>
	 * </p>
	 * 
	 * @param sce
	 *            ServletContextEvent
	 */
	public void contextInitialized(ServletContextEvent sce) {
		try {
			// 读取WEB-INF下的license.lic文件
			byte[] bytes = FileUtil.readFile(sce.getServletContext().getRealPath("/WEB-INF/license.lic"));

			if (decrypter == null) {
				decrypter = SpringContextUtil.getBean(LicDecrypter.class);
			}

			byte[] byteArr = decrypter.decrypt(bytes);
			// The decrypted bytes are expected to be UTF-8 JSON text.
			String content = new String(byteArr, "UTF-8");

			// Empty content exits silently, without printing an auth status.
			if (StringUtil.isEmpty(content)) {
				System.exit(-1);
			}
			// 转换到Json对象
			JSONObject data = JSONObject.parseObject(content);
			// 获取Lic对象实体
			Lic lic = SpringContextUtil.getBean(Lic.class);
			// A missing Lic bean prints the decrypt-error status rather than a more specific one.
			if (lic == null) {
				System.out.println("auth:" + ErrorStatus.AUTH_LICENSE_DECRYPT_ERROR.toString());
				System.exit(-1);
			}
			lic.init(data);

			// Each class file's total byte count must equal one of the listed values, or startup
			// stops.
			boolean result = validate("cn/dalvaro/dreamweb/aop/LicAspect.class", new int[] { 4575, 4487, 4616 });
			if (!result) {
				System.out.println("auth:" + ErrorStatus.AUTH_LICENSE_DECRYPT_ERROR.toString());
				System.exit(-1);
			}
			result = validate("cn/dalvaro/dreamweb/aop/LicTermAspect.class", new int[] { 2471, 2473, 2501 });
			if (!result) {
				System.out.println("auth:" + ErrorStatus.AUTH_LICENSE_DECRYPT_ERROR.toString());
				System.exit(-1);
			}

			// Runs only after init and both size checks have passed. It reads productList again
			// from the raw JSON rather than from Lic.
			setLicProductIdList(data);
		} catch (IOException e) {
			System.out.println("auth:" + ErrorStatus.AUTH_LICENSE_DECRYPT_ERROR.toString());
			System.exit(-1);
		} catch (Exception e) {
			System.out.println("auth:" + ErrorStatus.AUTH_LICENSE_DECRYPT_ERROR.toString());
			System.exit(-1);
		}
	}

	private void setLicProductIdList(JSONObject lic) {
		JSONArray productList = lic.getJSONArray("productList");
		if (productList != null) {
			int count = productList.size();
			for (int i = 0; i < count; i++) {
				JSONObject productObject = productList.getJSONObject(i);
				if (productObject != null) {
					String productCode = JSONUtil.getString(productObject, "productCode");
					if (StringUtil.hasLength(productCode)) {
						// Entries that are null or have an empty productCode are skipped.
						SystemConfig.RUNTIME_PRODUCT_LIST.add(productCode);
					}
				}
			}
		}
	}

	/**
	 * 
	 * <p>
	 * 标题: contextDestroyed<br/>
	 * 描述: 上下文销毁时不做处理<br/>
	 * </p>
	 * 
	 * @param sce
	 */
	public void contextDestroyed(ServletContextEvent sce) {
	}

	/**
	 * 
	 * <p>
	 * 标题: validate<br/>
	 * 描述: 按class文件长度验证class是不是破解过<br/>
	 * </p>
	 * 
	 * @param filePath
	 *            String
	 * @param lengths
	 *            int[]
	 * @return boolean
	 * @throws Exception
	 *             相关异常
	 */
	private boolean validate(String filePath, int[] lengths) throws Exception {
		// getResources can return several copies of the file; the loop keeps the first non-null
		// URL. If none is found, url stays null and openStream throws, which the caller turns into
		// an exit.
		Enumeration<URL> jarFiles = Thread.currentThread().getContextClassLoader().getResources(filePath);
		URL url = null;
		while (jarFiles.hasMoreElements()) {
			url = jarFiles.nextElement();
			if (url != null) {
				break;
			}
		}

		InputStream in = url.openStream();
		int ch = 1;
		int len = 0;
		// Reads one byte at a time, so len ends as the full stream length.
		while ((ch = in.read()) != -1) {
			len++;
		}
		in.close();

		boolean result = false;
		// Returns true as soon as any listed length matches len.
		for (int i : lengths) {
			if (len == i) {
				result = true;
				break;
			}
		}
		return result;
	}
}
