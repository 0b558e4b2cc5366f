// Stand-in for the maker's xsf library (not served by any registry): base of the form controls.
package xsf.web.xtag;

import java.util.HashMap;
import java.util.Map;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;
import xsf.IContextDictionary;
import xsf.io.IOut;
import xsf.web.ui.IPage;

public abstract class XControl {

	/** 标签交给控件的参数（component_meta_data、component_data、context_* 等） */
	protected Map<String, Object> parameters = new HashMap<String, Object>();

	public XControl() {
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	/** 保存时执行控件，默认成功 */
	public boolean execute(BusinessDataEntity datas, RowMetaDataEntity row, IContextDictionary dict) {
		return true;
	}

	/** 把控件的 HTML 写入 out */
	public abstract void doView(IPage page, IContextDictionary dict, BusinessDataEntity datas, RowMetaDataEntity row,
			IOut out);
}
