<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>主页面</title></head>
<body>
<h1>主页面</h1>
<p>当前用户：<c:out value="${sessionScope.loginUser.userName}"/>（<c:out value="${sessionScope.loginUser.email}"/>）</p>
</body>
</html>
