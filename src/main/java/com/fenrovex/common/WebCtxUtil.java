/*
 * Keeps Spring contexts in static fields so that code without injection, such as I18NUtil, can
 * reach them. Spring fills applicationContext through setApplicationContext when this class is
 * declared as a bean, while webCtx is set only through setWebCtx. Both getters return null until
 * their setter has run.
 */
package com.fenrovex.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.WebApplicationContext;

public class WebCtxUtil implements ApplicationContextAware
{

    private static ApplicationContext applicationContext;
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException
    {
        WebCtxUtil.applicationContext = applicationContext;
    }
    private static WebApplicationContext webCtx = null;
    
    public static WebApplicationContext getWebCtx()
    {
        
        return webCtx;
    }
    
    public static ApplicationContext getApplicationContext()
    {
        
        return applicationContext;
    }
    public static void setWebCtx(WebApplicationContext webCtx)
    {
        WebCtxUtil.webCtx = webCtx;
    }
}
