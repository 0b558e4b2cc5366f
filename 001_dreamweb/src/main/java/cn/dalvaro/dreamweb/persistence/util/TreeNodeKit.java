/*
 * Turns a flat list of organisations into a TreeNodeBean tree rooted at rootKey through
 * TreeNodeMerger, optionally collecting the nodes a callback selects.
 */
package cn.dalvaro.dreamweb.persistence.util;

import cn.dalvaro.dreamweb.bean.TreeNodeBean;
import cn.dalvaro.dreamweb.util.TreeNodeMerger;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class TreeNodeKit {
	
	/**
	 * 遍历org树，创建tree，如果有回调则依据callback回调添加已选中项的数组
	 * @param list
	 * @param rootKey
	 * @param checkedNodes
	 * @param callback
	 * @return
	 */
	public static TreeNodeBean createTreeNode(List<Orginization>  list,String rootKey,JSONArray checkedNodes,CheckedCallback callback){  
		List<TreeNodeBean> nodes = new ArrayList<TreeNodeBean>();
		for (Orginization org : list) {  
			String key = org.getId();  
			String pid = org.getFid();  
			String name = org.getOrgName();
			int order=org.getShowOrder();
			TreeNodeBean bean = new TreeNodeBean(key, pid, name, order);
			// Organisations flagged as directories get the noselect attribute.
			if(1==org.getIsDirectory()){
				bean.setAttr("noselect",true);
			}
			if(callback!=null){
				boolean isSelect=callback.select(org, bean);
				if(isSelect){
					// checkedNodes must be non-null whenever a callback is given; selected nodes
					// are added as they are met, before merging.
					checkedNodes.add(bean);
				}
			}
			nodes.add(bean);
		}
		return TreeNodeMerger.merge(rootKey, nodes);
	}

	/**
	 * Decides for each organisation whether its node counts as checked, and may also alter the
	 * bean.
	 */
	public interface CheckedCallback{
		public boolean select(Orginization org,TreeNodeBean bean);
	}
}
