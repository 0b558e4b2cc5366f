package cn.dalvaro.dreamweb.init;

import cn.dalvaro.p1000.api.agenda.entity.PersonalAgendaEntity;
import cn.dalvaro.p1000.dingding.util.GetDingDing;

import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * A Spring bean that extends Thread. run() takes agendas from the right end of "AgendaList"
 * forever, and nothing here starts it.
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
            Object obj = redisTemplate.opsForList().rightPop("AgendaList");
            if (obj != null) {
                // Each element must be JSON text of a PersonalAgendaEntity.
                PersonalAgendaEntity agendaEntity = (PersonalAgendaEntity) JSONObject.parseObject(obj.toString(), PersonalAgendaEntity.class);
                System.out.println("处理日程："+agendaEntity.getBt());
                GetDingDing.pushSchedule(agendaEntity);
            }
        }
    }
}
