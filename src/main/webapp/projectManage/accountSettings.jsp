<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>账号设置</title></head>
<body>
<h1>账号设置</h1>
</body>
</html>
