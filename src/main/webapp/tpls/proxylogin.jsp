<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head><title>代理登录</title></head>
<body>
<h1>代理登录</h1>
<p>认证地址：<c:out value="${askurl}"/></p>
<p>认证数据：<c:out value="${askData}"/></p>
<p>确认地址：<c:out value="${okurl}"/></p>
<p>返回地址：<c:out value="${returnUrl}"/></p>
<form action="${fn:escapeXml(askurl)}" method="post">
<input type="hidden" name="askData" value="${fn:escapeXml(askData)}">
<button type="submit">登录</button>
</form>
</body>
</html>
