<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>功能解锁</title></head>
<body>
<h1>功能解锁</h1>
</body>
</html>
