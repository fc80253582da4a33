/* Host stand-in: the configuration over java.util.Properties (shipped settings given at creation plus
   overrides set later); fills @ConfigurationPropertyNameAware fields and tells refreshable beans of changes. */
package com.hp.ixretia.configuration;

import com.hp.ixretia.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.ixretia.configuration.refresh.ConfigurationInternalRefreshable;
import com.hp.ixretia.lang.Executable;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ConfigurationFacade implements BeanPostProcessor, ApplicationContextAware {

    private final Properties properties = new Properties();

    private ApplicationContext context;

    /**
     * @param settings the shipped settings; later overrides go through setProperty
     */
    public ConfigurationFacade(Properties settings) {
        if (settings != null) {
            properties.putAll(settings);
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.context = applicationContext;
    }

    /**
     * The value of the property, or null if it is not set.
     */
    public Object getProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * The names of all set properties that start with the prefix.
     */
    public Set<String> listProperties(String prefix) {
        Set<String> names = new TreeSet<String>();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Overrides one property (null removes it), then calls onNewConfiguration of every
     * ConfigurationInternalRefreshable bean of the running context with the change.
     */
    public void setProperty(String name, String value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.setProperty(name, value);
        }
        if (context == null) {
            return;
        }
        Map<String, String> changed = Collections.singletonMap(name, value);
        // The in-memory configuration is already up to date, so the refresh step has nothing left to do.
        Executable<Void> refresh = new Executable<Void>() {
        };
        for (ConfigurationInternalRefreshable bean : context.getBeansOfType(ConfigurationInternalRefreshable.class).values()) {
            bean.onNewConfiguration(refresh, changed);
        }
    }

    /**
     * Fills each field marked @ConfigurationPropertyNameAware whose property is set.
     */
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ConfigurationPropertyNameAware aware = field.getAnnotation(ConfigurationPropertyNameAware.class);
                if (aware == null) {
                    continue;
                }
                String value = properties.getProperty(aware.value());
                if (value == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(bean, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot set " + field + " of bean " + beanName, e);
                }
            }
        }
        return bean;
    }
}
