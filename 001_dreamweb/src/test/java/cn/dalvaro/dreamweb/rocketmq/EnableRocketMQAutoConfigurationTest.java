/*
 * Starts a RocketMQ name server and broker inside this JVM on local ports, keeping their files in
 * a temporary directory, and checks that the RocketMQTemplate from the test context sends to a
 * topic that its pull consumer then receives. The name server starts before the broker, and the
 * topic is created on the broker and registered with the name server before the template looks up
 * its route. After all tests the name server is stopped and the directory deleted.
 */
package cn.dalvaro.dreamweb.rocketmq;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.dalvaro.dreamweb.test.TestContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

/** RocketMQ's own name server and broker (Maven Central, test scope) on 127.0.0.1, in this JVM. */
class EnableRocketMQAutoConfigurationTest {

    /**
     * Created on the broker in setup with one read queue and one write queue.
     */
    static final String TOPIC = "dreamweb-topic";
    static Path dir;
    static NamesrvController namesrv;
    static BrokerController broker;

    @BeforeAll
    static void start() throws Exception {
        // what RocketMQ's start scripts set: the protocol version, no TLS
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        System.setProperty("tls.server.mode", "disabled");
        dir = Files.createTempDirectory("rocketmq");
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        // The name server's files go into the temporary directory, which is deleted after all
        // tests.
        namesrvConfig.setKvConfigPath(dir + "/kvConfig.json");
        namesrvConfig.setConfigStorePath(dir + "/namesrv.properties");
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        // Port 19876 is the address the broker registers with and the one the rocketmq.name-server
        // property points to.
        namesrvNetty.setListenPort(19876);
        namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        namesrv.initialize();
        namesrv.start();
        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setNamesrvAddr("127.0.0.1:19876");
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(10911);
        MessageStoreConfig store = new MessageStoreConfig();
        store.setStorePathRootDir(dir.toString());
        store.setStorePathCommitLog(dir + "/commitlog");
        // 4 << 20 is 4,194,304 bytes, so each commit log file is 4 MiB.
        store.setMappedFileSizeCommitLog(4 << 20);
        broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), store);
        broker.initialize();
        broker.start();
        broker.getTopicConfigManager().updateTopicConfig(new TopicConfig(TOPIC, 1, 1, 6));
        // Registering publishes the broker and its new topic to the name server, which is where
        // clients look up the route.
        broker.registerBrokerAll(true, false, true);
    }

    @AfterAll
    static void stop() {
        // broker.shutdown() unmaps its files through sun.nio.ch, closed on Java 17: the JVM's exit ends it
        namesrv.shutdown();
        // Runs after the name server has stopped, so it no longer has its files open.
        FileSystemUtils.deleteRecursively(dir.toFile());
    }

    @Test
    void templateSendsWhatTheConsumerReceives() {
        // These properties are set before the template bean is taken from the test context.
        System.setProperty("rocketmq.name-server", "127.0.0.1:19876");
        System.setProperty("rocketmq.producer.group", "dreamweb-producer");
        System.setProperty("rocketmq.pull-consumer.group", "dreamweb-consumer");
        System.setProperty("rocketmq.pull-consumer.topic", TOPIC);
        RocketMQTemplate template = TestContext.bean(RocketMQTemplate.class);
        // a new consumer starts at the queue's end once its queue is assigned: send until one arrives
        List<String> received = Collections.emptyList();
        // At most 30 sends, with each receive waiting up to 1000 ms, so the test gives up after
        // about 30 seconds; it stops at the first message that arrives, whichever send that was.
        for (int i = 0; i < 30 && received.isEmpty(); i++) {
            template.syncSend(TOPIC, "message " + i);
            received = template.receive(String.class, 1000);
        }
        assertEquals(1, received.size());
        // Only the prefix is checked, since the message that arrives may come from any of the
        // sends.
        assertEquals(true, received.get(0).startsWith("message "));
    }
}
