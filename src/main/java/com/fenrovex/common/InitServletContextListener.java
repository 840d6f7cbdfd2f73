/*
 * On web app startup, checks the license through LoadLic against the real filesystem path of the
 * web root. If the check passes, it takes the IProcessService bean from the Spring web context and
 * calls registerTcProcess and then registerALLTESTProcess. If it fails, it only writes a banner to
 * the debug log and to standard output, registers nothing and throws nothing, so startup carries
 * on. Shutdown does nothing.
 */
package com.fenrovex.common;

import com.ixvavex.LoadLic;
import com.ixvavex.tce.service.IProcessService;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class InitServletContextListener implements ServletContextListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(InitServletContextListener.class);
    public void contextDestroyed(ServletContextEvent arg0)
    {
    }
    public void contextInitialized(ServletContextEvent sce)
    {
        String path = sce.getServletContext().getContextPath();
        path = sce.getServletContext().getRealPath("/");
        if(LoadLic.getInstance().validateLicense(path))
        {
            LOGGER.debug("启动初始化监听器");
            ServletContext application = sce.getServletContext();
            // getWebApplicationContext returns null when no root context is stored in the servlet
            // context yet, so Spring's context loader must initialize before this listener or
            // getBean fails with a NullPointerException.
            ApplicationContext ac = WebApplicationContextUtils.getWebApplicationContext(application);
            IProcessService bean = ac.getBean(IProcessService.class);
            bean.registerTcProcess();
            bean.registerALLTESTProcess();
            LOGGER.debug("初始化监听器完成");
        }
        else
        {
            LOGGER.debug("*************************************************");
            LOGGER.debug("非法Lic 初始化失败");
            LOGGER.debug("*************************************************");
            System.out.println("*************************************************");
            System.out.println("非法Lic 初始化失败");
            System.out.println("*************************************************");
            
        }
    }  
}
