<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>项目邀请码</title></head>
<body>
<h1>项目邀请码</h1>
</body>
</html>
