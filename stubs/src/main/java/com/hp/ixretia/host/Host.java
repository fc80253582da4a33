/* Host stand-in: the launcher; loads the host's context and the module's context into one Spring
   application context, with the module's shipped settings plus the given overrides (bean SETTINGS). */
package com.hp.ixretia.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Host implements AutoCloseable {

    public static final String HOST_CONTEXT = "classpath:host/host-context.xml";

    public static final String MODULE_CONTEXT = "classpath:META-INF/contract-management-context.xml";

    public static final String MODULE_SETTINGS = "META-INF/contract-management.properties";

    /** The bean holding the module's shipped settings plus the overrides given to start. */
    public static final String SETTINGS = "host.settings";

    private final ClassPathXmlApplicationContext context;

    private Host(ClassPathXmlApplicationContext context) {
        this.context = context;
    }

    public static Host start() {
        return start(new Properties());
    }

    public static Host start(Properties settingOverrides) {
        Properties settings = new Properties();
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(MODULE_SETTINGS)) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (settingOverrides != null) {
            settings.putAll(settingOverrides);
        }
        ClassPathXmlApplicationContext context =
                new ClassPathXmlApplicationContext(new String[] {HOST_CONTEXT, MODULE_CONTEXT}, false);
        context.addBeanFactoryPostProcessor(factory -> factory.registerSingleton(SETTINGS, settings));
        context.refresh();
        return new Host(context);
    }

    public ApplicationContext getContext() {
        return context;
    }

    public <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public Object getBean(String name) {
        return context.getBean(name);
    }

    public void close() {
        context.close();
    }
}
