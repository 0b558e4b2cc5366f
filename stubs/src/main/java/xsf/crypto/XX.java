// Stand-in for the maker's xsf library (not served by any registry): it decodes nothing and refuses every call.
package xsf.crypto;

public class XX {

	public XX() {
	}

	/** 不解码：配置的 Redis/RabbitMQ 密码须为空 */
	public String decode(String encoded) {
		throw new UnsupportedOperationException("xsf.crypto.XX stand-in decodes nothing; configure the service without a password");
	}
}
