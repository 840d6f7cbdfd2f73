<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>系统错误</title></head>
<body>
<h1>系统错误</h1>
</body>
</html>
