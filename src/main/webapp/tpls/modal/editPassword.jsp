<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>修改密码</title></head>
<body>
<h1>修改密码</h1>
</body>
</html>
