<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>无权限访问</title></head>
<body>
<h1>无权限访问</h1>
</body>
</html>
