package cn.dalvaro.dreamweb.test;

import cn.dalvaro.dreamweb.web.constant.WebConstants;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Test-only: the webapp's own web.xml and Spring configuration in Jetty 9.4, behind the licence
 * (no annotation scan, so the two licence listeners are not registered; BehindLicence drops the
 * two licence aspects). A request with the header X-Test-User carries a user put in USERS: the
 * login, which lies outside this project, is stood in for by putting that user in the session
 * and marking it online.
 */
public final class TestWebApp implements AutoCloseable {
    public static final Map<String, User> USERS = new ConcurrentHashMap<>();

    private final Server server;
    private final WebAppContext context;
    private final HttpClient client = HttpClient.newHttpClient();
    public final String base;

    /** A user of the given unit and user type, to be put in USERS. */
    public static User user(String id, String unitId, int type) {
        User user = new User();
        user.setId(id);
        user.setUnitId(unitId);
        user.setUserType(type);
        return user;
    }

    public TestWebApp() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        context = new WebAppContext();
        context.setContextPath("/dreamweb");
        // test files (e.g. form HTML) are served beside the webapp's own
        context.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "src/test/resources"}));
        context.setParentLoaderPriority(true);
        context.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration()});
        context.setInitParameter("contextInitializerClasses", BehindLicence.class.getName());
        context.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        context.addFilter(TestLogin.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/dreamweb";
    }

    public HttpResponse<String> get(String path, String userId, String... headers) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(base + path)).GET(), userId, headers);
    }

    public HttpResponse<String> send(HttpRequest.Builder request, String userId, String... headers)
            throws IOException, InterruptedException {
        if (userId != null) {
            request.header("X-Test-User", userId);
        }
        if (headers.length > 0) {
            request.headers(headers);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }

    /** Puts the user named by X-Test-User in a new session and marks it online. */
    public static class TestLogin implements Filter {
        @Override
        @SuppressWarnings("unchecked")
        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
                throws IOException, ServletException {
            HttpServletRequest request = (HttpServletRequest) req;
            User user = USERS.get(String.valueOf(request.getHeader("X-Test-User")));
            if (user != null) {
                HttpSession session = request.getSession(true);
                session.setAttribute(WebConstants.LOCAL_CLINET_USER, user);
                RedisTemplate<String, Object> redis = WebApplicationContextUtils
                        .getRequiredWebApplicationContext(request.getServletContext()).getBean("redisTemplate", RedisTemplate.class);
                String unitId = user.getUnitId() != null ? user.getUnitId() : SuperKit.getRootUnitId();
                redis.opsForHash().put(unitId + "-online-user", user.getId(), session.getId());
            }
            chain.doFilter(req, res);
        }
    }
}
