/*
 * Carries the three handle-tip columns of one G_EDIT_OPINIONS row as raw strings; the flow step it
 * belongs to is identified only by its key in BusinessDataEntity.
 */
package cn.dalvaro.p1000.module.metadata.entity;

/**
 * 流程一步的意见办理设置（可手写签字、录音范围等），键为 "flow-<pk>-<pId>-<pnId>"
 */
public class EditOpinionsEntity {

	private String handleTips;

	private String handleTipsRange;

	private String handleTipsSpec;

	public String getHandleTips() {
		return handleTips;
	}

	public void setHandleTips(String handleTips) {
		this.handleTips = handleTips;
	}

	public String getHandleTipsRange() {
		return handleTipsRange;
	}

	public void setHandleTipsRange(String handleTipsRange) {
		this.handleTipsRange = handleTipsRange;
	}

	public String getHandleTipsSpec() {
		return handleTipsSpec;
	}

	public void setHandleTipsSpec(String handleTipsSpec) {
		this.handleTipsSpec = handleTipsSpec;
	}
}
