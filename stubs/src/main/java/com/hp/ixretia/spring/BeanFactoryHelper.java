/* Host stand-in: static access to beans of the running Spring application context; define it as a
   bean in the host context so the context is handed to it. */
package com.hp.ixretia.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class BeanFactoryHelper implements ApplicationContextAware {

    private static volatile ApplicationContext context;

    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static Object getBean(String name) {
        ApplicationContext current = context;
        if (current == null) {
            throw new IllegalStateException("No application context is running");
        }
        return current.getBean(name);
    }
}
