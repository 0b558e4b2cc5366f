package cn.dalvaro.dreamweb.init;

import cn.dalvaro.p1000.api.agenda.entity.PersonalAgendaEntity;
import cn.dalvaro.p1000.dingding.util.GetDingDing;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * A Spring bean that extends Thread. run() takes agendas from the right end of "AgendaList"
 * forever, waiting up to 10 seconds for each; ApplicationContextListener starts it.
 */
@Component
public class RedisForList extends Thread {
    /**
     * Kept static so that run() can use the template Spring injects into the bean.
     */
    private static RedisTemplate redisTemplate;
    @Autowired
    public void setRedisTemplate(RedisTemplate redisTemplate) {
        RedisForList.redisTemplate = redisTemplate;
    }
    @Override
    public void run(){
        while (true) {
            Object obj = redisTemplate.opsForList().rightPop("AgendaList", 10, TimeUnit.SECONDS);
            if (obj != null) {
                // Each element must be JSON text of a PersonalAgendaEntity; one that fails is
                // reported and skipped, so the thread goes on with the next.
                try {
                    PersonalAgendaEntity agendaEntity = JSONObject.parseObject(obj.toString(), PersonalAgendaEntity.class);
                    System.out.println("处理日程："+agendaEntity.getBt());
                    GetDingDing.pushSchedule(agendaEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
