/*
 * Holds license data read from a JSON object and answers whether a product code, optionally at a
 * minimum edition, is licensed. init fills the fields once and exits the JVM with -1 after
 * printing an ErrorStatus on any failed check. validate and getProduct depend on productMap, which
 * init fills. Before init, or when the license has no productList, every code not exempted by the
 * p10 rule fails. As a Spring component, the single instance is fetched and initialised by
 * LicContextListener.
 */
package cn.dalvaro.dreamweb.lic;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.util.DateFormatUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 
 * <p>
 * 标题：Lic<br/>
 * 描述：授权文件<br/>
 * </p>
 */
@Component
public final class Lic {
	/** 项目ID */
	private String projectId;

	/** 项目名称 */
	private String projectName;

	/** 申请时间 */
	private Date applyDate;

	/** 到期时间 */
	private Date expiryDate;

	/** 授权环境 */
	private String env;

	/** 产品代码与Lic产品对应 */
	private Map<String, LicProduct> productMap;

	/**
	 * 
	 * <p>
	 * 标题: init<br/>
	 * 描述: 初始化授权内容字段<br/>
	 * </p>
	 * 
	 * @param data
	 *            Lic对象Json字符串
	 * @see cn.dalvaro.dreamweb.lic.LicContextListener
	 */
	public void init(JSONObject data) {
		// The blank-projectId guard makes init run only once. A later call, even with different
		// data, changes nothing.
		if (StringUtil.isEmpty(this.projectId) && data != null) {
			this.projectId = data.getString("projectId");
			if (StringUtil.isEmpty(this.projectId)) {
				System.out.println("auth:" + ErrorStatus.AUTH_PROJECT_CODE_EMPTY.toString());
				System.exit(-1);
			}

			// The license must name exactly the same project as SuperKit.getProjectId(). The
			// equals comparison is case-sensitive.
			if (!this.projectId.equals(SuperKit.getProjectId())) {
				System.out.println("auth:" + ErrorStatus.AUTH_PROJECT_CODE_NOT_MATCH.toString());
				System.exit(-1);
			}

			this.projectName = data.getString("projectName");
			if (StringUtil.isEmpty(this.projectName)) {
				System.out.println("auth:" + ErrorStatus.AUTH_PROJECT_NAME_EMPTY.toString());
				System.exit(-1);
			}

			// A missing env does not fail the license; it falls back to LicEnvEnum.TEST.
			this.env = data.getString("env");
			if (StringUtil.isEmpty(this.env)) {
				this.env = LicEnvEnum.TEST.getValue();
			}

			String applyDateStr = data.getString("applyDate");
			if (StringUtil.isEmpty(applyDateStr)) {
				System.out.println("auth:" + ErrorStatus.AUTH_APPLY_DATE_EMPTY.toString());
				System.exit(-1);
			}

			// Dates must use the pattern yyyy-MM-dd. A malformed string is handled however
			// DateFormatUtil.parse handles it.
			applyDate = DateFormatUtil.parse(applyDateStr, "yyyy-MM-dd");

			String expiryDateStr = data.getString("expiryDate");
			if (StringUtil.isEmpty(expiryDateStr)) {
				System.out.println("auth:" + ErrorStatus.AUTH_EXPIRY_DATE_EMPTY.toString());
				System.exit(-1);
			}
			expiryDate = DateFormatUtil.parse(expiryDateStr, "yyyy-MM-dd");

			Date now = new Date();
			// This rejects only once the current time is strictly after the parsed expiry instant.
			if (now.after(expiryDate)) {
				System.out.println("auth:" + ErrorStatus.AUTH_LICENSE_OVERDUE.toString());
				System.exit(-1);
			}

			// Without productList, productMap stays null and getProduct always returns null.
			JSONArray productList = data.getJSONArray("productList");
			if (productList != null) {
				productMap = new HashMap<>();

				for (Object obj : productList) {
					JSONObject json = (JSONObject) obj;
					LicProduct product = JSONObject.toJavaObject(json, LicProduct.class);
					// Entries are keyed by productCode, so a duplicate code keeps the last entry.
					// Each element must be a JSON object, or the cast throws.
					productMap.put(product.getProductCode(), product);
				}
			}
		}

	}

	/**
	 * 
	 * <p>
	 * 标题: validate<br/>
	 * 描述: 校验</br>
	 * </p>
	 * 
	 * @param productCode
	 *            产品代码
	 * @return 校验结果
	 */
	public boolean validate(String productCode) {
		// Checks only that the product is present, with no edition requirement.
		return validate(productCode, null);
	}

	public boolean validate(String productCode, LicEditionEnum licEditionEnum) {
		// p10开头的产品（p1000除外）直接通过
		if (StringUtil.isNotEmpty(productCode) && !"p1000".equalsIgnoreCase(productCode) && productCode.startsWith("p10")) {
			return true;
		}
		LicProduct product = getProduct(productCode);
		if (product == null) {
			return false;
		}

		// The product's edition number must be at least the required one. For example, edition 2
		// passes ADVANCED(2) but fails PROFESSIONAL(9); a null requirement skips this check.
		if (licEditionEnum != null && product.getEdition() < licEditionEnum.getValue()) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * <p>
	 * 标题: getProjectId<br/>
	 * 描述: 获取项目ID<br/>
	 * </p>
	 * 
	 * @return 项目ID
	 */
	public String getProjectId() {
		return projectId;
	}

	/**
	 * 
	 * <p>
	 * 标题: getProjectName<br/>
	 * 描述: 获取项目名称<br/>
	 * </p>
	 * 
	 * @return 项目名称
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * 
	 * <p>
	 * 标题: getApplyDate<br/>
	 * 描述: 获取申请时间<br/>
	 * </p>
	 * 
	 * @return 申请时间
	 */
	public Date getApplyDate() {
		return applyDate;
	}

	/**
	 * 
	 * <p>
	 * 标题: getExpiryDate<br/>
	 * 描述: 获取到期时间<br/>
	 * </p>
	 * 
	 * @return 到期时间
	 */
	public Date getExpiryDate() {
		return expiryDate;
	}

	/**
	 * 
	 * <p>
	 * 标题: getProductMap<br/>
	 * 描述: 获取权限产品集合<br/>
	 * </p>
	 * 
	 * @return 权限产品集合
	 */
	public Map<String, LicProduct> getProductMap() {
		return productMap;
	}

	/**
	 * 
	 * <p>
	 * 标题: getProduct<br/>
	 * 描述: 获取权限产品信息<br/>
	 * </p>
	 * 
	 * @param productCode
	 *            产品代码
	 * @return 权限产品信息
	 */
	public LicProduct getProduct(String productCode) {
		// Returns null for a null or empty map, and also for a code not in the map.
		return this.productMap == null || this.productMap.isEmpty() ? null : this.productMap.get(productCode);

	}

	public String getEnv() {
		return env;
	}
}
