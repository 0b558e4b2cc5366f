/*
 * Builds the static variant of a form page. It is registered under the static form key, and
 * prototype scope gives each lookup a fresh instance, so the watermark text does not carry over
 * between lookups. The inherited build process is customised in three places. Placeholder
 * processing fills in the project path, id and button container. The master page comes from a
 * common service template and has its footer, scripts, flow bar, verify result, button
 * placeholders and empty script tags removed. Unless a resource flag turns it off, a rendered
 * watermark script is appended.
 */
package cn.dalvaro.dreamweb.xform;

import cn.dalvaro.dreamweb.init.ProjectConfig;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.velocity.VelocityHelper;
import cn.dalvaro.p1000.module.common.service.CommonService;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.util.SuperKit;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.VelocityContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import xsf.IContextDictionary;
import xsf.util.StringHelper;

@Scope(value = "prototype")
@Component(XFormConstants.STATIC_XFORM_KEY)
public class XFormStaticPage extends XFormPage{
	private static final String SCRIPT_START_TAG = "<script ";
	private static final String SCRIPT_END_TAG = "></script>";
	/**
	 * Stays empty unless buildSuportDic receives a non-empty watermarkText; when empty,
	 * appendWatermark uses the project's Chinese name instead.
	 */
	private String watermarkText = "";
	/**
	 * 构建表单页面
	 * @param request
	 * @param datas
	 * @param dictionary
	 * @return
	 */
	@Override
	public StringBuilder buildSuportDic(HttpServletRequest request,BusinessDataEntity datas,IContextDictionary dictionary) {
		// The watermark text is taken before super.build runs, so the master page built during
		// that call sees it.
		if (StringUtil.isNotEmpty(dictionary.getString("watermarkText"))){
			watermarkText = dictionary.getString("watermarkText");
		}

		return super.build(request,datas);
	}

	@Override
	protected void processXFormPlaceHolders() {
        // Without a configured project name the path placeholder becomes empty rather than a lone
        // slash.
        String projectPath = "";
        if (StringHelper.isNotNullAndEmpty(ProjectConfig.PROJECT)) {
            projectPath = "/" + ProjectConfig.PROJECT;
        }
        StringHelper.replace(template,XFormConstants.PROJECT_PATH,projectPath);
        StringHelper.replace(template,XFormConstants.PROJECT_ID,SuperKit.getProjectId());
		// A bottom button area gives an empty container suffix; any other area, for example
		// "right", gives the layout prefix followed by "right".
		String buttonArea = XFormConstants.BUTTON_AREA_BOTTOM.equals(form.getButtonArea())?"":XFormConstants.XFORM_LAYOUT_BUTTON_PREFIX+form.getButtonArea();
		StringHelper.replace(template,XFormConstants.XFORM_CONTAINER,buttonArea);
		// These steps run only after the project and container placeholders are replaced, in this
		// fixed order.
		processXFormHeader();
		processXFormScripts();
		processXFormFooter();
		processFormButtons();
		processVerifyResult();
		processFormTitle();
		processFlowBar();
	}

	@Override
	protected void processXFormHeader() {
		super.processXFormHeader();
		String needCloseHtml = dictionary.getString("needCloseHtml");
		// The extra closing HTML is appended only for two-screen templates, and only when the
		// dictionary supplies it.
		if(StringUtil.isNotEmpty(needCloseHtml) && template.toString().contains("twoscreen-xform")) {
			template.append(needCloseHtml);
		}
	}

	@Override
	protected String getMaster() {
		String masterPage = null;
		// When no CommonService bean is available, the method skips all of the steps below and
		// returns null.
		CommonService commonService = SpringContextUtil.getBean(CommonService.class);
		if(commonService!=null) {
			String master = form.getMaster();
			if(StringHelper.isNotNullAndEmpty(master)&&!"empty".equalsIgnoreCase(master)) {//强制指定 空模板 时，不走公共模板
				masterPage = commonService.getMastTemplate(master);
			}
			// Also covers a master name that the common service does not resolve, so the inherited
			// master is the fallback in both cases.
			if(StringUtil.isEmpty(masterPage)) {
				masterPage = super.getMaster();
			}
			if(StringUtil.isNotEmpty(masterPage)) {
				// Footer, scripts, flow bar, verify result and button placeholders are removed, so
				// the static page renders none of those sections.
				masterPage = masterPage.replace(XFormConstants.FOOTER,"");
				masterPage = masterPage.replace(XFormConstants.SCRIPTS,"");
				masterPage = masterPage.replace(XFormConstants.FLOWBAR,"");
				masterPage = masterPage.replace(XFormConstants.VERIFY_RESULT,"");
				masterPage = masterPage.replace(XFormConstants.BUTTONS,"");
				// Strips every script element that ends in "></script>". Each pass takes the first
				// match, removes all literal copies of it, then searches again. LITERAL keeps
				// regex characters inside the tag from being interpreted. A script with a body of
				// its own closes before that match: it stays, and the search goes on after it.
				Integer startIndex = masterPage.indexOf(SCRIPT_START_TAG);
				Integer endIndex = masterPage.indexOf(SCRIPT_END_TAG,startIndex);
				while(startIndex>=0 && endIndex>0) {
					int closeIndex = masterPage.indexOf("</script>", startIndex);
					if(closeIndex <= endIndex) {
						startIndex = masterPage.indexOf(SCRIPT_START_TAG, closeIndex);
						endIndex = masterPage.indexOf(SCRIPT_END_TAG,startIndex);
						continue;
					}
					String script = masterPage.substring(startIndex, endIndex + SCRIPT_END_TAG.length());
					if(StringUtil.hasLength(script)) {
						Pattern pattern = Pattern.compile(script, Pattern.LITERAL);
						masterPage = pattern.matcher(masterPage).replaceAll("");
					}
					// The search starts again from the beginning because the removal has shifted
					// every later index.
					startIndex = masterPage.indexOf(SCRIPT_START_TAG);
					endIndex = masterPage.indexOf(SCRIPT_END_TAG,startIndex);
				}
			}
			/**
			 * 静态表单添加水印功能
			 */
			String showWaterMark = SuperKit.getStringFromResource("DocExchangeWaterMark");
			// The watermark is added unless the resource value is exactly "false"; a missing
			// resource still adds it.
			if(!"false".equals(showWaterMark)){
				masterPage = appendWatermark(masterPage);
			}
		}

		return masterPage;
	}

	@Override
	protected void processMaster(HttpServletRequest request, BusinessDataEntity datas) {
		// Any button placeholder still present in the merged template is removed, so the static
		// page shows no buttons.
		super.processMaster(request, datas);
		if(StringUtil.isNotEmpty(getTemplate())) {
			StringHelper.replace(getTemplate(), XFormConstants.BUTTONS, "");
		}
	}

	/**
	 * 静态表单添加水印功能
	 * @param masterPage
	 * @return
	 */
	private String appendWatermark(String masterPage){
		VelocityContext watermarkContext = new VelocityContext();
		// Custom text gets a width of 180 and the project name a width of 120; both values go to
		// the Velocity watermark template.
		if (StringUtil.isNotEmpty(watermarkText)){
			watermarkContext.put("watermarkText",watermarkText);
			watermarkContext.put("watermark_width", 180);
		}else {
			watermarkContext.put("watermarkText", SuperKit.getProjectChineseName());
			watermarkContext.put("watermark_width", 120);
		}
		String watermarkJS = VelocityHelper.render("/runtime/control/layui/watermark.vm", watermarkContext);
		// Empty render output leaves the master page unchanged.
		if (StringUtil.hasLength(watermarkJS)) {
			masterPage += "\n" + watermarkJS;
		}
		return masterPage;
	}

}
