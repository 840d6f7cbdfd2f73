<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>登录</title></head>
<body>
<h1>登录</h1>
<form action="${pageContext.request.contextPath}/loginTCE.do" method="post">
<p>邮箱：<input type="text" name="email"></p>
<p>密码：<input type="password" name="password"></p>
<p><button type="submit">登录</button></p>
</form>
<p><a href="${pageContext.request.contextPath}/registerPage.do">注册</a> <a href="${pageContext.request.contextPath}/licPage.do">许可证</a></p>
</body>
</html>
