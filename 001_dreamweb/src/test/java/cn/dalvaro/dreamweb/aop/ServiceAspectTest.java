/*
 * Checks filter-chain behaviour by registering two filters as singletons in the shared test
 * context and creating the annotated bean through the same factory so the aspect can wrap it. Each
 * filter call and method call is recorded in a static list. Pass always succeeds, while Refuse
 * rejects the argument "bad" before the call and the result "done:secret" after it.
 */
package cn.dalvaro.dreamweb.aop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.dalvaro.dreamweb.annotation.ServiceFilterChain;
import cn.dalvaro.dreamweb.bean.MessageBean;
import cn.dalvaro.dreamweb.interceptor.BaseServiceFilter;
import cn.dalvaro.dreamweb.test.TestContext;
import cn.dalvaro.p1000.util.SuperKit;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * @ServiceFilterChain through ServiceAspect: filters run in order before the call, and the first
 * one that answers an error stops it; after-filters may replace the result.
 */
class ServiceAspectTest {
    /**
     * Collects calls in order across the filters and the guarded method; it is only cleared inside
     * the test, so the entries from each run accumulate.
     */
    static final List<String> calls = new ArrayList<>();

    public static class Pass extends BaseServiceFilter {
        @Override
        public MessageBean beforefilter(Object[] args) {
            calls.add("pass:" + args[0]);
            return SuperKit.success();
        }
    }

    public static class Refuse extends BaseServiceFilter {
        @Override
        public MessageBean beforefilter(Object[] args) {
            calls.add("refuse:" + args[0]);
            return "bad".equals(args[0]) ? SuperKit.error("refused") : SuperKit.success();
        }

        @Override
        public MessageBean afterFilter(Object resultData) {
            // Runs on the result, not the argument: "done:secret" comes from run("secret") after
            // it passes both before-filters.
            return "done:secret".equals(resultData) ? SuperKit.error("hidden") : SuperKit.success();
        }
    }

    public static class Guarded {
        @ServiceFilterChain(annotationClass = {Pass.class, Refuse.class})
        public Object run(String arg) {
            calls.add("run:" + arg);
            return "done:" + arg;
        }
    }

    @Test
    void errorFromFilterStopsCall() {
        DefaultListableBeanFactory factory = (DefaultListableBeanFactory) TestContext.get().getAutowireCapableBeanFactory();
        factory.registerSingleton("passFilter", new Pass());
        factory.registerSingleton("refuseFilter", new Refuse());
        Guarded guarded = factory.createBean(Guarded.class);

        assertEquals("done:ok", guarded.run("ok"));
        // Both filters ran in their declared order before the method.
        assertEquals(List.of("pass:ok", "refuse:ok", "run:ok"), calls);

        calls.clear();
        MessageBean refused = (MessageBean) guarded.run("bad");
        assertEquals("error", refused.getType());
        assertEquals("refused", refused.getMessage());
        // The missing run:bad entry shows that the method body was skipped.
        assertEquals(List.of("pass:bad", "refuse:bad"), calls);

        // The method did run here, but the after-filter's error replaced its return value.
        assertEquals("hidden", ((MessageBean) guarded.run("secret")).getMessage());
    }
}
