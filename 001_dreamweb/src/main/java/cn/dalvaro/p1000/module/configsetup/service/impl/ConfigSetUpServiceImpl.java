/*
 * Registers the empty ConfigSetUpService as a Spring bean so that it can be injected.
 */
package cn.dalvaro.p1000.module.configsetup.service.impl;

import cn.dalvaro.p1000.module.configsetup.service.ConfigSetUpService;

import org.springframework.stereotype.Service;

@Service
public class ConfigSetUpServiceImpl implements ConfigSetUpService {
}
