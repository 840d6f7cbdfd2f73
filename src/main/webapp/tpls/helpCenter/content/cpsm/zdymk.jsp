<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>自定义模块</title></head>
<body>
<h1>自定义模块</h1>
</body>
</html>
