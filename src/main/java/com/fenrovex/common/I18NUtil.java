/*
 * Resolves message keys through the Spring ApplicationContext held by WebCtxUtil. The locale is
 * either the one stored in the current session under "locale" or one the caller passes, and an
 * unknown key yields an empty string.
 */
package com.fenrovex.common;

import java.util.Locale;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public final class I18NUtil
{
    public static String getI18NInfomation(String key)
    {
        Locale locale =  (Locale) RequestContextHolder.currentRequestAttributes().getAttribute("locale",RequestAttributes.SCOPE_SESSION);
        return WebCtxUtil.getApplicationContext().getMessage(key, null, "", locale);
    }
    public static String getI18NInfomation(String key,Locale locale)
    {
        return WebCtxUtil.getApplicationContext().getMessage(key, null, "", locale);
    }
}
