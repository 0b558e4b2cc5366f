/*
 * Decides whether elements marked with @ConditionalOnDbConfig are registered. It reads
 * CONFIG_VALUE for the annotation's configKey from G_CONFIG and compares it with configValue.
 * getMatchOutcome collects every such annotation on the element and hands each one to
 * determineOutcome, and a single mismatch fails the whole condition. Results are kept per key and
 * value pair in a static map shared by all evaluations, so a pair seen before is answered without
 * a database query.
 */
package cn.dalvaro.dreamweb.rabbit.annotation;

import cn.dalvaro.dreamweb.util.StringUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.autoconfigure.condition.ConditionMessage;
import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.annotation.MergedAnnotation;
import org.springframework.core.annotation.MergedAnnotationPredicates;
import org.springframework.core.type.AnnotatedTypeMetadata;

import xsf.data.DBManager;
import xsf.data.Parameter;
import xsf.data.Sql;

public class OnDbConfigCondition extends SpringBootCondition {
	
	/**
	 * Static and never cleared, so each configKey and configValue pair is read from G_CONFIG once
	 * per JVM.
	 */
	private static Map<List<String>, Boolean> cache_map = new HashMap<>();
	
	@Override
	public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {
		// The unique filter keeps one annotation per meta-annotation path, so the same declaration
		// reached twice is evaluated once.
		List<AnnotationAttributes> allAnnotationAttributes = metadata.getAnnotations().stream(ConditionalOnDbConfig.class.getName())
				.filter(MergedAnnotationPredicates.unique(MergedAnnotation::getMetaTypes))
				.map(annotation -> annotation.asAnnotationAttributes())
				.collect(Collectors.toList());
		List<ConditionMessage> noMatch = new ArrayList<>();
		List<ConditionMessage> match = new ArrayList<>();
		for (AnnotationAttributes annotationAttributes : allAnnotationAttributes) {
			ConditionOutcome outcome = determineOutcome(annotationAttributes);
			(outcome.isMatch() ? match : noMatch).add(outcome.getConditionMessage());
		}
		// For example, one matching and one failing annotation give noMatch, and the outcome
		// reports only the failure messages.
		if (!noMatch.isEmpty()) {
			return ConditionOutcome.noMatch(ConditionMessage.of(noMatch));
		}
		return ConditionOutcome.match(ConditionMessage.of(match));
	}
	
	private ConditionOutcome determineOutcome(AnnotationAttributes annotationAttributes) {
		// @ConditionalOnDbConfig注解上的属性值
		String configKey = annotationAttributes.getString("configKey");
		String configValue = annotationAttributes.getString("configValue");
		ConditionOutcome outcome = null;
		// Both attributes must be non-empty; otherwise the result is a mismatch, with no query and
		// nothing cached.
		if (StringUtil.hasLength(configKey) && StringUtil.hasLength(configValue)) {
			// 先从缓存中找，避免重复查询数据库
			List<String> cacheKey = Arrays.asList(configKey, configValue);
			Boolean cachedMatch = cache_map.get(cacheKey);
			if (cachedMatch == null) {
				Sql sql = new Sql("select CONFIG_VALUE from G_CONFIG where CONFIG_CODE = ?");
				sql.getParameters().add(new Parameter("CONFIG_CODE", configKey, Types.VARCHAR));
				String dbValue = DBManager.getFieldStringValue(sql);
				// The comparison is exact and case-sensitive; a null dbValue never equals the
				// non-empty configValue, so it gives noMatch.
				if (configValue.equals(dbValue)) {
					outcome = ConditionOutcome.match("G_CONFIG表中的[" + configKey + "]等于条件值[" + configValue + "]");
				} else {
					outcome = ConditionOutcome.noMatch("G_CONFIG表中的[" + configKey + "]不匹配值[" + configValue + "]");
				}
				// Only the boolean is cached, so later cache hits rebuild a message from it.
				cache_map.put(cacheKey, outcome.isMatch());
			} else {
				String message = "G_CONFIG表中的[" + configKey + "]从缓存中取的值[" + cachedMatch + "]";
				outcome = cachedMatch ? ConditionOutcome.match(message) : ConditionOutcome.noMatch(message);
			}
		} else {
			outcome = ConditionOutcome.noMatch("G_CONFIG表中的[" + configKey + "]不匹配值[" + configValue + "]");
		}
		return outcome;
	}
	
}
