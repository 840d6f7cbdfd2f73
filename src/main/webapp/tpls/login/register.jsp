<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>注册</title></head>
<body>
<h1>注册</h1>
<form action="${pageContext.request.contextPath}/sendCode.do" method="post">
<p>邮箱：<input type="text" name="email"> <button type="submit">获取验证码</button></p>
</form>
<form action="${pageContext.request.contextPath}/registerUser.do" method="post">
<p>邮箱：<input type="text" name="email"></p>
<p>验证码：<input type="text" name="ecode"></p>
<p>密码：<input type="password" name="password"></p>
<p><button type="submit">注册</button></p>
</form>
<p><a href="${pageContext.request.contextPath}/loginVW.do">登录</a></p>
</body>
</html>
