<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>项目内页</title></head>
<body>
<h1>项目内页</h1>
</body>
</html>
