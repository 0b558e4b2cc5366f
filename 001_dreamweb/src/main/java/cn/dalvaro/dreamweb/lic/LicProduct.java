/*
 * Plain data holder for one product entry in the license file, pairing a product code with an
 * integer edition; the edition stays 0 until set.
 */
package cn.dalvaro.dreamweb.lic;

/**
 * 
 * <p>
 * 标题：LicProduct<br/>
 * 描述：授权文件productList中的产品项<br/>
 * </p>
 * 
 * @see cn.dalvaro.dreamweb.lic.LicEditionEnum
 */
public class LicProduct {

	/** 产品代码 */
	private String productCode;

	/** 产品版本，对应LicEditionEnum的值 */
	private int edition;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public int getEdition() {
		return edition;
	}

	public void setEdition(int edition) {
		this.edition = edition;
	}
}
