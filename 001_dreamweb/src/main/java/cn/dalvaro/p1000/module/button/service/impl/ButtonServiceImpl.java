/*
 * Builds the button-bar HTML for the current form. It loads the form's button definitions for the
 * context and keeps only those that pass the user's permissions and the button's show condition.
 * The kept buttons are rendered with the buttons template. In debug mode the elapsed milliseconds
 * are written into the context under time-getFlowButtons.
 */
package cn.dalvaro.p1000.module.button.service.impl;

import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.JSUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.velocity.VelocityHelper;
import cn.dalvaro.dreamweb.xform.XFormConstants;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.p1000.module.button.service.ButtonService;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.privilege.privilege.PrivilegeUtil;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.VelocityContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import xsf.IContextDictionary;

@Service
public class ButtonServiceImpl implements ButtonService {

	@Autowired
	private XFormDao xFormDao;

	@Override
	public String flowButton(BusinessDataEntity data, IContextDictionary dict, HttpServletRequest request) {
		long begin = System.currentTimeMillis();
		JSONArray buttons = xFormDao.loadFormButtons(dict);
		User user = SuperKit.getLoginedUser(request);
		List<JSONObject> shown = new ArrayList<>();
		// A null button list renders the template with an empty list.
		for (int i = 0; buttons != null && i < buttons.size(); i++) {
			JSONObject button = buttons.getJSONObject(i);
			// 按钮权限：配置了权限码的按钮只对持有该权限的用户显示
			String permission = JSONUtil.getString(button, "permission");
			// Buttons without a permission code skip this check; the show condition below is then
			// evaluated against the document data and context.
			if (StringUtil.hasLength(permission) && !PrivilegeUtil.hasPrivilege(user, permission)) {
				continue;
			}
			// 显示条件：以文档数据和上下文计算
			if (!JSUtil.condition(JSONUtil.getString(button, "show_condition"), data, dict)) {
				continue;
			}
			// Kept buttons stay in the order the DAO returned them.
			shown.add(button);
		}
		VelocityContext velocityContext = new VelocityContext();
		velocityContext.put("buttons", shown);
		String result = VelocityHelper.render(XFormConstants.BUTTONS_TEMPLATE, velocityContext);
		if (SystemConfig.DEBUG) {
			// This writes into the caller's context only when debugging is on.
			dict.put("time-getFlowButtons", String.valueOf(System.currentTimeMillis() - begin));
		}
		return result;
	}
}
